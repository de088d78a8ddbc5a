/*
 * Wraps calls on a PeerClient behind static methods. Plain queries, setAPI, parseData and
 * isStreamable call the client directly on the caller's thread. Lifecycle and messaging operations
 * instead build a ProxyCallThread that carries the client, an operation code, a timeout and any
 * arguments, and then invoke it. Only initialization inspects the call's result; the other proxied
 * calls discard it, and stopping uses startCall(false) rather than call().
 */
package qnext.services.proxy;

import java.awt.Dimension;

import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;

import qnext.client.implement.PeerClient;
import qnext.client.user.PeerServiceDescriptor;
import qnext.services.api.BroadcastNode;
import qnext.services.api.ClientAPI;

/**
 * This class provides helper functions to marshall PeerClient invocations onto
 * the specific thread that a client is required to run on.
 */
public final class PeerClientHelper
{
    /**
     * Timeout handed to ProxyCallThread for initialization and start, twice the value used by the
     * other proxied operations.
     */
    private static final int LONG_TIMEOUT_MS = 20000;
    private static final int SHORT_TIMEOUT_MS = 10000;
    private static final int LONG_WAIT_MS = 20000;
    private static final int SHORT_WAIT_MS = 10000;
    private static final int POLL_INTERVAL_MS = 10000;
    private static final int RETRY_INTERVAL_MS = 10000;
    private static final int HEARTBEAT_INTERVAL_MS = 10000;
    private static final int CHECK_INTERVAL_MS = 10000;
    private static final int NOTIFY_DELAY_MS = 10000;

    // Simple properties

    // getNode
    public static DefaultMutableTreeNode getPeerNode(PeerClient client)
    {
        // These accessors run on whatever thread calls them; no ProxyCallThread is involved.
        return client.getNode();
    }
    // toString
    public static String getPeerText(PeerClient client)
    {
        return client.toString();
    }
    // getName
    public static String getPeerName(PeerClient client)
    {
        return client.getName();
    }
    // getIdentification
    public static String getPeerIdentification(PeerClient client)
    {
        return client.getIdentification();
    }
    // getVersion
    public static String getPeerVersion(PeerClient client)
    {
        return client.getVersion();
    }
    // requiresConnection
    public static boolean peerRequiresConnection(PeerClient client)
    {
        return client.requiresConnection();
    }
    // requiresComponent
    public static boolean peerRequiresComponent(PeerClient client)
    {
        return client.requiresComponent();
    }
    // getMinimumSize
    public static Dimension getPeerMinimumSize(PeerClient client)
    {
        return client.getMinimumSize();
    }
    // initialize
    public static boolean initializePeerClient(PeerClient client,
            BroadcastNode node, JPanel parent, PeerServiceDescriptor descriptor)
            throws Exception
    {
        // Initialization must not run on the Swing event dispatch thread, so calling it there
        // throws before any ProxyCallThread is created.
        if(SwingUtilities.isEventDispatchThread())
            throw new Exception("Attempt to initialize client on the event dispatch thread");
        ProxyCallThread caller = new ProxyCallThread(client, 0,
                LONG_TIMEOUT_MS, node, parent, descriptor);
        ProxyCallThread.CallResult result = caller.call();
        // A failed call yields false; otherwise the call's value must be a Boolean, because it is
        // cast and unboxed and a null or other type would throw.
        if(result.succeeded == false)
            return false;
        return ((Boolean)result.value).booleanValue();
    }

    // Complex properties

    public static void startPeerClient(PeerClient client)
    {
        ProxyCallThread caller = new ProxyCallThread(client, 1,
                LONG_TIMEOUT_MS);
        // The result of call() is ignored here, so a failed start is not reported to the caller.
        caller.call();
    }
    // setAPI
    public static void setPeerAPI(PeerClient client, ClientAPI api)
    {
        client.setAPI(api);
    }
    // parseData
    public static boolean parsePeerData(PeerClient client,
            BroadcastNode node, Object data)
    {
        // Unlike dispatchPeerData, parsing runs directly on the caller's thread and returns the
        // client's own answer.
        return client.parseData(node, data);
    }
    public static void dispatchPeerData(PeerClient client,
            BroadcastNode node, Object data)
    {
        // Dispatch, event notification, messaging, enabling, linking and binding all use the short
        // timeout and differ only in operation code and the single argument passed.
        ProxyCallThread caller = new ProxyCallThread(client, 3,
                SHORT_TIMEOUT_MS, node, data);
        caller.call();
    }
    public static void notifyPeerEvent(PeerClient client, Object event)
    {
        ProxyCallThread caller = new ProxyCallThread(client, 4,
                SHORT_TIMEOUT_MS, event);
        caller.call();
    }
    public static void sendPeerMessage(PeerClient client, Object msg)
    {
        ProxyCallThread caller = new ProxyCallThread(client, 5,
                SHORT_TIMEOUT_MS, msg);
        caller.call();
    }
    public static void setPeerEnabled(PeerClient client, boolean enabled)
    {
        ProxyCallThread caller = new ProxyCallThread(client, 6,
                SHORT_TIMEOUT_MS, new Boolean(enabled));
        caller.call();
    }
    public static void linkPeerClients(PeerClient client, PeerClient link)
    {
        ProxyCallThread caller = new ProxyCallThread(client, 7,
                SHORT_TIMEOUT_MS, link);
        caller.call();
    }
    public static void bindPeerClients(PeerClient client, PeerClient peer)
    {
        ProxyCallThread caller = new ProxyCallThread(client, 8,
                SHORT_TIMEOUT_MS, peer);
        caller.call();
    }
    // isStreamable
    public static boolean isPeerStreamable(PeerClient client)
    {
        return client.isStreamable();
    }
    /**
     * Request a client to terminate its operation.  Note the client may perform this
     * operation asynchronously.
     * 
     * @param client the client to terminate
     */
    public static void stopPeerClient(PeerClient client)
    {
        ProxyCallThread caller = new ProxyCallThread(client, 2,
                SHORT_TIMEOUT_MS);
        // startCall(false) is used instead of call(), the only such use in this class, which
        // matches the note that the client may stop asynchronously.
        caller.startCall(false);
    }
}
