package qnext.external.services.common.gui;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.swing.SwingUtilities;

/**
 * Handles indexed based update requests.  
 *
 * This class will queues updates at arbitrary indices and flushes them in the order they
 * are committed.  It maintains an index of values, an sorted list of the updates and queues of
 * removal and adds.  Running the queue rebuilds the index if it is dirty and then processes
 * the queued adds and removes.
 */
public abstract class IndexedUpdateQueue extends DelayedTask implements Runnable
{
  protected static final boolean VERBOSE= false;  // Create log messages on index manipulations.
  public static final int APPEND_INDEX= -1;     // Constant used to indicate items should be appended instead of inserted at a particular index.

  private final List pendingAdds;               // Queued list of index/add requests made when dirty.
  private final List pendingRemoves;            // Queued list of index/removal requests made when dirty.
  /**
   * Kept sorted ascending for binarySearch; each entry is a list index that has been handed to a
   * subclass.
   */
  protected final List sortedIndices;           // Index used to sort pending adds.

  private boolean dirty;                        // Synchronized flag indicating when the index needs to be updated.  Used for batching add/remove requests.


  /**
   * Create an empty update queue.
   */
  public IndexedUpdateQueue()
  {
    super();
    this.pendingAdds    = new Vector(100,1000);
    this.pendingRemoves = new Vector(100,1000);
    this.sortedIndices  = new Vector(100,1000);
    // The queue runs itself as its own delayed task.
    this.setTask(this);
  }

  /**
   * Defer the addding of an entry at a specific index.  The add is executed the next time
   * the queue runs.
   *
   * @param item  The entry to be added.
   * @param index The index to add the entry at.
   */
  public synchronized void scheduleAdd(final Object item, final int index)
  {
    pendingAdds.add(new PendingItem(item,index));
    request();
  }

  /**
   * Defer the removal of an entry at a specific index.  The removal is executed the
   * next time the queue runs.
   *
   * @param index The index of the entry to remove.
   */
  public synchronized void scheduleRemove(final int index)
  {
    pendingRemoves.add(new Integer(index));
    request();
  }

  /**
   * Clear all queued adds and the index from the update queue.
   */
  public synchronized void clearAll()
  {
    pendingAdds.clear();
    sortedIndices.clear();
    dirty= true;
    request();
    // On the event thread the rebuild happens at once, so the index is valid before the caller
    // goes on.
    if (true == SwingUtilities.isEventDispatchThread()) flushIfDirty();
  }

  /**
   * Insert a index into the index lists.
   *
   * @param index The index value to be inserted.
   * @return      Returns the place where the index was inserted or a 
   *              negative number if the index was already in the list.
   */
  protected int insertIndex(final Integer index)
  {
    int at= Collections.binarySearch(sortedIndices,index);
    if (0 <= at)
    {
      // An index already present is sent back encoded as -(pos+1), so it is always negative, even
      // for position 0.
      return(-at - 1);
    }
    else
    {
      at= -at -1;
      sortedIndices.add(at, index);

      return(at);
    }
  }

  /**
   * Remove a index from the index lists.
   *
   * @param index The index value to be removed.
   * @return      Returns the place where the index was removed or a 
   *              negative number if the index was not in the list.
   */
  protected int removeIndex(final Integer index)
  {
    int at= Collections.binarySearch(sortedIndices,index);
    if (0 <= at) sortedIndices.remove(at);
    return(at);
  }

  /**
   * @param position The position in the sorted index list.
   */
  protected int getIndex(int position)
  {
    return( ((Integer)sortedIndices.get(position)).intValue() );
  }

  /**
   * @param position The position in the sorted index list.
   */
  protected void removeAt(int position)
  {
    sortedIndices.remove(position);
  }

  public void printIndices()
  {
    System.out.println();
    for (Iterator i=sortedIndices.iterator();i.hasNext();)
    {
      Integer index= (Integer)i.next();
      System.out.print(""+index.intValue()+" ");
    }
    System.out.println();
  }

  /**
   * Reindex the contents of the tree if data has changed.
   */
  protected void flushIfDirty()
  {
    if (true == dirty)
    {
      rebuildIndex();
      dirty= false;
    }
  }

  public synchronized void run()
  {
    flushIfDirty();

    // Process the pending adds.
    for (Iterator i=pendingAdds.iterator(); i.hasNext(); )
    {
      PendingItem pi= (PendingItem)i.next();
      int index= pi.index;
      // An append uses the current size as its index, placing it after every existing entry.
      if (APPEND_INDEX == index) index= sortedIndices.size();
      int at= insertIndex(new Integer(index));

      // A non-negative result from insertIndex means a new index was inserted.
      if ( 0 <= at )
      {
        updateItem(pi.item, at);
      }
      else
      {
        // Decodes the -(pos+1) from insertIndex; for example -3 becomes position 2.
        at= -at - 1; // Map the insertion point to it's true index in the list.
        insertItem(pi.item, at);
      }
    }
    pendingAdds.clear();
    // Process the pending removes.
    for (Iterator i=pendingRemoves.iterator(); i.hasNext(); )
    {
      // Removes run after all adds in this batch; a missing index yields a negative binarySearch
      // result.
      Integer index= (Integer)i.next();
      // APPEND_INDEX removes the last stored index, as an add with APPEND_INDEX appends.
      if (APPEND_INDEX == index.intValue() && !sortedIndices.isEmpty()) index= (Integer)sortedIndices.get(sortedIndices.size()-1);
      int position= removeIndex(index);
      // An index not in the list has no entry to remove.
      if (0 <= position) removeItemAt(position);
    }
    pendingRemoves.clear();
    onFlushed();
  }

  /**
   * A hook to inform subclass that queued adds/removes have been flushed.
   */
  protected void onFlushed()
  {
  }


  /**
   * Rebuild the internal index if it has changed.
   */
  protected abstract void rebuildIndex();

  /**
   * Called when an update to an existing item occurs, i.e. a new add
   * which refers to an existing leaf in the tree.
   *
   * @param item  The new item info.
   * @param index The index that was updated (not where it was added.)
   */
  protected abstract void updateItem(final Object item, final int index);

  /**
   * Called when a new item is to be added to the list of items.
   *
   * @param item  User object containing info relating to this item.
   * @param index The target index where the item was added.
   */
  protected abstract void insertItem(final Object item, final int index);

  /**
   * Called when an queued item needs to be removed.
   *
   * @param index The index in the list of the item to be removed.
   */
  protected abstract void removeItemAt(final int index);

  /**
   * Hold a queued add.
   */
  private static class PendingItem
  {
    private final Object item;
    private final int index;
    public PendingItem(final Object item, final int index)
    {
      this.item= item;
      this.index= index;
    }
  }
}
