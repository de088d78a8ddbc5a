package qnext.external.services.sphoto.imageloader;

import java.awt.Graphics;
import java.awt.Image;
import java.lang.ref.Reference;
import java.lang.ref.SoftReference;

import qnext.external.services.lib.image.ScaledRect;
import qnext.external.services.lib.image.ImageLoadException;
import qnext.external.services.lib.image.loader.AbstractImageLoader;

/**
 * Cache entry that holds a softly referenced scaled image and its scale, and schedules reloads on
 * the loader thread.
 */
public class CachedImage {
    
    /** Image data in a soft reference */
    Reference imageRef;

    /** Size of the currently loaded image. */
    ScaledRect loadedSize;

    /** Listener for load events. */
    ImageLoadListener listener;

    /** True if the image is being loaded. */
    boolean loading;

    /** True if the image load failed. */
    boolean failed;

    /** Source for image logic. */
    private final AbstractImageLoader source;

    /** Task for loading the image. */
    Runnable pendingTask;

    /** Pending task lock */
    private final Object lock = new Object();

    /** Loader thread. */
    private ImageLoaderThread loader;

    public CachedImage(AbstractImageLoader src) {
        source = src;
        // Starts with an empty reference and a zero scale, so the first paint always requests a
        // load.
        imageRef = new SoftReference(null);
        loadedSize = new ScaledRect();
        loadedSize.setScale(0);
    }

    /**
     * @return The image source for this cache entry.
     */
    AbstractImageLoader getSource() {
        return source;
    }

    /**
     * Get the scale of the currently loaded image.
     *
     * @return Scale of loaded image.
     */
    public ScaledRect getLoadedSize() {
        return loadedSize;
    }


    /**
     * Paint the cached image. If no image is cached, or a larger scale
     * is needed, a load is requested.
     *
     * @param g Graphics to draw the image.
     * @param left Leftmost drawn pixel.
     * @param top Topmost drawn pixel.
     * @param width Width of image region.
     * @param height Height of image region.
     */
    public void paint(Graphics g, int left, int top, int width, int height) {
        Image image = (Image)imageRef.get();

        ScaledRect roi = source.createRoi (width, height);

        if (null == image) {
            requestLoad(roi);
        }
        else {
            // check the (change in) scale
            if (roi.getScale() > loadedSize.getScale()) {
                requestLoad(roi);
            }

            int scale = roi.getScale();
            int scaledWidth = (int)(scale *  roi.getRect().width);
            int scaledHeight = (int)(scale *  roi.getRect().height);
            // Centres the drawn image. For example, with width 100 and scaledWidth 60, x is left +
            // 20; if the image is wider than the region, it is pinned to the left or top edge.
            int x = left + ((width - scaledWidth)/2);
            int y = top + ((height - scaledHeight)/2);
            if (y < top) {
                y = top;
            }
            if (x < left) {
                x = left;
            }
            g.drawImage (image, x, y, scaledWidth, scaledHeight, null);
        }
    }

    /**
     * Set the image load listener.
     */
    public void setListener(ImageLoadListener il) {
        listener = il;
    }

    /**
     * Set the associated loader thread.
     */
    public void setLoader(ImageLoaderThread il) {
        loader = il;
    }

    /**
     * Does nothing if a load is pending or has failed, otherwise
     * cancels any previous task and schedules loading the image
     * at the given size.
     *
     * @param wantedSize Size of image to be loaded.
     */
    private void requestLoad(ScaledRect wantedSize) {
        // Nothing is loaded until a loader has been set.
        if (null == loader) {
            return;
        }

        // These flags are read outside the lock, so two threads calling at once may both pass this
        // check.
        if ((true == loading) || (true == failed)) {
            return;
        }

        synchronized (lock) {
            loading = true;
            if (null != pendingTask) {
                // Any earlier queued task is cancelled so only the newest requested size is
                // loaded.
                loader.cancelTask(pendingTask);
            }
            pendingTask = loader.scheduleImage (this, wantedSize);
        }
    }
    /**
     * Interface for listening for events from the loading thread.
     */
    public interface ImageLoadListener {
        /**
         * Called when a loading thread has successfully loaded an image.
         */
        void onLoaded();

        /**
         * Called when a loading thread failed to load an image.
         */
        void onError(ImageLoadException ile);
    }

}
