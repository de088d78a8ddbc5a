package qnext.external.services.sphoto.tile.task;

import java.awt.Dimension;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.util.Collection;

import qnext.external.services.common.data.queue.SubscriptionQueue;
import qnext.external.services.common.data.send.SendNodeFactory;
import qnext.external.services.lib.image.ImagePyramid;
import qnext.external.services.lib.image.ImageScaling;
import qnext.external.services.lib.image.PyramidParam;
import qnext.external.services.lib.image.ScaledRect;
import qnext.external.services.sphoto.viewer.ViewMetrics;
import qnext.external.services.sphoto.buffer.ImageBuffer;
import qnext.external.services.sphoto.tile.BinaryTileBase;
import qnext.external.services.sphoto.tile.ImageRectUniTile;

/**
 * Divides a union tile promise into a tree of outstanding binary tile requests.
 * The result data is a tree of TileContainers.
 */
public class ScaledTileSplitTask extends TileSplitTask
{
  // ideal dimension
  private Dimension dimension;
  // proxy image buffer
  private ImageBuffer scaledTask;

  /**
   * Constructor.
   *
   * @param queue subscription queue
   * @param factory transmission nodeFactory
   */
  public ScaledTileSplitTask (SubscriptionQueue queue, SendNodeFactory factory)
  {
    super (queue, factory);
  }

  /**
   * Sets the ideal scaled dimension for the task.
   *
   * @param dimension scaled dimension
   */
  public void setDimension (Dimension dimension)
  {
    this.dimension = dimension;
  }

  /**
   * Gathers the required subsection of tiles: all tiles of the layer
   * fitting the scaled dimension.
   *
   * @param result container for tile ids
   * @param tile tile
   */
  @Override
  protected void collectTiles (Collection result, ImageRectUniTile tile)
  {
    // collect an entire layer
    ImagePyramid pyramid = tile.getTileSet();
    PyramidParam param = pyramid.getParams();
    ViewMetrics viewMetrics = new ViewMetrics();
    viewMetrics.load (tile.getProperty(), true);
    // The requested dimension is fitted into the screen size stored in the tile's view properties.
    int targetScale = ImageScaling.fitDimension (dimension.width, dimension.height, viewMetrics.getResolutionWidth(), viewMetrics.getResolutionHeight());
    byte layerIndex = param.findLayer (dimension.width, dimension.height);
    // Clamps to the top existing layer when findLayer returns an index past the pyramid, e.g. 7
    // with 5 layers becomes 4.
    layerIndex = (pyramid.getLayerCount() > layerIndex) ? layerIndex : (byte)(pyramid.getLayerCount() - 1);
    // Adds every tile in that layer, so the split waits for the whole layer before flagging
    // completion.
    result.addAll (param.getAllTilesInLayer (layerIndex));
    Rectangle2D.Double baseRect = ImageScaling.aspectRectangle (viewMetrics.getScale());
    ScaledRect bounding = new ScaledRect (baseRect, targetScale);
    // enable rotation
    AffineTransform transform = AffineTransform.getRotateInstance (Math.toRadians (viewMetrics.getRotation()));
    scaledTask = new ImageBuffer (viewMetrics, pyramid, transform);
    scaledTask.setMaxLayer (pyramid.getTopLayerIndex());
    scaledTask.updateBufferRegion (bounding);
  }

  /**
   * Pastes the tile into the contained image buffer and sets the buffer as payload.
   *
   * @param object tile
   */ 
  @Override
  public void setPayload (Object object)
  {
    scaledTask.pasteTile ((BinaryTileBase)object);
    super.setPayload (scaledTask);
  }

  /**
   * Sets the task determined promise flag.
   *
   * @param isWaiting <code>true</code> if determination waiting
   */
  @Override
  public void setFlagged (boolean isWaiting)
  {
    super.setFlagged (isWaiting);
    if (null == parent)
    {
      // notify of determination
      synchronized (this)
      {
        notifyAll();
      }
    }
  }
}
// end of file
