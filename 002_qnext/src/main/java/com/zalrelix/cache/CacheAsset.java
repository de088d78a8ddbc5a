/*
 * Holds one cached item's bookkeeping (key, file name, directory index, expiry, hit count and last
 * access time) and does the disk I/O for that item's file. The file path always comes from the
 * owning CacheManager's assetPath, built from the directory index and file name. The manager
 * therefore decides where files live, while this object reads, writes, sizes and deletes them.
 * Reads and writes update lastAccess, which drives both the ordering used for eviction and the
 * idle-time expiry of items without a fixed expiry.
 */
package com.zalrelix.cache;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

/**
 * Representation of an asset residing in the disk cache.
 */
public final class CacheAsset implements Comparable {
	private CacheManager cache = null;
	private String fileName = null;
	private int dirIndex = 0;
	private long expiry = 0;
	private int hits = 0;
	private String key = null;
	private long lastAccess = 0;

	/**
	 * Parameterized constructor.
	 * @param cache manager instance currently operating
	 * @param key Asset lookup key.
	 * @param name Physical file name (minus key path).
	 * @param expiry Expiry time.
	 * @param dir Key path index.  
	 */
	public CacheAsset(CacheManager cache, String key, String name, long expiry, int dir) {
		this.key = key;
		this.fileName = name;
		this.expiry = expiry;
		this.cache = cache;
		this.dirIndex = dir;
	}

	/**
	 * {@inheritDoc}
	 */
	public int compareTo(Object obj) {
		// Orders by last access time, ascending, so sorting puts the least recently used assets
		// first; eviction walks them in that order. Comparing with anything but a CacheAsset
		// throws ClassCastException.
		CacheAsset other = (CacheAsset) obj;
		
		if (getLastAccess() < other.getLastAccess()) return -1;
		else if (getLastAccess() > other.getLastAccess()) return 1;
		else return 0;
	}
	
	/**
	 * {@inheritDoc}
	 */
	public String toString() {
		StringBuffer buf = new StringBuffer();
		buf.append("Asset ").append(key).append(" - ").append(dirIndex).append("/").append(fileName);
		return buf.toString();
	}
	
	protected String getFileName() {
		return fileName;
	}
	
	protected String getKey() {
		return key;
	}
	
	protected long getExpiry() {
		return expiry;
	}
	
	protected void setExpiry(long time) {
		expiry = time;
	}
	
	protected long getLastAccess() {
		return lastAccess;
	}
	
	protected void setLastAccess(long time) {
		lastAccess = time;
	}
	
	protected int getHits() {
		return hits;
	}
	
	protected int getDirIndex() {
		return dirIndex;
	}
	
	protected void setHits(int count) {
		hits = count;
	}
	
	/**
	 * Determine whether the asset is expired.
	 * @return true or false.
	 */
	protected boolean isExpired() {
		// A session-scoped expiry of 0 always falls to the else branch and is always at or before
		// now, so session assets always report expired. Callers test isSessionScoped first where
		// that matters.
		if (hasNoExpiry()) {
			// Items stored with NO_EXPIRY still age out when idle: with defaultExpiry 60000, an
			// item last accessed 61000 ms ago is expired.
			return ((System.currentTimeMillis() - getLastAccess()) > cache.defaultExpiry);
		}
		else
			return (expiry <= System.currentTimeMillis());
	}

	/**
	 * Determine whether asset never expires.
	 * @return true or false.
	 */
	protected boolean hasNoExpiry() {
		return (expiry == CacheManager.NO_EXPIRY);
	}
	
	/**
	 * Determine whether asset has session-scoped expiration.
	 * @return true or false.
	 */
	protected boolean isSessionScoped() {
		return (expiry == CacheManager.SESSION_EXPIRY);
	}

	/**
	 * Determine the asset file size.
	 * @return size
	 */
	protected long getSize() {
		File file = new File (cache.assetPath(getDirIndex(), getFileName()));
		
		// A missing file counts as size 0 rather than an error.
		if (file.exists())
			return file.length();
		else return 0;
	}

	/**
	 * Determine whether the asset file exists.
	 * @return true or false.
	 */
	protected boolean fileExists() {
		return (new File (cache.assetPath(getDirIndex(), getFileName())).exists());
	}

	/**
	 * Physically delete the file.
	 */
	protected void deleteFile() {
		try {
			(new File (cache.assetPath(getDirIndex(), getFileName()))).delete();
		}
		catch (Exception e) {
			// let it go
		}
	}

	/**
	 * Write an asset byte array.
	 * @param data content
	 * @return true or false
	 */
	protected boolean writeData(byte[] data) {
		// Null data is rejected before the output stream is opened, so no file is created for it.
		if (data == null) return false;
		
		try {
			FileOutputStream fout = new FileOutputStream (cache.assetPath(getDirIndex(), getFileName()));
			fout.write(data);
			fout.close();
		}
		catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		
		// Access time and hit count change only after a successful write, and a fresh write
		// restarts the hit count at 0.
		lastAccess = System.currentTimeMillis();
		hits = 0;
		return true;
	}
	
	/**
	 * Read an asset byte array.
	 * @return byte array
	 */
	protected byte[] readData() {
		try {
			File file= new File (cache.assetPath(getDirIndex(), getFileName()));
			// The buffer is sized from the current file length; if the file is missing, opening
			// the stream throws and null is returned.
			byte[] data= new byte[(int)file.length()];
			FileInputStream fin= new FileInputStream (file);
			fin.read(data);
			fin.close();
			
			lastAccess = System.currentTimeMillis();
			// Every successful read counts as a hit and refreshes lastAccess, which keeps the
			// asset away from eviction and from idle expiry.
			hits++;
			return data;
		}
		catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
