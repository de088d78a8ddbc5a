/*
 * Fills node property bags one node at a time and keeps the filled node as the only shared state.
 * Callbacks is added to sampleProcessor at the task's start state and removed at its stop state.
 * Its removeMessage sets current to the node under the graph's lock and asks the navigation
 * listener for the configured names. The bag shown back through propertyHandler.onShow is stored
 * in current, and the node is notified as changed. initialize must run before any node or subtree
 * root is handled, because both calls go through the listener it stores.
 */
package qnext.external.services.common.data.send;

import qnext.external.services.common.data.Duid;
import qnext.external.services.common.data.PropertyBag;
import qnext.external.services.common.data.interf.DisplayListener;
import qnext.external.services.common.data.interf.JobListener;
import qnext.external.services.common.data.interf.Marked;
import qnext.external.services.common.data.interf.NavigationListener;
import qnext.external.services.common.data.interf.PropertyHolder;
import qnext.external.services.common.data.node.TreeNode2;
import qnext.external.services.common.data.send.listener.NodeSetListener;
import qnext.external.services.debuglog.DebugLog;
import qnext.external.services.lib.holder.Message;
import qnext.external.services.lib.processing.AbstractChannel;
import qnext.external.services.lib.processing.BaseComponent;
import qnext.external.services.lib.processing.ExecutionContext;
import qnext.external.services.lib.processing.State;

/**
 * Fills the property bag of the nodes it is given: for each node it asks its sender (the item
 * provider) for the property names the node named, and stores the bag the sender shows back in
 * the node, which then counts as initialized.
 */
public class PropertyNodeGraph extends AbstractExtractor {

    /**
     * Set by initialize from the parent, which must also be a NavigationListener or the cast
     * throws ClassCastException.
     */
    private NavigationListener listener;
    private Callbacks nodeSink = new Callbacks();
    /**
     * Non-null only inside removeMessage's synchronized block, so a bag shown at any other time
     * finds null and is dropped with a warning.
     */
    private TreeNode2 current;

    private DisplayListener propertyHandler = new DisplayListener() {

        public void onShow(Message m) {
            TreeNode2 node = current;
            if (null == node) {
                DebugLog.log("Properties without a node to fill", DebugLog.LogLevel.WARNING, false);
                return;
            }
            ((PropertyHolder) node).setProperty((PropertyBag) m.getPayload());
            // The change is reported with nodeSink as its source.
            node.notifyChanged(getSender(), true);
        }
    };

    @Override
    public void initialize(JobListener parent) {
        this.listener = (NavigationListener) parent;
    }

    @Override
    public Marked getInterface() {
        return propertyHandler;
    }

    @Override
    public NodeSetListener getSender() {
        return nodeSink;
    }

    @Override
    protected ExecutionContext createStateMachine() {
        return new PropertyTask(this);
    }

    private class PropertyTask extends AbstractExtractor.ExtractorTask {

        public PropertyTask(BaseComponent c) {
            super(c);
        }

        @Override
        public State getStartState() {
            State result = super.getStartState();
            // The node queue is registered after the base start state is computed, and
            // unregistered before the base stop state, so the two mirror each other.
            sampleProcessor.addTask(nodeSink);
            return result;
        }

        @Override
        public State getStopState() {
            sampleProcessor.removeTask(nodeSink);
            return super.getStopState();
        }
    }

    /**
     * The nodes' listener: queues the nodes and asks for their properties one by one.
     */
    public class Callbacks extends AbstractChannel implements NodeSetListener {

        /**
         * Starts empty, so a node handled before setNodeIds asks for no names instead of passing
         * null.
         */
        private String[] nodeIds = new String[0];

        /**
         * The property names asked for each node.
         */
        public void setNodeIds(String[] ids) {
            nodeIds = ids;
        }

        public void dispatch(Message m) {
            send(m);
        }

        public void removeMessage(Message m) {
            TreeNode2 node = (TreeNode2) m.getPayload();
            synchronized (PropertyNodeGraph.this) {
                // The lock keeps two nodes from sharing current, and the answer must come back
                // within onNavigate to reach this node.
                current = node;
                listener.onNavigate(new Message(nodeIds));
                // Cleared right away, so a late bag can never land on a node that was already
                // handled.
                current = null;
            }
        }

        public void setSubTreeRoot(Duid duid) {
            listener.onJob(duid);
        }
    }

    /**
     * 0 until the first destroy call and 1 after it; later calls return at once, so teardown runs
     * once.
     */
    private int destroyState = 0;

    @Override
    public void destroy() {
        if (destroyState == 0) {
            synchronized (this) {
                if (destroyState == 0) {
                    destroyState = 1;
                }
            }
        } else if (destroyState == 1) {
            return;
        }
        // Fields are cleared only after the base teardown, so callbacks made during it still see
        // them.
        super.destroy();
        nodeSink = null;
        propertyHandler = null;
        listener = null;
    }
}
