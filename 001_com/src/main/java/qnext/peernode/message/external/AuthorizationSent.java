/*
 * Records one authorization request sent from this side: the target username, the request text,
 * when it was sent, a status code and how many times it has been requested. The two-argument
 * constructor stamps the current time and starts in the sent state with a count of zero.
 */
package qnext.peernode.message.external;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Date;

public class AuthorizationSent implements Serializable
{
    protected static final int STATUS_SENT = 0;
    protected static final int STATUS_ACCEPTED = 1;
    protected static final int STATUS_DENIED = 2;
    protected static final int MAX_REQUESTS = 3;

    protected String username;
    protected Date date;
    protected int status;
    protected String message;
    protected int reqCount = 0;

    public AuthorizationSent(String username, String message, Date d, int status)
    {
        this.username = username;
        this.date = d;
        this.status = status;
        this.message = message;
    }

    public AuthorizationSent(String username, String message)
    {
        this(username, message, Calendar.getInstance().getTime(), STATUS_SENT);
    }

    protected boolean isActive()
    {
        return status == STATUS_SENT;
    }

    protected String getUser()
    {
        return username;
    }

    protected Date getDate()
    {
        return date;
    }

    protected int getStatus()
    {
        return status;
    }

    protected void setStatus(int status)
    {
        this.status = status;
    }

    protected int getRequestCount()
    {
        return reqCount;
    }

    protected void setRequestCount(int c)
    {
        reqCount = c;
    }

    /**
     * Re-requesting is allowed only while the request is still in the sent state and below
     * MAX_REQUESTS, and callers raise the count through setRequestCount. For example, counts 0, 1
     * and 2 pass and 3 stops.
     */
    protected boolean canRequest()
    {
        return (isActive() && reqCount < MAX_REQUESTS);
    }

    protected String getMessage()
    {
        return message;
    }
}
