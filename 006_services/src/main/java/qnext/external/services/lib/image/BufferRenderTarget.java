/*
 * Holds a backing image from BufferPool, draws images into it through a rotation centered on the
 * viewport size, and copies regions of it onto a caller's Graphics. setViewport computes the
 * scaled offset and size that every drawing call uses. resize or resizeAndTransform must create
 * the buffer before anything is drawn into it. When drawing out, an interpolation hint is picked
 * from the ratio of destination size to source size. After destroy sets state to 1, most methods
 * return at once or return false.
 */
package qnext.external.services.lib.image;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.awt.image.ImageObserver;

import qnext.external.services.debuglog.DebugLog;
import qnext.external.services.lib.f.a.util.Destroyable;

/**
 * A <code>RenderTarget</code> that renders to a backing store buffer.
 *
 */
public class BufferRenderTarget implements RenderTarget, Destroyable {
    /**
     * Read once when the class loads; when true, drawLayer logs each layer it draws.
     */
    public static final boolean DEBUG_DRAW = DebugLog.getFlag("PrintImageBufferDraw", false);

    /**
     * Interpolation modes for setInterpolation; MODE_NONE leaves the Graphics hint as it is.
     */
    public static final int MODE_NONE = 0;
    public static final int MODE_NEAREST = 1;
    public static final int MODE_BILINEAR = 2;
    public static final int MODE_BICUBIC = 3;

    private BufferPool bufferPool = BufferPool.getInstance();
    private BufferedImage buffer;

    /**
     * Passed to TransformCache.centeredTransform together with the viewport width and height.
     */
    private AffineTransform transform;
    private int width;
    private int height;
    /**
     * Viewport origin in scaled pixels, set by setViewport and subtracted, rounded, before every
     * draw into the buffer.
     */
    private double offsetX;
    private double offsetY;

    private ScaledRect viewport;
    private double viewScale;

    private int interpolationMode;
    /**
     * A hint is applied only when the destination-to-source ratio is above this value.
     */
    private double interpolationThreshold;

    /**
     * 0 means live and 1 means destroyed.
     */
    private int state = 0;

    /**
     * Creates a target drawing with the given transform and view aspect scale.
     *
     * @param transform
     * @param viewScale
     */
    public BufferRenderTarget(AffineTransform transform, double viewScale) {
        this.transform = transform;
        this.viewScale = viewScale;
    }

    public void setInterpolation(int mode, double threshold) {
        interpolationMode = mode;
        interpolationThreshold = threshold;
    }

    /**
     * For example, with bilinear mode and a threshold of 1.0, a scale of 2.0 sets bilinear, while
     * a scale of 0.5 leaves the hint unchanged.
     */
    private void applyInterpolation(Graphics g, double scale) {
        if (MODE_NONE != interpolationMode && interpolationThreshold < scale) {
            Object hint = null;
            Graphics2D g2d = (Graphics2D) g;
            switch (interpolationMode) {
                case MODE_NEAREST: hint = RenderingHints.VALUE_INTERPOLATION_NEAREST_NEIGHBOR; break;
                case MODE_BILINEAR: hint = RenderingHints.VALUE_INTERPOLATION_BILINEAR; break;
                case MODE_BICUBIC: hint = RenderingHints.VALUE_INTERPOLATION_BICUBIC; break;

            }
            g2d.setRenderingHint(RenderingHints.KEY_INTERPOLATION, hint);
        }
    }

    /**
     * Always sets nearest neighbour, whatever hint the Graphics held before.
     */
    private void resetInterpolation(Graphics g) {
        Graphics2D g2d = (Graphics2D) g;
        g2d.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_NEAREST_NEIGHBOR);
    }

    /**
     *
     * Creates a buffer for drawing at the target resolution.
     *
     * @param width;
     * @param height;
     */
    public void resize(int width, int height) {
        // Replaces the buffer with a blank image. The old content is not copied and the old image
        // is not passed to discard.
        if(state == 1)
            return;

        buffer = bufferPool.createImage(width, height);
    }

    public void setViewport(ScaledRect viewport) {
        this.viewport = viewport;

        // Determine the layer scaling and coordinates
        double scale = viewport.getScale();
        // For example, a rect origin of (10, 20) at scale 2 gives offsets of 20 and 40.
        offsetX = viewport.getRect().getX() * scale;
        offsetY = viewport.getRect().getY() * scale;

        // Determine the width and height using the desired aspect ratio ...
        Rectangle2D.Double rect = ImageScaling.aspectRectangle(viewScale);
        // Rounded up so the buffer covers fractional sizes: an aspect width of 4.0 at scale 2.5
        // gives 10.
        width = (int) Math.ceil(rect.getWidth() * scale);
        height = (int) Math.ceil(rect.getHeight() * scale);
    }

    /**
     * Resizes the buffer retaining the buffered image after rotation.
     *
     * @param width
     * @param height
     * @param transform
     */
    public boolean resizeAndTransform(int width, int height, AffineTransform transform) {
        if(state == 1)
            return false;
        return resizeBuffer(width, height, transform);
    }

    /**
     * Allocates a new image and, only when a transform is given, draws the old buffer through it;
     * with a null transform the new buffer starts blank. An error while drawing is printed and the
     * swap still happens. Any Throwable during allocation returns false and keeps the old buffer.
     */
    private boolean resizeBuffer(int width, int height, AffineTransform transform) {
        boolean resized = true;
        try {
            // Resize the buffer retaining the old image ...
            BufferedImage nb = bufferPool.createImage(width, height);
            if (null != transform) {
                Graphics2D g2 = null;
                try {
                    g2 = nb.createGraphics();
                    g2.drawImage(buffer, transform, null);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (null != g2) {
                        g2.dispose();
                    }
                }
            }

            // Hand the old buffered image back to the pool
            BufferedImage old = buffer;
            buffer = nb;
            // discard does nothing, so the old image is kept only while other code still refers to
            // it.
            bufferPool.discard(old);

        } catch (Throwable t) {
            // Could not allocate a buffer of this size ...
            System.err.println("Cannot resize client buffer to " + width + "x" + height);
            t.printStackTrace();
            resized = false;
        }
        return resized;
    }

    /**
     * Returns false when destroyed or when no buffer exists, and true otherwise, even when nothing
     * is drawn. For example, a layer rect (5, 10, 40, 30) at scale 2 gives source (10, 20) to (90,
     * 80); drawn at 160x120, the interpolation scale is 160/80 = 2.0.
     */
    public boolean drawLayer(ScaledRect layer, boolean complete, Graphics g, int x, int y, int width, int height, ImageObserver observer) {
        if(state == 1)
            return false;
        if (null == buffer) {
            return false;
        }

        // Get the full layer rectangle
        Rectangle2D.Double zoomRect = layer.getRect();
        double rx = zoomRect.getX();
        double ry = zoomRect.getY();
        double rw = zoomRect.getWidth();
        double rh = zoomRect.getHeight();

        // setViewport must have been called first, because viewport is read here.
        double currentScale = viewport.getScale();

        // Offset due to the current viewport
        int offsetX = (int) Math.round(currentScale  * rx);
        int offsetY = (int) Math.round(currentScale  * ry);

        // Limit the height and width of the layer to reduce attempts to draw beyond the image
        int zoomWidth = (int) Math.round(rw * currentScale );
        int zoomHeight = (int) Math.round(rh * currentScale);
        int sx1 = offsetX;
        int sy1 = offsetY;
        int sx2 = sx1 + zoomWidth;
        int sy2 = sy1 + zoomHeight;
        // Rounding can make these zero for a very small layer, and then no draw is made.
        int dw = sx2 - sx1;
        int dh = sy2 - sy1;

        // Draw only the area which is within the image rectangle
        if (0 < dw && 0 < dh) {
            double interpolationScale = (double) (Math.max(width, height)) / Math.max(dw, dh);
            applyInterpolation(g, interpolationScale);

            if (true == DEBUG_DRAW) {
                DebugLog.debug("draw: " + layer);
            }
            g.drawImage(buffer, x, y, x + width, y + height, sx1, sy1, sx2, sy2, observer);
            // Runs after every draw, even when applyInterpolation set no hint.
            resetInterpolation(g);
        }
        return true;
    }

    /**
     * Like drawLayer, but the caller gives the source rectangle directly in buffer pixels. For
     * example, a source of 100x50 drawn at 200x100 gives a scale of 2.0.
     */
    public boolean drawBufferRegion(Graphics g, int sx1, int sy1, int sx2, int sy2, int dx, int dy, int dw, int dh, ImageObserver observer) {
        if(state == 1)
            return false;
        if (null == buffer) {
            return false;

        }

        // Draw only the area which is within the image rectangle
        int sw = sx2 - sx1;
        int sh = sy2 - sy1;
        if (0 < sw && 0 < sh) {
            double interpolationScale = (double) (Math.max(dw, dh)) / Math.max(sw, sh);
            applyInterpolation(g, interpolationScale);
            g.drawImage(buffer, dx, dy, dx + dw, dy + dh, sx1, sy1, sx2, sy2, observer);
            resetInterpolation(g);
        }
        return true;
    }


    /**
     * Gets the buffered image.
     *
     * @return buffered image
     */
    public BufferedImage getBufferedImage() {
        return buffer;
    }

    ///////////////////////////////////////////////////////////////////////////
    // Drawing methods
    ///////////////////////////////////////////////////////////////////////////

    public void drawImageAt(Image image, int x, int y) {
        if(state == 1)
            return;
        // A new Graphics is made for each draw and then disposed, so the transforms never build up
        // across calls.
        Graphics2D g = createTransformedGraphics();
        g.drawImage(image, x, y, null);
        g.dispose();
    }

    public void drawImageScaled(Image image, int x1, int y1, int dx2, int dy2) {
        if(state == 1)
            return;
        Graphics2D g = createTransformedGraphics();
        g.drawImage(image, x1, y1, dx2, dy2, null);
        g.dispose();
    }

    public void drawImageRegion(Image image, int dx1, int dy1, int dx2, int dy2, int sx1, int sy1, int sx2, int sy2) {
        if(state == 1)
            return;
        Graphics2D g = createTransformedGraphics();
        g.drawImage(image, dx1, dy1, dx2, dy2, sx1, sy1, sx2, sy2, null);
        g.dispose();
    }

    /**
     * Creates the graphics target with current transform.
     *
     * @return graphic
     */
    private Graphics2D createTransformedGraphics() {
        // Points pass first through the centered rotation and are then moved by the rounded
        // negative offset. For example, an offsetX of 20.4 becomes a translation of -20.
        Graphics2D g = buffer.createGraphics();
        AffineTransform xform = TransformCache.centeredTransform(transform, true, width, height);

        double sx = -offsetX;
        double sy = -offsetY;
        int sxi = (int) Math.round(sx);
        int syi = (int) Math.round(sy);
        g.translate(sxi, syi);

        g.transform(xform);
        return g;
    }


    public void clear() {
        if(state == 1)
            return;
        Graphics g = buffer.getGraphics();
        // Clears the whole buffer, not only the viewport area.
        g.clearRect(0, 0, buffer.getWidth(null), buffer.getHeight(null));
        g.dispose();
    }


    /**
     * The first call marks the target destroyed and releases the buffer; a call made once state is
     * 1 returns at once.
     */
    public void destroy() {
        if(state == 0){
            synchronized(this){
                if(state == 0){
                    state = 1;
                }
            }
        }else if(state == 1){
            return;
        }

        if (null != buffer) {
            bufferPool.discard(buffer);
            buffer = null;
        }
        // The state checks at the start of resize and resizeAndTransform keep them from reaching
        // this null pool.
        bufferPool = null;
    }
}
