package qnext.external.services.common.cache;

/**
 * <code>CacheAccessor</code> implemented as cache manager.
 *
 */
public interface CacheAccessor {

    /**
     * Determine whether an asset is cached.
     */
    public boolean exists(CacheKey key);

    /**
     * Read in data for the cached asset.
     */
    public boolean readAsset(AssetReader reader);

    /**
     * Write back the cacheable asset.
     */
    public boolean writeAsset(AssetWritable item);

    /**
     * Write back the cacheable asset with the given suffix.
     */
    public boolean writeAssetWithPrefix(AssetWritable item, String suffix);

    /**
     * Remove the specified asset from the cache.
     */
    public void removeAsset(CacheKey key);

    /**
     * Set the expiry of the asset.
     */
    public void setAssetExpiry(CacheKey key, long newLifetime);

    /**
     * Dump the cache asset to the file.
     *
     * @param item the cache item whose asset is dumped
     * @return the path to the file
     */
    public String dumpAsset(AssetReader item);
}
