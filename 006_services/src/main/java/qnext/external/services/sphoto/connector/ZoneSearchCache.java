package qnext.external.services.sphoto.connector;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Iterator;

import qnext.external.services.sphoto.album.model.Photo;
import qnext.external.services.sphoto.imageloader.Album;
import qnext.services.api.BaseAPI;

/**
 * Presents zone search cache interface.
 */
public class ZoneSearchCache implements ReportWriter {
	
	/**
	 * 1000 ms * 60 * 60 * 24 * 10 = 864,000,000 ms, which is ten days.
	 */
	public static final long CACHE_TTL_MILLIS = (1000L * 60 * 60 * 24 * 10);
	
	private SearchSettings options;
	
	private String assetKey;
	
	private BaseAPI api;
	
	private Album results;
	
	public ZoneSearchCache(Album results, SearchSettings options, String assetKey, BaseAPI api) {
		this.results = results;
		this.options = options;
		this.assetKey = assetKey;
		this.api = api;
	}

	/**
	 * Generates cache-based layout.
	 * @return layout string
	 */
	public String getLayout() {
		StringBuffer buffer = new StringBuffer();
		appendItems(buffer);
		readCache(assetKey, api, buffer);		
		return buffer.toString();		
	}

	/**
	 * No-op: this cache is written only through the static writeCache.
	 */
	public void write() {
		// do nothing here
	}
	
	private void appendItems(StringBuffer buffer) {
		 
		if(options.isIncludeAlbumNames()) {
			Iterator i = results.getAllSubAlbums().iterator();
			while(i.hasNext()) {
				Album album = (Album) i.next();
				buffer.append(album.getName()).append("\n");
			}
		}
		
		if(options.isIncludeImageNames()) {
			Iterator i = results.getAllPhotos().iterator();
			while(i.hasNext()) {
				Photo photo = (Photo) i.next();
				buffer.append(photo.getName()).append("\n");
			}
		}
	}
		
	/**
	 * Attempts to read the zone search cache; does not throw any errors
	 * @param assetKey key used to save entry in cache
	 * @param api services api interface
	 * @param buffer stringbuffer to append cache asset to
	 */
	public static void readCache(String assetKey, BaseAPI api, StringBuffer buffer) {
		byte[] assetBytes = null;
		ByteArrayInputStream byteInput = null;
		DataInputStream dataInput = null;
		try {							
			assetBytes = api.getCacheManager().getAsset(assetKey);
			if (null == assetBytes || 0 == assetBytes.length) {
				qnext.external.services.debuglog.DebugLog.log(
					"PS: Can't read zone search cache asset",qnext.external.services.debuglog.DebugLog.LogLevel.WARNING, false);				
			} else {
				byteInput = new ByteArrayInputStream(assetBytes);
				dataInput = new DataInputStream(byteInput);
				// Reads back the single modified-UTF string stored by writeCache.
				buffer.append(dataInput.readUTF());
			}	
		} catch (IOException exception) {
			exception.printStackTrace();
		} finally {
			if (null != dataInput)
				try {
					dataInput.close();
				} catch (IOException ioException) {
					qnext.external.services.debuglog.DebugLog.log(ioException);
				}
			if (null != byteInput)
				try {
					byteInput.close();
				} catch (IOException ioException) {
					qnext.external.services.debuglog.DebugLog.log(ioException);
				}
		}		
	}
	
	/**
	 * Attempts to write the zone search cache; does not throw any errors
	 * @param assetKey key used to save entry in cache
	 * @param api services api interface
	 * @param layout results as formatted layout
	 */
	public static void writeCache(String assetKey, BaseAPI api, String layout) {

		ByteArrayOutputStream byteOutput = null;
		DataOutputStream dataOutput = null;
		try {
			byteOutput = new ByteArrayOutputStream();
			dataOutput = new DataOutputStream(byteOutput);
			dataOutput.writeUTF(layout);
			
			byte[] bytesCache = byteOutput.toByteArray();	
					
			// The asset is stored with the ten-day TTL.
			api.getCacheManager().putAsset(assetKey, bytesCache, CACHE_TTL_MILLIS);
			
		} catch (IOException exception) {
			exception.printStackTrace(); 
		} finally {
			if (null != dataOutput)
				try {
					dataOutput.close();
				} catch (IOException ioException) {
					qnext.external.services.debuglog.DebugLog.log(ioException);
				}
			if (null != byteOutput)
				try {
					byteOutput.close();
				} catch (IOException ioException) {
					qnext.external.services.debuglog.DebugLog.log(ioException);
				}
		}
	}
}
