/*
 * Connects a chat client to its server on top of RetryConnection and turns the server's frames
 * into calls on its ConnectionHandler. received handles presence and info frames and RECORD
 * messages before passing every frame on to the superclass; records travel as message text and are
 * rebuilt with Record.parse. The handler is a public field that may be null, and every call checks
 * it first.
 */
package com.bravirel.protocol;

import com.bravirel.common.protocol.ProtocolException;
import com.bravirel.common.protocol.Record;
import com.bravirel.jbuddy.handler.ConnectionHandler;
import com.bravirel.logging.Element;

import java.io.IOException;

/**
 * The connection of a chat client to its server. Its handler
 * (<code>listener</code>) hears of the login, of the server's frames about
 * users and of the records received; records are sent as messages of type
 * RECORD, whose text is the record.
 */
public class ClientConnection extends RetryConnection
{
    /**
     * Message type that marks a message's text as a record.
     */
    public static final int RECORD = 23;

    public ConnectionHandler listener;

    private String host;
    private Address userInfo;

    public ClientConnection(String name, String password)
    {
        super(name, password);
        // Forwards onConnect to whatever handler is set when the event arrives, so the field may
        // be set after construction.
        addListener(new NoopListener()
        {
            public void onConnect(Element event)
            {
                if (listener != null)
                {
                    listener.onConnect(ClientConnection.this);
                }
            }
        });
    }

    protected void received(int command, String[] fields)
    {
        if (command == PRESENCE || command == INFO)
        {
            Address address = new Address(fields);
            // Information about the client's own name is kept as userInfo and not reported to the
            // handler.
            if (address.getScreenName().equals(getName()))
            {
                userInfo = address;
            }
            else if (listener != null)
            {
                listener.onStatus(this, address, new KeyPair(address.getAwayMessage().getText()));
            }
        }
        else if (command == RECEIVE && listener != null && Integer.parseInt(fields[1]) == RECORD)
        {
            // fields[0] is the sender and fields[2] the record text; a type field in fields[1]
            // that is not a number throws NumberFormatException in the test above.
            listener.onRecord(this, fields[0], Record.parse(fields[2]));
        }
        // Every frame reaches the superclass, including those handled above.
        super.received(command, fields);
    }

    /** What the server tells others about the client's own account. */
    public Address getUserInfo()
    {
        return userInfo;
    }

    public String getHost()
    {
        return host;
    }

    public void setHost(String host) throws ProtocolException
    {
        this.host = host;
    }

    /** Has the server send the stored lists again. */
    public void synchronize() throws ProtocolException
    {
        try
        {
            send(LIST_REQUEST, new String[0]);
        }
        catch (IOException e)
        {
            // Only the message of the IOException is kept in the ProtocolException.
            throw new ProtocolException(e.getMessage());
        }
    }

    /** A new conference on the server. */
    public com.bravirel.protocol.client.ConferenceConnection createConference()
    {
        return new com.bravirel.protocol.client.ConferenceConnection(this, "");
    }

    public void sendRecord(String to, Record record) throws ProtocolException
    {
        try
        {
            sendMessage(to, RECORD, record.toString());
        }
        catch (IOException e)
        {
            throw new ProtocolException(e.getMessage());
        }
    }
}
