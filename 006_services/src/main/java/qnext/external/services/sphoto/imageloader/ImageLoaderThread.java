package qnext.external.services.sphoto.imageloader;

import java.awt.Image;
import java.lang.ref.SoftReference;

import qnext.external.services.debuglog.DebugLog;
import qnext.external.services.lib.f.a.pool.TaskRejectedException;
import qnext.external.services.lib.f.a.pool.ThreadPool;
import qnext.external.services.lib.f.a.pool.task.TaskMatcher;
import qnext.external.services.lib.image.ScaledRect;
import qnext.external.services.lib.image.ImageLoadException;
import qnext.external.services.lib.image.loader.AbstractImageLoader;
import qnext.external.services.lib.image.loader.LoaderCache;
import qnext.external.services.lib.image.loader.MovieLoader;
import qnext.external.services.sphoto.attributes.AttributeLoader;

/**
 * Loads images asynchronously on a task pool.
 */
public class ImageLoaderThread {
    /**
     * Loads image metadata and scaled images on a pool with one worker thread, so tasks run one at
     * a time in scheduling order.
     */
    private static final boolean DEBUG = false;

    /** Manage the pool of image loading threads. */
    private ThreadPool pool;
    
    /** Cache for image loaders. */
    private LoaderCache imageCache;

    /** True once the loader has been shut down. */
    private boolean stopped = false;


    /**
     * Create a loading thread using the given cache.
     */
    public ImageLoaderThread(LoaderCache cache) {
        imageCache = cache;
    }


    /**
     * Create a loading thread with a new cache.
     */
    public ImageLoaderThread() {
        this(new LoaderCache());
    }


    /**
     * Get the image cache associated with this thread.
     *
     * @return The thread's image cache.
     */
    public LoaderCache getImageCache() {
        return imageCache;
    }


    /**
     * Start the threadpool, if necessary.
     */
    private void ensurePool()
    {
        if (null == pool) {
            // The pool is created lazily on first use; after shutdown both load methods return
            // early, so it is never recreated.
            pool = new ThreadPool(1, "Load Image Task Pool");
        }
    }


    /**
     * Prepare to shut down the thread.
     */
    public void shutdown() {
        // Repeated calls are ignored; the cache is cleared and dropped, so getImageCache returns
        // null afterwards.
        if (true == stopped) {
            return;
        }
        stopped = true;

        if (null != pool) {
            pool.shutdown();
            pool = null;
        }

        if (null != imageCache) {
            imageCache.clear();
            imageCache = null;
        }
    }


    /**
     * True if the loading thread has been shut down.
     */
    public boolean isStopped() {
        return stopped;
    }


    /**
     * Request that an image's metadata be loaded.
     *
     * @param image Image to be loaded.
     */
    public void loadImage(Image2 image) {
        if (true == stopped) {
            return;
        }

        ensurePool();
        MetadataTask task = new MetadataTask(image);

        try {
            pool.execute(task);
        }
        catch (TaskRejectedException tre) {
            DebugLog.log(tre);
        }
    }

    /**
     * Request that an image be loaded to a particular size.
     *
     * @param entry Cache entry in which to load the image
     * @param imageSize Scale of image to be loaded.
     * @return The task to load the image.
     */
    public Runnable scheduleImage
        (CachedImage entry, ScaledRect imageSize)
    {
        if (true == stopped) {
            // A null return means nothing was scheduled; callers keep this as their pending task.
            return null;
        }

        ensurePool();
        LoadTask task = new LoadTask (entry, imageSize);

        try {
            // Load tasks are submitted with extra scheduling arguments, unlike metadata tasks; a
            // rejected task is only logged, yet it is still returned so the caller can try to
            // cancel it.
            pool.execute(task, 2, true);
        }
        catch (TaskRejectedException tre) {
            DebugLog.log(tre);
        }

        return task;
    }

    /**
     * Request that a scheduled task be cancelled.
     *
     * @param run Task to cancel.
     */
    public void cancelTask (Runnable run) {
        RunnableMatcher matcher = new RunnableMatcher(run);
        // Uses the pool without checking it, so this must only be called after a task has been
        // scheduled and before shutdown.
        pool.removeTasks(matcher);
    }

    //================================================================
    //================================================================

    /**
     * Matches tasks equal to a particular task.
     */
    private static class RunnableMatcher implements TaskMatcher {
    
        /** Task to match. */
        private Runnable task;

        /**
         * Create a new matcher for a runnable.
         * @param run Runnable to match.
         */
        public RunnableMatcher(Runnable run) {
            task = run;
        }

        /**
         * True if the objects are the same task.
         *
         * @param t Task to match.
         * @return <i>true</i> if the tasks are the same.
         */
        public boolean matches(Object t) {
            // Matching relies on equals, and neither task class overrides it, so only the same
            // task instance matches.
            return t.equals(task);
        }
    }

    /**
     * Task for loading the metadata of an image.
     */
    private class MetadataTask
    implements Runnable {
        private Image2 image;

        public MetadataTask(Image2 img) {
            image = img;
        }

        public void run() {
            // Checked again when the task runs, because shutdown may have happened while the task
            // was queued.
            if (true == stopped) {
                return;
            }

            try {
                // open it through the caching system
                String path = image.getPath();
                AbstractImageLoader ldr = imageCache.getLoader(path);

                int xSize = ldr.getWidth();
                int ySize = ldr.getHeight();
                int bitDepth = ldr.getBitDepth();
                String formatName = ldr.getFormatName();
                String mediaName = ldr.getMediaType();

                // basic image properties
                image.setInt("Width [Pixels]", xSize);
                image.setInt("Height [Pixels]", ySize);
                image.setInt("BitDepth", bitDepth);

                // guard for nulls
                if (null != formatName) {
                    image.setString("Encoding", formatName);
                }
                if (null != mediaName) {
                    image.setString("Type",
                                mediaName);
                }

                if (ldr instanceof MovieLoader) {
                    MovieLoader mov = (MovieLoader)ldr;
                    float frameRate = mov.getFrameRate();
                    image.setFloat("FrameRate", frameRate);
                }
                else {
                    // load the remaining image properties
                    AttributeLoader.loadImageAttributes(ldr, image);
                }

                // The rotated flag is set before listeners are notified, so they see the finished
                // metadata.
                image.setRotated(true);

                image.notifyListeners();
                // The state is set to loaded only after notifyListeners runs; notifyListeners2
                // below runs on both the success and the error path.
                image.setState(Image2.STATE_LOADED);
            }
            catch (ImageLoadException ile) {
                image.setState(Image2.STATE_ERROR);

                String msg = "ImageLoaderThread: "+ile.getMessage();
                DebugLog.log(msg, DebugLog.LogLevel.ERROR, false);
            }
            image.notifyListeners2();
        }
    }

    /**
     * Task for loading an image to a particular size.
     */
    private static class LoadTask implements Runnable {

        /** Cache entry to hold the loaded image. */
        private CachedImage entry;

        /** Size of the loaded image. */
        private ScaledRect imageSize;

        /**
         * Create a new image loading task for a cache entry.
         *
         * @param cacheEntry Cached image entry to load.
         * @param size Scale of the image to load.
         */
        public LoadTask(CachedImage cacheEntry, ScaledRect size) {
            entry = cacheEntry;
            imageSize = size;
        }

        /**
         * Load the image and send it to the cache entry.
         */
        public void run() {
            try {
                Image image = entry.getSource().getImage (imageSize, null);
                // The image is held softly, so the garbage collector may drop it under memory
                // pressure and the next paint will load it again.
                entry.imageRef = new SoftReference(image);
                entry.loadedSize = imageSize;
                if (null != entry.listener) {
                    entry.listener.onLoaded();
                }
            }
            catch (ImageLoadException ile) {
                // A failed entry is never scheduled again, because requestLoad returns early while
                // failed is true.
                entry.failed = true;
                if (null != entry.listener) {
                    entry.listener.onError(ile);
                }
                else {
                    ile.printStackTrace();
                }
            }
            finally {
                // Cleared on both success and failure so the entry can schedule another load, for
                // example at a larger scale.
                entry.loading = false;
            }
        }
    }

}
