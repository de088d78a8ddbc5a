/*
 * Draws the current drag selection as a rectangle over an image while it is marked visible, and
 * keeps the box in a DragBounds. The setters and paintItem lock on that bounds object, so a paint
 * never reads a point while it is being written. destroy drops the bounds, the colour and the
 * parent painter.
 */
package qnext.external.services.sphoto.core.selection;

import java.awt.Color;
import java.awt.Graphics;

import qnext.external.services.lib.f.a.util.Destroyable;
import qnext.external.services.lib.f.a.util.MemoryUtil;

/**
 * Класс, который рисует поверх изображения область выделения мыши.
 *
 */
public class SelectionOverlay implements ItemPainter,Destroyable {
    private boolean visible;

    protected DragBounds bounds2 = new DragBounds();
    private ItemPainter listener;
    private Color xorColor
         = new Color(255,255,255);

    public boolean isSelected() {
        return visible;
    }

    public void setSelected(boolean b) {
        visible = b;
    }

    public DragBounds getBounds() {
        return bounds2;
    }

    public void paintItem(Graphics g) {
        // A hidden overlay draws nothing, yet its bounds keep updating through the setters.
        if( true == visible ) {
            synchronized( bounds2 ) {
                int x = (int)Math.round(bounds2.getMinX());
                int y = (int)Math.round(bounds2.getMinY());
                int w = (int)Math.round(bounds2.getWidth());
                int h = (int)Math.round(bounds2.getHeight());
                // XOR with white inverts the pixels, so drawing the same rectangle a second time
                // restores the image underneath.
                g.setXORMode(xorColor);
                g.drawRect(x,y,w,h);
            }
        }
    }

    public void setParent(ItemPainter paint) {
        listener = paint;
    }

    public void setStart(double pw1, double ph1) {
        synchronized( bounds2 ) {
            bounds2.setStart(pw1, ph1);
        }
    }

    public void setEnd(double pw1, double ph1) {
        synchronized( bounds2 ) {
            bounds2.setEnd(pw1, ph1);
        }
    }

    /**
     * destroy must be the last call, because paintItem and the setters lock on bounds2, which is
     * null afterwards.
     */
    public void destroy() {
        MemoryUtil.release(listener);
        listener = null;
        bounds2 = null;
        xorColor = null;
    }
}
