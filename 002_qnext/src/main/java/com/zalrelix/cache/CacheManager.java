/*
 * Keeps a disk cache of byte arrays under the directory that holds the index file, tracking each
 * item in an in-memory table of CacheAsset objects keyed by lookup key. Construction starts a
 * loader thread that reads the index, deletes files the index does not list, and rebuilds the size
 * totals and per-directory counts. close writes the table back as the index, dropping expired and
 * session-scoped items. Every public operation is synchronized on the manager and, except the
 * existence check, first checks a CachePermission.
 */
package com.zalrelix.cache;

import com.zalrelix.utility.Toolbox;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Random;
import java.util.StringTokenizer;

/**
 * Generic disk-based cache.  The CacheManager can store raw binary data items addressed by unique keys.
 * Items can be given an expiry time, kept without expiry, or scoped to the session.<br><br>
 * <b>Caching Layout:</b>
 * <ul>
 * <li/><b>Asset Directories:</b><br>Items are spread over numbered directories, each holding a limited 
 * number of files, to avoid too many files residing in one directory.<br>
 * <li/><b>Session Caching:</b><br>Session-scoped assets (expiry SESSION_EXPIRY) are removed when the cache is 
 * closed.<br>
 * <li/><b>Limit Size:</b><br>If the cache limit is exceeded when adding a new object, expiring items are removed 
 * starting with the least recently accessed until the size is reduced to half of the maximum.
 * </ul>
 */
public final class CacheManager {
	/**
	 * Written as the first line of the index; an index with any other first line is treated as
	 * new, and the whole cache directory is wiped on load.
	 */
	public static final int VERSION = 103;
	/**
	 * Together these cap tracked files at 2000 directories of 100 files each, 200,000 in all;
	 * directory numbers run from 0 to 1999.
	 */
	protected static final int MAX_FILES_PER_DIR = 100;
	protected static final int MAX_DIRS = 2000;
	
	/**
	 * Flag indicating that an object should not expire. Used with the
	 * cache <b>setAssetExpiry</b> and <b>putAsset</b> methods.
	 */
	public static final int NO_EXPIRY = -1;
	
	/**
	 * Flag indicating that an object should expire at session end. Used with the
	 * cache <b>setAssetExpiry</b> and <b>putAsset</b> methods.
	 */
	public static final int SESSION_EXPIRY = 0;

	private File cacheFile= null;
	/**
	 * Parent directory of the index, with a trailing slash and forward slashes only; every asset
	 * path starts with it.
	 */
	private String cacheDir= null;
	/**
	 * Compared only against currentSize; session-scoped items are counted in sessionSize instead,
	 * and they never trigger eviction or get evicted.
	 */
	private long maxSize= 0;
	private long currentSize= 0;
	private long sessionSize= 0;
	/**
	 * Caps every finite lifetime and sets the idle time after which NO_EXPIRY items count as
	 * expired; CacheAsset reads it directly.
	 */
	protected long defaultExpiry= 0;
	private boolean verbose= false;
	/**
	 * Maps key strings to CacheAsset objects; every method that touches it either is synchronized
	 * or is only called from one that is.
	 */
	private Hashtable assets= new Hashtable();
	/**
	 * Live asset count per numbered directory, kept in step by putAsset, removeAsset and
	 * parseIndexLine so that findFreeDirectory can spot a directory with room.
	 */
	private int[] dirCounts= new int[MAX_DIRS];
	
	/**
	 * Internal loader of cache index
	 */
	private class CacheLoader extends Thread {
		private boolean ready= false;
		
		public CacheLoader() {
			// Holds this thread's monitor, starts the thread and waits until loadIndex calls
			// signal. Because loadIndex signals only after taking the manager's lock, the
			// CacheManager constructor returns only once that lock is held, so any call arriving
			// next blocks until the index is fully loaded.
			synchronized (this) {
				start();
				while (! ready) {
					try {
						// The one-second timeout only re-checks ready; an interrupt is ignored and
						// waiting continues.
						this.wait(1000);
					}
					catch (InterruptedException e) {
						// ignore
					}
				}
			}
		}
		
		public synchronized void signal() {
			ready= true;
			this.notifyAll();
		}
		
		public void run() {
			loadIndex(this);
		}
	}
	
	/**
	 * Constructor.
	 * @param cacheFile Cache index file.
	 * @param maxSize Maximum size of cached items on disk.
	 * @param defaultExpiry Maximum lifetime of an asset in milliseconds.
	 * @param verbose Output verbose diagnostics.
	 */
	public CacheManager(File cacheFile, long maxSize, long defaultExpiry, boolean verbose) {
		this.cacheFile= cacheFile;
		// Example: an index at /data/cache/index.dat gives cacheDir /data/cache/, and C:\c\idx
		// gives C:/c/.
		cacheDir= new StringBuffer().append(cacheFile.getParent()).append('/').toString().replace('\\', '/');
		this.maxSize= maxSize;
		this.defaultExpiry= defaultExpiry;
		this.verbose= verbose;
		
		// Creates the cache directory if needed; any exception here is swallowed.
		try { cacheFile.getParentFile().mkdirs(); } catch (Exception e) { }
		new CacheLoader();  // spawn thread to load cache
	}
	
	/**
	 * Purge the disk cache and index file.
	 */
	public synchronized void purge() {
		System.getSecurityManager().checkPermission(new CachePermission("cache purge"));
		// In-memory state is reset first, so the table no longer refers to the files deleted next.
		assets.clear();
		currentSize= 0;
		sessionSize= 0;
		for (int i= 0; i < dirCounts.length; i++)
			dirCounts[i]= 0;
		
		ArrayList v= new ArrayList();
		// Directories are added after their contents, so the loop below empties each directory
		// before deleting it; the index file is never collected and survives.
		collectFiles(v, cacheFile.getParentFile().listFiles(), true);
		for (int i= 0; i < v.size(); i++)
			(new File((String)v.get(i))).delete();
	}
	
	/**
	 * Initialize the disk cache, the index file, and the internal asset lookup table.
	 */
	private synchronized void loadIndex(CacheLoader loader) {
		// Signals the waiting constructor as soon as the manager lock is held, letting
		// construction finish while loading continues under that lock.
		loader.signal();
		boolean isNew= false;
		
		// Counts are rebuilt from zero as parseIndexLine registers each surviving entry.
		for (int i= 0; i < dirCounts.length; i++)
			dirCounts[i]= 0;
		
		if (verbose)
			System.out.println(new StringBuffer()
				.append("Cache version (")
				.append(VERSION)
				.append(") initializing: ")
				.append(cacheFile.getAbsolutePath())
				.toString());

		// delete orphaned files (not listed in index)
		try {
			ArrayList v= new ArrayList();
			// v starts as every file under the cache directory except the index; each entry that
			// parses and survives is struck out, so what remains is unowned.
			collectFiles(v, cacheFile.getParentFile().listFiles(), false);
			// If the index cannot be opened, the exception skips this whole block: nothing is
			// deleted, isNew stays false and the table starts empty.
			BufferedReader reader= new BufferedReader(new FileReader(cacheFile));
			int version= 0;
			String line= reader.readLine();
			if (line != null) {
				// A missing or non-numeric first line leaves version at 0, which never equals
				// VERSION, so the cache is treated as new.
				try { version= Integer.parseInt(line); } catch (Exception e) { }
			}
			isNew= (version != VERSION);
			// When the version differs, no entry is read, so every collected file stays in v and
			// is deleted below.
			while (! isNew) {
				line= reader.readLine();
				if (line == null) break;
				CacheAsset asset= parseIndexLine(line);
				if (asset != null) {
					// Paths are compared as strings, which relies on assetPath and collectFiles
					// both using forward slashes.
					try { v.remove(assetPath(asset.getDirIndex(), asset.getFileName())); } catch (Exception e) { }
				}
			}
			reader.close();

			for (int i= 0; i < v.size(); i++) {
				try {
					if (isVerbose())
						System.err.println(new StringBuffer()
							.append("Removing unowned cache asset: ")
							.append(v.get(i))
							.toString());
					(new File((String)v.get(i))).delete();
				}
				catch (Exception e) { }
			}
		}
		catch (Exception e) { }
		
		if (isNew) {  // remove existing files
			// Also removes the numbered directories and the old index file itself.
			deleteFiles(cacheFile.getParentFile().listFiles());
		}
		
		if (verbose) {
			if (isNew)
				System.out.println(new StringBuffer()
					.append("Cache version has changed: cache purged")
					.toString());
			else
				System.out.println(new StringBuffer()
					.append("Cache contains: ")
					.append(assets.size())
					.append(" item(s) : ")
					.append(currentSize / 1024)
					.append(" KB")
					.toString());
		}
	}
	
	/**
	 * Collect file names in the indexed structure.
	 */
	private void collectFiles(ArrayList v, File[] f, boolean addDirs) {
		// A null array from listFiles throws inside this outer try and ends that scan quietly.
		try {
			for (int i= 0; i < f.length; i++) {
				try {
					if (f[i].isDirectory()) {
						collectFiles(v, f[i].listFiles(), addDirs);
						if (addDirs)
							v.add(f[i].getAbsolutePath().replace('\\', '/'));
					}
					else if (! f[i].getAbsolutePath().equalsIgnoreCase(cacheFile.getAbsolutePath())) {
						// The index path is matched ignoring case and is never collected.
						v.add(f[i].getAbsolutePath().replace('\\', '/'));
					}
				}
				catch (Exception e) { }
			}
		}
		catch (Exception e) { }
	}
	
	/**
	 * Close the disk cache.
	 */
	public synchronized void close() {
		System.getSecurityManager().checkPermission(new CachePermission("cache close"));

		if (verbose) System.out.println("Cache commit started");

		try {
			// rewrite index file
			cacheFile.delete();
			// The index is rebuilt from scratch: the version line first, then one line per kept
			// asset in the field order that parseIndexLine expects.
			FileWriter writer= new FileWriter(cacheFile);
			writer.write(new StringBuffer()
					.append(Integer.toString(VERSION))
					.append("\n")
					.toString());
			Enumeration e= assets.keys();
			while (e.hasMoreElements()) {
				String key= (String)e.nextElement();
				// Example line: key a,b in file 12345 of directory 7, with expiry -1, 3 hits and
				// last access 5000, becomes a%2Cb,12345,-1,3,5000,7.
				CacheAsset asset= (CacheAsset)assets.get(key);
				
				// Session-scoped assets always report expired, so their files are deleted here and
				// never written to the index; NO_EXPIRY assets idle longer than defaultExpiry go
				// as well.
				if (asset.isExpired()) {
					if (verbose)
						System.out.println(new StringBuffer().append("Cache expire asset removal: ").append(key).toString());
					asset.deleteFile();
				}
				else
					writer.write(
						new StringBuffer()
							.append(encodeName(key))
							.append(",")
							.append(asset.getFileName())
							.append(",")
							.append(asset.getExpiry())
							.append(",")
							.append(asset.getHits())
							.append(",")
							.append(asset.getLastAccess())
							.append(",")
							.append(asset.getDirIndex())
							.append("\n")
							.toString()
					);
			}
			writer.close();
		}
		catch (IOException e) {
			e.printStackTrace();
		}
		
		if (verbose) System.out.println("Cache commit finalized");
	}
	
	/**
	 * Recursively prune the directory structure.
	 */
	private void deleteFiles(File[] f) {
		try {
			for (int i= 0; i < f.length; i++) {
				try {
					// Children are deleted first because File.delete cannot remove a directory
					// that still has entries.
					if (f[i].isDirectory())
						deleteFiles(f[i].listFiles());
					f[i].delete();	
				}
				catch (Exception e) { }
			}
		}
		catch (Exception e) { }
	}

	/**
	 * Determine whether an asset exists.
	 * @param key Lookup key.
	 * @return True if existing.
	 */
	public synchronized boolean assetExists(String key) {
		// Checks only the table, not the file or the expiry, and needs no permission; an expired
		// asset still counts until it is removed.
		return assets.containsKey(key);
	}
	
	/**
	 * Set the expiration of an existing asset.
	 * @param key Lookup key.
	 * @param lifetime Lifetime in milliseconds from now when the asset will expire.
	 */
	public synchronized void setAssetExpiry(String key, long lifetime) {
		System.getSecurityManager().checkPermission(new CachePermission("cache setAssetExpiry"));
		// Turns lifetime into an absolute time or a flag; an unknown key is ignored.
		lifetime= resolveExpiry(lifetime);
		
		CacheAsset asset= (CacheAsset)assets.get(key);
		if (asset != null)
			asset.setExpiry(lifetime);
	}
	
	/**
	 * Add an asset to the disk cache.
	 * @param key Lookup key.
	 * @param lifetime Lifetime in milliseconds from now when the asset will expire.
	 * @param data Data representing the object.
	 * @param password User-specified password to use when encrypting the data (not required).
	 * @return True if the asset was added.
	 */
	public synchronized boolean putAsset(String key, byte[] data, long lifetime, String password) {
		System.getSecurityManager().checkPermission(new CachePermission("cache putAsset"));
		// A lifetime of 0 stays 0, which makes the asset session-scoped.
		lifetime= resolveExpiry(lifetime);
		
		CacheAsset asset= (CacheAsset)assets.get(key);
		// The old entry is removed through removeAsset, so its file, size and directory count are
		// undone before the new file goes in.
		if (asset != null)
			removeAsset(key);

		int dir= findFreeDirectory();
		asset= new CacheAsset(this, key, generateName(dir), lifetime, dir);
		assets.put(key, asset);
		// Counted at once, so the next findFreeDirectory call sees this slot as taken.
		dirCounts[dir]++;
		
		if (password != null)
			data= Toolbox.encryptData(data, deriveKey(password));
		
		if (asset.writeData(data)) {
			// Size is read back from the written file and added to the session total or the
			// regular total according to the expiry.
			if (asset.isSessionScoped())
				sessionSize+= asset.getSize();
			else
				currentSize+= asset.getSize();
				
			if (verbose) {
				System.out.println(new StringBuffer().append("Cache asset added: ").append(key).append(" ").append(asset.getSize()).append(" bytes").toString());
				System.out.println(new StringBuffer().append("Cache size: ").append(currentSize).toString());
				System.out.println(new StringBuffer().append("Session cache size: ").append(sessionSize).toString());
			}
			// Only regular assets can push the cache over maxSize, and the asset just written is
			// skipped by its own eviction pass.
			if (! asset.isSessionScoped())
				evictIfOverLimit(asset);
		}
		else
			return false;
		
		return true;
	}
	
	/**
	 * Add an asset to the disk cache.
	 * @param key Lookup key.
	 * @param data Data representing the object.
	 * @param lifetime Lifetime in milliseconds from now when the asset will expire.
	 * @return True if the asset was added.
	 */
	public boolean putAsset(String key, byte[] data, long lifetime) {
		return putAsset(key, data, lifetime, null);
	}
	
	/**
	 * Add an asset to the disk cache.
	 * @param key Lookup key.
	 * @param data Data representing the object.
	 * @return True if the asset was added.
	 */
	public boolean putAsset(String key, byte[] data) {
		// Passing 0 makes the asset session-scoped, so close deletes it.
		return putAsset(key, data, 0);
	}

	/**
	 * Resolve the file of an asset, optionally adding it as a zero-length asset.
	 * @param key Lookup key.
	 * @param create Add the asset if it does not exist.
	 * @param lifetime Lifetime in milliseconds from now when the asset will expire.
	 * @return The asset file, or null if there is none.
	 */
	public synchronized File resolveAsset(String key, boolean create, long lifetime) {
		System.getSecurityManager().checkPermission(new CachePermission("cache resolveAsset"));
		CacheAsset asset= (CacheAsset)assets.get(key);
		if (asset == null) {
			// With create set, a zero-length asset is stored through putAsset, so it gets a
			// directory and file name like any other; it is looked up again only if putAsset
			// reports success.
			if (create && putAsset(key, new byte[0], lifetime))
				asset= (CacheAsset)assets.get(key);
		}
		
		// The path is returned whether or not the asset is expired or its file exists.
		if (asset != null)
			return new File(assetPath(asset.getDirIndex(), asset.getFileName()));
		else
			return null;
	}
	
	/**
	 * Resolve the file of an existing asset.
	 * @param key Lookup key.
	 * @return The asset file, or null if there is none.
	 */
	public synchronized File resolveAsset(String key) {
		return resolveAsset(key, false, 0);
	}
	
	/**
	 * Retrieve the data for an asset.
	 * @param key Lookup key.
	 * @param password Password to use when decrypting data (not required).
	 * @return Byte array of the asset.
	 */
	public synchronized byte[] getAsset(String key, String password) {
		System.getSecurityManager().checkPermission(new CachePermission("cache getAsset"));
		CacheAsset asset= (CacheAsset)assets.get(key);
		
		if (asset != null) {
			// Session-scoped assets are read regardless of expiry, because isExpired always
			// reports them expired; an expired regular asset returns null but stays in the table.
			if (asset.isSessionScoped() || (! asset.isExpired())) {
				byte[] data= asset.readData();

				if (password != null)
					data= Toolbox.decryptData(data, deriveKey(password));
				
				return data;
			}
		}
		
		return null;
	}
	
	/**
	 * Retrieve the data for an asset.
	 * @param key Lookup key.
	 * @return Byte array of the asset.
	 */
	public byte[] getAsset(String key) {
		return getAsset(key, null);
	}
		
	/**
	 * Remove an asset from the cache.
	 * @param key Lookup key.
	 */
	public synchronized void removeAsset(String key) {
		System.getSecurityManager().checkPermission(new CachePermission("cache removeAsset"));
		CacheAsset asset= (CacheAsset)assets.get(key);
		
		if (asset != null) {
			// getSize reads the file length, so sizes are subtracted here, before deleteFile
			// removes the file; in the reverse order 0 would be subtracted.
			if (asset.isSessionScoped())
				sessionSize-= asset.getSize();
			else
				currentSize-= asset.getSize();
				
			if (verbose) {
				System.out.println(new StringBuffer().append("Cache asset removed: ").append(key).append(" ").append(asset.getSize()).append(" bytes").toString());
				System.out.println(new StringBuffer().append("Cache size: ").append(currentSize).toString());
				System.out.println(new StringBuffer().append("Session cache size: ").append(sessionSize).toString());
			}
			dirCounts[asset.getDirIndex()]--;
			asset.deleteFile();
			assets.remove(key);
		}
	}
	
	/**
	 * Construct the path for a given asset file.
	 * @param file Cached object file name.
	 * @param index Key path index (0-1999)
	 * @return String representation of the path name.
	 */
	protected String assetPath(int index, String file) {
		// Example: cacheDir /data/cache/, index 7 and file 12345 give /data/cache/7/12345.
		return new StringBuffer()
			.append(cacheDir)
			.append(index)
			.append("/")
			.append(file)
			.toString();
	}

	/**
	 * Determine whether cache is running in verbose mode.
	 * @return True if verbose.
	 */
	protected boolean isVerbose() {
		return verbose;
	}
	
	/**
	 * Escape the commas of a key for the index file.
	 */
	private String encodeName(String s) {
		// Escaping commas keeps each index line at exactly six comma-separated fields.
		return s.replaceAll(",", "%2C");
	}
	
	/**
	 * Restore a key escaped by encodeName.
	 */
	private String decodeName(String s) {
		return s.replaceAll("%2C", ",");
	}
	
	/**
	 * Calculate the correct asset expiration value.
	 * @param lifetime Lifetime in milliseconds from now when the asset will expire.
	 * @return Calculated master lifetime.
	 */
	private long resolveExpiry(long lifetime) {
		// Positive lifetimes become absolute times, capped at now plus defaultExpiry; NO_EXPIRY
		// (-1) and SESSION_EXPIRY (0) are already below the cap and pass through. With now 1000000
		// and defaultExpiry 60000, a lifetime of 5000 gives 1005000, and 120000 is capped to
		// 1060000.
		if (lifetime > 0) lifetime += System.currentTimeMillis();
		return Math.min(lifetime, System.currentTimeMillis() + defaultExpiry);
	}
	
	/**
	 * Derive a 24-byte key given a user-specified password.  The password
	 * is repeated as needed and the result truncated to 24 bytes.
	 * @param password User password.
	 * @return Byte array representing a key.
	 */
	private byte[] deriveKey(String password) {
		// The password is doubled, not appended once: a 5-character password grows to 10, 20, then
		// 40 characters, and the first 24 bytes of its default-charset encoding form the key.
		while (password.length() < 24)
			password= new StringBuffer().append(password).append(password).toString();
		byte[] data= password.getBytes();
		
		byte[] result= new byte[24];
		System.arraycopy(data, 0, result, 0, 24);
		return result;
	}

	/**
	 * Find a candidate directory to drop a new file in.
	 * @return Index of a free directory.
	 */
	private int findFreeDirectory() {
		for (int i= 0; i < MAX_DIRS; i++) {	
			// Takes the lowest-numbered directory holding fewer than 100 assets and creates it if
			// needed; if all 2000 are full, it returns 0.
			if (dirCounts[i] < MAX_FILES_PER_DIR) {
				File dir= new File(new StringBuffer().append(cacheDir).append(i).toString());
				try {
					dir.mkdir();
					return i;
				}
				catch (Exception e) { }
			}
		}
		
		return 0;
	}

	/**
	 * Generate a unique file name by taking a random number and making sure
	 * there isn't already an existing file with that name, so that existing
	 * files are not overwritten.
	 * @param index Key path index (0-1999)
	 * @return File name.
	 */
	private String generateName(int index) {
		// A time-seeded generator yields decimal strings, and drawing repeats until no file of
		// that name exists in the chosen directory.
		Random r= new Random(System.currentTimeMillis());
		String fileName;
		
		do {
			fileName= Integer.toString(Math.abs(r.nextInt()));
		}
		while ((new File(assetPath(index, fileName))).exists());
		
		return fileName;
	}
	
	/**
	 * Provide an array of assets sorted by last access time.
	 * @return Sorted asset array.
	 */
	private CacheAsset[] sortedAssets() {
		// Sized from the table, which cannot change meanwhile because the only caller runs under
		// the manager lock.
		CacheAsset[] out= new CacheAsset[assets.size()];
		int i= 0;
		
		Enumeration enumeration= assets.elements();
		while (enumeration.hasMoreElements())
			out[i++]= (CacheAsset)enumeration.nextElement();
		
		Arrays.sort(out);
		return out;
	}

	/**
	 * Check the current size of the cache against its maximum size
	 * and start evicting until the cache size falls below a safe limit.
	 * @param pendingAsset Asset currently being added and should be passed over (not evicted).
	 */
	private void evictIfOverLimit(CacheAsset pendingAsset) {
		if (currentSize <= maxSize) return;

		CacheAsset[] out= sortedAssets();
		if (out == null) return;

		// Evicts down to half the limit, not just under it: with maxSize 1000 and currentSize
		// 1200, the oldest eligible assets go until 500 or less remains.
		long cacheLimit= maxSize / 2;
		
		for (int i= 0; i < out.length; i++) {			
			// NO_EXPIRY and session-scoped assets are never evicted, so the loop can end with the
			// cache still over maxSize when they dominate.
			if ((! out[i].hasNoExpiry()) && (! out[i].isSessionScoped()) && (out[i] != pendingAsset)) {
				if (verbose)
					System.out.println(new StringBuffer().append("Limit exceeded: removing ").append(out[i].getKey()).toString());
					
				removeAsset(out[i].getKey());
				
				if (currentSize <= cacheLimit) break;
			}
		}
	}

	/**
	 * Process a single line of the index file.
	 * @return Newly created CacheAsset object (null if failure).
	 */
	private CacheAsset parseIndexLine(String line) {
		StringTokenizer st= new StringTokenizer(line, ",");
		CacheAsset asset= null;
		
		// StringTokenizer skips empty fields, so any line without exactly six non-empty fields is
		// ignored.
		if (st.countTokens() != 6) return null;
		
		try {
			// Fields come in the order close writes them: key, file, expiry, hits, last access,
			// directory.
			String key= decodeName(st.nextToken());
			String file= st.nextToken();
			long expiry= Long.parseLong(st.nextToken());
			int hits= Integer.parseInt(st.nextToken());
			long last= Long.parseLong(st.nextToken());
			int dirIndex= Integer.parseInt(st.nextToken());
			
			asset= new CacheAsset(this, key, file, expiry, dirIndex);
			asset.setHits(hits);
			asset.setLastAccess(last);
							
			// does the asset have to be removed?
			if (asset.isExpired()) {
				if (verbose)
					System.out.println(new StringBuffer().append("Cache expire asset removal: ").append(key).toString());
				// Expiry is judged with the saved last access time, so NO_EXPIRY assets idle
				// longer than defaultExpiry are dropped at load.
				asset.deleteFile();
				asset= null;
			}
			// is asset still there?
			else if (asset.fileExists()) {
				// Only entries whose file still exists are registered and counted toward
				// currentSize and toward their directory.
				currentSize+= asset.getSize();
				assets.put(key, asset);
				dirCounts[dirIndex]++;
			}
			else {
				asset= null;
				if (verbose)
					System.out.println(new StringBuffer().append("Cache asset not found: ").append(key).toString());
			}
		}
		catch (Exception e) {
			// A malformed number skips only this line; loading continues with the next.
			e.printStackTrace();
			asset= null;
		}
		
		return asset;
	}
}
