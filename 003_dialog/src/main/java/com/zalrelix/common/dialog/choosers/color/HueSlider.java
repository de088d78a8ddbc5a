/*
 * Vertical lightness strip for the current hue and saturation, with a triangle marker in a
 * background-colored right third. setHueAndSaturation stores both values and starts a new render.
 * Only the y fraction counts for position, and it is read back inverted as brightness. getColor
 * combines the stored hue and saturation with that brightness.
 */
package com.zalrelix.common.dialog.choosers.color;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Polygon;
import java.awt.image.BufferedImage;

import javax.swing.ImageIcon;
import javax.swing.JPanel;

import qnext.services.api.SkinAPI;

class HueSlider extends ColorArea
{
    private float hue;
    private float saturation;
    private final Color background;
    
    public HueSlider(final SkinAPI SkinAPI, final JPanel jpanel)
    {
        super(SkinAPI, jpanel);
        background = jpanel.getBackground();
    }
    
    protected void paintIndicator(final Graphics graphics, final int xPixel,
        final int yPixel)
    {
        graphics.setColor(Color.BLACK);
        final int delta = getAreaWidth() / 3;
        // With area width 30, delta is 10 and the triangle points are (20, y), (30, y - 10) and
        // (30, y + 10).
        final int[] x = { getAreaWidth() - delta, getAreaWidth(), getAreaWidth() };
        final int[] y = { yPixel, yPixel - delta, yPixel + delta };
        graphics.fillPolygon(new Polygon(x, y, 3));
    }
    
    protected void repaintIndicator(final int x, final int yPixel)
    {
        final int delta = getAreaWidth() / 3;
        // Covers the triangle's bounding box: x 20, y - 10, width 10, height 21 for width 30.
        repaintRegion(getAreaWidth() - delta, yPixel - delta, delta, delta * 2 + 1);
    }
    
    protected ImageIcon createImage(final int width, final int height)
    {      
        final BufferedImage bi = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        final Graphics graphics = bi.getGraphics();
        final int deltaWidth = width / 3;
        graphics.setColor(background);
        graphics.fillRect(width - deltaWidth, 0, width - deltaWidth, height);
        final int maxY = height - 1;
        for (int y = 0; y <= maxY; ++y)
        {
            if (isOffRenderThread()) 
            {
                return null;
            }
            final Color color = new Color(
                ColorArea.hslToRgb(hue, saturation, (float)(maxY - y) / maxY));
            graphics.setColor(color);
            // The gradient fills only the left two-thirds; for width 30, columns 0 to 19.
            graphics.drawLine(0, y, width - deltaWidth - 1, y);
        }
        return new ImageIcon(bi);
    }
    
    public void setHueAndSaturation(final float hue, final float saturation)
    {
        this.hue = hue;
        this.saturation = saturation;
        refreshImage();
    }

    public float getBrightness()
    {
        return 1.0f - yFraction;
    }

    protected boolean isAtPosition(final float xFraction, final float yFraction)
    {
        // x is ignored, so only a vertical move counts as a change.
        return yFraction == this.yFraction;
    }
    
    public void setBrightness(final float brightness)
    {
        setPosition(xFraction, 1f - brightness);
    }
    
    public Color getColor()
    {
        // Brightness is passed as the HSL lightness, matching the gradient drawn.
        return new Color(ColorArea.hslToRgb(hue, saturation, getBrightness()));
    }
}
