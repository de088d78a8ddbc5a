package qnext.external.services.sphoto.tile.task;

import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;

import qnext.external.services.common.data.Duid;
import qnext.external.services.common.data.Subscription;
import qnext.external.services.common.data.queue.ForwardingCallback;
import qnext.external.services.common.data.queue.SubscriptionQueue;
import qnext.external.services.common.data.send.SendNodeFactory;
import qnext.external.services.common.data.node.NodeContainer;
import qnext.external.services.common.data.node.TreeNode2;
import qnext.external.services.lib.image.TileId;
import qnext.external.services.lib.holder.Message;
import qnext.external.services.sphoto.tile.BinaryTileBase;
import qnext.external.services.sphoto.tile.ImageRectUniTile;
import qnext.external.services.sphoto.tile.TileContainer;

/**
 * Divides a union tile promise into a tree of outstanding binary tile requests.
 * The result data is a tree of TileContainers.
 */
public class TileSplitTask extends ForwardingCallback
{
  protected static final boolean DEBUG = false;
  // source union tile
  private ImageRectUniTile source;
  // tile container result
  protected TileContainer result;
  // pending tile ids
  private Collection pendingTiles;
  // chained result
  private TileSplitTask childTask;
  /**
   * 0 means live, 1 means destroyed; the second destroy call returns early. The first check runs
   * outside the lock.
   */
  private int destroyState13 = 0;

  public TileSplitTask (SubscriptionQueue queue, SendNodeFactory factory)
  {
    super (queue, factory);
  }

  /**
   * Sets the shared collection of pending tile ids.
   *
   * @param queue pending tile ids
   */
  public void setPendingTiles (Collection queue)
  {
    this.pendingTiles = queue;
  }

  /**
   * Sets the source union tile associated with this task.
   *
   * @param tile source tile
   */
  public void setSource (ImageRectUniTile tile)
  {
    this.source = tile;
  }

  /**
   * Sets the task's result.
   *
   * @param container tile container
   */
  public void setResult (TileContainer container)
  {
    this.result = container;
  }

  /**
   * Retrieves the task's result.
   *
   * @return tile container
   */
  public TileContainer getResult()
  {
    return (result);
  }

  /**
   * Retrieves the child task created when no pending tile matched.
   *
   * @return child task
   */
  public TileSplitTask getChildTask()
  {
    return (childTask);
  }

  /**
   * Gathers the required subsection of tiles
   *
   * @param result container for tile ids
   * @param tile tile
   */
  protected void collectTiles (Collection result, ImageRectUniTile tile)
  {
    // no tiles collected by default
  }

  /**
   * Sets the pending tile promise flag.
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

  /**
   * Follows binary tile promise to completion.
   *
   * @param msg update message
   */
  @Override
  public void onCancel (Message msg)
  {
    TreeNode2 treeNode = (TreeNode2)msg.getValue();
    // union tile?
    if (treeNode instanceof ImageRectUniTile)
    {
      ImageRectUniTile tile = (ImageRectUniTile)treeNode;
      // Error code 2 ends the task with the Integer 2 as payload, marked determined without
      // forwarding.
      if (2 == tile.getErrorCode())
      {
        setPayload (new Integer (2));
        setFlagged (true);
        return;
      }
      // initial job queue
      if (null == pendingTiles)  
        pendingTiles = new LinkedList();
      // The pending collection is shared by the whole task tree, so collectTiles fills it once at
      // the root and children remove from it.
      collectTiles (pendingTiles, tile);
      // insert synthetic root tile
      if (0 == pendingTiles.size())
      {
        pendingTiles.add (TileId.getRoot());
      }
      Collection matching = tile.filterTiles (pendingTiles);
      if (0 == matching.size())
      {
        // no matching tiles, descend into the last child
        NodeContainer.ChildList children = tile.getChildList();
        // Descends through the last child; an empty child list makes the index -1 and fails.
        Duid duid = children.getDuid (children.getCount() - 1);
        TileSplitTask child = new TileSplitTask (owner, node);
        child.setPendingTiles (pendingTiles);
        child.setSource (tile);
        child.setParent (this);
        childTask = child;
        // recurse down to next level
        Subscription transaction = new Subscription (duid, child, true);
        owner.enqueue (node, transaction);
        return;
      }
      // iterate over right list
      else
      {
        // One child task is shared by all matching subscriptions, so their results gather on that
        // single child.
        TileSplitTask child = new TileSplitTask (owner, node);
        child.setPendingTiles (pendingTiles);
        child.setSource (tile);
        child.setParent (this);
        Iterator iterator = matching.iterator();
        while (iterator.hasNext())
        {
          Duid duid = (Duid)(iterator.next());
          Subscription transaction = new Subscription (duid, child, true);
          owner.enqueue (node, transaction);
        }
      }
    }
    // union tile container?
    else if (treeNode instanceof TileContainer)
    {
      TileContainer container = (TileContainer)treeNode;
      if (2 == container.getErrorCode())
      {
        setPayload (new Integer (2));
        setFlagged (true);
        return;
      }
      Collection matching = container.filterDuids (pendingTiles);
      TileSplitTask child = new TileSplitTask (owner, node);
      child.setPendingTiles (pendingTiles);
      child.setResult (container);
      child.setSource (source);
      child.setParent (this);
      // Stores the container here while the child also gets it, so both levels see the same
      // result.
      result = container;
     Iterator iterator = matching.iterator();
     while (iterator.hasNext())
     {
       Duid duid = (Duid)(iterator.next());
      Subscription transaction = new Subscription (duid, child, true);
      owner.enqueue (node, transaction);
     }
     return;
    }
    // tile!
    else if (treeNode instanceof BinaryTileBase)
    {
      BinaryTileBase tile = (BinaryTileBase)treeNode;
      setPayload (tile);
      TileId id = tile.getTile();
      pendingTiles.remove (id);
      // Determination is reached only when every pending tile id has arrived; duplicates or
      // unknown ids leave the size unchanged.
      setFlagged (0 == pendingTiles.size());
    }
    // forward result
    forward (treeNode.getDuid());
  }
  
  /**
   * Implements destroyable interface.
   */
  @Override
  public void destroy() 
  {
   if(destroyState13==0)
   {
     synchronized(this)
     {
       if(destroyState13==0)
         destroyState13=1;
     }
   }
   else if(destroyState13==1)
     return;
    source = null;
    result = null;
    pendingTiles = null;
    childTask = null;
  }  
}
// end of file
