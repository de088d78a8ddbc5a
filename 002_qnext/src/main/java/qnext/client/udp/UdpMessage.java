/*
 * A serializable control message, sent over a peer's messaging thread, that negotiates and manages
 * a UDP session. It names the target interface and carries a session id and a type from the TYPE_
 * constants. Responses also carry a status or error code and an extra integer.
 */
package qnext.client.udp;

import java.io.Serializable;

final public class UdpMessage implements Serializable
{

    // Request types
    public final static int TYPE_REQUEST = 0;
    public final static int TYPE_RESPONSE = 1;
    public final static int TYPE_CLOSE = 2;
    public final static int TYPE_START = 3;
    public final static int TYPE_ACTIVATE = 4;
    public final static int TYPE_RESET = 5;
    public final static int TYPE_READY = 6;

    //  Response Codes
    public static final int STATUS_OK = 0;

    //  Error Codes
    public static final int ERR_NO_INTERFACE = -1;
    public static final int ERR_REJECTED = -2;
    public static final int ERR_FAILED = -3;

    protected String name = "";
    protected int sessionId = 0;
    protected int type = 0;

    protected int code = 0;
    protected boolean retry = false;

    /**
     * In responses built by UdpManager, this holds the responder's listening UDP port.
     */
    protected int extra = 0;

    public UdpMessage(String name, int sessionId, int type)
    {
        this(name, sessionId, type, false, 0);
    }

    public UdpMessage(String name, int sessionId, int type, boolean wasRetry, int extra)
    {
        this.name = name;
        this.sessionId = sessionId;
        this.type = type;
        this.retry = wasRetry;
        this.extra = extra;
    }

    /**
     * Builds the reply to a request. It keeps the name and negates the id, so the initiator finds
     * its own session by negating once more. It sets the type to RESPONSE and leaves retry false.
     */
    public UdpMessage(UdpMessage request, int code, int extra)
    {
        name = request.name;
        sessionId = -request.sessionId;

        type = TYPE_RESPONSE;

        this.code = code;
        this.extra = extra;
    }

    public int getCode()
    {
        return code;
    }

    public String getName()
    {
        return name;
    }
    
    public int getSessionId(){
    	return sessionId;
    }

    public boolean isRetry()
    {
        return retry;
    }

    public int getExtra()
    {
        return extra;
    }

    public int getType()
    {
        return type;
    }
}
