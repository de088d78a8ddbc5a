/*
 * Maps cache keys onto a cache manager: each key gets the configured prefix prepended, and
 * existence checks, reads, writes, removals and expiry changes are forwarded under that full key.
 * Reads fetch bytes from the manager and hand them to the reader's consumeBytes. Writes take bytes
 * from the writer's getData and store them with the expiry from the config. A non-null suffix in
 * the config selects the manager's suffixed get and put calls. Static flags, read once when the
 * class loads, turn on CPU-tick timing of gets and puts, which is written to a debug log.
 */
package qnext.external.services.common.cache;

import com.zalrelix.cache.CacheManager;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import qnext.external.services.common.ServiceConstants;
import qnext.external.services.debuglog.DebugLog;
import qnext.external.services.develop.measure.NativeCpuMeasure;

/**
 * <code>CacheBase</code> serves as a base class for caching.
 *
 */
public class CacheBase implements CacheAccessor {

    /**
     * Per-instance settings for expiry, the key prefix and the suffix. The suffix stays null until
     * it is set, and null selects the manager calls that take no suffix.
     */
    public static class CacheConfig {

        /**
         * time to expire in milliseconds
         */
        private long expiryMs = 3 * 24 * 60 * 60 * 1000L;
        private String keyPrefix = "";
        private String suffix;

        public void setExpiry(long expiryMs) {
            this.expiryMs = expiryMs;
        }

        public void setKeyPrefix(String keyPrefix) {
            this.keyPrefix = keyPrefix;
        }

        public void setSuffix(String suffix) {
            this.suffix = suffix;
        }

        /**
         * The writer argument is not used here, so every asset gets the same expiry. The method is
         * public and not final, so a subclass can return a value per asset.
         */
        public long getExpiry(AssetWritable assetWriter) {
            return expiryMs;
        }

        public String getKeyPrefix() {
            return keyPrefix;
        }

        public String getSuffix() {
            return suffix;
        }
    }
    protected CacheConfig configurator;
    protected CacheManager cacheManager;
    private static boolean measurePut = false;
    private static boolean measureGet = false;

    static {
        // Timing is only possible when the override is non-null. The log opened here receives the
        // tick deltas that the read and write paths write.
        if (null != ServiceConstants.OPTIONAL_OVERRIDE) {
            measurePut = DebugLog.getFlag("MeasCachePut", true);
            measureGet = DebugLog.getFlag("MeasCacheGet", true);
            if (true == measurePut || true == measureGet) {
                DebugLog.openLog(ServiceConstants.OPTIONAL_OVERRIDE,
                        "S:\\services\\KDbg_Cache.log",
                        0);
            }
        }
    }

    /**
     * initConfigurator runs inside this constructor, so a subclass's override puts its own config
     * type in place before any other method can use configurator.
     */
    public CacheBase(CacheManager cm) {
        this.cacheManager = cm;
        initConfigurator();
    }

    protected void initConfigurator() {
        this.configurator = new CacheConfig();
    }
    /**
     * Equal to the config default, 3*24*60*60*1000 = 259,200,000 ms. CacheConfig keeps its own
     * copy of this value and does not read this constant.
     */
    public static final long DEFAULT_EXPIRY_MS = 3 * 24 * 60 * 60 * 1000L;

    public CacheConfig getConfigurator() {
        return configurator;
    }

    public void setConfigurator(CacheConfig configurator) {
        this.configurator = configurator;
    }

    /**
     * Every keyed operation in this class goes through here. With prefix "Sx" and keyString "abc",
     * the manager sees "Sxabc". Changing the prefix later therefore points at different entries.
     */
    protected String keyFor(CacheKey ck) {
        return configurator.getKeyPrefix() + ck.keyString();
    }

    public boolean exists(CacheKey key) {

        String fullKey = keyFor(key);
        return cacheManager.assetExists(fullKey);
    } // end of exists()

    public boolean readAsset(AssetReader consumer) {
        return readAssetWithPrefix(consumer, configurator.getSuffix());
    }

    /**
     * The key comes from the reader itself, and the string argument is passed to getAsset as the
     * suffix. Returns false when the manager gives no data; otherwise it returns whatever
     * consumeBytes reports.
     */
    public boolean readAssetWithPrefix(AssetReader consumer, String suffix) {

        String fullKey = keyFor(consumer.getKey());
        byte[] data;

        // tm stays 0 when timing is off, and the delta is only logged under the same condition.
        long tm = 0;
        if (null != ServiceConstants.OPTIONAL_OVERRIDE && true == measureGet) {
            tm = NativeCpuMeasure.getCpuTick();
        }

        if (null != suffix) {
            data = cacheManager.getAsset(fullKey, suffix);
        } else {
            data = cacheManager.getAsset(fullKey);
        }

        if (null != ServiceConstants.OPTIONAL_OVERRIDE && true == measureGet) {
            DebugLog.log(ServiceConstants.OPTIONAL_OVERRIDE, "<- "
                    + (NativeCpuMeasure.getCpuTick() - tm));
        }
        if (null != data) {

            return consumer.consumeBytes(data);
        }
        return false;
    } // end of readAssetWithPrefix()

    public boolean writeAsset(AssetWritable producer) {
        return writeAssetWithPrefix(producer, configurator.getSuffix());
    }

    /**
     * Returns false right away when getData yields null, and the manager is not touched. Any
     * Throwable from building the key, looking up the expiry or the put is caught, printed and
     * turned into false, so callers only see the boolean.
     */
    public boolean writeAssetWithPrefix(AssetWritable producer, String suffix) {

        boolean okay;
        okay = true;

        byte[] data = producer.getData();
        if (null == data) {

            return false;
        }

        try {
            String fullKey = keyFor(producer.getKey());
            // The expiry is asked from the config for each write, with the writer passed in so a
            // config subclass can vary it.
            long expiry = configurator.getExpiry(producer);

            long tm = 0;
            if (null != suffix) {
                if (null != ServiceConstants.OPTIONAL_OVERRIDE && true == measurePut) {
                    tm = NativeCpuMeasure.getCpuTick();
                }

                okay = cacheManager.putAsset(fullKey, data, expiry, suffix);
                if (null != ServiceConstants.OPTIONAL_OVERRIDE && true == measurePut) {
                    DebugLog.log(ServiceConstants.OPTIONAL_OVERRIDE, "-> Pass " +
                            (NativeCpuMeasure.getCpuTick() - tm));
                }
            } else {
                if (null != ServiceConstants.OPTIONAL_OVERRIDE && true == measurePut) {
                    tm = NativeCpuMeasure.getCpuTick();
                }
                okay = cacheManager.putAsset(fullKey, data, expiry);
                if (null != ServiceConstants.OPTIONAL_OVERRIDE && true == measurePut) {
                    DebugLog.log(ServiceConstants.OPTIONAL_OVERRIDE, "-> " +
                            (NativeCpuMeasure.getCpuTick() - tm));
                }
            }

        } catch (Throwable t) {
            okay = false;
            t.printStackTrace();
        }
        return okay;
    }

    public void removeAsset(CacheKey key) {

        String fullKey = keyFor(key);
        cacheManager.removeAsset(fullKey);
    } // end of removeAsset()

    /**
     * The full key is built the same way as in the other methods, so the expiry applies to the
     * prefixed entry.
     */
    public void setAssetExpiry(CacheKey key, long newLiftLength) {
        String fullKey = keyFor(key);
        cacheManager.setAssetExpiry(fullKey, newLiftLength);
    }
    /**
     * Shared by all instances, and the counter is appended to it directly to form each dump file
     * name.
     */
    private static String dumpDirectory = "c:\\cacheDump";

    private static int dumpCounter = 0;

    /**
     * Reads the asset the same way readAsset does, but writes the raw bytes to a new numbered file
     * instead of handing them to the reader. The first dump appends 1, the next 2, and so on. The
     * counter is static, so names do not repeat within a run across instances. The path is
     * returned even if opening or writing failed, because those errors are only logged.
     */
    public String dumpAsset(AssetReader item) {

        String suffix = keyFor(item.getKey());
        String suffixAll = configurator.getSuffix();
        byte[] data;

        if (null != suffixAll) {
            data = cacheManager.getAsset(suffix, suffixAll);
        } else {
            data = cacheManager.getAsset(suffix);
        }

        String filename = dumpDirectory + ++dumpCounter;
        File file = new File(filename);

        FileOutputStream fout = null;

        try {

            try {
                fout = new FileOutputStream(file);
                // A null data leaves the dump file empty.
                if (null != data) {
                    fout.write(data);
                }

            } catch (FileNotFoundException fnfe) {
                DebugLog.logError(fnfe);
            } catch (IOException ioe) {
                DebugLog.logError(ioe);
            }

        } finally {
            // The stream is closed in the finally block, so an exception during the write still
            // releases the file handle.
            if (null != fout) {
                try {
                    fout.close();
                } catch (IOException ioe) {
                    DebugLog.logError(ioe);
                }
            }
        }
        return filename;
    }
}
