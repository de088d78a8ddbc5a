package qnext.external.services.common.cache;

/**
 * <code>CacheItem</code> serves as a cached asset reader and writer.
 *
 */
public interface CacheItem extends AssetReader, AssetWritable {
}
