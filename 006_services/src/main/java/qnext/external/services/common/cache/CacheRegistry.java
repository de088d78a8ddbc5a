/*
 * Hands out cache accessors by namespace and counts references so that callers share one accessor
 * per namespace. Each request prepends one of two letters to the caller's prefix, one for the
 * shared space and one for the reserved space. The combined string is both the registry key and
 * the key prefix of the LocalCacheManager that gets created. The first request finds the owner's
 * cache manager, possibly after retries, and registers the new accessor with a count of 1; later
 * requests raise the count. releaseCache lowers the count and destroys the accessor at zero. The
 * public entry points are static synchronized.
 */
package qnext.external.services.common.cache;

import com.zalrelix.cache.CacheManager;

import java.lang.reflect.Method;
import java.util.HashMap;

import qnext.external.services.debuglog.DebugLog;
import qnext.external.services.lib.f.a.util.Destroyable;
import qnext.services.api.ClientAPI;
import qnext.services.api.ConfigurationAPI;
import qnext.services.api.ServiceAPI;

/**
 * <code>CacheRegistry</code> serves as the factory for cache manager accessor
 *
 */
public class CacheRegistry {

    private static final String SHARED_PREFIX = "S";
    private static final String RESERVED_PREFIX = "R";
    private static final String GET_CACHE_MANAGER_METHOD = "getCacheManager";

    /**
     * Together these allow at most 100 failed attempts about 10 ms apart, roughly 1000 ms of
     * waiting, before findCacheManager returns null.
     */
    private static final int ATTEMPT_DELAY_MS = 10;
    private static final int MAX_ATTEMPTS = 100;

    /**
     * refCount counts the get calls on this accessor that have not yet been released.
     */
    protected static class CacheSlot {

        public CacheAccessor cache;
        public int refCount;
    }
    private static final HashMap cacheEntries = new HashMap();

    /**
     * The owner argument is cast to the cache manager type, so it must already be one. The prefix
     * set here is what releaseCache later reads back.
     */
    protected static final CacheAccessor getCache(Object cp, String prefix) {

        CacheManager cm = (CacheManager) cp;
        CacheBase cache = new LocalCacheManager(cm);
        cache.getConfigurator().setKeyPrefix(prefix);
        return cache;
    } // end of getCache()

    @SuppressWarnings("unchecked")
    protected static CacheManager findCacheManager(Object owner) {

        CacheManager cm = null;
        Method getMan = null;
        Class clazz = null;
        CacheManager localMgr = null;
        int tries = 0;

        while (tries < MAX_ATTEMPTS) {

            if (owner instanceof ClientAPI) {
                localMgr = ((ClientAPI) owner).getCacheManager();
            } else if (owner instanceof ServiceAPI) {
                localMgr = ((ServiceAPI) owner).getCacheManager();
            } else if (owner instanceof ConfigurationAPI) {
                localMgr = ((ConfigurationAPI) owner).getCacheManager();
            } else {
                DebugLog.debug("Get cache manager through reflection");
                clazz = owner.getClass();
                Class[] aparams = new Class[0];
                getMan = null;
                try {
                    getMan = clazz.getMethod(GET_CACHE_MANAGER_METHOD, aparams);
                } catch (NoSuchMethodException e) {
                    getMan = null;
                    // Now, search through all methods.
                    Method[] methods = clazz.getMethods();
                    Class[] parmList;
                    Class c;
                    for (Method tmpMeth : methods) {
                        parmList = tmpMeth.getParameterTypes();
                        if (aparams.length == parmList.length) {
                            c = tmpMeth.getReturnType();
                            // Only an exact return type matches, and the first match in getMethods
                            // order wins.
                            if (CacheManager.class == c) {
                                getMan = tmpMeth;
                                break;
                            }
                        }
                    } // end of for
                }

                if (null != getMan) {
                    Object[] aoargs = new Object[0];
                    Object oret = null;
                    try {
                        oret = getMan.invoke(owner, aoargs);
                    } catch (Exception e) {
                        e.printStackTrace();
                        oret = null;
                    }
                    localMgr = (CacheManager) oret;
                }
            }
            if (null == localMgr) {
                System.out.println("Try to get CacheManager failed in " + owner + " #" + tries);

                // Wait and retry
                synchronized (owner) {
                    try {
                        // Wait and try again
                        owner.wait(ATTEMPT_DELAY_MS);
                    } catch (InterruptedException ie) {
                        ie.printStackTrace();
                    }
                    tries++;

                }
            } else {
                cm = localMgr;
                break;
            }
        } // end of while
        return cm;
    }

    /**
     * Get the cache instance in the reserved key space.
     *
     * @param owner it should be an instance derived from ClientAPI, ServiceAPI or ConfigurationAPI
     * @param prefix keyed in the named space
     * @return general key-value cache
     */
    public static final synchronized CacheAccessor getRemoteCache(Object owner, String prefix) {

        String realPrefix;
        realPrefix = RESERVED_PREFIX + prefix;

        CacheAccessor ca = lookupCache(realPrefix);
        if (null != ca) {
            return ca;
        }

        CacheManager cm = findCacheManager(owner);
        if (null != cm) {
            ca = getCache(cm, realPrefix);
            registerCache(realPrefix, ca);
        }
        return ca;
    }

    /**
     * Same flow as getRemoteCache, but in the shared letter's space, so the same caller prefix
     * gives a different accessor.
     */
    public static final synchronized CacheAccessor getSharedCache(Object owner, String prefix) {

        String realPrefix;
        realPrefix = SHARED_PREFIX + prefix;

        CacheAccessor ca = lookupCache(realPrefix);
        if (null != ca) {
            return ca;
        }

        CacheManager cm = findCacheManager(owner);
        if (null != cm) {
            ca = getCache(cm, realPrefix);
            registerCache(realPrefix, ca);
        }
        return ca;
    }

    /**
     * <code>releaseCache</code> finish using this cache object
     *
     * @param ca cache instance to be removed
     */
    public static final synchronized void releaseCache(CacheAccessor ca) {
        // The registry key is read back from the accessor's own key prefix, so the accessor must
        // be a CacheBase whose prefix is unchanged since registration. A prefix that is not
        // registered throws IllegalStateException.
        String prefix = ((CacheBase) ca).getConfigurator().getKeyPrefix();
        unregisterCache(prefix);
    }

    protected static CacheAccessor registerCache(String prefix, CacheAccessor ca) {

        CacheSlot cs = new CacheSlot();

        cs.cache = ca;
        cs.refCount = 1;

        // put stores the new slot before the duplicate check runs, so the exception is thrown
        // after the map already holds the new slot.
        CacheSlot existing = (CacheSlot) cacheEntries.put(prefix, cs);
        if (null != existing) {
            throw new IllegalStateException("Cache Manager already exists for " + prefix);
        }
        return cs.cache;
    }

    protected static CacheAccessor lookupCache(String prefix) {

        CacheSlot cs = (CacheSlot) cacheEntries.get(prefix);
        if (null == cs) {
            return null;
        }
        // Each successful lookup raises the count, so each one needs a matching releaseCache.
        cs.refCount++;
        return cs.cache;
    }

    protected static void unregisterCache(String prefix) {

        CacheSlot cs = (CacheSlot) cacheEntries.get(prefix);

        if (null == cs) {
            throw new IllegalStateException("Cache Manager not found for " + prefix);
        }
        // For example, two gets and then two releases take the count 1, 2, 1, 0. Only the last
        // release destroys the accessor and removes its slot.
        cs.refCount--;

        if (0 == cs.refCount) {
            ((Destroyable) cs.cache).destroy();
            cacheEntries.remove(prefix);
        }
    }
} // end of class CacheRegistry
