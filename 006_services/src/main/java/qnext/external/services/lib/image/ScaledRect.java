/*
 * Pairs a rectangle in unit coordinates with an integer scale, which PyramidParam.createScaledRect
 * sets to the larger pixel dimension of the tile's layer. Pixel values are recovered as ceil(scale
 * * coordinate). That lets tiles from different layers be compared by rounded pixel position and
 * size (isSameAs, the squared distances) or exactly (equals).
 */
package qnext.external.services.lib.image;

import java.awt.geom.Rectangle2D;
import java.text.DecimalFormat;

public class ScaledRect {

    private Rectangle2D.Double rect;
    private int scale;

    public ScaledRect() {

    }

    /**
     * Copies the scale and the same rect reference, so both objects share one Rectangle2D.Double;
     * a null original leaves rect null and scale 0.
     */
    public ScaledRect(ScaledRect original) {
        this();
        if (original != null) {
            rect = original.getRect();
            scale = original.getScale();
        }
    }

    public ScaledRect(Rectangle2D.Double rect, int scale) {
        this();
        this.rect = rect;
        this.scale = scale;
    }

    public Rectangle2D.Double getRect() {
        return rect;
    }

    public void setRect(Rectangle2D.Double rect) {
        this.rect = rect;
    }

    public int getScale() {
        return scale;
    }

    public void setScale(int scale) {
        this.scale = scale;
    }

    /**
     * Check if is the same rect like state return true
     * @param obj
     * @return
     */
    public boolean isSameAs(Object obj) {
        // The argument must be a ScaledRect and both rects must be non-null, since the cast and
        // the field reads throw otherwise.
        ScaledRect r = (ScaledRect) obj;
        if (r.scale == scale) {
        	
            Rectangle2D.Double rect2 = r.rect;
           
            
            // Positions and sizes are compared after rounding each to whole pixels with ceil at
            // the shared scale, so rects differing by under a pixel match; at scale 512, x values
            // 0.2499 and 0.25 both round to 128.
            int x = (int)Math.ceil(rect2.getX() * scale);
            int y = (int)Math.ceil(rect2.getY() * scale);
            
            x -= (int)Math.ceil(rect.getX() * scale);
            y -= (int)Math.ceil(rect.getY() * scale);
            
            int height = (int)Math.ceil(rect2.getHeight() * scale);
            int width = (int)Math.ceil(rect2.getWidth() * scale);
            
            height -= (int)Math.ceil(rect.getHeight() * scale);
            width -= (int)Math.ceil(rect.getWidth() * scale);
            
            if( x == 0 && y == 0 && height == 0 && width == 0) {
                return true;
            }
        }
        return false;
    }
    
    
    @Override
    public boolean equals(Object other){
        // Unlike isSameAs, this needs the same scale and exactly equal double coordinates, with
        // two null rects counted as equal.
        if(this == other) return true;
        if(!(other instanceof ScaledRect)) return false;
        ScaledRect otherRect = (ScaledRect)other;
        if(this.scale != otherRect.scale) return false;
        if(this.rect != null ? !this.rect.equals(otherRect.rect) : otherRect.rect != null) return false;
        return true;
    }

    @Override
    public int hashCode(){
        int result;

        result = rect != null ? rect.hashCode() : 0;
        // The int scale is widened to double so its bits can be folded into the hash; equal scale
        // and equal rect always give equal hashes, matching equals.
        long temp = Double.doubleToLongBits(scale);
        result = 29 * result + (int)(temp ^ (temp >>> 32));
        return result;
    }

    /**
     * Gets the px width of the tile
     *
     * @return int
     */
    public int getPixelWidth() {
        // Rounded up at the scale: scale 512 and width 0.25 give 128 pixels.
        return (int) Math.ceil(getScale() * getRect().getWidth());
    }

    /**
     * Gets px height of the tile
     *
     * @return int
     */
    public int getPixelHeight() {
        return (int) Math.ceil(getScale() * getRect().getHeight());
    }

    private int getPixelY() {
        return (int) Math.ceil(getScale() * getRect().getY());
    }

    private int getPixelX() {
        return (int) Math.ceil(getScale() * getRect().getX());
    }

    /**
     * Calculates the position distance from like rect measured in pixels
     * of the scaled image
     *
     * @param likeRect
     * @return
     */
    public int squaredPositionDistance(ScaledRect likeRect) {
        // Squared distance between the two rounded pixel origins; origins (128,0) and (131,4) give
        // 9 + 16 = 25, and comparing squares needs no square root.
        int xdist = likeRect.getPixelX() - getPixelX();
        int ydist = likeRect.getPixelY() - getPixelY();
        return (xdist * xdist) + (ydist * ydist);
    }

    /**
     * Calculates the size distance from like rect measured in pixels
     * of the scaled image
     *
     * @param likeRect
     * @return
     */
    public int squaredSizeDistance(ScaledRect likeRect) {
        // Sum of the squared differences of pixel height and pixel width; zero when both rects
        // round to the same pixel size.
        int width = likeRect.getPixelHeight() - getPixelHeight();
        int height = likeRect.getPixelWidth() - getPixelWidth();
        return (width * width) + (height * height);
    }

    @Override
    public String toString(){
        String out;
        
        // Rect values print with one integer digit and five decimals, suited to unit-range
        // coordinates; the scale is padded to five integer digits with one decimal.
        DecimalFormat decimalFormat19 = new DecimalFormat();
        decimalFormat19.setMaximumFractionDigits(5);
        decimalFormat19.setMinimumFractionDigits(5);
        decimalFormat19.setMaximumIntegerDigits(1);
        decimalFormat19.setMinimumIntegerDigits(1);
        
        DecimalFormat decimalFormat10 = new DecimalFormat();
        decimalFormat10.setMaximumFractionDigits(1);
        decimalFormat10.setMinimumFractionDigits(1);
        decimalFormat10.setMaximumIntegerDigits(5);
        decimalFormat10.setMinimumIntegerDigits(5);
        
        out = "";
        out += " x=" + decimalFormat19.format(this.rect.getX());
        out += " y=" + decimalFormat19.format(this.rect.getY());
        out += " w=" + decimalFormat19.format(this.rect.getWidth());
        out += " h=" + decimalFormat19.format(this.rect.getHeight());
        out += " r=" + decimalFormat10.format(this.scale);
        
        return out;
    }

}
