/*
 * Adds bucket files to the base cache. A bucket key names a manager asset that is opened as a
 * RandomRAMBufferFile holding named areas, so several assets share one file. Open files are kept
 * in a map by full file key along with their last access time, under one class-wide lock. The
 * first open starts a cleanup thread that closes files idle longer than ten minutes and ends once
 * none are left open. When the config's pathFor yields a string, area bytes are encrypted on write
 * and decrypted on read with a 24-byte key derived from it. destroy closes every open file.
 */
package qnext.external.services.common.cache;

import com.zalrelix.cache.CacheManager;
import com.zalrelix.utility.Toolbox;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;

import qnext.external.services.lib.storage.buffer.BufferException;
import qnext.external.services.lib.storage.buffer.RandomRAMBufferArea;
import qnext.external.services.lib.storage.buffer.RandomRAMBufferFile;
import qnext.external.services.lib.f.a.util.Destroyable;

/**
 * <code>LocalCacheManager</code> keeps cache files opened for a
 * limited duration; a cleanup thread closes idle files.
 * destroy() closes all open files.
 *
 */
public class LocalCacheManager extends CacheBase implements Destroyable {

    /**
     * Cache of one open bucket file; lastAccess is refreshed on each openFile hit and checked by
     * evictEntries.
     */
    protected static class OpenFileEntry {

        public RandomRAMBufferFile file;
        public long lastAccess;
    }
    /**
     * Null when no cleanup thread is running. openFile sets it, and the thread clears it under
     * LOCK when it exits, so a later open starts a new one.
     */
    protected CleanupThread cleanupThread;
    protected Map entries = new HashMap();
    /**
     * The class object serves as one lock for every instance and every cleanup thread, so
     * bucket-file work is serialised across all managers.
     */
    private static final Class LOCK = new LocalCacheManager(null).getClass();
    /**
     * Idle limit of 10*60*1000 = 600,000 ms.
     */
    private static final long EXPIRY_MS = 10 * 60 * 1000L;
    /**
     * Maps a full file key to the largest size allowed when an existing file is reopened.
     */
    private HashMap sizeHints = new HashMap();
    private int destroyState = 0;

    protected class CleanupThread extends Thread {

        @Override
        public void run() {

            // The thread checks every 600,000 / 6 = 100,000 ms, so a file is closed between 10 and
            // about 11.7 minutes after its last use.
            long sleepTime = EXPIRY_MS / 6;

            while (true) {
                synchronized (LOCK) {
                    // The exit check sits under the same lock as openFile, so a file opened
                    // concurrently either keeps this thread alive or finds cleanupThread null and
                    // starts a new one.
                    evictEntries(false);
                    if (0 == entries.size()) {
                        cleanupThread = null;
                        break;
                    }
                } // end synch

                synchronized (this) {
                    try {
                        wait(sleepTime);
                    } catch (InterruptedException ie) {
                        ie.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * In this class defaultKey and pathFor return null, so without a subclass no encryption is
     * applied. maxHandles, 20 by default, is only used when a new bucket file is created.
     */
    public static class LocalCacheConfig extends CacheConfig {

        private int maxHandles = 20;

        public CacheKey defaultKey() {
            return null;
        }

        public String pathFor(CacheKey key) {
            return null;
        }

        public int getMaxHandles(AssetWritable item) {
            return maxHandles;
        }

        public void setMaxHandles(int maxHandles) {
            this.maxHandles = maxHandles;
        }
    }

    public LocalCacheManager(CacheManager cm) {
        super(cm);
    }

    @Override
    protected void initConfigurator() {
        configurator = new LocalCacheConfig();
    }

    /**
     * Returns false when the source bucket is absent or cannot be opened. Otherwise it reports
     * whether the file opened for src has an area named by dst's full key.
     */
    public boolean copyAsset(CacheKey src, CacheKey dst)
            throws IOException, BufferException {

        String fullKey = keyFor(src);
        synchronized (LOCK) {
            if (false == cacheManager.assetExists(fullKey)) {
                return false;
            }
            RandomRAMBufferFile file = openFile(fullKey, false, null);
            if (null == file) {
                return false;
            }
            return file.hasArea(keyFor(dst));
        }
    } // end of copyAsset()

    /**
     * The bucket key names the file, and the reader's own key names the area inside it. Returns
     * false when the bucket asset is missing, the file cannot be opened (for example when it was
     * dropped for exceeding its size hint), the area is absent or decryption yields null.
     * Otherwise it returns the result of consumeBytes.
     */
    public boolean readAssetInto(CacheKey bucketKey, AssetReader consumer)
            throws IOException, BufferException {

        String fullKey = keyFor(bucketKey);
        synchronized (LOCK) {
            if (false == cacheManager.assetExists(fullKey)) {
                return false;
            }
            RandomRAMBufferFile file = openFile(fullKey, false, null);
            if (null == file) {
                return false;
            }
            String assetKey = keyFor(consumer.getKey());
            if (false == file.hasArea(assetKey)) {
                return false;
            }
            byte[] data = file.getArea(assetKey).getBytes();

            // apply decryption.
            String password = ((LocalCacheConfig) getConfigurator()).pathFor(bucketKey);
            if (null != password) {
                data = Toolbox.decryptData(data, keyBytes(password));
            }

            if (null != data) {
                return consumer.consumeBytes(data);
            }
        } // end synch
        return false;
    } // end of readAssetInto()

    /**
     * Opens or creates the bucket file, then stores the producer's bytes in an area named by the
     * producer's key. An existing area of that name is replaced; otherwise a new one is added.
     * Returns true whenever it completes, and failures surface as IOException or BufferException.
     */
    public boolean writeLocalAsset(CacheKey bucketKey, AssetWritable producer)
            throws IOException, BufferException {

        String filename = keyFor(bucketKey);

        synchronized (LOCK) {
            RandomRAMBufferFile file = openFile(filename, true, producer);
            if (null == file) {
                // The oversized file was dropped by openFile; create it afresh.
                file = openFile(filename, true, producer);
            }
            String assetKey = keyFor(producer.getKey());
            boolean spaceExists = file.hasArea(assetKey);
            // The area is filled in memory and only then put into the file through replaceArea or
            // addArea.
            RandomRAMBufferArea ba = new RandomRAMBufferArea(assetKey);
            //--- Write in bytes
            byte data[] = producer.getData();

            // apply encryption
            String password = ((LocalCacheConfig) getConfigurator()).pathFor(bucketKey);
            if (null != password) {
                data = Toolbox.encryptData(data, keyBytes(password));
            }

            ba.getOutputStream().write(data);
            if (true == spaceExists) {
                file.replaceArea(ba);
            } else {
                file.addArea(ba);
            }
        }
        return true;
    } // end of writeLocalAsset()

    /**
     * Doubles the string until it has at least 24 characters, then keeps the first 24 bytes of its
     * default-charset encoding. For example, a 10-character password grows to 20 and then 40
     * characters, and bytes 0 to 23 become the key.
     */
    private byte[] keyBytes(String password) {
        byte[] data;

        while (password.length() < 24) {
            password += password;
        }

        data = password.getBytes();
        byte[] result = new byte[24];
        System.arraycopy(data, 0, result, 0, 24);

        return result;
    }

    /**
     * Opens the src bucket without creating it and removes the area named by dst's full key if
     * that area is present. It returns quietly when either the file or the area is missing.
     */
    public void moveAsset(CacheKey src, CacheKey dst)
            throws IOException, BufferException {

        String srcKey = keyFor(src);
        synchronized (LOCK) {
            RandomRAMBufferFile file = openFile(srcKey, false, null);
            if (null == file) {
                return;
            }
            String dstKey = keyFor(dst);
            if (false == file.hasArea(dstKey)) {
                return;
            }
            file.removeArea(dstKey);
        }
    } // end of moveAsset()

    /**
     * Callers must hold LOCK, since this reads and writes entries and cleanupThread. An already
     * open file is returned with its access time refreshed. Otherwise a missing asset yields null
     * unless allowCreate is set. An existing file is opened read-write, while a new one is created
     * with the config's handle count. Each newly opened file is added to entries.
     */
    protected RandomRAMBufferFile openFile(String filename,
                                           boolean allowCreate,
                                           AssetWritable producer)
            throws IOException, BufferException {

        OpenFileEntry lfe = (OpenFileEntry) entries.get(filename);
        if (null != lfe) {
            // --- Loaded already
            lfe.lastAccess = System.currentTimeMillis();
            return lfe.file;
        }

        File localFile = null;
        boolean exists = cacheManager.assetExists(filename);

        // Resolve the asset file, creating it only if allowed.
        if (true == exists || true == allowCreate) {

            if (false == allowCreate) {
                localFile = cacheManager.resolveAsset(filename, false, -1L);
            } else {
                localFile =
                        cacheManager.resolveAsset(filename, true, configurator.getExpiry(producer));
            }

        } // end of if( true == exists || true == allowCreate )
        else {
            return null;
        }

        RandomRAMBufferFile rbf = null;

        if (true == exists) {
            rbf = new RandomRAMBufferFile(localFile, "rw");
            Integer size = (Integer) sizeHints.get(filename);
            if (null != size) {
                int fileSize = rbf.getSize();
                // For example, with a hint of 1000 and a file size of 1500, the file is closed,
                // its asset removed and null returned, so the next open with allowCreate builds an
                // empty file.
                if (size.intValue() < fileSize) {
                    // File has become bigger than the hint, drop it.
                    rbf.close();
                    cacheManager.removeAsset(filename);
                    return null;
                }
            }
        } else {
            int numHandles = ((LocalCacheConfig) configurator).getMaxHandles(producer);
            rbf = new RandomRAMBufferFile(localFile, numHandles);
        }

        OpenFileEntry newEntry = new OpenFileEntry();
        newEntry.file = rbf;
        newEntry.lastAccess = System.currentTimeMillis();
        entries.put(filename, newEntry);

        // --- Start the cleanup thread, eventually
        if (null == cleanupThread) {
            cleanupThread = new CleanupThread();
            cleanupThread.start();
        }
        return rbf;
    }

    /**
     * The key is stored exactly as given, so it only takes effect when it equals the full prefixed
     * file key that openFile receives. It is only checked when an existing file is opened from
     * disk, not for a file already held open.
     */
    public void setSizeHint(String assetKey, int size) {
        sizeHints.put(assetKey, new Integer(size));
    }

    /**
     * Callers hold LOCK. Keys are collected first and removed after the loop, because calling
     * entries.remove while iterating over its entry set would break the iteration. Close errors
     * are printed, and the entry is still dropped.
     */
    private void evictEntries(boolean doAll) {
        LinkedList keylist = null;
        Iterator it;
        OpenFileEntry value;
        Map.Entry entry;
        long currentTime = System.currentTimeMillis();

        //--- Clean up the entries
        it = entries.entrySet().iterator();
        while (true == it.hasNext()) {
            entry = (Map.Entry) it.next();
            value = (OpenFileEntry) entry.getValue();
            // For example, a file last used 660,000 ms ago is past the 600,000 ms limit and is
            // closed; doAll closes every file regardless of age.
            if (true == doAll || (currentTime - value.lastAccess > EXPIRY_MS)) {

                if (null == keylist) {
                    keylist = new LinkedList();
                }

                try {
                    value.file.close();
                } catch (IOException ioe) {
                    ioe.printStackTrace();
                } catch (BufferException hee) {
                    hee.printStackTrace();
                }
                keylist.add(entry.getKey());
            }
        } // end of while(true==it.hasNext())

        if (null != keylist) {
            it = keylist.iterator();
            while (true == it.hasNext()) {
                entries.remove(it.next());
            }
        }
    }

    /**
     * The first call sets destroyState to 1 and closes every open file under LOCK, and later calls
     * return early. The cleanup thread then finds entries empty on its next pass and ends.
     */
    public synchronized void destroy() {
        // Only the first call closes the files
        if (destroyState == 0) {
            synchronized (this) {
                if (destroyState == 0) {
                    destroyState = 1;
                }
            }
        } else if (destroyState == 1) {
            return;
        }
        // --- Shutdown, save everything
        synchronized (LOCK) {
            evictEntries(true);
        }
    } // end of destroy()
} // end of class LocalCacheManager
