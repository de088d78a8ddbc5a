/*
 * Pairs a ScaledRect layer with an ImageBuffer; destroy only drops both references and does not
 * call destroy on the ImageBuffer.
 */
package qnext.external.services.lib.image;

import qnext.external.services.lib.f.a.util.Destroyable;

/**
 * Maintains a single image buffer and its layer.
 */
public class ImageHolder implements Destroyable {
    private ScaledRect layer;
    private ImageBuffer imageBuffer;

    public ScaledRect getLayer() {
        return layer;
    }

    /**
     * Returns the same layer it was given.
     */
    public ScaledRect setLayer(ScaledRect layer) {
        this.layer = layer;
        return layer;
    }

    public ImageBuffer getImageBuffer() {
        return imageBuffer;
    }

    public void setImageBuffer(ImageBuffer imageBuffer) {
        this.imageBuffer = imageBuffer;
    }

    public void destroy() {
        layer = null;
        imageBuffer = null;
    }
}
