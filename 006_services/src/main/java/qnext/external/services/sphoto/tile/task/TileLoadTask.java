package qnext.external.services.sphoto.tile.task;

import qnext.external.services.common.data.queue.ForwardingCallback;
import qnext.external.services.common.data.queue.SubscriptionQueue;
import qnext.external.services.common.data.send.SendNodeFactory;
import qnext.external.services.common.data.node.TreeNode2;
import qnext.external.services.lib.holder.Message;
import qnext.external.services.sphoto.tile.ImageRectUniTile;

/**
 * Delivers an ImageRectUniTile result as the task payload.
 */
public class TileLoadTask extends ForwardingCallback
{

  protected static final boolean DEBUG = false;
  
  public TileLoadTask (SubscriptionQueue queue, SendNodeFactory factory)
  {
    super (queue, factory);
  }

  /**
   * Stores an ImageRectUniTile result as payload and forwards the node id.
   *
   * @param update update message
   */
  @Override
  public void onCancel (Message update)
  {
    // Any tile result is stored and flagged as determined; other node types are only forwarded.
    TreeNode2 result = (TreeNode2)update.getValue();
    if (result instanceof ImageRectUniTile)
    {
      ImageRectUniTile tile = (ImageRectUniTile)result;
      setPayload (tile);
      setFlagged (true);
    }
    forward (result.getDuid());
  }
  
  /**
   * Sets the waiting promise flag.
   *
   * @param isWaiting <code>true</code> if determination waiting
   */
  @Override
  public void setFlagged (boolean isWaiting)
  {
    super.setFlagged (isWaiting);
    // Only the root task wakes threads waiting on it; child tasks report through their parent.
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
