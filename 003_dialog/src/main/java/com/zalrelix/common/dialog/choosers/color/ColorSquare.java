/*
 * Two-dimensional color area rendered at lightness 0.5, where the x fraction feeds the first
 * hslToRgb argument and the inverted y fraction the second. Its getters and setters flip y, so a
 * top-row position reads as 1. The indicator is four black bars around the point, and the same
 * four rectangles are repainted when it moves.
 */
package com.zalrelix.common.dialog.choosers.color;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;

import javax.swing.ImageIcon;
import javax.swing.JPanel;

import qnext.services.api.SkinAPI;

class ColorSquare extends ColorArea
{
    private static final float HALF = 0.5f;
    
    public ColorSquare(final SkinAPI SkinAPI, final JPanel jpanel)
    {
        super(SkinAPI, jpanel);
    }
    
    protected void paintIndicator(final Graphics graphics, final int xPixel,
        final int yPixel)
    {
        graphics.setColor(Color.BLACK);
        // Bars leave a gap at the center: for a point at (50, 50) the left bar spans x 41 to 45
        // and the right bar x 55 to 59.
        graphics.fillRect(xPixel - 9, yPixel - 1, 5, 3);
        graphics.fillRect(xPixel + 5, yPixel - 1, 5, 3);
        graphics.fillRect(xPixel - 1, yPixel - 9, 3, 5);
        graphics.fillRect(xPixel - 1, yPixel + 5, 3, 5);
    }
    
    protected void repaintIndicator(final int xPixel, final int yPixel)
    {
        repaintRegion(xPixel - 9, yPixel - 1, 5, 3);
        repaintRegion(xPixel + 5, yPixel - 1, 5, 3);
        repaintRegion(xPixel - 1, yPixel - 9, 3, 5);
        repaintRegion(xPixel - 1, yPixel + 5, 3, 5);
    }
    
    protected ImageIcon createImage(final int width, final int height)
    {
        final BufferedImage bi = new BufferedImage(width, height,
            BufferedImage.TYPE_INT_RGB);
        final int maxX = width - 1;
        for (int x = 0; x <= maxX; ++x)
        {
            final int maxY = height - 1;
            for (int y = 0; y <= maxY; ++y)
            {
                // Checked for each pixel so a superseded render stops quickly and returns null.
                if (isOffRenderThread()) 
                {
                    return null;
                }
                // y is inverted: row 0 gives (maxY - 0) / maxY = 1, the bottom row 0.
                bi.setRGB(x, y, ColorArea.hslToRgb((float)x / maxX,
                    (float)(maxY - y) / maxY, HALF));
            }
        }
        return new ImageIcon(bi);
    }
    
    public float getSaturation()
    {
        return xFraction;
    }
    
    public float getBrightness()
    {
        return 1.0f - yFraction;
    }
    
    public void setSaturation(final float saturation)
    {
        super.setPosition(saturation, yFraction);
    }
    
    public void setBrightness(final float brightness)
    {
        super.setPosition(xFraction, 1.0f - brightness);
    }
    
    public void setSaturationAndBrightness(final float saturation,
        final float brightness)
    {
        super.setPosition(saturation, 1.0f - brightness);
    }
}
