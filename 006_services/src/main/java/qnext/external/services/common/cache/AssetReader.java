package qnext.external.services.common.cache;

/**
 * <code>AssetReader</code> implemented in all cached data for reading
 * the data from raw bytes.
 *
 */
public interface AssetReader extends KeyProvider {

    /**
     * Instatiate object with data from byte array.
     *
     * @param data asset data in binary form
     * @return is okay
     */
    public boolean consumeBytes(byte[] data);
}
