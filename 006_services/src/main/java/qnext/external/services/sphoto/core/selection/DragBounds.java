/*
 * Holds a mouse-drag selection as a start point and an end point in double coordinates, in
 * whatever order the drag produced them. The min, max, width and height getters normalize the two
 * points, so a drag up or to the left still gives a positive size. The delta getters keep the sign
 * of the drag direction. toRectangle rounds the normalized box to integers for drawing.
 */
package qnext.external.services.sphoto.core.selection;

import java.awt.Rectangle;

/**
 * Класс представляет границы, соответствующие выделению мышью области на том изображении, про которое идёт речь.
 *
 */
public class DragBounds {
    private double x1;
    private double y1;
    private double x2;
    private double y2;

    public double getX1() {
        return x1;
    }

    public double getY1() {
        return y1;
    }

    public void setStart(double mw1, double mh1) {
        x1 = mw1;
        y1 = mh1;
    }

    public void setEnd(double mw2, double mh2) {
        x2 = mw2;
        y2 = mh2;
    }

    public double getMinY() {
        return Math.min(y1, y2);
    }

    public double getMaxY() {
        return Math.max(y1, y2);
    }

    public double getMinX() {
        return Math.min(x1, x2);
    }

    public double getMaxX() {
        return Math.max(x1, x2);
    }

    public double getWidth() {
        double minX = getMinX();
        double maxX = getMaxX();
        return (maxX - minX);
    }

    public double getHeight() {
        double minY = getMinY();
        double maxY = getMaxY();
        return (maxY - minY);
    }

    /**
     * Signed value, e.g. a start at x 10 and an end at x 4 give -6, while getWidth gives 6.
     */
    public double getDeltaX() {
        return x2 - x1;
    }

    public double getDeltaY() {
        return y2 - y1;
    }

    /**
     * Positions the end point relative to the start, so a negative width puts it left of the start
     * point.
     */
    public void setWidth(double bw) {
        x2 = x1 + bw;
    }

    public void setHeight(double bh) {
        y2 = y1 + bh;
    }

    public double getX2() {
        return x2;
    }

    public double getY2() {
        return y2;
    }

    public Rectangle toRectangle() {
        Rectangle rectangle = new Rectangle();
        // Each field is rounded on its own, e.g. min x 1.4 and width 2.6 give x 1 and width 3.
        rectangle.x = (int)Math.round(getMinX());
        rectangle.y = (int)Math.round(getMinY());
        rectangle.width = (int)Math.round(getWidth());
        rectangle.height = (int)Math.round(getHeight());
        return rectangle;
    }

    /**
     * Both points move by the same offset, so size and drag direction stay unchanged.
     */
    public void translate(double x,
                          double y) {
        x1 += x;
        y1 += y;
        x2 += x;
        y2 += y;
    }
}
