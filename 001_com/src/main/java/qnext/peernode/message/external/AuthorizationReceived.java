/*
 * Records one authorization request received from a remote user: the sender's username and
 * optional nickname, the request text, when it arrived and a status code for pending, accepted or
 * denied. The three-argument constructor stamps the current time and starts in the received state.
 * The request stays active until setStatus moves it to another code. It is Serializable so it can
 * be carried as a message payload, and the viewed flag is tracked apart from the status.
 */
package qnext.peernode.message.external;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Date;

public class AuthorizationReceived implements Serializable
{
    protected static final int STATUS_RECEIVED = 0;
    protected static final int STATUS_ACCEPTED = 1;
    protected static final int STATUS_DENIED = 2;

    protected String username;
    protected String nickname;
    protected Date date;
    protected int status;
    protected String message;
    protected boolean viewed = false;

    public AuthorizationReceived(String username, String nickname, String message, Date d, int status)
    {
        this.username = username;
        this.nickname = nickname;
        this.date = d;
        this.status = status;
        this.message = message;
    }

    public AuthorizationReceived(String username, String nickname, String message)
    {
        this(username, nickname, message, Calendar.getInstance().getTime(), STATUS_RECEIVED);
    }

    protected boolean isActive()
    {
        return status == STATUS_RECEIVED;
    }

    protected String getUser()
    {
        return username;
    }

    protected String getNick()
    {
        return nickname;
    }

    protected Date getDate()
    {
        return date;
    }

    protected int getStatus()
    {
        return status;
    }

    protected void setViewed(boolean v)
    {
        viewed = v;
    }

    protected boolean getViewed()
    {
        return viewed;
    }

    protected void setStatus(int status)
    {
        this.status = status;
    }

    protected String getMessage()
    {
        return message;
    }

    protected String getDisplay()
    {
        // Prefers the nickname and falls back to the username when the nickname is null or empty;
        // for example, user "bob" with nickname "" displays as "bob".
        String display = getUser();
        if (getNick() != null && getNick().length() > 0)
        {
            display = getNick();
        }
        return display;
    }
}
