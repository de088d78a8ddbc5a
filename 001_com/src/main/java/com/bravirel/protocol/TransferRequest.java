/*
 * Models one file transfer offer and its answer. The outgoing constructor serves the sender, who
 * calls invite; the incoming one parses a received invitation, and the recipient answers with
 * accept or decline, while the sender may cancel. getTransferChannel creates the direct connection
 * once: it listens in the port range for an outgoing request and connects to the sender's host and
 * port for an incoming one. Each step that changes the transfer's course tells the registered
 * listeners as a start, a finish or a cancel.
 */
package com.bravirel.protocol;

import com.bravirel.logging.Element;
import com.bravirel.protocol.messaging.TransferEventAdapter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * A request to send a file to a user, made by the sender or received by the
 * recipient. The invitation travels through the server as a message of type
 * INVITE whose text is the port the sender listens on and the description;
 * the answer as ACCEPT or DECLINE. The file itself goes over a direct
 * connection (getTransferChannel).
 */
public class TransferRequest
{
    public static final int INVITE = 20;
    public static final int ACCEPT = 21;
    public static final int DECLINE = 22;

    private final RetryConnection connection;
    private final String sender;
    private final String recipient;
    private final Channel channel;
    private final boolean outgoing;
    private final List listeners = new ArrayList();
    private String description = "";
    private String charset = Charsets.DEFAULT;
    private int portRangeStart;
    private int portRangeEnd;
    private String host;
    private int port;
    private FileHandle handle;

    /** A request the user makes to send a file. */
    public TransferRequest(RetryConnection connection, String recipient, Channel channel)
    {
        this.connection = connection;
        this.sender = connection.getName();
        this.recipient = recipient;
        this.channel = channel;
        this.outgoing = true;
    }

    /** A request received: the sender, the address it listens on, the text of the invitation. */
    public TransferRequest(RetryConnection connection, String sender, String host, String invitation)
    {
        this.connection = connection;
        this.sender = sender;
        this.recipient = connection.getName();
        this.channel = Channel.FILE_TRANSFER;
        this.outgoing = false;
        this.host = host;
        // The text is the port, a newline and the description: "40000\nholiday photos" gives port
        // 40000 and that description, and "40000" alone gives an empty description; a non-numeric
        // first line throws NumberFormatException.
        int newline = invitation.indexOf('\n');
        this.port = Integer.parseInt(newline < 0 ? invitation : invitation.substring(0, newline));
        this.description = newline < 0 ? "" : invitation.substring(newline + 1);
    }

    public synchronized void addListener(TransferEventAdapter listener)
    {
        listeners.add(listener);
    }

    private synchronized TransferEventAdapter[] all()
    {
        return (TransferEventAdapter[]) listeners.toArray(new TransferEventAdapter[listeners.size()]);
    }

    public Channel getChannel()
    {
        return channel;
    }

    public String getSender()
    {
        return sender;
    }

    public String getRecipient()
    {
        return recipient;
    }

    public String getDescription()
    {
        return description;
    }

    public void setDescription(String description)
    {
        this.description = description == null ? "" : description;
    }

    /** The text of the invitation. */
    public String getMessage()
    {
        // Returns the description, which is the text after the port line of the invitation.
        return description;
    }

    public void setCharset(String charset)
    {
        this.charset = charset;
    }

    public String getCharset()
    {
        return charset;
    }

    /**
     * Both bounds stay 0 until this is called, and getTransferChannel reads them only when it
     * first builds the handle, so the range must be set before that first call.
     */
    public void setPortRange(int start, int end)
    {
        portRangeStart = start;
        portRangeEnd = end;
    }

    /** The direct connection the file goes over. */
    public synchronized FileHandle getTransferChannel() throws IOException
    {
        // Built once and reused, so later calls return the same handle even if the port range has
        // changed since.
        if (handle == null)
        {
            handle = outgoing ? new FileHandle(portRangeStart, portRangeEnd) : new FileHandle(host, port);
        }
        return handle;
    }

    public void invite() throws IOException
    {
        // Sends the port and description in the form the receiving constructor parses back;
        // getting the port also creates the listening handle.
        connection.sendMessage(recipient, INVITE, getTransferChannel().getPort() + "\n" + description);
    }

    public void accept() throws IOException
    {
        // The answer goes to the sender, then the listeners hear a start.
        connection.sendMessage(sender, ACCEPT, description);
        started();
    }

    public void decline() throws IOException
    {
        connection.sendMessage(sender, DECLINE, description);
        fire(2);
    }

    public void cancel() throws IOException
    {
        // The DECLINE goes to the recipient, and the handle is closed only if one was ever
        // created.
        connection.sendMessage(recipient, DECLINE, description);
        if (handle != null)
        {
            handle.close();
        }
        fire(2);
    }

    /** The word sent after the file. */
    public String getFinishMessage()
    {
        return "finish";
    }

    /** The word that closes the connection. */
    public String getCloseMessage()
    {
        return "close";
    }

    /** The transfer has begun. */
    public void started()
    {
        fire(0);
    }

    /** The file has gone out. */
    public void finished()
    {
        fire(1);
    }

    /**
     * Kind 0 calls onStart, 1 calls onFinish and any other value calls onCancel; the listeners are
     * copied under the lock first, and each one gets its own Element wrapping this request.
     */
    private void fire(int kind)
    {
        TransferEventAdapter[] l = all();
        for (int i = 0; i < l.length; i++)
        {
            Element event = new Element(this);
            switch (kind)
            {
            case 0:
                l[i].onStart(event);
                break;
            case 1:
                l[i].onFinish(event);
                break;
            default:
                l[i].onCancel(event);
            }
        }
    }
}
