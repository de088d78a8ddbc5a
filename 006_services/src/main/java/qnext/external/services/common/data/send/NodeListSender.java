/*
 * Holds the list nodes it is sent, keyed by Duid, until their children arrive. A node passed to
 * NodeListHandler.removeMessage is stored and reported to the CompletionListener given to
 * initialize. A later DuidRecord passed to the CloseListener from getInterface takes that node out
 * of the map, adds the record's children and notifies the node. The handler belongs to
 * sampleProcessor only while the component runs, and destroy tears everything down.
 */
package qnext.external.services.common.data.send;

import java.util.Hashtable;
import java.util.Map;

import qnext.external.services.common.data.Duid;
import qnext.external.services.common.data.DuidRecord;
import qnext.external.services.common.data.client.NodeRef;
import qnext.external.services.common.data.interf.CloseListener;
import qnext.external.services.common.data.interf.CompletionListener;
import qnext.external.services.common.data.interf.ItemsHolder;
import qnext.external.services.common.data.interf.JobListener;
import qnext.external.services.common.data.interf.Marked;
import qnext.external.services.common.data.node.NodeContainer;
import qnext.external.services.common.data.node.TreeNode2;
import qnext.external.services.common.data.send.listener.NodeSetListener;
import qnext.external.services.debuglog.DebugLog;
import qnext.external.services.lib.f.a.util.MemoryUtil;
import qnext.external.services.lib.processing.AbstractChannel;
import qnext.external.services.lib.processing.BaseComponent;
import qnext.external.services.lib.processing.ExecutionContext;
import qnext.external.services.lib.processing.State;
import qnext.external.services.lib.holder.Message;

public class NodeListSender extends AbstractExtractor {

    /**
     * Hashtable keyed by Duid; an entry lives from the node's arrival until its children are
     * applied.
     */
    private Map nodesByDuid = new Hashtable();
    private NodeListHandler nodeSink = new NodeListHandler();
    private NodeContainer nodeStore;
    private CompletionListener listener;

    private CloseListener updateHandler = new CloseListener() {

        public void onClose(Message m) {

            // The payload must be a DuidRecord, or the cast throws ClassCastException.
            DuidRecord record = (DuidRecord) m.getPayload();
            NodeRef[] newChildren = record.getHandles();
            Duid duid = record.getDuid();
            // Removing rather than reading means a second record for the same Duid finds nothing
            // and only logs a warning.
            NodeContainer n = (NodeContainer) nodesByDuid.remove(duid);
            if (null == n) {
                DebugLog.log("updateList called on unknown node: " + n, DebugLog.LogLevel.WARNING, false);
                return;
            }
            n.addChildren(newChildren);
            n.notifyChanged(getSender(), true);
        }

    };

    @Override
    public void initialize(JobListener listener) {

        // The listener must be a CompletionListener; any other JobListener fails this cast with
        // ClassCastException.
        this.listener = (CompletionListener) listener;
    }

    @Override
    public Marked getInterface() {

        return updateHandler;
    }

    @Override
    public NodeSetListener getSender() {

        return nodeSink;
    }

    @Override
    protected ExecutionContext createStateMachine() {

        return new ActivationAdapter(this);
    }

    private class ActivationAdapter extends AbstractExtractor.ExtractorTask {

        public ActivationAdapter(BaseComponent c) {

            super(c);
        }

        @Override
        public State getStartState() {

            // The base start state is computed before nodeSink joins sampleProcessor, and on stop
            // nodeSink leaves before the base stop state, so the handler is registered only
            // between the two.
            State result = super.getStartState();
            sampleProcessor.addTask(nodeSink);
            return result;
        }

        @Override
        public State getStopState() {

            sampleProcessor.removeTask(nodeSink);
            return super.getStopState();
        }
    }

    private class NodeListHandler extends AbstractChannel implements NodeSetListener {

        public void removeMessage(Message m) {

            TreeNode2 newNode = (TreeNode2) m.getPayload();
            // Only nodes that are ItemsHolder instances are kept; others are reported on standard
            // output and dropped without telling the listener.
            if (false == newNode instanceof ItemsHolder) {
                System.out.println("Error in " + getClass().getName() + ":addNode : newNode is not an instance of ListInterface.");
                return;
            }
            // A second node with an equal Duid replaces the first in the map, and the listener is
            // called again.
            nodesByDuid.put(newNode.getDuid(), newNode);
            listener.onComplete(new Message(newNode));
            return;
        }

        public void dispatch(Message m) {

            // Once destroy has set destroyState to 1, messages are no longer forwarded through
            // nodeSink.
            if (1 != destroyState) {
                nodeSink.send(m);
            }
        }

        public void setSubTreeRoot(Duid subTreeRootDuid) {

            listener.onJob(subTreeRootDuid);
        }
    }
    private int destroyState = 0;

    @Override
    public void destroy() {
        // A call that finds 0 sets 1 under the lock and falls through to the teardown; a call that
        // finds 1 already returns at once.
        if (destroyState == 0) {
            synchronized (this) {
                if (destroyState == 0) {
                    destroyState = 1;
                }
            }

        } else if (destroyState == 1) {
            return;
        }
        // Base teardown runs before the fields are handed to MemoryUtil.release and cleared; after
        // this, getInterface and getSender return null.
        super.destroy();
        MemoryUtil.release((Object) new Object[]{nodeSink, updateHandler, nodeStore, nodesByDuid});
        nodeSink = null;
        updateHandler = null;
        nodeStore = null;
        nodesByDuid = null;
        listener = null;
    }
}
