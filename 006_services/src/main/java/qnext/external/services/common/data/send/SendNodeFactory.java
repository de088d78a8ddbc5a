/*
 * Extends the node set so that each created node is registered, passed to a dynamic filter when
 * not loaded from cache, and announced to its parent; it also counts outstanding acquisitions.
 * tryAcquire and release move that count, and release calls notifyIdle. When the count is zero and
 * the parent relation is idle, notifyIdle calls every index listener and then clears the
 * relation's pending duids. After destroy, creation returns null and acquisitions are refused.
 */
package qnext.external.services.common.data.send;

import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;

import qnext.external.services.common.cache.CacheAccessor;
import qnext.external.services.common.data.Duid;
import qnext.external.services.common.data.exception.DataException;
import qnext.external.services.common.data.interf.IndexListener;
import qnext.external.services.common.data.node.NodeSet;
import qnext.external.services.common.data.node.NodeSide;
import qnext.external.services.common.data.node.TreeItem;
import qnext.external.services.common.data.node.TreeNode2;
import qnext.external.services.lib.processing.DynamicFilter;

public class SendNodeFactory extends NodeSet
{
    /**
     * @param cache
     */
    public SendNodeFactory(CacheAccessor cache)
    {
        super(cache);
    }

    private int activeCount = 0;

    private DynamicFilter listener2;

    public DynamicFilter getListener2()
    {
        return listener2;
    }

    public void setListener(DynamicFilter listener)
    {
        this.listener2 = listener;
    }

    /**
     * A set, so adding the same listener twice has no effect, and notification order is
     * unspecified.
     */
    private Collection listeners = new HashSet();

    /** @see NodeSet#createNodeAs */
    @Override
    public TreeNode2 createNodeAs(TreeItem src, Duid pid, NodeSide side)
        throws DataException
    {
        // Returns null after destroy, so callers must handle a null node.
        if (destroyState == 1)
        {
            return null;
        }

        TreeNode2 node = super.createNodeAs(src, pid, side);

        node.accept(pid);
        addNode2(node);

        if (false == node.loadFromCache())
        {
            // setListener must have been called before an uncached node is created, since the
            // filter is read here.
            getListener2().accepts(node);
            node.onUpdated();
        }
        node.notifyChanged(pid, true);

        return node;
    }

    public void addListener(IndexListener listener)
    {
        synchronized(listeners)
        {
            listeners.add(listener);
        }
    }

    public void removeListener(IndexListener listener)
    {
        synchronized(listeners)
        {
            listeners.remove(listener);
        }
    }


    /**
     * When nothing is acquired and the parent relation is ready, notifies
     * the index listeners and flushes the parent relation.
     */
    public void notifyIdle()
    {
        synchronized (this)
        {
            if (0 == activeCount)
            {
                // Both conditions must hold. Listeners are told a count of 0 while both this
                // monitor and the listener set's lock are held, and pending duids are cleared only
                // after all of them have run.
                boolean ready = duidParentRelation.isIdle();
                if (false != ready)
                {
                    synchronized(listeners)
                    {
                        Iterator it = listeners.iterator();
                        while (true == it.hasNext())
                        {
                            IndexListener listener = (IndexListener)it.next();
                            listener.onIndex(activeCount);
                        }
                    }

                    getDuidParentNodeRelation().clearPending();
                }
            }
        }
    }

    public boolean tryAcquire()
    {
        if (destroyState == 1) {
            return false;
        }
        synchronized (this)
        {
            // Each successful call needs exactly one release; a surplus release makes the count
            // negative, and notifyIdle stays silent until it returns to 0.
            activeCount++;
        }

        return true;
    }

    public void release()
    {
        // After destroy, the count is no longer changed and listeners are not notified.
        if (destroyState == 1) {
            return;
        }

        // Updated under this object's lock; notifyIdle fires only when this brings the count to exactly 0.
        synchronized (this)
        {
            activeCount--;
        }
        notifyIdle();
    }

    public int getActiveCount()
    {
        return activeCount;
    }

    @Override
    public void destroy()
    {
        if (destroyState == 0)
        {
            synchronized (this) {
                if (destroyState == 0) {
                    destroyState = 1;
                }
            }
        }
        else if (destroyState == 1) {
            return;
        }

        // Tearing down under this monitor keeps it from overlapping notifyIdle or the count
        // updates.
        synchronized(this) {
            super.destroy();
        }
    }

    private int destroyState = 0;
}
