package qnext.external.services.lib.image;

import java.awt.Graphics;
import java.awt.Image;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.awt.image.ImageObserver;

/**
 * A target that images are rendered into and that can be drawn onto a graphics context.
 */
public interface RenderTarget {
    /**
     * BufferRenderTarget takes a fresh image for the new size without keeping the old contents.
     */
    void resize(int width, int height);

    /**
     * Returns false when the resize could not happen; BufferRenderTarget redraws the old contents
     * through the transform, and with no transform the new buffer stays blank.
     */
    boolean resizeAndTransform(int width, int height, AffineTransform transform);

    /**
     * In BufferRenderTarget this must be set before drawLayer, which reads the viewport scale.
     */
    void setViewport(ScaledRect viewport);

    /**
     * Gets the result image.
     * @return BufferedImage
     */
    BufferedImage getBufferedImage();

    ///////////////////////////////////////////////////////////////////////////
    // Rendering methods
    ///////////////////////////////////////////////////////////////////////////

    /**
     * Draws the image at the given location.
     * @param img
     * @param x
     * @param y
     */
    void drawImageAt(Image img, int x, int y);

    /**
     * Draws the image scaled to the given location and size.
     * @param srcImg
     * @param dstX1
     * @param dstY1
     * @param dstX2
     * @param dstY2
     */
    void drawImageScaled(Image srcImg, int dstX1, int dstY1, int dstX2, int dstY2);

    /**
     * Draws the source image region to the destination rectangle.
     * @param srcImg
     * @param dstX1
     * @param dstY1
     * @param dstX2
     * @param dstY2
     * @param srcX1
     * @param srcY1
     * @param srcX2
     * @param srcY2
     */
    void drawImageRegion(Image srcImg, int dstX1, int dstY1, int dstX2, int dstY2, int srcX1, int srcY1, int srcX2, int srcY2);

    /**
     * Returns false when there is no buffer to draw from.
     */
    boolean drawLayer(ScaledRect rect, boolean aspectCorrect, Graphics graphics, int drawX, int drawY, int drawWidth, int drawHeight, ImageObserver observer);

    boolean drawBufferRegion(Graphics graphics, int srcX1, int srcY1, int srcX2, int srcY2, int drawX, int drawY, int drawWidth, int drawHeight, ImageObserver observer);

    void clear();

}
