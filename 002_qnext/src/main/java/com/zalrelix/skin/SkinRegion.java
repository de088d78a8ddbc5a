package com.zalrelix.skin;

import java.awt.Polygon;
import java.awt.geom.Area;
import java.util.ArrayList;

import org.xml.sax.SAXException;

/**
 * The shape of a frame or popup, made of one or more islands. Islands can overlap one another; in this case
 * the region is formed by the symmetric difference of the islands, so two islands that overlap completely
 * delineate no area.
 * <br><br> Each island is described by a sequence of move, line, arc and circle codes.
 * A point coordinate without a '.' is an absolute pixel value; a negative one is measured back from the
 * width or height. A coordinate containing a '.' is a fraction that is multiplied with the width or height.
 * A leading '@' makes the coordinate relative to the previous point.
 * An arc runs from the previous point through the two points given; a circle is centered on the previous
 * point and passes through the point given.
 */
public final class SkinRegion {


    public static final int CODE_MOVETO = 0;
    public static final int CODE_LINETO = 1;
    public static final int CODE_ARCTO = 2;
    public static final int CODE_CIRCLETO = 3;
    private static final int maxArcSegments = 72;
    private static final double arcSegmentScale = 2.5;
    private static final String[] codeNames = {"MOVE","LINE","ARC","CIRCLE"};
    /**
     * This buffer is shared by all islands and sized for 1024 points; an island whose codes expand
     * beyond that causes an ArrayIndexOutOfBoundsException.
     */
    private int[] pointBuffer = new int[8*256]; //init max buffer
    private ArrayList islands = new ArrayList();
    private int currentX = 0,  currentY = 0;

    public void output() {
        System.out.println("Region contains " + islands.size() + " island(s)");
        for (int i = 0; i < islands.size(); i++) {
            ((RegionIsland) islands.get(i)).output();
        }
        System.out.println("End of region");
    }

    /**
     * A region counts as empty when no island has any code, even if islands exist.
     */
    public synchronized boolean isEmpty() {
        for (int i = 0; i < islands.size(); i++) {
            if (((RegionIsland) islands.get(i)).codes.size() > 0){
                return false;
            }
        }
        return true;
    }

    public synchronized void addIsland(RegionIsland i) {
        islands.add(i);
    }

    public RegionIsland createIsland() {
        return new RegionIsland();
    }

    public class RegionPoint {

        private double xValue = 0.0, yValue = 0.0;
        private boolean xIsInteger = false,  yIsInteger = false,  xRelative = false,  yRelative = false;

        public void output() {
            System.out.print("\t\t\t");
            if (xIsInteger) {
                System.out.print((int) xValue);
            } else {
                System.out.print(xValue);
            }
            System.out.print(",");
            if (yIsInteger) {
                System.out.println((int) yValue);
            } else {
                System.out.println(yValue);
            }
        }

        /**
         * An absolute integer below zero counts back from size, so -10 with width 200 gives 190. A
         * fraction scales size, so 0.25 with width 200 gives 50. A relative value is added to the
         * previous coordinate instead.
         */
        private int computeCoordinate(double value,boolean isInteger,boolean isRelative,int size,int relative) {
            int accum = relative;
            int tmp;
            if (isInteger) {
                if (isRelative) {
                    accum += (int) value; // accum = accum + added
                } else {
                    tmp = (int) value;
                    if (tmp < 0){ // this is a negative value
                        tmp = size + tmp;
                    }
                    accum = tmp;
                }
            } else {
                if (isRelative) {
                    accum += (int) (value * size); // accum = accum + added                
                }else {
                    accum = (int) (value * size);
                }
            }
            return accum;
        }

        private int writePoint(int[] buf,int buffIx,int width,int height) {
           // Each call updates the shared current point, so later relative coordinates, arcs and
           // circles depend on the order in which codes are written.
           currentX = buf[buffIx++] = computeCoordinate(xValue,xIsInteger,xRelative,width,currentX);
           currentY = buf[buffIx++] = computeCoordinate(yValue,yIsInteger,yRelative,height,currentY);
           return buffIx;
        }

        public void setX(String xs) throws SAXException {
            try {
                // Only the presence of a '.' selects fraction mode, so "1.0" is a fraction giving
                // the full width while "1" is one pixel.
                xIsInteger = xs.indexOf(".") < 0;
                xRelative = xs.startsWith("@");
                if (xRelative) {
                    xs = xs.substring(1);
                }
                xValue = Double.parseDouble(xs);
            } catch (Exception e) {
                // Any parse failure, including a null or bare "@" input, is reported as a
                // SAXException with the raw text.
                throw new SAXException("Format error for Region point: " + xs);
            }
        }

        public void setY(String ys) throws SAXException {
            try {
                yIsInteger = ys.indexOf(".") < 0;
                yRelative = ys.startsWith("@");
                if (yRelative) {
                    ys = ys.substring(1);
                }
                yValue = Double.parseDouble(ys);
            } catch (Exception e) {
                throw new SAXException("Format error for Region point: " + ys);
            }
        }
    }

    public class RegionCode {

        private int type = CODE_MOVETO;
        private RegionPoint[] points = null;

        public RegionCode(int type) {
            this.type = type;
            points = new RegionPoint[pointCount()];
            for (int i = 0; i < points.length; i++) {
                points[i] = new RegionPoint();
            }
        }

        public void output() {
            System.out.println("\t\tRegion code " + codeNames[type] + " contains " + points.length + " region point(s)");
            for (int i = 0; i < points.length; i++) {
                points[i].output();
            }
        }

        private int pointCount() {
            switch(type){
                case CODE_MOVETO: return 1;
                case CODE_LINETO: return 1;
                case CODE_ARCTO: return 2;
                case CODE_CIRCLETO: return 1;
                default: return 0;
            }
        }

        private int appendArcPoints(int[] pb,int pbIx,double[] desc,int segments){
            int i;
            // segments is raised to at least 2. With 1 the step would divide by zero, and at 0 or
            // below no points would be written.
            segments = Math.max(segments,2);
            double radPerSegment = (desc[4]-desc[3])/(segments-1);
            for(i=0;i < segments;i++){
                pb[pbIx++] = (int)(desc[0] + Math.cos(desc[3] + (radPerSegment * i)) * desc[2]);
                pb[pbIx++] = (int)(desc[1] + Math.sin(desc[3] + (radPerSegment * i)) * desc[2]);
            }
            return pbIx;
        }

        private int appendPoints(int[] pb,int pbIx,int width,int height) {
            double curvePoints[] = null;
            int coords[] = null;
            switch(type){
                case CODE_MOVETO:
                case CODE_LINETO:
                   pbIx = points[0].writePoint(pb,pbIx,width,height);
                   break;
                case CODE_ARCTO:
                   // The previous point is captured before writePoint moves the current point to
                   // the arc's end.
                   double lastPointX=currentX,lastPointY=currentY;
                   coords = new int[4];
                   points[0].writePoint(coords,0,width,height);
                   points[1].writePoint(coords,2,width,height);
                   curvePoints = SkinMath.calculate3PointArc(lastPointX,lastPointY,coords[0],coords[1],
                                                      coords[2],coords[3]);
                   // Three colinear points give no circle, so the two given points become straight
                   // line points.
                   if(curvePoints == null){ //colinear, just add the second and third points
                     pb[pbIx++] = coords[0];
                     pb[pbIx++] = coords[1];
                     pb[pbIx++] = coords[2];
                     pb[pbIx++] = coords[3];
                   }else {
                      // number of segments grows with radius and arc angle, limited
                      pbIx = appendArcPoints(pb,pbIx,curvePoints,
                              Math.min((int)((curvePoints[2]/arcSegmentScale+7.0)*(curvePoints[4]-curvePoints[3])/(Math.PI*2.0)),maxArcSegments));
                   } // if curvePoints == null
                   break;
                case CODE_CIRCLETO:
                   lastPointX=currentX;
                   lastPointY=currentY;
                   coords = new int[2];
                   // The current point becomes the point on the circle, not its center, so a
                   // following relative coordinate is measured from there.
                   points[0].writePoint(coords,0,width,height);
                   curvePoints = new double[5];
                   curvePoints[0] = lastPointX;
                   curvePoints[1] = lastPointY;
                   curvePoints[2] = Math.sqrt(((coords[0]-lastPointX)*(coords[0]-lastPointX))+
                                          ((coords[1]-lastPointY)*(coords[1]-lastPointY)));
                   curvePoints[3] = 0.0; //start radian
                   curvePoints[4] = Math.PI * 2.0; // end radian, full circle
                   // A radius of 25 gives 25/2.5+7 = 17 points for a full circle, so the first and
                   // last points coincide.
                   pbIx = appendArcPoints(pb,pbIx,curvePoints,Math.min((int)(curvePoints[2]/arcSegmentScale+7.0),maxArcSegments));
                   break;
                default:
                   break;
            }
            return pbIx;
        }

        public void setX(int pn, String xs) throws SAXException {
            if (pn < 0 || pn >= points.length) {
                throw new SAXException("Index for point in region code out of range: " + pn);
            }
            points[pn].setX(xs);
        }

        public void setY(int pn, String ys) throws SAXException {
            if (pn < 0 || pn >= points.length) {
                throw new SAXException("Index for point in region code out of range: " + pn);
            }
            points[pn].setY(ys);
        }
    }

    /**
     * One island of a region: a sequence of codes (move, line, arc and circle segments) describing
     * the outline of a closed shape. Coordinates are either absolute or relative to the previous point.
     */
    public class RegionIsland {

        private ArrayList codes = new ArrayList();

        public void output() {
            System.out.println("\tIsland " + " contains " + codes.size() + " region code(s)");
            for (int i = 0; i < codes.size(); i++) {
                RegionCode rc = (RegionCode) codes.get(i);
                rc.output();
            }
            System.out.println("\tEnd of island");
        }

        public synchronized void addPoint(RegionCode p) {
            codes.add(p);
        }

        public RegionCode createPoint(int type) {
            return new RegionCode(type);
        }

        /**
         * The current point is reset so each island starts at 0,0. Returns the number of ints
         * written, which is twice the point count.
         */
        public synchronized int calculateBuffer(int width,int height){
            int ix = 0;
            currentX = 0;
            currentY = 0;
            for(int codeIx=0;codeIx < codes.size();codeIx++){
                RegionCode rc = (RegionCode) codes.get(codeIx);
                ix = rc.appendPoints(pointBuffer,ix,width,height);
            }
            return ix;
        }

        /**
         * The result is copied out because the next island's calculation overwrites the shared
         * buffer.
         */
        public synchronized int[] calculate(int width,int height){
            int len = calculateBuffer(width,height);
            int[] accum = new int[len];
            System.arraycopy(pointBuffer,0,accum,0,len);
            return accum;
        }

        public synchronized Polygon calculatePolygon(int width,int height){
            int len = calculateBuffer(width,height);
            Polygon p = new Polygon();
            for(int pbIx = 0; pbIx < len;pbIx+=2) {
              p.addPoint(pointBuffer[pbIx],pointBuffer[pbIx + 1]);
            }
            return p;
        }
        
        public RegionIsland() {
        }
    }

    /**
     * @param width total width of window or popup
     * @param height total height of window or popup
     * @return non-null; one integer array of point coordinates per island, or an empty array on failure
     */
    public synchronized int[][] calculate(int width, int height) {
        int[][] result = null;

       try {
            result = new int[islands.size()][];
            for (int isl = 0; isl < result.length; isl++) {
                result[isl] = ((RegionIsland) islands.get(isl)).calculate(width, height);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure, such as a buffer overflow, discards all islands rather than returning a
            // partial result.
            result = new int[0][0];
        }

        return result;
    }

    public synchronized Area calculateArea(int width, int height) {
        Area total = new Area(),src=null; //empty area
        for (int isl = 0; isl < islands.size(); isl++) {
            src = new Area(((RegionIsland) islands.get(isl)).calculatePolygon(width, height));
            // The XOR means that where islands overlap, the overlapping area is removed from the
            // region.
            total.exclusiveOr(src);
        }
        
        return total;
    }

    public SkinRegion() {
    }
}
