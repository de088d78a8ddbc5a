/*
 * Wraps one UdpManager and passes each call straight to it, returning its result unchanged. Only
 * registerClient, unregisterClient and initializeSession are synchronized on this object, so those
 * three run one at a time through a shared facade. The remaining methods are not locked here. Each
 * broadcast overload maps to a different manager method.
 */
package qnext.services.api;

import qnext.client.udp.UdpManager;

/**
 * Synchronized facade that forwards UDP session calls to the UdpManager.
 */
public class UDPAPI
{
    /**
     * Set only by the constructor; if it is null, every method throws NullPointerException.
     */
    private UdpManager session = null;

    public UDPAPI(UdpManager session)
    {
        this.session = session;
    }

    public synchronized void registerClient(String id, UDPInterface iface)
    {
        session.register(id, iface);
    }

    public synchronized void unregisterClient(String id)
    {
        session.unregister(id);
    }

    /**
     * The int that openSession returns is passed back unchanged.
     */
    public synchronized int initializeSession(int sessionId, String id, boolean isServer)
    {
        return session.openSession(sessionId, id, isServer);
    }

    public boolean closeSession(int sessionId)
    {
        return session.disconnect(sessionId);
    }

    public boolean isInitiator(int sessionId)
    {
        return session.isValidId(sessionId);
    }

    public boolean setSessionBufferSize(int sessionId, int maxBufferSize)
    {
        return session.setSessionStatus(sessionId, maxBufferSize);
    }

    public boolean setSessionInterface(int sessionId, UDPInterface iface)
    {
        return session.setCallback(sessionId, iface);
    }

    public boolean broadcast(int sessionId, byte[] data, int offset, int length, boolean reliable)
    {
        return session.sendData(sessionId, data, offset, length, reliable);
    }

    /**
     * The four-argument overload omits the reliable flag and calls the matching four-argument
     * sendData.
     */
    public boolean broadcast(int sessionId, byte[] data, int offset, int length)
    {
        return session.sendData(sessionId, data, offset, length);
    }

    public boolean broadcast(int sessionId, byte[] data, boolean reliable)
    {
        return session.sendData(sessionId, data, reliable);
    }

    /**
     * The two-argument form calls sendPacket, not a sendData overload.
     */
    public boolean broadcast(int sessionId, byte[] data)
    {
        return session.sendPacket(sessionId, data);
    }
}
