/*
 * Tracks the peer threads open for one tree node and moves that node into and out of the client's
 * online group as threads come and go. onThreadAdded and onThreadRemoved hold a LockObject across
 * their check, modify and check-again steps, so one add or remove does not interleave with
 * another. A thread counts as active when it is alive, not aborted and not a proxy. refreshNodes
 * closes threads, recursing into child nodes first.
 */
package qnext.client.user;

import com.zalrelix.utility.LockObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import qnext.client.server.PeerThread;

public class PeerThreadList {
    private ClientTreeNode owner;
    private List threads = Collections.synchronizedList(new ArrayList());
    private LockObject lock = new LockObject();

    public PeerThreadList(ClientTreeNode owner) {
        this.owner = owner;
    }

    public int size() {
        return threads.size();
    }

    /**
     * Entries are copied by reference in order, so both lists end up holding the same thread
     * objects.
     */
    public void copyFrom(PeerThreadList source) {
        synchronized (threads) {
            threads.clear();
            for (int i = 0; i < source.threads.size(); i++) {
                threads.add(source.threads.get(i));
            }
        }
    }

    public PeerThread getThread(int pos) {
        return (PeerThread) threads.get(pos);
    }

    public void addThread(PeerThread thread) {
        threads.add(thread);
    }

    public void removeThread(PeerThread thread) {
        threads.remove(thread);
    }

    public Object[] toArray() {
        return threads.toArray();
    }

    /**
     * Returns true at the first alive, non-aborted, non-proxy thread; an empty list, or one
     * holding only skipped threads, gives false.
     */
    public boolean hasActiveThread() {
        synchronized (threads) {
            if (size() == 0) return false;

            for (int i = 0; i < size(); i++) {
                PeerThread thread = getThread(i);
                if (!thread.isAlive() || thread.isAborted() || thread.isProxy())
                    continue;
                else
                    return true;
            }

        }
        return false;
    }

    /**
     * Same test as hasActiveThread but main pipes are skipped too; with zero or one thread it
     * returns false without taking the lock.
     */
    public boolean hasOtherActiveThread() {
        if (size() <= 1) return false;

        synchronized (threads) {
            for (int i = 0; i < size(); i++) {
                PeerThread thread = getThread(i);
                if (!thread.isAlive() || thread.isAborted()
                        || thread.isProxy() || thread.isMainPipe())
                    continue;
                else
                    return true;
            }
        }

        return false;
    }

    /**
     * Children are refreshed recursively before this node's own threads. Threads are closed only
     * if at least one counts as active, and then every thread in the list is closed, proxies and
     * dead ones included; with refreshTransferPipes each is marked suppressed before
     * closeAndAbort.
     */
    public void refreshNodes(boolean refreshPresence, boolean refreshTransferPipes) {
        // Refresh the children first if requested

        if (refreshPresence) {
            for (int i = 0; i < owner.getChildCount(); i++) {
                ClientTreeNode child = owner.getChild(i);
                child.presence.refreshNodes(true, refreshTransferPipes);
            }
        }

        if (hasActiveThread()) {
            synchronized (threads) {
                for (int i = 0; i < size(); i++) {
                    // Close every thread, suppressing them first if requested
                    if (refreshTransferPipes)
                        getThread(i).setSuppressed(true);

                    getThread(i).closeAndAbort();
                }
            }
        }
    }

    protected void onThreadAdded(PeerThread thread) {
        try {
            lock.waitForLock();

            // Activity is sampled before and after the add so the online-group move and node
            // update run only on the change from no active thread to some; adding a second live
            // thread to a node that already has one skips that block.
            boolean wasActive = hasActiveThread();
            addThread(thread);

            owner.getTreeModel().nodeChanged(owner.getTreeNode());

            if (!wasActive && hasActiveThread()) {
                // Move the node to online group
                if (owner.client.getOnlineNode().findChildById(thread.getUid()) == null && owner.isKnown()) {
                    // Linking happens only when the online group has no child with the thread's
                    // UID and the owner is known; getRootContainer must return a PeerNodeClient
                    // here or the cast throws.
                    PeerNodeClient ndViz = (PeerNodeClient) owner.getRootContainer();
                    ClientTreeNode groupNode = owner.client.getOnlineNode();

                    owner.client.linkNodes(groupNode, ndViz);
                    owner.client.refreshNodes(owner.getNodeId(), true);

                }

                // Only the first case sends the node info to browser peer AND enables UI
                thread.getContext().dispatchNodeUpdate(owner, true);
                owner.client.getTreeModel().resortNode(owner.getTreeNode());
            }
        } finally {
            // Releasing in finally keeps an exception from the tree or dispatch calls from leaving
            // the lock held.
            lock.releaseLock();
        }
    }

    protected void onThreadRemoved(PeerThread thread) {
        try {
            lock.waitForLock();

            removeThread(thread);

            owner.getTreeModel().nodeChanged(owner.getTreeNode());

            // This block runs on every removal that leaves no active thread, not only when the
            // last active one goes.
            if (!hasActiveThread()) {
                // Move the node out of online group
                ClientTreeNode groupNode = owner.client.getOnlineNode();
                ClientTreeNode node = groupNode.findChildById(thread.getUid());

                if (node != null) {
                    owner.client.linkNodesWithCheck(
                            groupNode,
                            node);
                }

                // A match that is not known counts as no match, so such nodes get
                // dispatchNodeRemoved instead of an update.
                ClientTreeNode match = owner.client.findNodeByType(thread.getUid());
                if (match != null && !match.isKnown()) {
                    match = null;
                }

                if (match == null) {
                    thread.getContext().dispatchNodeRemoved(owner.getNodeId());
                } else {
                    // Send node info to browser peer AND disable UI if all threads are inactive
                    thread.getContext().dispatchNodeUpdate(owner, false);

                    owner.client.refreshNodes(owner.getNodeId(), false);
                }

                owner.client.getTreeModel().resortNode(owner.getTreeNode());
            }
        } finally {
            lock.releaseLock();
        }
    }

    public PeerThread getIdleThread() {
        synchronized (threads) {
            for (int i = 0; i < size(); i++) {
                PeerThread thread = getThread(i);
                // First main pipe that is neither aborted nor finished (closed, or told by the peer that it
                // closes); null if there is none.
                if (thread.isMainPipe() && !thread.isAborted() && !thread.isFinished()) {
                    return thread;
                }
            }
        }
        return null;
    }

    /**
     * Unlike getIdleThread, finished main pipes are included as long as they are not aborted; the
     * result is a new list, empty if none qualify.
     */
    public ArrayList getAvailableThreads() {
        ArrayList result = new ArrayList();
        synchronized (threads) {
            for (int i = 0; i < size(); i++) {
                PeerThread thread = getThread(i);
                if (thread.isMainPipe() && !thread.isAborted()) {
                    result.add(thread);
                }
            }
        }

        return result;
    }
}
