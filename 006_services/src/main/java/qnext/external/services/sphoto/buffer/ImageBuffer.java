package qnext.external.services.sphoto.buffer;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Toolkit;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.util.Collection;
import java.util.Iterator;
import java.util.Vector;

import qnext.external.services.debuglog.DebugLog;
import qnext.external.services.common.LogConfig;
import qnext.external.services.lib.f.a.util.Destroyable;
import qnext.external.services.lib.f.a.util.MemoryUtil;
import qnext.external.services.lib.image.BufferRenderTarget;
import qnext.external.services.lib.image.ImagePyramid;
import qnext.external.services.lib.image.ImageScaling;
import qnext.external.services.lib.image.ImageSource;
import qnext.external.services.lib.image.PyramidParam;
import qnext.external.services.lib.image.RenderTarget;
import qnext.external.services.lib.image.ScaledRect;
import qnext.external.services.lib.image.BestTileGrid;
import qnext.external.services.lib.image.TileId;
import qnext.external.services.lib.image.TransformCache;
import qnext.external.services.sphoto.core.PhotoSettings;
import qnext.external.services.sphoto.tile.BinaryTileBase;
import qnext.external.services.sphoto.tile.ImageRectUniTile;
import qnext.external.services.sphoto.viewer.ViewMetrics;
import qnext.external.services.sphoto.view.zoom.PanController;

/**
 * <code>ImageBuffer</code> consists of:
 * <ul>
 * <li>a transformer which contains the drawn tiles on top of each other,</li>
 * </ul>
 * An <code>ImageBuffer</code> keeps track of the image tiles
 * that are associated with its memory-based-image.
 */
public class ImageBuffer implements ImageSource, Destroyable, PhotoSettings {

    public static final boolean printTileMetaData = DebugLog.getBoolean("PrintImageBufferTileMetaData", false);

    private static final int interpolationType = DebugLog.getInt("PhotoInterpolationType", 0);

    /**
     * Scale-Ratio to switch interpolation from Nearest neighbor to Bi-Linear
     */
    private static final double interpolationThreshold = DebugLog.getDouble("PhotoInterpolationThreashold", 1.1);

    public static final int STATUS_OK = 0;
    public static final int STATUS_PENDING = 1;
    public static final int STATUS_FAILED = 2;
    //this status indicates the tile has no image
    public static final int STATUS_NO_TILE = 3;

    /**
     * The current pyramid layer of the buffer.
     */
    private byte layerIndex = -1;

    /**
     * The transformer used to paste the tiles onto.
     */
    private RenderTarget transformer;

    /**
     * For a new buffer initialized is false.
     */
    private boolean initialized = false;

    /**
     * The layer pyramid the tiles come from.
     */
    private ImagePyramid pyramid;

    /**
     * Calculates/returns sizes and ratios for tiles depending on layer-index.
     */
    private PyramidParam layerPyramid;

    /**
     * Groups the Tiles that are associated with the current buffer.
     */
    private BestTileGrid bufferTiles;

    //base ratio of the pyramid
    private double zoom;

    /**
     * The width of the current bufferImage.
     */
    private int imageWidth;

    /**
     * The height of the current buffer-image.
     */
    private int imageHeight;

    /**
     * The maximum layer to allow the image buffer to go to.
     */
    private byte maxLayer = 0;

    private ScaledRect bufferRegion;

    private ViewMetrics display;

    /**
     * When set, the buffer is not resized or transformed
     * while the buffer region is updated.
     */
    private boolean allowReuse;

    /**
     * Callback, may be null.
     */
    protected ImageRectUniTile listener;

    /**
     * Returns the target the tiles are painted onto.
     */
    public RenderTarget getTarget() {
        return transformer;
    }

    /**
     * Constructs an <code>ImageBuffer</code>.
     *
     * @param display The view metrics used to map between image and screen.
     * @param pyramid Reference to the actual layer-pyramid.
     * @param baseTrans The calculated base-transformation for the actual display-dimensions.
     */
    public ImageBuffer(ViewMetrics display, ImagePyramid pyramid, AffineTransform baseTrans) {
        this.display = display;
        this.pyramid = pyramid;
        this.layerPyramid = pyramid.getParams();
        bufferTiles = new BestTileGrid(pyramid);
        zoom = pyramid.getBaseRatio();

        transformer = new BufferRenderTarget(baseTrans, zoom);

        ((BufferRenderTarget) transformer).setInterpolation(interpolationType, interpolationThreshold);
    }

    /**
     * Sets whether the buffer keeps its current size and content
     * when the buffer region is updated.
     *
     * @param allowReuse
     */
    public void setAllowReuse(boolean allowReuse) {
        this.allowReuse = allowReuse;
    }

    /**
     * Pastes the corresponding image onto the transformer image's target.
     * The image is taken from the tile specified by this method's parameters.
     *
     * @param tile The previously rendered tile-image to paste on the buffer.
     * @return {@link ImageBuffer#STATUS_OK} if this operation
     * was successful, a non-zero status if it wasn't.
     */
    public
    synchronized
    int pasteTile(BinaryTileBase tile) {
        return pasteTileChecked(tile);
    }

    /**
     * Pastes the tile's image onto the transformer's image target and,
     * on success, updates the neighbours of the tile in the buffer grid.
     *
     * @return {@link ImageBuffer#STATUS_OK} if this operation
     * was successful, a non-zero status if it wasn't.
     */
    private int pasteTileChecked(BinaryTileBase tile) {

        // The id is read before pasting because pasteTileImage destroys the tile's data buffer in
        // its finally block; only a successful paste updates the grid neighbours.
        TileId tileId = tile.getTile();

        int status = pasteTileImage(tile);

        if (STATUS_OK == status) {
            bufferTiles.updateNeighbours(tileId);
            // The full grid is printed after every successful paste, so this flag is meant for
            // debugging only.
            if (true == printTileMetaData ) {
                bufferTiles.printGrid();

            }
        }

        return status;
    }

    /**
     * Returns all tiles that are reachable
     * without leaving the visible level-area.
     * <p/>
     *
     * @param visible tiles that are currently visible
     * @param hidden  that cannot be reached from the visible ones (does
     *                return parameter)
     * @return all visible tiles
     */
    public Collection selectTiles(Collection visible, Collection hidden) {
        return bufferTiles.findReachable(visible, hidden);
    }

    public byte getLayer() {
        return layerIndex;
    }

    /**
     * Fetches the image of the tile and paints it onto the current transformer's image target.
     * If the buffer uses a higher layer than the tile, the image is pasted part by part
     * onto the child tiles of the buffer's layer.
     *
     * @return {@link ImageBuffer#STATUS_OK} if the paste operation succeeded,
     * {@link ImageBuffer#STATUS_NO_TILE} if the tile has no image,
     * {@link ImageBuffer#STATUS_PENDING} if painting failed.
     * @see BinaryTileBase
     */
    private int pasteTileImage(BinaryTileBase tile) {
        TileId tileId = tile.getTile();
        int status = STATUS_OK;
        String printStamp = null;
        if (true == PRINT_IMPROVING_TILES) {
            printStamp="pasteTile: " + tileId;
        }

        boolean improved = false;
        byte targetLayer = tileId.getLayer();

        // Exceeding maxLayer is only logged; the paste still goes ahead.
        if (maxLayer < targetLayer) {
            DebugLog.info("ImageBuffer.pasteTileIntoImage cannot paste tile into" +
                    " layer higher than max pyramid layer.");
        }

        qnext.external.services.lib.image.ImageBuffer dataBuffer = null;
        BufferedImage img = null;
        try
        {

            // From here on any exception turns an OK status into STATUS_PENDING, while the earlier
            // NO_TILE returns keep their status and still run the finally block.
            dataBuffer = tile.getDataBuffer();

            if (null == dataBuffer) {
                status = STATUS_NO_TILE;
                return status;
            }

            img = dataBuffer.toBufferedImage();

            if (null == img) {
                status = STATUS_NO_TILE;
                return status;
            }

            final int tileWidth = img.getWidth(null);
            final int tileHeight = img.getHeight(null);


            //debug view: fill the tile with a colour per layer and draw its layer number
            if (true == VIEW_SOLID_TILES) {
                Graphics graphics = null;
                try {

                    graphics = img.getGraphics();
                    // step is 63, so layer 0 paints red (255,0,0) and layer 4 paints (3,252,0); a
                    // layer above 4 gives a negative red and the Color constructor throws, which
                    // the catch below only prints.
                    int step = 255 / 4;
                    graphics.setColor(new Color(255 - (tileId.getLayer() * step), tileId.getLayer() * step, 0));
                    graphics.fillRect(0, 0, tileWidth, tileHeight);
                    graphics.setColor(Color.WHITE);
                    int length = 4;
                    for (int i = 0; i < length; i++) {
                        if (i < tileWidth &&
                                i < tileHeight &&
                                tileWidth - i > 0 &&
                                tileHeight - i > 0) {
                            graphics.drawRect(i, i, tileWidth - i, tileHeight - i);
                        }
                    }

                    Font font = graphics.getFont();
                    graphics.setFont(font.deriveFont(Font.BOLD, font.getSize() * 1.5F));
                    graphics.drawString(Integer.toString(tileId.getLayer()), tileWidth / 2, tileHeight / 2);
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
                finally {
                    if(null!=graphics) {
                        graphics.dispose();
                    }
                }
            }


            // The buffer sits on a finer layer than the tile, so the tile image is cut into one
            // piece per child tile of the buffer's layer, and only the pieces the grid still
            // accepts are drawn.
            if (layerIndex > targetLayer) {
                if (null != LogConfig.verboseTarget) {
                    DebugLog.log(LogConfig.verboseTarget,
                            "pasteTile: targetLayerIndex=" + targetLayer + "; Pyramid: " + pyramid.toString());
                }

                Collection childT = layerPyramid.getChildTiles(tileId, layerIndex);

                //min and max of coordinates of the child tiles.
                TileId minTile = TileId.create((byte) 0, Byte.MAX_VALUE, Byte.MAX_VALUE);
                TileId maxTile = TileId.create((byte) 0, Byte.MIN_VALUE, Byte.MIN_VALUE);

                for (
                        Iterator it = childT.iterator();
                        it.hasNext();
                        ) {
                    TileId t = (TileId) it.next();
                    // A child replaces a bound when either coordinate is past it, so with an
                    // irregular set of children the bounds may not be the true per-axis minimum
                    // and maximum.
                    if (t.getX() < minTile.getX() || t.getY() < minTile.getY()) {
                        minTile = t;
                    }
                    if (t.getX() > maxTile.getX() || t.getY() > maxTile.getY()) {
                        maxTile = t;
                    }
                }

                // Both counts are inclusive; children at x 4..5 give xTiles 2.
                int xTiles = maxTile.getX() - minTile.getX() + 1;
                int yTiles = maxTile.getY() - minTile.getY() + 1;

                // Width of one child's share of the tile image; a 256 pixel tile over 2 children
                // gives 128.0.
                double xRatio = (double) tileWidth / (double) xTiles;
                double yRatio = (double) tileHeight / (double) yTiles;

                for (
                        Iterator it = childT.iterator();
                        it.hasNext();
                        ) {
                    TileId t = (TileId) it.next();

                    byte x = t.getX();
                    byte y = t.getY();

                    if(true == bufferTiles.isCandidate(tileId, y, x))
                    {
                        Rectangle2D rect = getTileRect(t);

                        int posX = x - minTile.getX();
                        int posY = y - minTile.getY();

                        // posX 1 with xRatio 128.0 gives destX 128; rounding here but truncating
                        // the width below can leave a one pixel gap when the ratio is fractional.
                        int destX = (int) Math.round(xRatio * posX);
                        int destY = (int) Math.round(yRatio * posY);

                        if (true == PhotoSettings.PRINT_IMPROVING_TILES) {
                            DebugLog.info("improve sub-tile posX: " + posX + " posY: " + posY);
                        }
                        // The rectangle from getTileRect is used as the target area in the buffer,
                        // and dest coordinates select the source area inside the tile image.
                        transformer.drawImageRegion(img,
                                (int) rect.getX(),
                                (int) rect.getY(),
                                (int) rect.getX() + (int) rect.getWidth(),
                                (int) rect.getY() + (int) rect.getHeight(),
                                destX,
                                destY,
                                destX + (int) xRatio,
                                destY + (int) yRatio);

                        improved = true;
                    }
                }
            }
            else {
                if (null != LogConfig.verboseTarget) {
                    DebugLog.log(LogConfig.verboseTarget,
                            "pasteTile: targetLayerIndex=" + targetLayer + "; Pyramid: " + pyramid.toString());
                }

                if (true == PhotoSettings.PRINT_IMPROVING_TILES) {
                    DebugLog.info("improve tile");
                }

                Rectangle2D rect = getTileRect(tileId);

                int width = (int) rect.getWidth();
                int height = (int) rect.getHeight();

                // Same or coarser layer: the whole tile image is scaled into the tile's rectangle
                // at the buffer scale.
                transformer.drawImageScaled(img,
                        (int) rect.getX(),
                        (int) rect.getY(),
                        width,
                        height
                );

                improved = true;

            }
        }
        catch (Exception e) {
            e.printStackTrace();
            if (STATUS_OK == status) {
                status = STATUS_PENDING;
            }
        }
        finally {
                if (STATUS_OK != status) {
                    DebugLog.log("PasteTile failed with:" + status, DebugLog.LogLevel.ERROR, false);
                }

                // The data buffer is released on every path, including the early NO_TILE returns
                // and exceptions.
                if (null != dataBuffer) {
                    dataBuffer.destroy();
                }

                if (true == PhotoSettings.PRINT_IMPROVING_TILES) {
                    DebugLog.info(printStamp);
                }

        }
        return status;
    }

    /**
     * Resizes the image buffer to the region defined by <code>resImageBufferRegion</code>
     * and selects the matching pyramid layer.
     *
     * @param resImageBufferRegion
     * @return {@link ImageBuffer#STATUS_OK}, or {@link ImageBuffer#STATUS_FAILED}
     * if the transformer could not be resized.
     */
    private int transformImageBuffer(ScaledRect resImageBufferRegion) {
        Rectangle2D.Double resRect = resImageBufferRegion.getRect();
        int scale = resImageBufferRegion.getScale();

        byte resLayerIndex = getLayerForRegion(resImageBufferRegion);

        //calculate dimension of the resized image
        int resImageWidth = (int) (Math.round(resRect.getWidth() * scale));
        int resImageHeight = (int) (Math.round(resRect.getHeight() * scale));

        // prevent a zero size buffer

        if (0 == resImageWidth) {
            resImageWidth = 1;
        }
        if (0 == resImageHeight) {
            resImageHeight = 1;
        }

        if (null != LogConfig.verboseTarget) {
            DebugLog.log(LogConfig.verboseTarget,
                    "Before ImageBuffer.transformImageBuffer: LayerCur=" + layerIndex + "; LayerNew=" + resLayerIndex +
                            "; Init=" + initialized + "; ResizeTo=" + resImageWidth + "x" + resImageHeight +
                            "; FreeMem=" + MemoryUtil.freeMemory() + " MB");
        }

        //the existing content is only transformed after the first resize.

        if (true == initialized) {

            //The compress-factor is used to keep the
            //size (dimensions) proportional to the existing
            //underlying pixel-data in the image-buffer.

            double compressFactor = (double) scale / bufferRegion.getScale();

            // the move of the buffer from the last position to the new position is
            // subtracted and move to the right means current rect x is
            // bigger then bufferRegion rect x this is the meaning of -

            double dx = resRect.getX() - bufferRegion.getRect().getX();
            double dy = resRect.getY() - bufferRegion.getRect().getY();

            // The shift is negated and multiplied by the new scale; moving the region right by 0.5
            // at scale 100 moves the old pixels left by 50.
            double centerX = -(dx * scale);
            double centerY = -(dy * scale);


            AffineTransform compressTransform = new AffineTransform();

            // The translation is applied after the scaling, so it works in already scaled pixels.
            compressTransform.translate(centerX, centerY);

            compressTransform.scale(compressFactor, compressFactor);

                // On failure the state is left as it was: viewport, size, layer and bufferRegion
                // are not updated.
                if (false == transformer.resizeAndTransform(
                        resImageWidth, resImageHeight, compressTransform)) {
                    return STATUS_FAILED;
                }

        }
        else {
            transformer.resize(resImageWidth, resImageHeight);
            initialized = true;
        }



        transformer.setViewport(resImageBufferRegion);

        imageWidth = resImageWidth;
        imageHeight = resImageHeight;
        //let buffer-tiles collection keep the dimension of the layerIndex that was used when the tiles were pasted to this buffer
        bufferTiles.setLevel(resLayerIndex);


        // The first call has no old region, so nothing needs clearing.
        if ( null != bufferRegion) {

            double xRatio = layerPyramid.getTileWidthRatio(resLayerIndex);
            double yRatio = layerPyramid.getTileHeightRatio(resLayerIndex);
            // The sign of zoom chooses which axis ratio is multiplied by zoom.
            if(zoom < 0)
            {
                yRatio *= zoom;
            }else
            {
                xRatio *= zoom;
            }
            Rectangle2D.Double bufferScreenRect = toScreenRect(true,bufferRegion.getRect());
            //shrink the old buffer rectangle by the tile ratio on each side;
            //tiles outside of it are removed from the buffer tiles
            Rectangle2D.Double bounds = new Rectangle2D.Double(bufferScreenRect.getX() + xRatio,
                    bufferScreenRect.getY() + yRatio,
                    bufferScreenRect.getWidth() - 2 * xRatio,
                    bufferScreenRect.getHeight() - 2 * yRatio);


            Collection regionTiles;

            // A region narrower than two tile margins yields no kept tiles, so everything is
            // cleared.
            if (bounds.getWidth() < 0 || bounds.getHeight() < 0) {
                regionTiles = new Vector();
            }
            else {
                regionTiles = pyramid.getRegionTiles(bounds, resLayerIndex).getTiles();
            }

            bufferTiles.clearTilesOutside(regionTiles);

            // Tiles of an unchanged layer shown at a larger scale are cleared from the grid so
            // they get pasted again.
            if (resLayerIndex == layerIndex &&
                    bufferRegion.getScale() < scale) {
                //same layer at a larger scale: the tiles of this layer are cleared.
                bufferTiles.clearLevel(layerIndex);
            }
        }
        // layerIndex is updated last so the clearing above can compare the old and new layers.
        layerIndex = resLayerIndex;

        if (null != LogConfig.verboseTarget) {
            DebugLog.log(LogConfig.verboseTarget,
                    "After resize: Layer=" + layerIndex + "; FreeMem=" + MemoryUtil.freeMemory() + " MB");
        }

        return STATUS_OK;
    }

    /**
     * Set a maximum layer to allow  the image buffer to go to.
     * The default value is 0.
     *
     * @param max The new maximum layer.
     */
    public void setMaxLayer(byte max) {
        maxLayer = max;
    }


    /**
     * Destroy the <code>ImageBuffer</code> releasing resources for garbage collection.
     */
    public void destroy() {
        // After this the buffer must not be used, since pasteTile and transforms would dereference
        // the nulled fields.
        MemoryUtil.release(new Object[]{transformer, bufferTiles});
        transformer = null;
        bufferTiles = null;
        layerPyramid = null;
    }

    /**
     * Computes an axis-aligned rectangle in screen coordinates
     * (which contains a rectangle defined in level 0 pixel coordinates)
     * after the the rectangle is rotated and translated into screen coordinates
     *
     * @param reverse  if you want to transform screen->model set true
     * @param imageRect
     * @return the transformed rectangle
     */

    public Rectangle2D.Double toScreenRect(boolean reverse, Rectangle2D.Double imageRect) {
        return transformRect(reverse, imageRect, display);
    }

    /**
     * Utility used to transform Rectangle2D.Double from  model->screen and screen->model
     * @param reverse this is used if you want to transform screen->model
     * @param imageRect
     * @param display
     * @return the transformed rectangle
     */
    public static Rectangle2D.Double transformRect(boolean reverse, Rectangle2D.Double imageRect, ViewMetrics display) {
        int rotation = display.getRotation();
        if(true == reverse) {
            // Rotating by 360 minus the angle undoes the forward rotation; at 0 this passes 360,
            // which has to act like 0.
            rotation = 360-rotation;
        }
        return TransformCache.transformRectangle(

                TransformCache.rotationTransformFitted(
                        rotation,
                        true,
                        display.getFitRect().width,
                        display.getFitRect().height,
                        display.getResolutionWidth(),
                        display.getResolutionHeight()
                ),
                imageRect
        );
    }

    /**
     * Returns the layer-index to be used
     * to retrieve tiles
     * with the specified resolution.
     *
     * @param screenRect Describes the current screen resolution values.
     * @return The layer-index to be used
     *         to retrieve tiles
     *         with the specified resolution.
     */
    public byte getLayerForRegion(ScaledRect screenRect) {
        int scale = screenRect.getScale();
        // The layer computed for the scale is capped at the pyramid's top layer index.
        return (byte) Math.min(layerPyramid.getLayerForScale(scale,zoom),pyramid.getTopLayerIndex());
    }

    /**
     * Clamps a ScaledRect's scale so image does not sent down unnecessary extra pixels.
     *
     * @return maximum of scale in this resolution.
     */
    private int clampedLayer(ScaledRect visibleRect) {
        int scale = visibleRect.getScale();
        byte layer = getLayerForRegion(visibleRect);
        // The result stands for a scale, not a layer: the scale is capped at the chosen layer's
        // maximum dimension and later passed as the ScaledRect scale.
        return Math.min(layerPyramid.getMaxLayerDimension(layer),scale);

    }

    /**
     * Sets or updates the current bufferRegion rectangle.
     *
     * @param visibleRect represents the current visible rectangle (easier to work with then shown rectangle.)
     * @return the bufferArea that you are working with
     */

    public ScaledRect updateBufferRegion(ScaledRect visibleRect) {
        Rectangle2D.Double visibleRect2 = visibleRect.getRect();
        int scale = visibleRect.getScale();

        Dimension d = Toolkit.getDefaultToolkit().getScreenSize();
        // The screen size is turned into level 0 units at the current scale, so the safety border
        // follows zoom.
        double wscreen = d.getWidth() / (double) scale;
        double hscreen = d.getHeight() / (double) scale;


        int bufferLayerIndex = clampedLayer(visibleRect);

        //clamp the rectangle so it won't try to do safety border outside total image.
        Rectangle2D.Double totalImage = ImageScaling.aspectRectangle(zoom);

        totalImage = toScreenRect(false, totalImage);

        //add the safety guard rectangle to current visible rectangle
        wscreen *= PanController.SAFETY_BORDER_X;
        hscreen *= PanController.SAFETY_BORDER_Y;
        double desiredHeight = visibleRect2.getHeight() + hscreen;
        double desiredWidth = visibleRect2.getWidth() + wscreen;

        // The border is clamped to the whole image; the size is capped first so the later
        // subtraction for x and y never goes below 0.
        desiredWidth = Math.min(totalImage.getWidth(), desiredWidth);
        desiredHeight = Math.min(totalImage.getHeight(), desiredHeight);
        // Half the border goes on each side, but it is moved back inside the image at the top and
        // left edges.
        double desiredX = Math.max(0, visibleRect2.getX() - wscreen / 2.0);
        double desiredY = Math.max(0, visibleRect2.getY() - hscreen / 2.0);
        desiredX = Math.min(desiredX, totalImage.getWidth() - desiredWidth);
        desiredY = Math.min(desiredY, totalImage.getHeight() - desiredHeight);

        visibleRect2 = new Rectangle2D.Double(desiredX, desiredY,
                desiredWidth,
                desiredHeight
        );

        ScaledRect temp = new ScaledRect(visibleRect2, bufferLayerIndex);
        // With allowReuse set the buffer is not transformed, yet the region still takes the new
        // rect and scale.
        if (false == allowReuse &&
                STATUS_FAILED == transformImageBuffer(temp)) {
            // When the transform fails the previous region is kept unchanged, so callers get the
            // old region, which is null before the first success.
            return bufferRegion;
        }

        // bufferRegion is changed in place, so callers holding the returned object see later
        // updates.
        if (null == bufferRegion) {
            bufferRegion = new ScaledRect();
        }

        bufferRegion.setScale(temp.getScale());
        bufferRegion.setRect(temp.getRect());
        if(true == PRINT_IMPROVING_TILES)
        {
            DebugLog.info("imageBuffer: " + imageWidth + "x" + imageHeight +
                    "\r\nbufferRegion: " + bufferRegion);
        }
        return bufferRegion;
    }

    /**
     * Get current buffer region
     * @return bufferRegion
     */
    public ScaledRect getBufferRegion() {
        return bufferRegion;
    }

    /**
     * Returns the rectangle of the tile within the buffer image
     * at the current scale of the buffer region.
     *
     * @param tileId the TileId used for the underlying tile
     * @return the tile's rectangle in the buffer image
     */
    private Rectangle2D getTileRect(TileId tileId) {

        // Needs a prior updateBufferRegion call, otherwise bufferRegion is null.
        int scale = bufferRegion.getScale();

        Rectangle2D.Double baseRect = ImageScaling.aspectRectangle(zoom);

        int width = (int) Math.round(baseRect.getWidth() * scale);
        int height = (int) Math.round(baseRect.getHeight() * scale);

        return layerPyramid.getTileRect(tileId,width,height);
    }

    /**
     * Get callback for user-defined listener
     * @return the listener, may be null
     */
    public ImageRectUniTile getListener() {
        return listener;
    }

    /**
     * Set callback for user-defined listener
     * @param listener the listener, may be null
     */
    public void setListener(ImageRectUniTile listener) {
        this.listener = listener;
    }
}
