/*
 * Builds affine transforms that turn images by whole degrees, and the bounds they produce. The
 * static helpers keep no state. getTransform on the shared instance memoises thumbnail transforms
 * keyed by all seven arguments, in an access-ordered map that drops the least recently used entry
 * once it holds more than 64. A cache hit returns the stored object itself, so changing a returned
 * transform changes it for every later caller.
 */
package qnext.external.services.lib.image;

import java.awt.Rectangle;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Rotation transforms for images and thumbnails; the thumbnail transforms are kept for reuse.
 */
public class TransformCache {

    /**
     * Upper bound on cached thumbnail transforms; the 65th insert evicts one.
     */
    private static final int MAX_ENTRIES = 64;

    private static final TransformCache instance = new TransformCache();

    /**
     * Access order true: each get moves its entry to the end, so removeEldestEntry drops the least
     * recently used; the map is only touched inside synchronized getTransform.
     */
    private final Map transforms = new LinkedHashMap(16, 0.75f, true) {
        protected boolean removeEldestEntry(Map.Entry eldest) {
            return size() > MAX_ENTRIES;
        }
    };

    public static TransformCache getInstance() {
        return instance;
    }

    /**
     * The angle in degrees brought into 0..359.
     */
    public static int normalizeAngle(int angle) {
        // Java's % keeps the dividend's sign, so adding 360 and reducing again maps negatives: -90
        // becomes 270, and 450 becomes 90.
        return ((angle % 360) + 360) % 360;
    }

    /**
     * The bounds of a width x height area at the origin after the transform, rounded.
     */
    public static Rectangle transformBounds(AffineTransform transform, int width, int height) {
        Rectangle2D b = transform.createTransformedShape(new Rectangle2D.Double(0, 0, width, height)).getBounds2D();
        // Each of x, y, width and height is rounded on its own, so the edges can be off by a pixel
        // from the exact bounds.
        return new Rectangle((int) Math.round(b.getX()), (int) Math.round(b.getY()),
                (int) Math.round(b.getWidth()), (int) Math.round(b.getHeight()));
    }

    /**
     * The bounds of the rectangle after the transform.
     */
    public static Rectangle2D.Double transformRectangle(AffineTransform transform, Rectangle2D.Double rect) {
        Rectangle2D b = transform.createTransformedShape(rect).getBounds2D();
        return new Rectangle2D.Double(b.getX(), b.getY(), b.getWidth(), b.getHeight());
    }

    /**
     * The transform turning content drawn on a width x height area at the origin about its
     * centre, with its turned bounds moved back to the origin; not centred, the transform as given.
     */
    public static AffineTransform centeredTransform(AffineTransform transform, boolean centered, int width, int height) {
        if (false == centered) {
            return new AffineTransform(transform);
        }
        // Example: 90 degrees on 200x100 gives bounds 100x200; the result moves the centre
        // (100,50) to the origin, turns, then moves it to (50,100), so the turned content fills
        // 0..100 by 0..200.
        Rectangle2D b = transform.createTransformedShape(new Rectangle2D.Double(0, 0, width, height)).getBounds2D();
        AffineTransform result = AffineTransform.getTranslateInstance(b.getWidth() / 2.0, b.getHeight() / 2.0);
        result.concatenate(transform);
        result.translate(-width / 2.0, -height / 2.0);
        return result;
    }

    /**
     * The rotation by degrees of the image rectangle width x height (unit space) about its
     * centre, its turned bounds moved back to the origin: maps points of the image before the
     * turn to the image after it.
     */
    public static AffineTransform rotationTransformFitted(double degrees, boolean centered, double width, double height,
            int resolutionWidth, int resolutionHeight) {
        // Degrees are rounded to a whole number and normalised first, so -89.6 turns as 270.
        AffineTransform rotation = AffineTransform.getRotateInstance(Math.toRadians(normalizeAngle((int) Math.round(degrees))));
        if (false == centered) {
            return rotation;
        }
        // Same centring as centeredTransform, but on the unit-space width and height.
        Rectangle2D b = rotation.createTransformedShape(new Rectangle2D.Double(0, 0, width, height)).getBounds2D();
        AffineTransform result = AffineTransform.getTranslateInstance(b.getWidth() / 2.0, b.getHeight() / 2.0);
        result.concatenate(rotation);
        result.translate(-width / 2.0, -height / 2.0);
        return result;
    }

    /**
     * The transform for a thumbnail painted on a width x height area at the origin: the image
     * (imageWidth x imageHeight, fitted into that area) is turned by angle about the area's
     * centre, shrunk or grown so the turned image fits the area, and placed at x, y.
     */
    public synchronized AffineTransform getTransform(int angle, int x, int y, int width, int height, int imageWidth, int imageHeight) {
        // The key joins every argument with commas, so equal arguments share one cached transform.
        String key = angle + "," + x + "," + y + "," + width + "," + height + "," + imageWidth + "," + imageHeight;
        AffineTransform result = (AffineTransform) transforms.get(key);
        if (null == result) {
            int turn = normalizeAngle(angle);
            double scale = 1.0;
            // Non-positive sizes leave the scale at 1.
            if (0 < width && 0 < height && 0 < imageWidth && 0 < imageHeight) {
                // the image as it is drawn unturned, fitted into the area
                double fit = Math.min(width / (double) imageWidth, height / (double) imageHeight);
                double drawnWidth = imageWidth * fit;
                double drawnHeight = imageHeight * fit;
                Rectangle2D turned = AffineTransform.getRotateInstance(Math.toRadians(turn))
                        .createTransformedShape(new Rectangle2D.Double(0, 0, drawnWidth, drawnHeight)).getBounds2D();
                scale = Math.min(width / turned.getWidth(), height / turned.getHeight());
            }
            // Applied to points right to left: the area's centre goes to the origin, is scaled,
            // then turned, then placed at x + width/2, y + height/2.
            result = AffineTransform.getTranslateInstance(x + width / 2.0, y + height / 2.0);
            result.rotate(Math.toRadians(turn));
            result.scale(scale, scale);
            result.translate(-width / 2.0, -height / 2.0);
            transforms.put(key, result);
        }
        return result;
    }
}
