/*
 * Connects incoming tree items, byte packets and responses to a SendController, and passes
 * outgoing nodes and Duids to an ArrayListener. Every entry point first checks that the state
 * machine is running and does nothing otherwise. The start state looks up the SendNodeFactory
 * service, registers the controller's idleListener with it, and gives the controller the factory
 * along with this object as consumer and sink. The stop state unregisters that listener.
 * setNodeListener and setPacketReceiver must be called before sends and responses arrive, because
 * those paths call the stored listeners directly.
 */
package qnext.external.services.common.data.send;

import qnext.external.services.common.data.AbstractDataItem;
import qnext.external.services.common.data.Duid;
import qnext.external.services.common.data.VersionedDuid;
import qnext.external.services.common.data.messaging.ChildMessage;
import qnext.external.services.common.data.interf.ArrayListener;
import qnext.external.services.common.data.interf.ByteResponseListener;
import qnext.external.services.common.data.interf.FilterListener;
import qnext.external.services.common.data.interf.TreeItemListener;
import qnext.external.services.common.data.interf.ResponseHandler;
import qnext.external.services.common.data.interf.StateCodes;
import qnext.external.services.common.data.node.TreeItem;
import qnext.external.services.common.data.node.TreeNode2;
import qnext.external.services.lib.processing.ExecutionContext;
import qnext.external.services.lib.processing.State;
import qnext.external.services.lib.processing.StateMachine;

public class PacketSender extends AbstractDataItem implements ResponseHandler, StateCodes {

    private final SendController nodeSender = new SendController();
    /**
     * A SendNodeFactory is built once, when the class is initialized, only to get its Class, which
     * is the key for looking the factory up in the service locator.
     */
    private static final Class senderClass = new SendNodeFactory(null).getClass();
    private ArrayListener arrayListener;

    public SendController getNodeSender() {

        return nodeSender;
    }

    private TreeItemListener itemListener = new TreeItemListener() {

        public void onItem(TreeItem item) {

            // Items that arrive outside the running state are dropped, not queued.
            if (State.running != getStateMachine().getState()) {
                return;
            }
            getNodeSender().onNodeCreated(item);
        }
    };

    public TreeItemListener getItemListener() {

        return itemListener;

    }

    public void setNodeListener(ArrayListener arrayListener) {

        this.arrayListener = arrayListener;
    }

    private ArrayListener getNodeListener() {

        return arrayListener;
    }
    protected ByteResponseListener packetHandler = new ByteResponseListener() {

        public void onByteResponse(byte type, VersionedDuid duid) {

            if (State.running != getStateMachine().getState()) {
                return;
            }

            // Type 1 turns interest in the Duid on and type 2 turns it off; any other byte only
            // prints an IllegalStateException's stack trace, so the caller never sees an error.
            switch (type) {

                case 1:
                    getNodeSender().updateInterest(duid, true);
                    break;
                case 2:
                    getNodeSender().updateInterest(duid, false);
                    break;
                default:
                    try {
                        throw new IllegalStateException("Illegal packet type");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
            }
        }
    };
    protected FilterListener packetReceiver;

    public ByteResponseListener getPacketHandler() {

        return packetHandler;
    }

    public void setPacketReceiver(FilterListener target) {

        this.packetReceiver = target;
    }

    public void onResponse(VersionedDuid packetDuid) {
        VersionedDuid duid;
        try {
            if (State.running != getStateMachine().getState()) {
                return;
            }
            // The receiver gets a clone wrapped in a ChildMessage, not the caller's object; if
            // cloning is refused, the stack trace is printed and nothing is sent.
            duid = (VersionedDuid) packetDuid.clone();
            ChildMessage c = new ChildMessage(duid);
            packetReceiver.onFilter(c);
        }
        catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
    }

    public void sendNodes(TreeNode2 node[]) {

        if (State.running != getStateMachine().getState()) {
            return;
        }
        // The listener is null until setNodeListener is called, so a call here before that throws
        // NullPointerException.
        getNodeListener().onGroups(node);
    }

    public void sendDuids(Duid d[]) {

        if (State.running != getStateMachine().getState()) {
            return;
        }
        getNodeListener().onItems(d);
    }

    @Override
    protected ExecutionContext createStateMachine() {

        return new StateMachine(this) {

            @Override
            public State getStartState() {
                // The same service lookup is repeated on stop, where the controller's idleListener
                // is removed again.
                SendNodeFactory nf = (SendNodeFactory) getServiceLocator().getService(senderClass);
                nf.addListener(nodeSender.idleListener);
                nodeSender.setConsumer(PacketSender.this);
                nodeSender.setNodeFactory(nf);
                nodeSender.setSink(PacketSender.this);
                return super.getStartState();
            }

            @Override
            public State getStopState() {
                ((SendNodeFactory)getServiceLocator().getService(senderClass)).removeListener(nodeSender.idleListener);
                return super.getStopState();

            }
        };

    }
    private int destroyState = 0;

    @Override
    public void destroy() {
        // Same guard as in NodeListSender: a call that finds destroyState already 1 returns at
        // once; otherwise base teardown runs before the SendController is destroyed.
        if (destroyState == 0) {
            synchronized (this) {
                if (destroyState == 0) {
                    destroyState = 1;
                }
            }

        } else if (destroyState == 1) {
            return;
        }
        super.destroy();
        getNodeSender().destroy();
    }
}
