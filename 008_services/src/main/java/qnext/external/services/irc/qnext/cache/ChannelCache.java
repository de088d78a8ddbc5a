package qnext.external.services.irc.qnext.cache;

import com.zalrelix.cache.CacheManager;

import qnext.external.services.irc.qnext.config.server.IrcServerList;

/**
 * Maps server hosts to cache asset keys, so servers that share a group share one channel cache.
 */
public final class ChannelCache {
	private final IrcServerList settings;
	private final CacheManager cacheManager;
	
	public ChannelCache(IrcServerList settings, CacheManager cacheManager) {
		this.settings = settings;
		this.cacheManager = cacheManager;
	}

    /**
     * Returns whether the channel cache exists
     *
     * @param cacheKey the server for which we support the cache.
     */
    public boolean exists(String cacheKey) {
    	String key = cacheKey(cacheKey);
        // A null key means no cache, without asking the cache manager.
        return null != key && cacheManager.assetExists(key);
    }

    /**
     * Reads the cache and returns its contents or 
     * "" when the file does not exist. 
     *
     * @param cacheKey the server for which we support the cache.
     */    
    public String readChannels(String cacheKey) {
		String assetContent;
		CacheItem item = open(cacheKey);
		if(null != item) {
			assetContent = item.getContents();
			return assetContent;
	    }
        return "";
    }

    /**
     * Returns the CacheItem for a particular channel server if its
     * asset already exists, or a null reference if it does not exist yet.
     *
     * @param cacheKey the server for which we support the cache.
     */
    public CacheItem open(String cacheKey) {
        // Returns an item only when the asset already exists, unlike create.
        if (exists(cacheKey)) {
	    	String key = cacheKey(cacheKey);
            return new CacheItem(key, cacheManager);	    	
        }
		return null;
    }
    
    /**
     * Creates an instance of the CacheItem for a particular channel 
     * server.
     *
     * @param cacheKey the server for which we support the cache.
     */
    public CacheItem create(String cacheKey) {
    	String key = cacheKey(cacheKey);
        // CacheItem rejects a null key, so this throws when the host and its group ID are both
        // null.
        return new CacheItem(key, cacheManager);
    }
    
    private String cacheKey(String channelId) {
        // Use the server's group ID when the server is known, otherwise the given ID
        IrcServerList.IrcServer youAreWelcomeToContribute = settings.findByHost(channelId);
        String groupID = channelId;

        // A server found in the list uses its group ID; otherwise the given ID is used, for
        // example "irc.example" gives "irc.example_channels".
        if (null != youAreWelcomeToContribute) {
            groupID = youAreWelcomeToContribute.getGroup();
        }

        String cacheId = null;
        if (null != groupID) {
            cacheId = "" + groupID + '_' + "channels";
        }
        return cacheId;
    }
}
