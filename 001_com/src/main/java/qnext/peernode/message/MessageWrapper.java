package qnext.peernode.message;

import java.io.Serializable;
import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * The message wrapper object is used to store the data
 * of instant messages that you send over the wire.  It is
 * basically a wrapper for a string.
 */
public class MessageWrapper implements Serializable
{
    /** the message sent over the wire */
    public String message = null;

    /** the message time */
    public Date messageTime;

    /** time the message was pending, subtracted from the message time */
    public long pendingTime = 0;

    /** incoming versus outgoing message */
    public int type = Constants.TYPE_OUTGOING;

    /** carbon copy flag */
    public boolean carbon = false;

    /** uid related to the carbon copy */
    public int carbonUID = 0;

    /**
     * constructor - set up the object for messages going out.
     * by default we set the message type to outgoing
     */
    public MessageWrapper(String message, long pendingTime, boolean carbon, int carbonUID)
    {
        // Delegates with TYPE_OUTGOING, so this constructor always builds outgoing messages.
        this(message, Constants.TYPE_OUTGOING, pendingTime, carbon, carbonUID);
    }

    /**
     * constructor - set up the object
     *
     * @param message message to display
     * @param type type style of outgoing, incoming, status, etc
     * @param pendingTime time the message was pending
     * @param carbon carbon copy flag
     * @param carbonUID uid related to the carbon copy
     */
    public MessageWrapper(String message, int type, long pendingTime, boolean carbon, int carbonUID)
    {
        this.message = message;
        this.type = type;
        // pendingTime is subtracted when formatting. With a messageTime of 12:00:30 and a
        // pendingTime of 30000, getMessageTime shows 12:00.
        this.pendingTime = pendingTime;
        this.carbon = carbon;
        this.carbonUID = carbonUID;

        // set the time of the message
        this.setMessageTime();
    }

    /**
     * Is this a message wrapper formatted for an incoming message
     * @return yes if it's an incoming message
     */
    public boolean isIncoming()
    {
        return this.type == Constants.TYPE_INCOMING;
    }

    /**
     * Is this a message wrapper formatted for an outgoing message
     * @return yes if it's an outgoing message
     */
    public boolean isOutgoing()
    {
        return this.type == Constants.TYPE_OUTGOING;
    }

    /**
     * Is this a message wrapper formatted for a typing message
     * @return yes if it's an typing message
     */
    public boolean isTyping()
    {
        // Both typing codes count as typing. The type value tells on from off.
        return ((this.type == Constants.TYPE_TYPING_OFF) || (this.type == Constants.TYPE_TYPING_ON));
    }

    /**
     * Is this a message wrapper formatted for a status message
     * @return yes if it's an status message
     */
    public boolean isStatus()
    {
        return this.type == Constants.TYPE_STATUS;
    }

    /**
     * returns the creation time
     */
    public String getMessageTime()
    {
        // get a date formatter and return the time the message was sent
        return DateFormat.getDateTimeInstance(DateFormat.LONG, DateFormat.SHORT).format(
            new Date(this.messageTime.getTime() - this.pendingTime));
    }

    /**
     * set the time the message was sent to now
     */
    public void setMessageTime()
    {
        // Resets the time to now. parseData calls this on receipt, replacing the sender's time.
        this.messageTime = Calendar.getInstance().getTime();
    }
}
