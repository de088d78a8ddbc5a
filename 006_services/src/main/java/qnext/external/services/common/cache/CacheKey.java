package qnext.external.services.common.cache;

/**
 * <code>CacheKey</code> implemented in all cached data for specifying
 * the distinct cache key for the object.
 *
 */
public interface CacheKey extends Comparable {

    /**
     * Full keys are formed as the accessor's prefix followed by this string.
     */
    public String keyString();

    public int compareTo(Object cmpToObj);

    public boolean equals(Object singleKey);
}
