/*
 * Scroll bar UI that uses parts supplied by the skin instead of building its own. The increase and
 * decrease buttons come from the constructor, and the thumb button is moved to follow thumbRect.
 * Track and thumb are painted through the skin's image and button, with the graphics translated to
 * their origin. The preferred size is taken from the skin scroll bar.
 */
package com.zalrelix.skin;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Rectangle;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.plaf.basic.BasicScrollBarUI;

public class SkinScrollBarUI extends BasicScrollBarUI {

    private InstanceButton incrButton = null,  decrButton = null,  thumbButton = null;
    private SkinFrame frame = null;
    private InstanceScrollBar sb = null;
    private InstanceImage trackImage = null;
    private Dimension defaultThumbSize = new Dimension(16, 16);

    public SkinScrollBarUI(SkinFrame frame, InstanceScrollBar scrollbar, InstanceButton incr, InstanceButton decr, InstanceButton thumb, InstanceImage trackImage) {
        super();
        this.frame = frame;
        this.sb = scrollbar;
        this.incrButton = incr;
        this.decrButton = decr;
        this.thumbButton = thumb;
        this.trackImage = trackImage;
    }

    /**
     * The same Dimension object is returned on every call.
     */
    public Dimension getMinimumThumbSize() {
        return defaultThumbSize;
    }

    public Dimension getPreferredSize(JComponent c) {
        return sb.getPreferredSize();
    }

    /**
     * Orientation is ignored; the skin's button instance is returned on every call.
     */
    protected JButton createDecreaseButton(int orientation) {
        return decrButton;
    }

    protected JButton createIncreaseButton(int orientation) {
        return incrButton;
    }

    protected void setThumbBounds(int x, int y,
            int width, int height) {
        // Identical bounds return early, so neither the thumb button nor the scroll bar is
        // touched.
        if (((thumbRect.x == x) && (thumbRect.y == y)) && ((thumbRect.width == width) && (thumbRect.height == height))) {
            return; //no change
        }
        // Update thumbRect, and repaint the union of x, y, w, h and
        // the old thumbRect.
        int minX = Math.min(x, thumbRect.x);
        int minY = Math.min(y, thumbRect.y);
        int maxX = Math.max(x + width, thumbRect.x +
                thumbRect.width);
        int maxY = Math.max(y + height,
                thumbRect.y + thumbRect.height);
        // The thumb button gets the same bounds so it sits where the basic UI places the thumb.
        // For an old thumb at y 10, height 20, moving to y 30: minY 10, maxY 50, repaint height
        // 41.
        thumbRect.setBounds(x, y, width, height);
        thumbButton.setBounds(x, y, width, height);
        sb.repaint(minX, minY, maxX - minX + 1, maxY - minY + 1);
    }

    protected void paintTrack(Graphics gtrack, JComponent c, Rectangle trackBounds) {
        if (trackImage != null) {
            trackImage.setBounds(trackBounds);
            //translate graphics to start of track
            gtrack.translate(trackBounds.x, trackBounds.y);
            trackImage.paintIcon(gtrack, frame);
            // Undo the translation so later painting uses scroll bar coordinates again.
            gtrack.translate(-trackBounds.x, -trackBounds.y);
        }
    }

    protected void paintThumb(Graphics gthumb, JComponent c, Rectangle b) {
        // A thumb with zero width or height is not painted at all.
        if ((b.width == 0) || (b.height == 0)) {
            return;
        }
        //translate graphics to start of thumb
        gthumb.translate(b.x, b.y);
        thumbButton.paintButton(gthumb, frame);
        gthumb.translate(-b.x, -b.y);
    }
}
