/*
 * Image view used by the secondary save worker: the first resize reports event 7 and fits the
 * image to a target size, each loaded image holder reports its span as event 5, and saveToFile
 * writes the current image to the file name set beforehand. Because onResize and setImageHolder
 * call the listener, it must be set first.
 */
package qnext.external.services.sphoto.imagesave;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.io.File;

import qnext.external.services.lib.image.ImageFileWriter;
import qnext.external.services.lib.image.ImageHolder;
import qnext.external.services.lib.f.a.util.Destroyable;
import qnext.external.services.sphoto.view.watermark.WatermarkSettings;
import qnext.external.services.sphoto.buffer.Span;
import qnext.external.services.sphoto.album.model.Photo;
import qnext.external.services.sphoto.core.selection.PhotoItemView;
import qnext.external.services.sphoto.skin.PhotoViewSkin;
import qnext.external.services.sphoto.model.PhotoViewItem;

public class PhotoDownloadView extends PhotoItemView implements Destroyable {

    /**
     * Target size when DRM is off in the watermark settings.
     */
    public static final Dimension DEFAULT_SIZE = new Dimension(800, 600);
    /**
     * 0 until the first destroy call, then 1.
     */
    private int state = 0;
    /**
     * Class key for looking up the WatermarkSettings service, taken from an instance built only
     * for this.
     */
    private Class modelClass = (new WatermarkSettings(null)).getClass();
    private boolean started;
    private Listener listener;
    private String fileName;


    public PhotoDownloadView(final PhotoViewSkin skin, final Photo photo) {
        super(skin, photo);
    }


    public void setFileName(final String fileName) {
        this.fileName = fileName;
    }


    public String getFileName() {
        return fileName;
    }


    public void setListener(final Listener listener) {
        this.listener = listener;
    }


    @Override
    public void onResize(final Dimension vpSize) {

        // Runs only once; later resizes are ignored, so event 7 and the fitting happen a single
        // time.
        if (started) {
            return;
        }

        started = true;

        final long duid = this.getItemData().getDuid().longValue();
        listener.onProgress(duid, 7, null);

        // Based on stored image size preferences
        Dimension d;
        final WatermarkSettings model = (WatermarkSettings) getServiceLocator().getService(
                modelClass);
        // With DRM enabled the stored resolution settings decide the size; otherwise 800×600 is
        // used.
        if (model.isDrmEnabled()) {
            d = new Dimension(imageSettings.getResolutionWidth(), imageSettings.getResolutionHeight());
        } else {
            d = DEFAULT_SIZE;
        }

        // If either side exceeds the screen, the whole screen size replaces it: 2000×1500 on a
        // 1920×1080 screen becomes 1920×1080, while 800×600 is kept.
        final Dimension sd = Toolkit.getDefaultToolkit().getScreenSize();
        if ((d.width > sd.width) || (d.height > sd.height)) {
            d = sd;
        }

        fitImageToSize(d);
    }


    @Override
    public void setImageHolder(final ImageHolder holder) {
        // The holder must be a PhotoViewItem; its source span is what the listener turns into
        // progress and completion.
        final PhotoViewItem viewItem = (PhotoViewItem) holder;
        final Span span = viewItem.getSource();
        listener.onProgress(getItemData().getDuid().longValue(),
                5, span);
    }


    /**
     * Writes the current image as JPEG with true as the writer's third argument; any exception
     * gives false, which the worker answers with the retry dialog.
     */
    public boolean saveToFile() {

        boolean success;
        try {
            final Object image = null;
            ImageFileWriter.writeJpg(
                    getCurrentImage().getImageBuffer().toRenderTarget().getBufferedImage(),
                    new File(this.fileName), true);

            success = true;
        } catch (final Exception e) {
            success = false;
        }

        return success;
    }


    @Override
    public void destroy() {
        // The first call moves state to 1 and runs the cleanup; later calls return at once.
        if (state == 1) {
            return;
        } else if (state == 0) {
            synchronized (this) {
                if (state == 0) {
                    state = 1;
                }
            }
        }

        super.destroy();
        this.fileName = null;
    }

    /*
     * The Listener interface receives the image transfer progress.
     */

    public interface Listener {
        void onProgress(long duid, int status, Span span);
    }


}
