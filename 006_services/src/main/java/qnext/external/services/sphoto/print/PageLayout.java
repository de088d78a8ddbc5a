/*
 * Holds one printed page: its size in centimetres, converted to points for a PageFormat whose
 * imageable area is the whole paper, and the photo areas in centimetres that PhotoPageable fills
 * in order, one photo each.
 */
package qnext.external.services.sphoto.print;

import java.awt.geom.Rectangle2D;
import java.awt.print.PageFormat;
import java.awt.print.Paper;

public class PageLayout {

    private final PageFormat pageFormat = new PageFormat();
    private final Rectangle2D.Double[] areas;


    public PageLayout(double width_cm, double height_cm, final Rectangle2D.Double[] areas){
        this.areas = areas;
        // centimetres to points
        double width_points = width_cm*28.346456692913385;
        double height_points = height_cm*28.346456692913385;

        Paper p = new Paper();
        p.setSize(width_points, height_points);
        p.setImageableArea(0, 0, width_points, height_points);

        pageFormat.setPaper(p);
    }

    public PageFormat getPageFormat() {
        return pageFormat;
    }

    public Rectangle2D.Double[] getAreas() {
        return areas;
    }

    public int getAreaCount(){
        return areas.length;
    }
}
