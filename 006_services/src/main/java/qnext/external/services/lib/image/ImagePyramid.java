package qnext.external.services.lib.image;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.geom.Rectangle2D;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.util.Collection;
import java.util.Vector;

import qnext.external.services.debuglog.DebugLog;
import qnext.external.services.common.LogConfig;
import qnext.external.services.lib.util.MathUtil;
import qnext.external.services.lib.serial.HashedKey;
import qnext.external.services.lib.serial.Storable;
import qnext.external.services.lib.serial.TrackingDataInput;

/**
 * Provides functionality of caching a ROV Image as a pyramid structure
 * of several layers, each containing a manageably sized image.
 * The top layer contains the whole image and is a single tile.
 * Consequent layers contain image parts splitted in tiles, with a splitting
 * factor given by the PyramidParam coefficients (e.g. for factor == 2 each of these layers
 * is split into 2 x 2 tiles)
 *
 */
public class ImagePyramid implements Storable, Serializable {

    /**
     * Pixel area of one tile, the floor for the node size in createForSize.
     */
    private transient static final int maxTilePixels = 65536; // 256x256
    private transient static final byte defaultScale = 2;
    public transient static final byte MAX_LAYERS = 6;

    private PyramidParam params;
    private transient Dimension imageSize;
    /**
     * Lazily set by getBaseRatio; recalculateLayers does not reset it.
     */
    private transient double cachedRatio = unsetRatio;
    private static final double unsetRatio = 0;

    private byte layerCount;

    private static final HashedKey KEY = null;

    static {
        if( null != LogConfig.verboseTarget) {
            DebugLog.openLogFile( LogConfig.verboseTarget, "./services/KDbg_PyramidCalc.log", 0);
        }
    }

    /**
     * Empty instance, to be filled by read()
     */
    public ImagePyramid() {
        super();
    }

    /**
     * @param params        pyramid parameters
     * @param imageSize     size of the whole image
     */
    public ImagePyramid(PyramidParam params, Dimension imageSize ) {
        super();
        this.params = params;
        recalculateLayers( imageSize);
    }

    public void recalculateLayers( Dimension imageSize) {
        this.imageSize = imageSize;
        // Layers needed along x: ceil(log_coeff(width / sizeX)) + 1, at least 1. With width 2048,
        // sizeX 256, coeff 2: ceil(3) + 1 = 4.
        byte layer1 = (byte)Math.ceil( Math.log( Math.round( imageSize.getWidth() / (double)params.getSizeX())) / Math.log(params.getCoeffX()));
        layer1 = (byte)(layer1 + 1);
        layer1 = (layer1 < 1) ? 1 : layer1;
        byte layer2 = (byte)Math.ceil( Math.log( Math.round( imageSize.getHeight() / (double)params.getSizeY())) / Math.log(params.getCoeffY()));
        layer2 = (byte)(layer2 + 1);
        layer2 = (layer2 < 1) ? 1 : layer2;
        this.layerCount = (byte)Math.max( layer1, layer2);
        // Capped at MAX_LAYERS, matching the layer bounds checked in TileId.getTilesInRange.
        if( layerCount > MAX_LAYERS) {
            DebugLog.log("Incorrect recalculated number of layers: " + layerCount + "; on H " + layer1 + "; on V " + layer2, DebugLog.LogLevel.ERROR, false);
            DebugLog.logMessage("\tImage: " + imageSize + "; Pyramid: " + params);
            layerCount = MAX_LAYERS;
        }
        if( null != LogConfig.verboseTarget) {
            DebugLog.logTo( LogConfig.verboseTarget, "ReCalc pyramid: " + this.toString());
        }
    }

    public Dimension getImageSize() {
        return imageSize;
    }

    /**
     * Gets the width/height ratio of the top layer
     *
     * @return
     */
    public double getBaseRatio() {
        // Computed once from the top layer's size, not the image size, so padding to whole tiles
        // is included.
        if( unsetRatio == cachedRatio) {
            // Here get the ratio mapped globally
            byte topLayer = getTopLayerIndex();
            long width = params.getLayerWidth( topLayer);
            long height = params.getLayerHeight( topLayer);
            cachedRatio = (double)width / height;
        }
        return cachedRatio;
    }

    /**
     * Return the total number of layers in this pyramid
     */
    public int getLayerCount() {
        return layerCount;
    }

    public PyramidParam getParams() {
        return params;
    }

    /**
     * Report whether a certain tile has currently cached subdata
     * Return false for now by default
     * @param tile
     * @return
     */
    protected boolean isTileCached( TileId tile) {
        return false;
    }

    /**
     * Get the IDs of all the tiles that fall within a range located at top-layer
     *    please note that rectangle and corresponding IDs may need to be recalculated
     *    every time the window view is changed
     *
     * @param range     range of the current visible region, based on the base pyramid tile
     *                  (e.g. 0.5;0.5 = half the width and height of the image at top view)
     * @param layer     the layer to base IDs from
     * @return tiles of the region, the layer size and the region bounds relative to the first tile
     */
    public TileRegion getRegionTiles( Rectangle2D.Double range, byte layer) {
        // Calculate the layer width / height
        int height = params.getLayerHeight( layer);
        int width = params.getLayerWidth( layer);

        // Clamp the range to the unit square
        double x = MathUtil.clampDouble( 0.0, 1.0, range.getX());
        double y = MathUtil.clampDouble( 0.0, 1.0, range.getY());

        // get the x/y of the range end point
        double abs_x = MathUtil.clampDouble( 0.0, 1.0, x + range.getWidth());
        double abs_y = MathUtil.clampDouble( 0.0, 1.0, y + range.getHeight());

        // The range is scaled by the larger layer dimension
        double iw = Math.max( width, height);

        // Now convert to pixels at this layer, clamped to the layer size
        int xMin = MathUtil.clampInt( 0, width, (int)Math.ceil( x * iw));
        int yMin = MathUtil.clampInt( 0, height, (int)Math.ceil( y * iw));

        int xMax = MathUtil.clampInt( 0, width, (int)Math.ceil( abs_x * iw));
        int yMax = MathUtil.clampInt( 0, height, (int)Math.ceil( abs_y * iw));

        // The end pixel is exclusive in tileIndexFor, so an end exactly on a tile border stays in
        // the previous tile.
        byte startXIdx = tileIndexFor( xMin, params.getSizeX());
        byte startYIdx = tileIndexFor( yMin, params.getSizeY());

        byte endXIdx = tileIndexFor( xMax, params.getSizeX());
        byte endYIdx = tileIndexFor( yMax, params.getSizeY());

        // Reset bounds to first tile offset
        int offsetX = xMin - (startXIdx * params.getSizeX());
        int offsetY = yMin - (startYIdx * params.getSizeY());

        Rectangle regionBounds = new Rectangle( offsetX, offsetY, xMax - xMin, yMax - yMin);

        Collection idx = new Vector( (endXIdx - startXIdx + 1) * (endYIdx - startYIdx + 1));
        for( byte xIndex = startXIdx; xIndex <= endXIdx; xIndex++) {
            for( byte yIndex = startYIdx; yIndex <= endYIdx; yIndex++) {
                idx.add( TileId.create( layer, xIndex, yIndex));
            }
        }

        Dimension baseSize = new Dimension( width, height);
        TileRegion region = new TileRegion( idx, baseSize, regionBounds);
        region.setOffsetX( startXIdx * params.getSizeX());
        region.setOffsetY( startYIdx * params.getSizeY());
        return region;
    }

    /**
     * Maps a pixel edge to a tile index; an exact multiple is treated as the end of the previous
     * tile. With tile size 256: 512 gives 1, 513 gives 2, and 0 gives 0.
     */
    private byte tileIndexFor( double val, double tileSize) {
        double tileIndex = val / tileSize;

        if( 0 == tileIndex) {
            return 0;
        }

        if( (tileIndex % 1) == 0) {
            return (byte)( tileIndex - 1);
        } else {
            return (byte)tileIndex;
        }
    }

    /**
     * Get the IDs for all of the tiles of this image.
     * @return Vector of TileIds
     */
    public Collection getAllTiles() {
        Collection result = new Vector();
        for( byte i = 0; i < layerCount; i++) {
            result.addAll( params.getAllTilesInLayer( i));
        }
        return result;
    }

    public byte getTopLayerIndex() {
        return (byte)(layerCount - 1);
    }

    public void write(DataOutputStream dataout) throws IOException {
        dataout.writeByte( layerCount);
        params.write( dataout);
    }

    public void read(TrackingDataInput tdi) throws IOException {
        // Order must match write(): layer count, then params. imageSize is not stored and stays
        // null after read.
        this.layerCount = tdi.readByte();
        // Placeholder values are replaced by pyr.read.
        PyramidParam pyr = new PyramidParam( (byte)-1, (byte)-1, -1, -1);
        pyr.read( tdi);
        this.params = pyr;
    }

    /**
     * Return total expected number of tiles
     * @return  -1 if pyramid params are not set and unknown
     */
    public int getTotalTileCount() {
        int retVal = -1;
        if( null != params) {
            retVal =  params.getTotalTileCount(layerCount);
        }
        return retVal;
    }

    /**
     * Factory input parameters
     * @param totalResX  total desired resolution X
     * @param totalResY
     * @return
     */
    public static final ImagePyramid createForSize( int totalResX, int totalResY) {
        int sizeX, sizeY;
        Dimension dim;
        ImagePyramid retPyramid = null;
        PyramidParam pyramidParams = null;
        double coeffFactor;
        int count;
        int totalSize = totalResX * totalResY;
        
        if( totalResX > 0 && totalResY > 0) {
            // Never check nodes with res lower than image space / 2^10
            int minimumCalculatedNodeSize = (int)(totalSize / Math.pow( 2,10));
            minimumCalculatedNodeSize = Math.max( minimumCalculatedNodeSize, maxTilePixels);
            // If the image is large enough go for the solution that
            // the top node has a dimension lesser than or equal to the max valid tile pixels
            if( minimumCalculatedNodeSize < totalSize) {
                coeffFactor = (double)totalSize / minimumCalculatedNodeSize;
                int isHighlyEnough = (int)Math.round(coeffFactor);
                // Halving each side quarters the area, hence half of log2 of the area ratio. With
                // 4096x4096 the ratio is 256 and count is 4.
                count = (int)Math.ceil( 0.5 * ( Math.log( isHighlyEnough) / Math.log( defaultScale)));
                // Above 5 subdivision levels, the tile index would exceed layer 5's 0..31 range.
                if( count > 5) {
                    System.err.println("Incorrect calculated number of layers" + count);
                    throw new IllegalStateException("Incorrect calculated layer index!");
                }
                // Get int scale for nearest squared size - i.e sizeX, sizeY from coeffX*tilesX, coeffY*tilesY
                int nearestSquareScale = (int)Math.pow( defaultScale, count);
                // Rounded up so count subdivisions cover the whole image; 4096 / 16 gives tile
                // width 256.
                sizeX = (int)Math.ceil( (double)totalResX / nearestSquareScale);
                sizeY = (int)Math.ceil( (double)totalResY / nearestSquareScale);
            } else {
                // Small image: go with image direct dimensions
                sizeX = totalResX;
                sizeY = totalResY;
            }
            dim = new Dimension(totalResX, totalResY);
            pyramidParams = new PyramidParam( defaultScale, defaultScale, sizeX, sizeY);
            retPyramid = new ImagePyramid( pyramidParams, dim);
            
        } else {
            // Cannot continue with not consistent image dims
            throw new IllegalStateException( "Negative image size " + totalResX + "x" + totalResY + " inside PyramidParamSize.calcTileSize");
        }

        return retPyramid;
    }

    @Override
    public final String toString() {
        String retVal = null;
        if( null != LogConfig.verboseTarget) {
                retVal = new String( "Image: " + imageSize + "; Pyramid params: " + params +
                        "; LayerCount: " + layerCount);
        }
        return retVal;
    }

}
