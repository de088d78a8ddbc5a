/*
 * Carries the result of ImagePyramid.getRegionTiles: the tile IDs covering a visible range, the
 * pixel size of their layer, and the visible bounds measured from the first tile's corner.
 */
package qnext.external.services.lib.image;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.util.Collection;

public class TileRegion{
    // Selection collection
    private Collection tiles;
    private Dimension size;
    private Rectangle bounds;
    
    // The actual tile collection offsets, when they
    // are aggregate tiles
    protected int offsetX = 0;
    protected int offsetY = 0;
    
    public TileRegion(Collection idx, Dimension size, Rectangle bounds){
        this.tiles = idx;
        this.size = size;
        this.bounds = bounds;
    }

    public Collection getTiles() {
        return tiles;
    }

    public Dimension getSize() {
        return size;
    }

    public Rectangle getBounds() {
        return bounds;
    }

    public int getOffsetX() {
        return offsetX;
    }

    /**
     * getRegionTiles sets this to the first tile column times the tile width, so column 2 with
     * 256-pixel tiles gives 512; offsetY is set the same way from rows.
     */
    public void setOffsetX(int offset) {
        offsetX = offset;
    }

    public int getOffsetY() {
        return offsetY;
    }

    public void setOffsetY(int offset) {
        offsetY = offset;
    }
    
}
