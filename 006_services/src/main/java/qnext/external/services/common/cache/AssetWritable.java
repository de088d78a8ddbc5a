package qnext.external.services.common.cache;

/**
 * <code>AssetWritable</code> implemented in all cached data for extracting
 * the data in binary form.
 *
 */
public interface AssetWritable extends KeyProvider {

    /**
     * Get the binary representation of the object.
     *
     * @return the binary data
     */
    public byte[] getData();
}
