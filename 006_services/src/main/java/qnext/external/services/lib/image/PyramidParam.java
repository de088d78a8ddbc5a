package qnext.external.services.lib.image;

import java.awt.Dimension;
import java.awt.geom.Rectangle2D;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.util.Collection;
import java.util.Iterator;
import java.util.TreeSet;
import java.util.Vector;

import qnext.external.services.debuglog.DebugLog;
import qnext.external.services.common.LogConfig;
import qnext.external.services.lib.serial.HashedKey;
import qnext.external.services.lib.serial.Storable;
import qnext.external.services.lib.serial.TrackingDataInput;

/**
 * Contains all the parameters defining the number of pyramid tiles at each layer,
 * and their image coordinates
 */
public class PyramidParam implements Storable, Serializable {

    /**
     * Returns null unless DebugConfig.debugLog is set, so callers concatenating this get the text
     * "null".
     */
    @Override
    public final String toString() {
        String retVal = null;
        if (null != LogConfig.verboseTarget) {
            retVal = new String("Coeffs: " + coeffX + "x" + coeffY + "; Size: " + sizeX + "x" + sizeY);
        }
        return retVal;
    }


    // The coefficient (scale) is the 'zooming factor' between a parent tile and a child tile
    //  a zooming factor of 2 means that a parent tile is divided to 4 child tiles (2 x&y times)
    private byte coeffX;
    private byte coeffY;

    // Nominal size of a tile at the maximum zoom layer
    private int sizeX;
    private int sizeY;

    private static final HashedKey KEY = null;

    /**
     * @param coeffX zooming factor along x
     * @param coeffY zooming factor along y
     * @param sizeX nominal tile width
     * @param sizeY nominal tile height
     */
    public PyramidParam(byte coeffX, byte coeffY, int sizeX, int sizeY) {
        super();
        this.coeffX = coeffX;
        this.coeffY = coeffY;
        this.sizeX = sizeX;
        this.sizeY = sizeY;
    }


    /* Each direction returns its own coefficient. */
    public int getCoeffX() {
        return coeffX;
    }
    public int getCoeffY() {
        return coeffY;
    }

    public int getSizeX() {
        return sizeX;
    }
    public int getSizeY() {
        return sizeY;
    }

    /**
     * Get layer index for asked window throttling size
     * @param windowLimit - max dimension from window width or height (i.e for wideWindow height is limiting)
     * @param imageRatio - image width/height ratio
     * @return
     */
    public byte getLayerForScale( int windowLimit, double imageRatio) {
        // The longer image side takes windowLimit and the other is derived from the ratio; a ratio
        // of exactly 1 goes to the height branch, giving a square.
        int width = 0;
        int height= 0;
        if( 1 < imageRatio) {
            width = windowLimit;
            height = (int)Math.round( width / imageRatio);
        } else {
            height = windowLimit;
            width =  (int)Math.round( height * imageRatio);
        }

        return findLayer( width, height);
    }

    /* get the layer index that contains an image of size 'width', 'height' i.e. px dimensions of a tile(s) in an 'imageNode' */
    public byte findLayer(int width, int height) {
        // Starts at -1 so the first loop pass tests layer 0.
        byte retLayer = -1;
        int maxLayerSize = -1;
        int layerWidth = -1;
        int layerHeight = -1;
        do {
            retLayer++;
            layerWidth = getLayerWidth( retLayer);
            layerHeight = getLayerHeight( retLayer);
            // Check if layer dimensions can contain image dimensions and return the layer
            maxLayerSize = Math.max( layerWidth, layerHeight);
            // Never search beyond layer 5
            if( retLayer >= 5)
                return (byte)5;
        } while( maxLayerSize <  Math.max( width, height) );

        return retLayer;
    }

    public int getMaxLayerDimension(byte layer){
        return Math.max(getLayerWidth(layer), getLayerHeight(layer));
    }
    
    /**
     * Get layer for width inverse of getLayerWidth
     * x = sizeX * coeffX^ layer
     * log(x) = log(sizeX) + ( layer * log(coeffX))
     * layer = (log(x) - log(sizeX)) / log(coeffX)
     * @param width
     * @return
     */
    public int getLayerForWidth(int width) {
        // Floors the inverse of sizeX * coeffX^layer; with sizeX 256 and coeffX 2, width 1000
        // gives floor(log2(3.9)) = 1. Widths below sizeX give negative layers.
        return (int)Math.floor( Math.log( (double)width / sizeX) / Math.log( coeffX));
    }

    /**
     * Get layer for height inverse of getLayerHeight
     * @param height
     * @return
     */
    public int getLayerForHeight(int height){
        return (int)Math.floor( Math.log( (double)height / sizeY) / Math.log( coeffY));
    }

    public byte getTilesX(byte layer) {
        // Cast to byte: coeffX 2 at layer 7 gives 128, which wraps to -128.
        return (byte)Math.pow( getCoeffX(), layer);
    }
    public byte getTilesY(byte layer) {
        return (byte)Math.pow( getCoeffY(), layer);
    }


    /**
     * Get IDs of a descendant pyramid tiles for a tile at layer:layerIndex
     * @param p
     * @param layer
     * @return
     */
    public Collection getChildTiles( TileId p, byte layer) {
        byte diff;
        Vector retVector = new Vector();
        // Layers below the parent's layer yield an empty vector; the same layer yields the tile
        // itself.
        diff = (byte)(layer - p.getLayer());
        if( diff < 0) { return retVector; }
        if( 0 == diff) {
            retVector.add( p);
            return retVector;
        }
        // O.K. go on (diff > 0)
        byte columns = (byte) Math.pow( coeffX, diff); // Number of columns
        byte rows = (byte) Math.pow( coeffY, diff);  // Number of rows
        byte startX = (byte)(p.getX() * columns);
        byte endX = (byte)(startX + columns - 1);
        byte startY = (byte)(p.getY() * rows);
        byte endY = (byte)(startY + rows - 1);

        return TileId.getTilesInRange( startX, startY, endX, endY, layer);
    }

    /**
     * Get ID of a parent pyramid tile for a tile at layer:layerIndex
     * @param p
     * @return ID of a parent tile
     *         returns null if <b>p</b> tile is a 'root' tile (its layer is zero)
     */
    public TileId getParentTile(TileId p) {
        byte currLayer;
        byte upperLayer;
        int parentXIdx;
        int parentYIdx;

        currLayer = p.getLayer();
        // Layer 0 has no parent, which ends the ancestor walk in getAncestorsIncludingSelf.
        if( 0 == currLayer)
            return null;
        upperLayer = (byte)(currLayer - 1);
        // Integer division maps each child to its parent; with coeff 2, children 4 and 5 both go
        // to parent 2.
        parentXIdx = p.getX() / getCoeffX();
        parentYIdx = p.getY() / getCoeffY();

        return TileId.create( upperLayer, (byte)parentXIdx, (byte)parentYIdx);
    }

    public double getTileWidthRatio(byte layer) {
        return 1.0 /  getTilesX( layer);
    }
    public double getTileHeightRatio(byte layer) {
        // Uses getTilesY, the number of rows in the layer.
        return 1.0 /  getTilesY( layer);
    }

    public Rectangle2D.Double getTileBounds( TileId tile) {
        byte layer = tile.getLayer();
        double w = getTileWidthRatio( layer);
        double h  = getTileHeightRatio( layer);
        double x = w *  tile.getX();
        double y = h *  tile.getY();
        return new Rectangle2D.Double( x, y, w, h);
    }

    public int getLayerWidth(byte layer) {
        return getTilesX( layer) * getSizeX();
    }
    public int getLayerHeight(byte layer) {
        return getTilesY( layer) * getSizeY();
    }
    /**
     * Gets layer dimension
     * @param layer - layer number
     * @return  {@link Dimension} - layer dimension
     */
    public Dimension getLayerDimension(byte layer){
        return new Dimension(getLayerWidth(layer), getLayerHeight(layer));
    }
    
    
    /**
     * Scaled rectangle is a way to see tile bounds in a unitary way across several layers
     * To do that a tile rectangle is scaled so that it is always in a range [0;1]x[0;1]
     */
    public ScaledRect createScaledRect( TileId tile) {
        ScaledRect scaledRect = new ScaledRect();

        Rectangle2D.Double rect = getTileBounds( tile);
        Dimension d = getLayerDimension(tile.getLayer());
        double h = d.getHeight();
        double w = d.getWidth();

        // Both layer sides are divided by the larger one, so the longer side spans exactly 0..1
        // and the shorter less; r keeps the pixel size of that longer side.
        int r = (int)Math.max(w, h);
        double w2 = w/r;
        double h2 = h/r;

        rect.x *= w2;
        rect.y *= h2;
        rect.width *= w2;
        rect.height *= h2;

        scaledRect.setRect(rect);
        scaledRect.setScale(r);
        return scaledRect;
    }


    /**
     * Get and remember all visited tiles ancestors into a tree set
     * @param tiles
     * @return
     */
    public Collection expandTiles(TileId tiles[]) {
        // TreeSet orders by TileId.compareTo, so shared ancestors of several tiles appear once,
        // sorted by layer, then x, then y.
        TreeSet retCollection = new TreeSet();

        // The tree set drops duplicates and keeps the collection sorted
        
        for( int i = 0; i < tiles.length; i++) {
            Vector ancestors = getAncestorsIncludingSelf( tiles[ i]);
            retCollection.addAll( ancestors);
        }
        return retCollection;
    }

    /**
     * Expands tiles
     * @param tiles {@link Collection} - collection of selected tiles
     * @return {@link Collection} - expanded Collection of tiles
     */
    public Collection expandTileCollection( Collection tiles){
        TreeSet result = new TreeSet();
        Iterator it = tiles.iterator();
        while(it.hasNext()){
            Vector ancestors = getAncestorsIncludingSelf( (TileId)it.next());
            result.addAll(ancestors);
        }
        return result;
    }

    /**
     * @return collection of tiles containing this tile:
     *         its parent, and its parent parent... (the tile itself excluded)
     */
    public Collection getAncestors( TileId tile) {
        Vector currentTiles = this.getAncestorsIncludingSelf( tile);
        // Removes the first entry equal to the tile, which is always the tile itself at index 0.
        currentTiles.remove( tile);
        return currentTiles;
    }
    /**
     * Creates vector and adds ancestors (parent tiles) to it - particular pyramid logic is here
     * @param tile
     * @return
     */
    public Vector getAncestorsIncludingSelf( TileId tile) {
        TileId currentTile = tile;
        Vector currentTiles = new Vector();
        // Walks up one layer per step until getParentTile returns null at layer 0, so a tile at
        // layer n yields n + 1 entries.
        while( null != currentTile){
            currentTiles.add( currentTile);
            currentTile = getParentTile( currentTile);
        }
        return currentTiles;
    }
    
    /**
     * Generate a rect for a tile on the image
     * First get the layer size and calculate
     * the fraction of the pyramid that a tile represents
     * Second map each bound from a fraction to the current image size
     * @param tile
     * @param widthPx image width
     * @param heightPx image height
     * @return the tile rectangle, or null on failure
     */
    public Rectangle2D.Double getTileRect(TileId tile, int widthPx, int heightPx){
        byte layer = tile.getLayer();
        try{
            double pw = this.getTileWidthRatio(layer);
            double ph = this.getTileHeightRatio(layer);
            
            double iw = pw * widthPx;
            double ih = ph * heightPx;
            
            // Ceil on both edges makes a tile's xMax equal the next tile's xMin, so neighbouring
            // rects share edges without gaps or overlap.
            int xMin = (int) Math.ceil(tile.getX() * iw);
            int yMin = (int) Math.ceil(tile.getY() * ih);
            int xMax = (int) Math.ceil(iw * (tile.getX() + 1.0));
            int yMax = (int) Math.ceil(ih * (tile.getY() + 1.0));
            return new Rectangle2D.Double( xMin, yMin, xMax - xMin, yMax - yMin);
        }catch(Exception e){
            DebugLog.log("Exception @ PyramidParam : getTileRect :: ", DebugLog.LogLevel.ERROR, true);
            return null;
        }
        
    }

    /**
     * Returns Collection of pyramid tiles in a layer
     *
     * @param layer number of layer
     * @return Collection
     */
    public Collection getAllTilesInLayer( byte layer) {
        return TileId.getTilesInRange( (byte)0, (byte)0, (byte)(getTilesX( layer) - 1), (byte)(getTilesY( layer) - 1), layer);
    }

    public void write(DataOutputStream dataout) throws IOException {
        dataout.writeByte( coeffX);
        dataout.writeByte( coeffY);
        // Sizes go out as 16-bit shorts; values above 32767 read back negative through readShort.
        dataout.writeShort( sizeX);
        dataout.writeShort( sizeY);
    }
    
    public void read(TrackingDataInput tdi) throws IOException {
        // Field order must match write(): coeffX, coeffY, sizeX, sizeY.
        this.coeffX = tdi.readByte();
        this.coeffY = tdi.readByte();
        this.sizeX = (int) tdi.readShort();
        this.sizeY = (int) tdi.readShort();
    }
    
    /**
     * TOTAL tile count for a specific layer
     * @param layer  layer index
     * @return
     */
    public int getTotalTileCount(int layer)
    {
        // Sum of a geometric series: tiles in layers 0..layer-1. With grid 4 and layer 3: (64 - 1)
        // / 3 = 21 = 1 + 4 + 16. A grid of 1 divides by zero.
        int grid = getCoeffX() * getCoeffY();
        double d_oname = Math.pow(grid, layer);
        int fo_name = (int) d_oname;
        return (fo_name-1)/(grid-1);
    }
    
}
