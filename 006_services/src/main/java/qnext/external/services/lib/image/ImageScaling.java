/*
 * Arithmetic for the unit image space, in which an image's longer side is 1 and pixel sizes come
 * from multiplying by a scale. fitDimension finds such a scale for a box, aspectRectangle gives
 * the unit rectangle for a ratio, and alignTile clips a scaled region to the image and checks
 * whether a buffer at the same scale already covers it.
 */
package qnext.external.services.lib.image;

import java.awt.geom.Rectangle2D;

/**
 * Scale arithmetic of the unit image space: an image is a rectangle whose longer side is 1, and a
 * scale is the pixel length of that longer side.
 */
public class ImageScaling {

    /**
     * The scale (pixel length of the longer side) at which an image of width x height fits whole
     * into a box of boxWidth x boxHeight; 0 when a size is empty.
     */
    public static int fitDimension(int boxWidth, int boxHeight, int width, int height) {
        if (0 >= width || 0 >= height || 0 >= boxWidth || 0 >= boxHeight) {
            return 0;
        }
        // Example: box 800x600 and image 1000x500 give factors 0.8 and 1.2; the smaller, 0.8,
        // times the longer side 1000 gives scale 800. Flooring keeps the fitted image within the
        // box.
        double factor = Math.min(boxWidth / (double) width, boxHeight / (double) height);
        return (int) Math.floor(factor * Math.max(width, height));
    }

    /**
     * The image rectangle for an aspect ratio (width / height) at the origin, its longer side 1.
     */
    public static Rectangle2D.Double aspectRectangle(double aspectRatio) {
        if (aspectRatio >= 1.0) {
            // A wide ratio such as 2.0 gives 1 x 0.5; a tall one such as 0.5 falls through to 0.5
            // x 1.
            return new Rectangle2D.Double(0, 0, 1.0, 1.0 / aspectRatio);
        }
        return new Rectangle2D.Double(0, 0, aspectRatio, 1.0);
    }

    /**
     * Sets target to the part of region that lies on the image (at region's scale) and tells
     * whether buffer, at that same scale, already holds all of it.
     */
    public static boolean alignTile(ScaledRect region, Rectangle2D.Double imageRect, ScaledRect buffer, ScaledRect target) {
        Rectangle2D.Double clipped = new Rectangle2D.Double();
        Rectangle2D.intersect(region.getRect(), imageRect, clipped);
        // Rectangle2D.intersect leaves a negative width or height when the rectangles do not meet;
        // the size is collapsed to empty at the computed corner.
        if (clipped.width < 0 || clipped.height < 0) {
            clipped.width = 0;
            clipped.height = 0;
        }
        // target is written before the buffer check, so it is set even when false is returned.
        target.setRect(clipped);
        target.setScale(region.getScale());
        // A buffer held at any other scale cannot serve this region.
        if (null == buffer || null == buffer.getRect() || buffer.getScale() != region.getScale()) {
            return false;
        }
        // One pixel of slack at this scale, so rounding does not refuse a held region.
        double slack = 1.0 / Math.max(1, region.getScale());
        Rectangle2D.Double held = buffer.getRect();
        return clipped.x >= held.x - slack && clipped.y >= held.y - slack
            && clipped.x + clipped.width <= held.x + held.width + slack
            && clipped.y + clipped.height <= held.y + held.height + slack;
    }
}
