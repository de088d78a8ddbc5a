package qnext.external.services.lib.image;

import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;

/**
 * Simple callback interface for use in image splitting and conversion.
 *
 */
public interface RegionSplitter {

    /**
     * Do painting on the given rect.
     *
     * @param rect Rectangle to be painted within
     * @param bufferedImage Image to paint on
     */
    public void paint(Rectangle2D rect, BufferedImage bufferedImage);

    /**
     * Split a given rect into smaller parts.
     *
     * @param rect that needs to be split
     *
     * @return an array of split rectangles
     */
    public Rectangle2D[] split(Rectangle2D rect);
}
