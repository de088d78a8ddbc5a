/*
 * Connects a peer's packet stream to the local data graph in both directions. Incoming values pass
 * through responseListener into the received channel, which the acquired processor runs as a task.
 * The channel unpacks byte payloads into message lists, and dispatchReceived routes each message
 * by its type. Outgoing results from nodeSender, childSender and statusSender are queued on the
 * batcher, which passes them to the data sink. The state machine builds the batcher, processor
 * task and status listener on start and takes them down on stop, so the setters must be called
 * before start and the senders used only after it.
 */
package qnext.external.services.common.data.send;

import java.util.Iterator;

import qnext.external.services.common.base.KBaseClient;
import qnext.external.services.common.data.Duid;
import qnext.external.services.common.data.interf.ArrayListener;
import qnext.external.services.common.data.interf.ByteResponseListener;
import qnext.external.services.common.data.interf.FilterListener;
import qnext.external.services.common.data.interf.IDataCommandable;
import qnext.external.services.common.data.interf.TreeItemListener;
import qnext.external.services.common.data.interf.ValueListener;
import qnext.external.services.common.data.messaging.BatchMessage;
import qnext.external.services.common.data.messaging.ChildMessage;
import qnext.external.services.common.data.messaging.NodeListMessage;
import qnext.external.services.common.data.messaging.PingMessage;
import qnext.external.services.common.data.messaging.StatusMessage;
import qnext.external.services.common.data.messaging.TargetMessage;
import qnext.external.services.common.data.messaging.ValueMessage;
import qnext.external.services.common.data.node.TreeNode2;
import qnext.external.services.common.message.KeyedValue;
import qnext.external.services.common.message.MessageDispatcher;
import qnext.external.services.common.message.MessageListener;
import qnext.external.services.common.message.Value;
import qnext.external.services.common.network.BatchSender;
import qnext.external.services.debuglog.DebugLog;
import qnext.external.services.lib.holder.Message;
import qnext.external.services.lib.processing.AbstractChannel;
import qnext.external.services.lib.processing.ExecutionContext;
import qnext.external.services.lib.processing.LifecycleComponent;
import qnext.external.services.lib.processing.SampleProcessor;
import qnext.external.services.lib.processing.State;
import qnext.external.services.lib.processing.StateMachine;

/**
 * The peer's side of the sending graph: decodes the packets the peer sends (interest in nodes,
 * node updates, commands and synchronized-view values) and hands them on, and batches the
 * answers (nodes, child lists, child records and values) back to the peer. Commands reach the
 * graph's command handler only when publishing is automatic.
 */
public class DownloadGraph extends LifecycleComponent {

    private static final String PROCESSOR_NAME = "Download";

    /**
     * Read only at start, when the batcher is given it; setting it later does not change where
     * answers go.
     */
    private ValueListener dataSink;
    private ByteResponseListener packetHandler;
    private TreeItemListener itemListener;
    /**
     * Read for every command, so it may change while the graph runs.
     */
    private boolean autoPublish;
    private BatchSender batcher;
    private SampleProcessor processor;
    private MessageDispatcher dispatcher;
    /**
     * The client mode the status listener was added under, kept so that stop removes the same
     * registration; null while none is registered.
     */
    private Integer statusKey;
    private ReceivedPackets received = new ReceivedPackets();

    private ValueListener responseListener = new ValueListener() {
        public void onValue(Object value) {
            // Values are wrapped in a holder Message; removeMessage below reads the payload back
            // with getPayload.
            received.send(new Message(value));
        }
    };

    private ArrayListener nodeSender = new ArrayListener() {
        public void onItems(Duid[] matched) {
            // batcher is created only in the start state, so these senders must not run before
            // start.
            batcher.enqueue(new BatchMessage(matched));
        }

        public void onGroups(TreeNode2[] elements) {
            NodeListMessage message = new NodeListMessage();
            message.setNodes(elements);
            batcher.enqueue(message);
        }
    };

    private FilterListener childSender = new FilterListener() {
        public void onFilter(ChildMessage container) {
            batcher.enqueue(container);
        }
    };

    private MessageListener statusSender = new MessageListener() {
        public void onMessage(Value value) {
            StatusMessage message = new StatusMessage();
            message.setPayload(value);
            batcher.enqueue(message);
        }
    };

    public void setAutoPublish(boolean autoPublish) {
        this.autoPublish = autoPublish;
    }

    public boolean isAutoPublish() {
        return autoPublish;
    }

    public void setDataSink(ValueListener dataSink) {
        this.dataSink = dataSink;
    }

    public ValueListener getResponseListener() {
        return responseListener;
    }

    public void setPacketHandler(ByteResponseListener packetHandler) {
        this.packetHandler = packetHandler;
    }

    public void setItemListener(TreeItemListener itemListener) {
        this.itemListener = itemListener;
    }

    public ArrayListener getNodeSender() {
        return nodeSender;
    }

    public FilterListener getChildSender() {
        return childSender;
    }

    protected void dispatchReceived(Object packet) {
        if (packet instanceof TargetMessage) {
            TargetMessage target = (TargetMessage) packet;
            // Requires setPacketHandler before such packets arrive; the level and config are
            // passed on unchanged.
            packetHandler.onByteResponse(target.getLevel(), target.getConfig());
        } else if (packet instanceof PingMessage) {
            itemListener.onItem(((PingMessage) packet).getHeader());
        } else if (packet instanceof StatusMessage) {
            // A value keyed by a client's id goes to that client alone, any other to every client
            // but the owner's own.
            Value payload = ((StatusMessage) packet).getPayload();
            // When no dispatcher was found at start, status payloads are dropped.
            if (null != dispatcher && payload instanceof KeyedValue) {
                // The int key is boxed to match the Integer keys the dispatcher uses, as in
                // addListener at start.
                dispatcher.sendTo(new Integer(((KeyedValue) payload).getKey()), ((KeyedValue) payload).getValue());
            } else if (null != dispatcher) {
                dispatcher.broadcast(payload);
            }
        } else if (packet instanceof ValueMessage) {
            ValueMessage command = (ValueMessage) packet;
            // The handler is looked up for each command, so one registered after start is still
            // found.
            IDataCommandable handler = (IDataCommandable) getServiceLocator().getService(IDataCommandable.class);
            if (autoPublish && null != handler) {
                handler.handle(command.getHeader(), command.getValue());
            } else {
                // Commands that arrive while publishing is off, or with no handler registered, are
                // only logged.
                DebugLog.log("Command not published: " + command.getValue(), DebugLog.LogLevel.INFO, false);
            }
        } else {
            DebugLog.warn("Unexpected packet " + packet);
        }
    }

    private class ReceivedPackets extends AbstractChannel {

        public void removeMessage(Message message) {
            Object mail = message.getPayload();
            // A payload that is already a decoded message is dispatched directly, and exceptions
            // from it are not caught here.
            if (false == mail instanceof byte[]) {
                dispatchReceived(mail);
                return;
            }
            // Byte payloads hold a list of messages; the messaging Message is written out in full
            // because the holder Message takes the simple name in this file.
            Iterator it = qnext.external.services.common.data.messaging.Message.decodeList((byte[]) mail, null).iterator();
            while (it.hasNext()) {
                // Each message is dispatched in its own try, so a failing message is logged and
                // the rest of the list still runs.
                try {
                    dispatchReceived(it.next());
                } catch (Exception e) {
                    DebugLog.logException(e);
                }
            }
        }
    }

    @Override
    protected ExecutionContext createStateMachine() {
        return new StateMachine(this) {

            @Override
            public State getStartState() {
                // The batcher is started before the processor gets the received task, so answers
                // to the first packets already have a running sender.
                batcher = new BatchSender(true);
                batcher.setSink(dataSink);
                batcher.start();
                processor = getBuildGraph().getProcessors().acquire(1, PROCESSOR_NAME);
                processor.start();
                processor.addTask(received);

                dispatcher = (MessageDispatcher) getServiceLocator().getService(MessageDispatcher.class);
                KBaseClient client = (KBaseClient) getServiceLocator().getService(KBaseClient.class);
                // The status listener is registered only when both services exist; otherwise
                // statusKey stays null, which getStopState checks.
                if (null != dispatcher && null != client) {
                    statusKey = new Integer(client.getMode());
                    dispatcher.addListener(statusKey, statusSender);
                }
                return super.getStartState();
            }

            @Override
            public State getStopState() {
                // Takedown runs in the reverse order of start: status listener, processor task and
                // processor, then the batcher.
                if (null != dispatcher && null != statusKey) {
                    dispatcher.removeListener(statusKey, statusSender);
                    statusKey = null;
                }
                processor.removeTask(received);
                getBuildGraph().getProcessors().release(PROCESSOR_NAME);
                batcher.shutdown();
                return super.getStopState();
            }
        };
    }
}
