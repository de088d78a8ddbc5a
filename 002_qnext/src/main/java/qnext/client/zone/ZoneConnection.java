/*
 * Joins one service member of a zone to its client object and, when the client needs one, to a
 * peer connection thread. The constructor looks up a local client by name unless the session's
 * streaming debug flag is set. connect either finishes at once for a client that needs no
 * connection or asks the server for a peer connection and marks the state pending. connectCallback
 * wires any new thread to a fresh ServiceConnector, gives the client its API and panel, and,
 * unless the zone is already closed, always marks the state connected, wakes the load worker and
 * reports the member ready to the zone.
 */
package qnext.client.zone;

import com.zalrelix.utility.Toolbox;

import javax.swing.JPanel;

import qnext.client.implement.PeerClient;
import qnext.client.internal.PeerDataParser;
import qnext.client.server.PeerRequest;
import qnext.client.server.PeerThread;
import qnext.client.server.PeerWrapper;
import qnext.client.server.QNextServer;
import qnext.client.user.ClientTreeNode;
import qnext.client.user.PeerNodeClient;
import qnext.client.user.PeerServiceSession;
import qnext.services.api.ClientAPI;
import qnext.services.proxy.LiveZonePanelCalls;
import qnext.services.proxy.PeerClientHelper;

final public class ZoneConnection implements PeerRequest.RequestCallback {

    /**
     * Goes from NONE to PENDING in connect and to CONNECTED at the end of connectCallback; close
     * calls into the client only in the CONNECTED state.
     */
    protected static final int STATE_NONE = 0;
    protected static final int STATE_PENDING = 1;
    protected static final int STATE_CONNECTED = 2;

    private JPanel panel = null;
    private PeerClient peerClient = null;
    private ZoneMemberList parent = null;
    private PeerServiceSession clientNode = null;
    private PeerThread thread = null;
    /**
     * Worker notified at the end of every connectCallback that reaches its try block.
     */
    private ZoneLoader.LoadWorker callback = null;
    private int state = STATE_NONE;

    public ZoneConnection(ZoneMemberList parent, JPanel panel, PeerServiceSession node) {
        this.panel = panel;
        this.clientNode = node;
        this.parent = parent;
        // With the streaming debug flag set, no local client is looked up, so peerClient stays
        // null until setClient is called.
        if (!parent.getSession().isDebugEnabled("streaming")) {
            setClient(getServer().findClient(node.getClientName()));
        }
        else {
            System.out.println("Client class streaming forced for: " + node.getClientName());
        }
    }

    private QNextServer getServer() { return parent.getSession(); }

    public ZoneExtension getZone() { return parent.getZone(); }

    public int getState() { return state; }

    public PeerServiceSession getClientNode() { return clientNode; }

    /**
     * Reports only whether a client object is set, not whether a peer thread exists.
     */
    public boolean isConnected() { return peerClient != null; }

    protected JPanel getPanel() { return panel; }

    public PeerClient getClient() { return peerClient; }

    protected PeerThread getThread() { return thread; }

    /**
     * A null client is stored without touching the panel. Otherwise the panel's minimum size
     * follows the client and the member list is told to link it; client failures are only printed.
     */
    public synchronized void setClient(PeerClient pc) {
        peerClient = pc;
        if (pc != null) {
            try {
                panel.setMinimumSize(PeerClientHelper.getPeerMinimumSize(pc));
                parent.updateLinks(pc, true);
            } catch (Exception e) {
                e.printStackTrace();
            } catch (Error e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Trigger the thread holding this connection to shutdown.
     */
    public void shutdownThread() {
        // Closes this connection's thread first, then sends a close to every child thread its
        // ServiceConnector opened through dispatch.
        if (thread != null) {
            thread.sendClose(true, true);
            PeerDataParser handler = thread.getDataParser();
            if (handler instanceof ServiceConnector) {
                ((ServiceConnector)handler).closeThreads();
            }
        }
    }

    /**
     * Acts only when a thread exists, so a member completed without a connection is left untouched
     * here.
     */
    public void close() {
        if (thread != null) {
            if (peerClient != null) {
                try {
                    if (parent.getSession().isDebugEnabled("zone")) {
                        System.out.println("Closing client: " + PeerClientHelper.getPeerName(peerClient));
                    }
                    if (getState() == STATE_CONNECTED) {
                        synchronized (this) {
                            PeerClientHelper.startPeerClient(peerClient);
                        }
                    }
                    if (parent.getSession().isDebugEnabled("zone")) {
                        System.out.println("Client: " + PeerClientHelper.getPeerName(peerClient) + " has been closed");
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }
                // Links are removed even if a client call above threw.
                parent.updateLinks(peerClient, false);
            }
            thread.closeAndAbort();
        }
    }

    public void setCallback(ZoneLoader.LoadWorker callback) {
        this.callback = callback;
    }

    /**
     * request is null when connect found that the client needs no connection; in that case no
     * thread is attached, and only the API, panel and initialization steps run.
     */
    public void connectCallback(PeerRequest request, boolean success) {
        // A closed zone aborts any new thread and returns before the try block, so its finally
        // never runs: the state stays as it was, the worker is not notified and memberReady is not
        // called.
        if (getZone().isClosed()) {
            PeerThread thread = request != null ? request.getThread() : null;
            if (thread != null) {
                thread.closeAndAbort();
            }
            return;
        }
        try {
            if (request != null) {
                // A thread arrived but there is no client object to serve it, so the zone fails
                // with code 11.
                if (success && request.getThread() != null) {
                    if (peerClient == null) {
                        getZone().fail(11);
                        return;
                    }
                    else {
                        thread = request.getThread();
                    }
                }
                else {
                    // A failed or threadless connection fails the zone with code 10; both early
                    // returns still run the finally block.
                    getZone().fail(10);
                    return;
                }
            }

            // Built whether or not a thread exists; the API given to the client is the same one
            // stored on this connector.
            ServiceConnector service = new ServiceConnector(peerClient, this);
            if (thread != null) {
                // Builds the thread name from a skin string: %1 becomes the thread uid, %2 the
                // zone's user group name and %3 the client name.
                String status = getServer().skin.findStringTableEntry("status.service.connection");
                status = Toolbox.replaceAll(status, "%1", Integer.toString(thread.getUid()));
                status = Toolbox.replaceAll(status, "%2", getZone().getUserGroup().getName());
                status = Toolbox.replaceAll(status, "%3", peerClient.getName());

                thread.setName(status);
                // Messages 15 and 16 tell the far end which zone id and which local service
                // id this thread serves; they are sent before the parser is attached.
                thread.sendObject(new PeerWrapper(15, Integer.toString(getZone().zoneId), thread.outbox));
                thread.sendObject(new PeerWrapper(16, Integer.toString(clientNode.getLocalId()), thread.outbox));

                thread.setCService(true);
                // The zone listens for this thread's shutdown.
                thread.addListener(getZone());
                thread.setDataParser(service);
            }
            ClientAPI api = new ClientAPI(getZone());
            api.setParent(getZone().getUserGroup());
            api.setServer(getServer());
            try {
                PeerClientHelper.setPeerAPI(peerClient, api);
            } catch (Exception e) {
                e.printStackTrace();
            } catch (Error e) {
                e.printStackTrace();
            }

            service.setClientAPI(api);
            try {
                // A client that needs no component has its panel removed from the zone's panel.
                if (!PeerClientHelper.peerRequiresComponent(peerClient)) {
                    LiveZonePanelCalls.getPanelZone(parent.getZone()).remove(panel);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } catch (Error e) {
                e.printStackTrace();
            }
            try {
                if (thread != null) {
                    // Objects read from the thread are loaded with the client's own class loader.
                    thread.setClassLoader(peerClient.getClass().getClassLoader());
                }
                // The zone lays the member's (still hidden) panel out at its place first, so the
                // client builds its view in a panel of its real size.
                LiveZonePanelCalls.getPanelZone(parent.getZone()).validate();
                // A false result fails the zone with code 12, and an Exception does too, but an
                // Error is only printed.
                if (!PeerClientHelper.initializePeerClient(peerClient, service.getBroadcastNode(), panel, clientNode.createDescriptor())) {
                    getZone().fail(12);
                }
                else {
                    // A zone opened with search criteria has its client stopped right after
                    // initialization.
                    if (getZone().hasSearchCriteria()) {
                        PeerClientHelper.stopPeerClient(peerClient);
                    }
                    panel.revalidate();
                    panel.repaint();
                }
            } catch (Error e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
                getZone().fail(12);
            }
        }
        finally {
            // Runs after the early returns as well, so a failed member still ends CONNECTED and is
            // reported ready.
            state = STATE_CONNECTED;

            if (callback != null) {
                callback.notifyWorker();
            }

            getZone().memberReady(this);
        }
    }

    /**
     * Looks up the zone owner's node in the selected session; a missing node or one that is not a
     * client ends the call with no state change and no callback.
     */
    public synchronized void connect() {
        int id = getZone().ownerId;
        ClientTreeNode node = getServer().getUserAccounts().getSelectedSession().getPeers().findNodeByType(id);
        if (node == null) return;
        //
        // Only client nodes can be connected to
        if (!node.isClientNode()) return;

        PeerNodeClient peerClientNode = (PeerNodeClient)node;

        if (peerClient != null) {
            try {
                // A client that needs no peer connection is completed at once with a null request;
                // if this check throws, the normal connection path is taken.
                if (!PeerClientHelper.peerRequiresConnection(peerClient)) {
                    connectCallback(null, true);
                    return;
                }
            } catch (Exception e) {
                e.printStackTrace();
            } catch (Error e) {
                e.printStackTrace();
            }
        }

        // The request's unique id ties the server's connection result back to connectCallback on
        // this object.
        PeerRequest request = getServer().getPeerRequests().createRequest(3);
        request.setCallback(this);
        getServer().connectToPeer(peerClientNode, 4, request.getUniqueId(), true);
        state = STATE_PENDING;
    }
}
