/*
 * Defines the session callbacks and the status codes used with them. The codes are distinct ints:
 * READY and CONNECTED are non-negative, while DISCONNECTED and every ERROR_ code are negative.
 */
package qnext.services.api;

/**
 * Callback interface for UDP sessions, together with the session status codes.
 */
public interface UDPInterface
{
    final static public int READY = 1;
    final static public int CONNECTED = 0;
    final static public int DISCONNECTED = -1;
    final static public int ERROR_UNKNOWN_UID = -2;
    final static public int ERROR_OFFLINE = -3;
    final static public int ERROR_NOPIPE = -4;
    final static public int ERROR_UNKNOWN_CLIENT = -5;
    final static public int ERROR_REFUSED = -6;
    final static public int ERROR_SOCKET = -7;

    public void sessionCallback(int id, int status);
    public void parseUDPData(int id, byte[] data);
    public boolean acceptUser(boolean isRandom);
    public void sessionClosed(int id);

}
