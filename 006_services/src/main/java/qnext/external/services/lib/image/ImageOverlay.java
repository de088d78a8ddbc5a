/*
 * Paints a logo image and an optional line of white text onto a target image at half opacity, both
 * through one Graphics2D that may be rotated about the centre of box. Callers construct it with
 * the target and logo, optionally call setText and setRotation, then call draw. The setters only
 * store values, so they must come before draw to take effect. All bounds are in the target's pixel
 * space before rotation.
 */
package qnext.external.services.lib.image;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.font.FontRenderContext;
import java.awt.font.TextLayout;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.awt.image.ImageObserver;

/**
 * Draws a half transparent overlay (a logo image and an optional line of text, each into its own
 * bounds) onto an image, turned by an angle about the centre of a box.
 */
public class ImageOverlay {

    /**
     * Alpha of the SRC_OVER composite, applied to the logo and the text alike.
     */
    private static final float OPACITY = 0.5f;

    private final BufferedImage target;
    private final Rectangle2D box;
    private final Image image;
    private final Rectangle2D imageBounds;
    private String text;
    private Font font;
    private Rectangle2D textBounds;
    private double rotation;

    public ImageOverlay(BufferedImage target, Rectangle2D box, Image image, Rectangle2D imageBounds) {
        this.target = target;
        this.box = box;
        this.image = image;
        this.imageBounds = imageBounds;
    }

    public void setText(String text, Font font, Rectangle2D bounds) {
        this.text = text;
        this.font = font;
        this.textBounds = bounds;
    }

    /**
     * The angle in radians.
     */
    public void setRotation(double rotation) {
        this.rotation = rotation;
    }

    public void draw(ImageObserver observer) {
        Graphics2D g = target.createGraphics();
        try {
            g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
            g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
            g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, OPACITY));
            // A zero angle skips the turn; rotating about box's centre keeps that point fixed
            // while everything else turns around it.
            if (0 != rotation) {
                g.rotate(rotation, box.getCenterX(), box.getCenterY());
            }
            if (null != image && null != imageBounds) {
                // Each bound is rounded to the nearest pixel, and the logo is stretched to the
                // rounded width and height whatever its own aspect ratio; observer is told of
                // progress if the image is still loading.
                g.drawImage(image, (int) Math.round(imageBounds.getX()), (int) Math.round(imageBounds.getY()),
                        (int) Math.round(imageBounds.getWidth()), (int) Math.round(imageBounds.getHeight()), observer);
            }
            // Empty text draws nothing; when text is present, font must have been given with it
            // through setText.
            if (null != text && 0 < text.length() && null != textBounds) {
                TextLayout layout = new TextLayout(text, font, new FontRenderContext(null, true, true));
                Rectangle2D natural = layout.getBounds();
                // the text is scaled to fill its bounds
                AffineTransform fit = AffineTransform.getTranslateInstance(textBounds.getX(), textBounds.getY());
                // Read right to left: move the glyph box's corner to the origin, stretch, then
                // move to textBounds. Example: natural 200x40 at (0,-30) and bounds 100x50 at
                // (10,20) give scales 0.5 and 1.25, so the glyph box lands exactly on the bounds,
                // its aspect not kept.
                fit.scale(textBounds.getWidth() / natural.getWidth(), textBounds.getHeight() / natural.getHeight());
                fit.translate(-natural.getX(), -natural.getY());
                g.setColor(Color.WHITE);
                // The outline is filled instead of using drawString, so the non-uniform stretch
                // applies to the glyph shapes.
                g.fill(layout.getOutline(fit));
            }
        } finally {
            g.dispose();
        }
    }
}
