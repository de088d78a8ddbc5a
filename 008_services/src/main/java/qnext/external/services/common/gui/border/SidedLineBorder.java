package qnext.external.services.common.gui.border;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.border.LineBorder;

/**
 * A line border of a rectangle whose left and right sides can be left open.
 * 
 *
 */
public class SidedLineBorder extends LineBorder {

    private boolean leftOpen;

    private boolean rightOpen;

    /**
     * One shared Insets object, fixed at construction; it is handed out directly by
     * getBorderInsets(Component).
     */
    private Insets insets;

    public SidedLineBorder(Color color, int top, int left, int bottom, int right) {
        super(color);
        insets = new Insets(top, left, bottom, right);
    }

    /**
     * Reimplemented to report the insets as stored, unaffected by the open
     * properties. The same <code>Insets</code> object is returned,
     * which should not be modified.
     */
    public Insets getBorderInsets(Component c) {
        return insets;
    }

    /**
     * Same as {@link #getBorderInsets(Component)}, except that we put the
     * value on the specified <code>Insets</code> object, and return the
     * <code>Insets</code> object.
     * 
     * @param c
     *            Component.
     * @param insets
     *            <code>Insets</code> object to use.
     * @return Same as <code> insets</code>, but with values copied. Never
     *         <code>null</code>.
     */
    public Insets getBorderInsets(Component c, Insets insets) {
        // The parameter shadows the field, so this. marks the stored values that are copied into
        // the caller's object.
        insets.top = this.insets.top;
        insets.left = this.insets.left;
        insets.bottom = this.insets.bottom;
        insets.right = this.insets.right;
        return insets;
    }

    /**
     * Reimplemented to consider the open properties.
     */
    public void paintBorder(Component c, Graphics g, int x, int y, int width, int height) {
        Color oldColor = g.getColor();
        g.setColor(lineColor);
        // Thickness is assumed small: just increase position and
        // decrease width and height for each line
        for (int i = 0; i < thickness; i++) {
            // Each pass draws one ring one pixel further in; for thickness 2 at width 10 the rings
            // span 9 and then 7 pixels.
            drawSides(g, x + i, y + i, width - i - i - 1, height - i - i - 1);
        }
        g.setColor(oldColor);
    }

    private void drawSides(Graphics g, int x, int y, int width, int height) {
        // Top side:
        g.drawLine(x, y, x + width, y);

        // Right side:
        if (!rightOpen) {
            // Vertical sides skip their end pixels, which the top and bottom lines already cover.
            g.drawLine(x + width, y + 1, x + width, y + height - 1);
        }

        // Bottom side:
        g.drawLine(x + width, y + height, x, y + height);

        // Left side:
        if (!leftOpen) {
            g.drawLine(x, y + height - 1, x, y + 1);
        }
    }

    public boolean isLeftOpen() {
        return leftOpen;
    }

    public void setLeftOpen(boolean leftOpen) {
        this.leftOpen = leftOpen;
    }

    public boolean isRightOpen() {
        return rightOpen;
    }

    public void setRightOpen(boolean rightOpen) {
        this.rightOpen = rightOpen;
    }
}
