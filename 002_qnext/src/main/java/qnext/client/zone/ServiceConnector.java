/*
 * Bridges a peer connection thread and a client or service object. Control wrappers are answered
 * at once on the calling thread, while any other incoming data is queued and handed to the client
 * or service by a separate pump thread. A connector is built either around a client and its zone
 * connection or around a service, and setParent must supply the connection thread before the
 * broadcast node or getServer is used. dispatch on a child connector forwards to its parent, which
 * asks the server for a new peer connection; connectCallback then wires a child connector onto the
 * new thread and tracks that thread until it shuts down or close aborts it.
 */
package qnext.client.zone;

import com.zalrelix.utility.Toolbox;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import qnext.client.implement.PeerClient;
import qnext.client.implement.PeerService;
import qnext.client.server.BaseParser;
import qnext.client.server.PeerRequest;
import qnext.client.server.PeerThread;
import qnext.client.server.PeerWrapper;
import qnext.client.server.QNextServer;
import qnext.client.user.ClientTreeNode;
import qnext.client.user.PeerNodeClient;
import qnext.services.api.BroadcastNode;
import qnext.services.api.ClientAPI;
import qnext.services.api.ServiceAPI;
import qnext.services.proxy.PeerClientHelper;
import qnext.services.proxy.PeerServiceCalls;

public class ServiceConnector extends BaseParser implements PeerThread.ShutdownListener, PeerRequest.RequestCallback {

    /**
     * Set only by the client constructor; when non-null the pump delivers queued data to the
     * client.
     */
    private PeerClient client = null;
    private ZoneConnection zoneConnection = null;
    /**
     * Set only by the service constructor; when non-null the pump delivers queued data to the
     * service.
     */
    private PeerService service = null;
    /**
     * Connection thread supplied by setParent; getServer, ping, the wrapper replies and the
     * broadcast node all go through it.
     */
    private PeerThread thread = null;
    private ServiceAPI serviceAPI = null;
    private ClientAPI clientAPI = null;
    /**
     * Created with every connector, but it only delivers data once initialize has started it.
     */
    private ServicePump pump = new ServicePump(this);
    /**
     * Child connection threads opened by connectCallback; close aborts them and
     * threadShutDownCallback removes them.
     */
    private List threads = Collections.synchronizedList(new ArrayList());
    /**
     * Set only on child connectors made in connectCallback; a non-null parent makes dispatch
     * forward to the connector that opened the connection.
     */
    private ServiceConnector parent = null;

    public ServiceConnector(PeerClient client, ZoneConnection zoneConnection) {
        this.client = client;
        this.zoneConnection = zoneConnection;
    }

    public ServiceConnector(PeerService service) {
        this.service = service;
    }

    public void setServiceAPI(ServiceAPI serviceAPI) {
        this.serviceAPI = serviceAPI;
    }

    public void setClientAPI(ClientAPI clientAPI) {
        this.clientAPI = clientAPI;
    }

    /**
     * Starts the pump thread, which moves queued data into the client or service.
     */
    public void initialize() {
        pump.start();
    }

    /**
     * Aborts every tracked child thread that is still alive, then stops the pump; shutdown clears
     * its running flag and wakes any thread blocked in dequeue so that it returns null.
     */
    public void close() {
        for (int i = 0; i < threads.size(); i++) {
            PeerThread peerThread = (PeerThread)threads.get(i);
            if (peerThread.isAlive()) {
                peerThread.closeAndAbort();
            }
        }
        pump.shutdown();
    }

    /**
     * The broadcast node is built from the thread field, so the thread must be assigned first; a
     * second call replaces the node.
     */
    public void setParent(PeerThread parent) {
        thread = parent;
        pump.createBroadcastNode();
    }

    public String getName() { return "PeerLink Service Parser"; }

    /**
     * Sends a message with id 2; handleWrapper answers that id with id 3, and receiving id 3
     * unpauses the read state.
     */
    public void sendPing() {
        thread.sendObject(new PeerWrapper(2));
    }

    public BroadcastNode getBroadcastNode() {
        return pump.getBroadcastNode();
    }

    /**
     * Only control wrappers count as parseable, though parseData also accepts other objects and
     * queues them.
     */
    public boolean isParseable(Object message) {
        return message instanceof PeerWrapper;
    }

    /**
     * Wrappers are handled on the calling thread, and an exception while handling one yields
     * false. Anything else goes to the pump queue, which refuses it (false) when there is neither
     * client nor service or delivery has stopped.
     */
    public boolean parseData(Object data) {
        if (data instanceof PeerWrapper) {
            try {
                return handleWrapper((PeerWrapper)data);
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }
        return pump.enqueue(data);
    }

    /**
     * Works on a snapshot array, so entries removed from the list during the loop do not shift the
     * indices being visited.
     */
    public void closeThreads() {
        Object [] array = threads.toArray();
        for (int i = 0; i < array.length; i++) {
            ((PeerThread)array[i]).sendClose(true, true);
        }
    }

    /**
     * Handles only threads this connector opened. A finished thread is sent a close, the client
     * gets the object attached in connectCallback through notifyPeerEvent, and the thread is
     * dropped from the list; client failures, Errors included, are printed and do not stop the
     * removal.
     */
    public synchronized void threadShutDownCallback(PeerThread peerThread) {
        if (threads.contains(peerThread)) {
            if (peerThread.isFinished()) peerThread.sendClose(true, true);
            if (client != null) {
                try {
                    PeerClientHelper.notifyPeerEvent(client, peerThread.getPrivateData());
                } catch (Exception e) {
                    e.printStackTrace();
                } catch (Error e) {
                    e.printStackTrace();
                }
            }
            threads.remove(peerThread);
        }
    }

    /**
     * Result of a request made by dispatch, where args[0] is the object that was passed to
     * dispatch.
     */
    public synchronized void connectCallback(PeerRequest request, boolean success) {
        Object [] args = request.getArguments();

        // Without a usable connection, the pending object is handed to the client as a peer
        // message instead.
        if (!success || request.getThread() == null) {
            try {
                PeerClientHelper.sendPeerMessage(client, args[0]);
            } catch (Exception e) {
                e.printStackTrace();
            } catch (Error e) {
                e.printStackTrace();
            }
            return;
        }

        PeerThread thread = request.getThread();
        // If delivery has already been shut down, the new connection is aborted instead of wired
        // up.
        if (!pump.running) {
            thread.closeAndAbort();
            return;
        }
        // Builds the thread name from a skin string: %1 becomes the thread uid, %2 the zone's user
        // group name and %3 the client name.
        String status = getServer().skin.findStringTableEntry("status.private.service.connection");
        status = Toolbox.replaceAll(status, "%1", Integer.toString(thread.getUid()));
        status = Toolbox.replaceAll(status, "%2", zoneConnection.getZone().getUserGroup().getName());
        status = Toolbox.replaceAll(status, "%3", client.getName());
        thread.setName(status);

        // The dispatched object is stored on the thread so that dispatchPeerData and, later,
        // threadShutDownCallback can give it back to the client.
        thread.setPrivateData(args[0]);
        // Tells the far end the zone id and then the local id of this zone connection's client
        // node.
        thread.sendObject(new PeerWrapper(15, Integer.toString(zoneConnection.getZone().zoneId), thread.outbox));
        thread.sendObject(new PeerWrapper(16, Integer.toString(zoneConnection.getClientNode().getLocalId()), thread.outbox));

        // The child connector gets this one as parent, so dispatch calls made on it come back
        // here, while this connector listens for the new thread's shutdown.
        ServiceConnector connector = new ServiceConnector(client, zoneConnection);
        thread.setCService(true);
        thread.addListener(this);
        thread.setDataParser(connector);
        // Objects read from the new thread are loaded with the client's own class loader.
        thread.setClassLoader(client.getClass().getClassLoader());

        // The child's API object is bound to the new thread's server context.
        ClientAPI clientApi = new ClientAPI(zoneConnection.getZone());
        clientApi.setParent(zoneConnection.getZone().getUserGroup());
        clientApi.setServer(thread.getContext());
        connector.setClientAPI(clientApi);
        connector.parent = this;
        // Tracking the thread lets close abort it and lets threadShutDownCallback recognize it.
        threads.add(thread);
        //
        // Attach directly only when running on the new connection's own thread
        if (Thread.currentThread() == thread) {
            try {
                // Hands the client the child connector's broadcast node together with the
                // dispatched object.
                PeerClientHelper.dispatchPeerData(client, connector.getBroadcastNode(), thread.getPrivateData());
            } catch (Exception e) {
                e.printStackTrace();
            } catch (Error e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Child connectors forward to their parent. The root proceeds only on a client-service thread
     * inside a zone whose peer node is found by the thread uid; it registers itself as callback
     * for a new request that carries the object and asks the server to connect. True means the
     * request was sent, not that the object was delivered.
     */
    public boolean dispatch(Object object) {
        if (parent != null) return parent.dispatch(object);
        if (thread == null) return false;
        if (!thread.isCService()) return false;
        if (zoneConnection == null) return false;
        ClientTreeNode base = getServer().getUserAccounts().getSelectedSession().getPeers().findNodeByType(thread.getUid());
        if (base == null) return false;
        PeerNodeClient peerClientNode = (PeerNodeClient)base;
        PeerRequest request = getServer().getPeerRequests().createRequest(3);
        request.setCallback(this);
        request.setArguments(new Object [] { object });
        getServer().connectToPeer(peerClientNode, 4, request.getUniqueId(), true);
        return true;
    }

    /**
     * On the connection thread this returns null at once, so that thread never blocks on the
     * queue; other callers block until an item arrives or the pump shuts down, and they compete
     * with the pump thread for the same items.
     */
    public Object nextMessage() {
        if (Thread.currentThread() == thread) return null;
        return pump.takeNext();
    }

    /**
     * Valid only after setParent, since the server comes from the connection thread's context.
     */
    protected QNextServer getServer() { return thread.getContext(); }

    /**
     * Id 2 is answered with id 3, id 3 resumes reading on this thread, and id 42 asks the thread
     * to close; other ids are ignored. The result is always true, so parseData reports success for
     * every wrapper that does not throw.
     */
    public boolean handleWrapper(PeerWrapper wrapper) {
        switch (wrapper.getMessageID()) {
            case 2:
                thread.sendObject(new PeerWrapper(3));
                break;
            case 3:
                thread.getReadState().setPaused(false);
                break;
            case 42:
                thread.sendClose(true, false);
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * Consumer thread that moves queued data into the client or service. Once the target returns
     * false or throws, stopped is set and the connection thread is aborted; after that, later
     * items are dequeued and dropped, and enqueue refuses new ones.
     */
    private class ServicePump extends Thread {
        /**
         * Cleared only by shutdown; the queue also reads it to refuse new items and to end its
         * waits.
         */
        private boolean running = true;
        private MessageQueue queue = new MessageQueue();
        private boolean stopped = false;
        private ServiceConnector owner = null;
        private BroadcastNode broadcastNode = null;

        public ServicePump(ServiceConnector parent) {
            setName("Service pump worker thread");
            owner = parent;
        }

        /**
         * Called from setParent and built from the connector's thread, so the node stays null
         * until then.
         */
        private void createBroadcastNode() {
            broadcastNode = new BroadcastNode(thread);
        }

        private BroadcastNode getBroadcastNode() {
            return broadcastNode;
        }

        private void shutdown() {
            running = false;
            queue.wakeAll();
        }

        private Object takeNext() {
            if (Thread.currentThread() == thread) return null;
            return queue.dequeue();
        }

        /**
         * Refuses the item when there is no target to deliver to or delivery has stopped.
         */
        private boolean enqueue(Object wrapper) {
            if (client == null && service == null) return false; // Nothing to deliver to
            if (stopped) return false;
            queue.enqueue(wrapper);
            return true;
        }

        /**
         * Loops until shutdown; a null from dequeue means the queue was woken for shutdown.
         */
        public void run() {
            while (running) {
                Object next = queue.dequeue();
                if (next != null) {
                    if (!stopped) {
                        if (client != null) {
                            try {
                                // A false return from the client is taken as an order to stop
                                // delivering.
                                stopped = !PeerClientHelper.parsePeerData(client, broadcastNode, next);
                                if (stopped && getServer().isDebugEnabled("connect")) {
                                    System.out.println("Client service ordered shutdown");
                                }
                            }
                            catch (Exception e) {
                                stopped = true;
                                e.printStackTrace();
                            }
                            catch (Error e) {
                                stopped = true;
                                e.printStackTrace();
                            }
                        }
                        if (service != null) {
                            try {
                                stopped = !PeerServiceCalls.parseServiceData(service, broadcastNode, next);
                                if (stopped && getServer().isDebugEnabled("connect")) {
                                    System.out.println("Server service ordered shutdown");
                                }
                            }
                            catch (Error e) {
                                stopped = true;
                                e.printStackTrace();
                            }
                            catch (Exception e) {
                                stopped = true;
                                e.printStackTrace();
                            }
                        }
                        // Stopping delivery also aborts the connection thread.
                        if (stopped) {
                            thread.closeAndAbort();
                        }
                    }
                }
            }
        }

        /**
         * FIFO list guarded by its own monitor: enqueue notifies waiters, and wakeAll lets them
         * see that running has turned false.
         */
        private class MessageQueue {

            private ArrayList items = new ArrayList();

            private synchronized void enqueue(Object item) {
                if (running) {
                    items.add(item);
                    notifyAll();
                }
            }

            private synchronized Object dequeue() {
                if (Thread.currentThread() == thread) return null;

                // Waits in a loop, so a spurious wakeup or an interrupt only re-checks the
                // condition; interrupts are swallowed.
                while ((items.size() == 0) && running) {
                    try { wait(); } catch (InterruptedException e) { }
                }
                // After shutdown, null is returned even if items remain, and those items are never
                // delivered.
                if (!running) return null;
                Object o = items.get(0);
                items.remove(0);
                return o;
            }

            private synchronized void wakeAll() {
                notifyAll();
            }

        }
    }

}
