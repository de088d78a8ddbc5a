package qnext.external.services.irc.qnext.cache;

import com.zalrelix.cache.CacheManager;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;

import qnext.external.services.debuglog.DebugLog;
import qnext.external.services.irc.core.ChannelEntry;
import qnext.external.services.irc.qnext.support.TextUtil;

/**
 * Buffers channel lines in memory between open and save, and writes them as one cached UTF-8
 * asset.
 */
public class CacheItem {
	private final String cacheId;
	private final CacheManager cacheManager;
	private StringBuffer buffer;
	private final static boolean verbose = false;

	/**
	 * The cache entry is kept for thirty days, which is 2,592,000,000 ms.
	 */
	private static final long ONE_DAY_MILLIS = 24L * 60 * 60 * 1000L;
	private static final long THIRTY_DAYS_MILLIS = 30L * ONE_DAY_MILLIS;
	
	CacheItem(String cacheID, CacheManager cacheManager) {
		if(null == cacheID)
			throw new IllegalArgumentException("cacheID can NOT be null");
		if(null == cacheManager)
			throw new IllegalArgumentException("cacheManager can NOT be null");
		this.cacheId = cacheID;
		this.cacheManager = cacheManager;
	}

    public void open() {
    	buffer = new StringBuffer();
    }

    public void appendLine(final String line) {
    	if(null == buffer)
    		throw new IllegalStateException("Trying to add to CacheItem before it's been opened");
    	// Every line ends with a newline, including the last one.
    	buffer.append(line + '\n');
    }

    /**
     * Defines the tab-delimited format for writing to file
     */
    public void appendChannel(final ChannelEntry entry) {
    	if(null == buffer)
    		throw new IllegalStateException("Trying to add to CacheItem before it's been opened");
    	
        String delta;
        // Fields are written as name, count, topic, the order the reader parses them in (the
        // topic last, since it takes the remaining columns).
        delta = TextUtil.trimEnd(entry.name) + '\t'
            + TextUtil.trimStart(String.valueOf(entry.count)) + '\t' + entry.topic;
        appendLine(delta);
    }

    public void save() {
    	if(null == buffer)
    		throw new IllegalStateException("Trying to save CacheItem before it's been opened");
    	try {
    		// After save the buffer is null, so open must be called again before more lines can be
    		// appended.
    		byte[] assetContent = buffer.toString().getBytes("UTF-8");
			cacheManager.putAsset(cacheId, assetContent, THIRTY_DAYS_MILLIS);
    	} catch (UnsupportedEncodingException e) {
            DebugLog.log(e, DebugLog.LogLevel.ERROR);
        } finally {
			buffer = null;
		}
    }

    /**
     * Returns the contents of the file as a single string; or the empty string
     * if the asset does not exist or its encoding is not supported.
     */
    public String getContents() {

    	byte[] assetContent = cacheManager.getAsset(cacheId);
    	if(null == assetContent)
    		return "";

        try {
			return new String(assetContent, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			DebugLog.log(e, DebugLog.LogLevel.ERROR);
		}       
        return "";
    }

    /**
     * Reads this file asynchronously.
     * @param listener if anything goes wrong (e.g. asset does not exist),
     * 	we just never call listener.onStart
     */
	public void load(ChannelCacheListener listener) {
		// The listener may be called on this new thread, or never called if the asset is missing.
		new CacheReaderThread(listener).start();
	}

	private abstract static class ListenerThread extends Thread {
		protected ChannelCacheListener listener;

		protected ListenerThread(ChannelCacheListener listener) {
			this.setName("IRC retrieving channels list from cache thread");
			this.listener = listener;
		}
	}

	private class CacheReaderThread extends ListenerThread {
		private BufferedReader reader;

		CacheReaderThread(ChannelCacheListener listener) {
			super(listener);
		}

		private boolean openReader(){
			boolean opened= false;
			byte[] assetContent = cacheManager.getAsset(cacheId);
			if(null != assetContent) {
				try {
					reader = new BufferedReader(new InputStreamReader(
							new ByteArrayInputStream(assetContent), "UTF-8"));
					opened = true;
				} catch (UnsupportedEncodingException ex) {
					DebugLog.log(ex, DebugLog.LogLevel.WARNING);
				}
			}
			return opened;
		}
		
		/**
		 * The thread starts only if the asset could be opened, so run always has a reader.
		 */
		@Override
		synchronized public void start() {
			// The thread only starts when the asset could be opened; otherwise
			// the listener is never called.
			if(openReader())
				super.start();
		}

		@Override
		public void run() {

			listener.start();

			final String sep = "\t";

			try {
				for (String line = reader.readLine(); null != line; line = reader.readLine()) {
					// Each line is: name<tab>count<tab>topic, where the topic takes the remaining fields
					String[] items = line.split(sep);
					if( items.length >0) {
						String name = items[0];
						String topic = "";
						int count = 0;

						if( items.length >1) {
							try { 
								// A count that is missing or not a number becomes 0.
								count = Integer.parseInt(items[1]); 
							} catch(NumberFormatException nfex) {
								count=0;
							}

							if(items.length >2) {
								for(int i = 2; i < items.length; i++ )
									topic += items[i];
							}
						}

						listener.onChannel(new ChannelEntry(name, topic, count));
					}
				}

			} catch (IOException e) {
				// Stop reading; the listener still gets onEnd
			} finally{
				try {
					reader.close();
				} catch (IOException e) {}
			}
			// onEnd always follows onStart, even after a read error.
			listener.onEnd();
		}
	}
	
}
