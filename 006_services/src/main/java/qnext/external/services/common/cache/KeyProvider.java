package qnext.external.services.common.cache;

/**
 * <code>KeyProvider</code> implemented in all cached data for retrieving
 * the corresponding cache key.
 *
 */
public interface KeyProvider {

    /**
     * Get the cache key for the object.
     */
    public CacheKey getKey();
}
