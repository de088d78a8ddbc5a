package qnext.peernode.video;

import java.util.Hashtable;

import qnext.services.api.PeerMenuAPI;
import qnext.services.api.UDPAPI;
import qnext.services.api.UDPInterface;

/**
 * Routes UDP callbacks from the host manager to the listener registered for each session id.
 */
public final class UdpSessionRouter implements UDPInterface {

    /**
     * Standard client name for UDP requests
     */
    protected static final String CLIENT_NAME = "Qnext Video Conference";

    private PeerMenuAPI peerMenu;

    private final VideoCallSession owner;

    private Hashtable sessionHandlers = new Hashtable();

    /**
     * Constructor
     * 
     * @param host Host APIs
     * @param master Video session subscribing to UDP callbacks
     */
    UdpSessionRouter(PeerMenuAPI host, VideoCallSession master) {
        this.peerMenu = host;
        this.owner = master;
        host.getUDPManager().registerClient(CLIENT_NAME, this);
    }

    /**
     * Initialize UDP session
     * 
     * @param listener UDP callback
     * @param sessionId Session ID from subscriber
     * @return Session ID as defined by host
     */
    protected int openSession(UDPInterface listener, int sessionId) {
        // The host may assign a different id, so the handler is stored under the returned id,
        // which callers must use from then on.
        sessionId = peerMenu.getUDPManager().initializeSession(sessionId, CLIENT_NAME, false);
        sessionHandlers.put(new Integer(sessionId), listener);
        return sessionId;
    }

    /**
     * Closes session with specified session ID
     * 
     * @param sessionId Session ID as defined by host
     */
    protected void closeSession2(final int sessionId) {
        peerMenu.getUDPManager().closeSession(sessionId);
        sessionHandlers.remove(new Integer(sessionId));
    }

    /**
     * UDP connection status
     */
    public void sessionCallback(int sessionId, int state) {
        UDPInterface handler = (UDPInterface) sessionHandlers.get(new Integer(sessionId));
        if (null != handler) {
            handler.sessionCallback(sessionId, state);
        } else {
            // A callback for an unknown session is taken as a new incoming session; it is bound to
            // the current participant, if one exists, before the state is passed on.
            ConferenceSession sender = owner.getCurrentParticipant();
            if (null != sender) {
                sessionHandlers.put(new Integer(sessionId), sender);
                sender.onSessionRegistered(sessionId);
                sender.sessionCallback(sessionId, state);
            } // else nothing happens
        }
    }

    /**
     * Data received callback
     */
    public void parseUDPData(int id, byte[] buffer) {
        // Data for unknown sessions is dropped.
        UDPInterface handler = (UDPInterface) sessionHandlers.get(new Integer(id));
        if (null != handler) {
            handler.parseUDPData(id, buffer);
        }
    }

    /**
     * User ring-in callback
     */
    public boolean acceptUser(boolean outgoing) {
        return true;
    }

    /**
     * Closed session callback
     */
    public void sessionClosed(int sessionId) {
        UDPInterface handler = (UDPInterface) sessionHandlers.get(new Integer(sessionId));
        if (null != handler) {
            handler.sessionClosed(sessionId);
        }
    }

    /**
     * @return Host UDP manager
     */
    UDPAPI getUdpManager() {
        return (peerMenu.getUDPManager());
    }

} // class UdpSessionRouter
