package com.zalrelix.skin;

import java.awt.EventQueue;
import java.util.ArrayList;

import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

/**
 * A generic tree model class
 */
public class GenericTreeModel implements TreeModel {
        private static final int EVENT_NODE_CHANGED     = 1;
        private static final int EVENT_INSERT           = 2;
        private static final int EVENT_REMOVE           = 3;
        private static final int EVENT_STRUCTURE_CHANGE = 4;
        private static final int EVENT_RESORT           = 5;
        private static final int EVENT_VALUE_CHANGED    = 6;

        private DefaultMutableTreeNode root = null;
        private ArrayList treeListeners = new ArrayList();
        private ArrayList resortListeners = new ArrayList();
        private boolean sortEnabled = false;
        private GenericTreeSort sortInterface = null;

        /**
         * Every QueuedEvent adds itself here in its constructor. fireNextEvent drains the list
         * from the front, so events are handled in the order they were created.
         */
        private ArrayList pendingEvents = new ArrayList();
        private boolean queueEvents = false;

        /**
         * Public constructor with no initial root node
         */
        public GenericTreeModel() {
                // With no root and no sort interface, sorting stays disabled until
                // setSortInterface is called.
                this(null, null);
        }

        /**
         * Public constructor with an initial root node
         * @param node an initial root node
         */
        public GenericTreeModel(DefaultMutableTreeNode node, GenericTreeSort sort) {
                root = node;
                sortInterface = sort;
                // Sorting is on exactly when a sort interface is present. Insert indexes are then
                // chosen by findInsertIndex and resorts are honoured.
                sortEnabled = (sortInterface != null);
        }

        /**
         * Public constructor with an initial root node
         * @param node an initial root node
         */
        public GenericTreeModel(DefaultMutableTreeNode node) {
                this(node, null);
        }

        /**
         * Set the sort interface
         */
        public void setSortInterface(GenericTreeSort sort) {
                sortInterface = sort;
                sortEnabled = (sortInterface != null);
        }

        /**
         * For debugging only.  Print out an image of the current tree to stdout
         */
        private void printSubtree(DefaultMutableTreeNode node, int level) {
                for (int x = 0; x < level; x++)
                        System.out.print("    ");

                System.out.println("Node-" + node.toString() + ":" + node.getUserObject().getClass());

                for (int x = 0; x < node.getChildCount(); x++)
                        printSubtree((DefaultMutableTreeNode) node.getChildAt(x), level + 1);
        }

        /**
         * Establish a lock.  The owner's callback runs while the model lock is held.
         */
        public synchronized void establishLock(GenericTreeLock owner, Object context) {
                // The callback runs while this model's monitor is held. No other synchronized
                // model method can run until it returns, but the same thread may call back into
                // the model.
                owner.lockEstablished(context);
        }

        /**
         * Set immediate fire mode
         */
        public synchronized void setImmediateMode(boolean onoff) {
                 // true means events are dispatched at once on the calling thread. false defers
                 // dispatch to the AWT event thread through EventQueue.invokeLater.
                 queueEvents = !onoff;
        }

        /**
         * For debugging only.  Print out tree structure to stdout
         */
        public synchronized void validateModel() {
                printSubtree(root, 0);
        }

        /**
         * Set the root of the model
         * @param node the new root of the model
         */
        public synchronized void setRoot(DefaultMutableTreeNode node) {
                if (node == null)
                        return;

                // A null root is ignored, so the model never switches to a null root through this
                // method. The old root goes with the event so the event path can be built from it.
                queueRootChange(root, node);
        }

        /**
         * Trigger a resort of a node by detaching and reinserting it.
         * @param node the top of the subtree
         */
        public synchronized void resortNode(DefaultMutableTreeNode node) {
                // Without a sort interface a resort request is silently dropped, because there is
                // no order to restore.
                if (sortEnabled == false)
                        return;

                if (node == null)
                        return;

                queueResort(node);
        }

        /**
         * Insert a node into the tree model.
         * @param nodeToAdd the node to add
         * @param parent the parent in which to insert it
         * @param index the index to insert at - ignored in sorted cases
         **/
        public synchronized void insertNodeInto(DefaultMutableTreeNode nodeToAdd,
                                                DefaultMutableTreeNode parent, int index) {
                // The index is only a hint. It is clamped or, when sorting is enabled, replaced
                // when the event is processed.
                if ((nodeToAdd == null) || (parent == null))
                        return;

                queueInsert(nodeToAdd, parent, index);
        }

        /**
         * Remove a node from the tree model
         * @param node the node to remove.
         */
        public synchronized void removeNodeFromParent(DefaultMutableTreeNode node) {
                if (node == null)
                        return;

                queueRemoval(node);
        }

        /**
         * Trigger a change in a tree.  Pass the top node of a subtree.
         * @param node the top node of the subtree to be changed
         */
        public synchronized void nodeChanged(DefaultMutableTreeNode node) {
                if (node == null)
                        return;

                queueNodeChange(node);
        }

        /**
         * Queue an insertion
         */
        private void queueInsert(DefaultMutableTreeNode node, DefaultMutableTreeNode parent, int index) {
                // Creating the event already enqueues it. In immediate mode the whole queue drains
                // now, under the model lock. In queued mode the runnable drains the whole queue
                // later, so a later runnable may find nothing left to do.
                QueuedEvent event = new QueuedEvent(EVENT_INSERT, node, parent, index);

                if (queueEvents == false)
                        fireNextEvent();
                else
                        EventQueue.invokeLater(event);
        }

        /**
         * Queue a removal
         */
        private void queueRemoval(DefaultMutableTreeNode node) {
                QueuedEvent event = new QueuedEvent(EVENT_REMOVE, node, null, 0);

                if (queueEvents == false)
                        fireNextEvent();
                else
                        EventQueue.invokeLater(event);
        }

        /**
         * Queue a value change
         */
        private void queueValueChange(DefaultMutableTreeNode node, DefaultMutableTreeNode newValue) {
                QueuedEvent event = new QueuedEvent(EVENT_VALUE_CHANGED, node, newValue, 0);

                if (queueEvents == false)
                        fireNextEvent();
                else
                        EventQueue.invokeLater(event);
        }

        /**
         * Queue a node change
         */
        private void queueNodeChange(DefaultMutableTreeNode node) {
                QueuedEvent event = new QueuedEvent(EVENT_NODE_CHANGED, node, null, 0);

                if (queueEvents == false)
                        fireNextEvent();
                else
                        EventQueue.invokeLater(event);
        }

        /**
         * Queue a resort
         */
        private void queueResort(DefaultMutableTreeNode node) {
                QueuedEvent event = new QueuedEvent(EVENT_RESORT, node, null, 0);

                if (queueEvents == false)
                        fireNextEvent();
                else
                        EventQueue.invokeLater(event);
        }

        /**
         * Queue a root change
         */
        private void queueRootChange(DefaultMutableTreeNode oldRoot, DefaultMutableTreeNode newRoot) {
                QueuedEvent event = new QueuedEvent(EVENT_STRUCTURE_CHANGE, oldRoot, newRoot, 0);

                if (queueEvents == false)
                        fireNextEvent();
                else
                        EventQueue.invokeLater(event);
        }

        /**
         * Find where to insert a node
         */
        private int findInsertIndex(DefaultMutableTreeNode parent, DefaultMutableTreeNode node) {
                // Returns the first position where compareNodes(existing, node) is false, or
                // childCount if it is never false. Example: children A, B, C give true, true,
                // false, so the node goes in at index 2. Needs a non-null sortInterface.
                int x = 0;

                for (; x < parent.getChildCount(); x++) {
                        DefaultMutableTreeNode compare = (DefaultMutableTreeNode) parent.getChildAt(x);

                        if (sortInterface.compareNodes(compare, node) == false)
                                break;
                }

                return x;
        }

        /**
         * Return the visible path to a node
         */
        private TreeNode[] getVisiblePath(DefaultMutableTreeNode node) {
                // Drops the ancestors above the model root so listeners get paths that start at
                // the root. Example: path [X, root, A, B] becomes [root, A, B].
                TreeNode[] path = node.getPath();
                int x = 0;

                /** Find the root of the true tree in this composite path **/
                for (; x < path.length; x++) {
                        if (path[x] == root)
                                break;
                }

                /** If it's the root node, no change required **/
                if (x == 0)
                        return path;

                /** If it is not a descendant of root, the only visible path element is the node itself **/
                if (x == path.length) {
                        // A node outside the current root's subtree is reported with a one-element
                        // path holding just the node.
                        TreeNode[] visible = new TreeNode[1];
                        visible[0] = node;
                        return visible;
                }

                /** Build a visible path from the root to the node **/
                TreeNode[] visible = new TreeNode[path.length - x];

                /** Copy the visible path to the new array **/
                for (int y = x; y < path.length; y++)
                        visible[y - x] = path[y];

                return visible;
        }

        /**
         * Required TreeModel Functions
         */

        /**
         * Get the root node
         * @return the current root of the tree
         **/
        public Object getRoot() {
                return root;
        }

        /**
         * Get a child at an index for a parent
         * @return the child at the index for a parent
         **/
        public Object getChild(Object parent, int index) {
                // These accessors are not synchronized and assume every node is a
                // DefaultMutableTreeNode. Any other type throws ClassCastException.
                return ((DefaultMutableTreeNode) parent).getChildAt(index);
        }

        /**
         *Get a child count for a parent
         *@return the number of children for a parent
         **/
        public int getChildCount(Object parent) {
                return ((DefaultMutableTreeNode) parent).getChildCount();
        }

        public boolean isLeaf(Object node) {
                return ((DefaultMutableTreeNode) node).isLeaf();
        }

        /**
         * The edited value is wrapped in a new node and carried in the event. The tree node itself
         * is not modified here.
         */
        public void valueForPathChanged(TreePath path, Object newValue) {
                DefaultMutableTreeNode newNode = new DefaultMutableTreeNode(newValue);
                queueValueChange((DefaultMutableTreeNode) path.getLastPathComponent(), newNode);
        }

        public synchronized int getIndexOfChild(Object parent, Object child) {
                return ((DefaultMutableTreeNode) parent).getIndex((DefaultMutableTreeNode) child);
        }

        public synchronized void addTreeModelListener(TreeModelListener listener) {
                treeListeners.add(listener);
        }

        public synchronized void removeTreeModelListener(TreeModelListener listener) {
                treeListeners.remove(listener);
        }

        public synchronized void addTreeResortListener(TreeModelResortListener listener) {
                resortListeners.add(listener);
        }

        public synchronized void removeTreeResortListener(TreeModelResortListener listener) {
                resortListeners.remove(listener);
        }

        /**
         * Fire the next event
         */
        public synchronized void fireNextEvent() {
                // The head is removed before it is processed. Events queued by listener callbacks
                // during dispatch are picked up by this same loop.
                while (pendingEvents.size() > 0) {
                        QueuedEvent nextEvent = (QueuedEvent) pendingEvents.get(0);
                        pendingEvents.remove(nextEvent);

                        DefaultMutableTreeNode node = nextEvent.node;
                        DefaultMutableTreeNode parent = nextEvent.parent;
                        int index = nextEvent.index;
                        TreeModelEvent tevent = null;
                        TreeModelEvent revent = null;

                        // Resort listeners are told before any tree mutation, even when the resort
                        // later turns out to be a no-op because the node has no parent.
                        if (nextEvent.eventID == EVENT_RESORT) {
                                /** Notify the resort listeners that a resort is beginning **/
                                for (int x = 0; x < resortListeners.size(); x++)
                                        ((TreeModelResortListener) resortListeners.get(x)).resortBegins(node);
                        }

                        switch (nextEvent.eventID) {
                        case EVENT_NODE_CHANGED:
                                tevent = new TreeModelEvent(this, getVisiblePath(node));
                                break;

                        case EVENT_INSERT: {
                                // Sorted inserts ignore the caller's index. Unsorted inserts clamp
                                // it, e.g. index 7 with 3 children becomes 3 and index -2 becomes
                                // 0.
                                if (sortEnabled)
                                        index = findInsertIndex(parent, node);
                                else
                                        index = Math.max(Math.min(index, parent.getChildCount()), 0);

                                parent.insert(node, index);
                                tevent = new TreeModelEvent(this, getVisiblePath(parent),
                                                            new int [] {index}, new Object [] {node});
                                break;
                        }

                        case EVENT_REMOVE: {
                                DefaultMutableTreeNode parentNode = (DefaultMutableTreeNode) node.getParent();
                                // A node with no parent cannot be removed. tevent stays null, so
                                // no listener is notified.
                                if (parentNode == null)
                                        break;

                                index = parentNode.getIndex(node);
                                parentNode.remove(node);
                                tevent = new TreeModelEvent(this, getVisiblePath(parentNode),
                                                            new int [] {index}, new Object [] {node});
                                break;
                        }

                        // For a root change, node holds the old root and parent holds the new one.
                        // The path is computed after the switch, so it starts from the old root.
                        case EVENT_STRUCTURE_CHANGE:
                                root = parent;
                                tevent = new TreeModelEvent(this, getVisiblePath(node));
                                break;

                        case EVENT_RESORT: {
                                DefaultMutableTreeNode parentNode = (DefaultMutableTreeNode) node.getParent();
                                if (parentNode == null)
                                        break;

                                // A resort is a removal followed by a sorted reinsertion.
                                // Listeners get treeNodesRemoved and then treeNodesInserted. Both
                                // events are ResortTreeModelEvent so listeners can tell a resort
                                // from a real edit.
                                index = parentNode.getIndex(node);
                                parentNode.remove(node);
                                tevent = new ResortTreeModelEvent(this, getVisiblePath(parentNode),
                                                                  new int [] {index}, new Object [] {node});

                                // The insert index is computed after the removal, so the node is
                                // not compared against itself.
                                index = findInsertIndex(parentNode, node);
                                parentNode.insert(node, index);
                                revent = new ResortTreeModelEvent(this, getVisiblePath(parentNode),
                                                                  new int [] {index}, new Object [] {node});
                                break;
                        }

                        case EVENT_VALUE_CHANGED: {
                                // The root, having no parent, produces no value-change event. The
                                // child index is always reported as 0 and the child slot carries
                                // the new-value node.
                                DefaultMutableTreeNode parentNode = (DefaultMutableTreeNode) node.getParent();
                                if (parentNode == null)
                                        break;

                                tevent = new TreeModelEvent(this, getVisiblePath(node),
                                                            new int [] {0}, new Object [] {parent});
                                break;
                        }
                        }

                        int size = treeListeners.size();
                        // A null tevent means nothing changed, so the dispatch loop is skipped
                        // entirely.
                        if (tevent == null)
                                size = 0;

                        for (int x = 0; x < size; x++) {
                                switch (nextEvent.eventID) {
                                case EVENT_NODE_CHANGED:
                                case EVENT_VALUE_CHANGED:
                                        ((TreeModelListener) treeListeners.get(x)).treeNodesChanged(tevent);
                                        break;

                                case EVENT_INSERT:
                                        ((TreeModelListener) treeListeners.get(x)).treeNodesInserted(tevent);
                                        break;

                                case EVENT_REMOVE:
                                        ((TreeModelListener) treeListeners.get(x)).treeNodesRemoved(tevent);
                                        break;

                                case EVENT_STRUCTURE_CHANGE:
                                        ((TreeModelListener) treeListeners.get(x)).treeStructureChanged(tevent);
                                        break;

                                case EVENT_RESORT:
                                        ((TreeModelListener) treeListeners.get(x)).treeNodesRemoved(tevent);
                                        ((TreeModelListener) treeListeners.get(x)).treeNodesInserted(revent);
                                        break;
                                }
                        }

                        // resortEnds is sent after the tree listeners for every resort event,
                        // matching the earlier resortBegins call.
                        if (nextEvent.eventID == EVENT_RESORT) {
                                /** Notify the resort listeners that a resort has ended **/
                                for (int x = 0; x < resortListeners.size(); x++)
                                        ((TreeModelResortListener) resortListeners.get(x)).resortEnds(node);
                        }
                }
        }

        /**
         * Also serves as the Runnable posted in queued mode. Its run method drains every pending
         * event, not just this one.
         */
        private class QueuedEvent implements Runnable {
                public int eventID = 0;
                public DefaultMutableTreeNode node;
                public DefaultMutableTreeNode parent;
                public int index;

                /**
                 * Create a new queued event
                 */
                public QueuedEvent(int eventID, DefaultMutableTreeNode node, DefaultMutableTreeNode parent, int index) {
                        this.eventID = eventID;
                        this.node = node;
                        this.parent = parent;
                        this.index = index;

                        pendingEvents.add(this);
                }

                /**
                 * Fire events
                 */
                public void run() {
                        fireNextEvent();
                }
        }

        /**
         * An event that indicates a resort is occurring
         */
        public class ResortTreeModelEvent extends TreeModelEvent {
                public ResortTreeModelEvent(Object source, Object[] path,
                                            int[] childIndices,
                                            Object[] children) {
                        super(source, path, childIndices, children);
                }
        }

        /**
         * TreeModelResortListener -- a listener for tree resorts
         */
        public interface TreeModelResortListener {
                /**
                 * Called before a resort
                 */
                public void resortBegins(DefaultMutableTreeNode node);

                /**
                 * Called after a resort
                 */
                public void resortEnds(DefaultMutableTreeNode node);
        }

        /**
         * The interface for a class which is willing to set up a lock with the model
         */
        public interface GenericTreeLock {
                /**
                 * When this call is made, the model lock is locked before the call is made.
                 */
                public void lockEstablished(Object context);
        }

        /**
         * GenericTreeSort -- an interface used to sort a tree
         */
        public interface GenericTreeSort {
                /**
                 * Return true if the two nodes are in order
                 * Return false if you want the second node to
                 * be moved before the first one in the tree.
                 */
                public boolean compareNodes(DefaultMutableTreeNode node1,
                                            DefaultMutableTreeNode node2);
        }
}
