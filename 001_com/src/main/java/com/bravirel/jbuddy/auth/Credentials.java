/*
 * Wraps a RetryConnection as a ServiceSession and watches it for file offers. A listener added in
 * the constructor turns each received message whose type field equals TransferRequest.INVITE into
 * a TransferEngine and passes it to a single InvitationListener. The port range and the handler
 * are set later through synchronized setters and are read through static package accessors that
 * take the owner. When no handler is set, listener supplies one that declines every invitation.
 * The name always comes from the connection.
 */
package com.bravirel.jbuddy.auth;

import com.bravirel.jbuddy.ServiceSession;
import com.bravirel.jbuddy.filetransfer.FileTransferInvitation;
import com.bravirel.logging.Element;
import com.bravirel.protocol.Connection;
import com.bravirel.protocol.NoopListener;
import com.bravirel.protocol.TransferRequest;
import com.bravirel.protocol.RetryConnection;

/**
 * The account file transfers run under: its connection, the ports its
 * transfers may listen on, and who hears of the files offered to it (a
 * message of type TransferRequest.INVITE makes an invitation).
 */
public class Credentials implements ServiceSession
{
    /** Hears of the files offered to the account. */
    public interface InvitationHandler
    {
        public void invitationReceived(FileTransferInvitation invitation);
    }

    private final RetryConnection connection;
    private final int protocol;
    private int portRangeStart;
    private int portRangeEnd;
    private InvitationHandler handler;

    public Credentials(final RetryConnection connection, int protocol)
    {
        this.connection = connection;
        this.protocol = protocol;
        // Created once per Credentials and captured by the connection listener, so every
        // invitation on this connection goes through the same InvitationListener.
        final InvitationListener invitations = new InvitationListener(this, null);
        connection.addListener(new NoopListener()
        {
            public void onMessage(Element event)
            {
                String[] fields = (String[]) event.get(Connection.FIELDS);
                // The short-circuit means field 1 is parsed only for RECEIVE messages, so other
                // commands never reach parseInt.
                if (((Integer) event.get(Connection.COMMAND)).intValue() == Connection.RECEIVE
                        && Integer.parseInt(fields[1]) == TransferRequest.INVITE)
                {
                    // The request is built from the connection and fields 0, 4 and 2, then wrapped
                    // in a TransferEngine with false.
                    invitations.onInvitation(new TransferEngine(new TransferRequest(connection, fields[0], fields[4], fields[2]), false));
                }
            }
        });
    }

    public RetryConnection getConnection()
    {
        return connection;
    }

    public String getName()
    {
        return connection.getName();
    }

    public int getProtocol()
    {
        return protocol;
    }

    public synchronized void setPortRange(int start, int end)
    {
        portRangeStart = start;
        portRangeEnd = end;
    }

    public synchronized void setInvitationHandler(InvitationHandler handler)
    {
        this.handler = handler;
    }

    static int portRangeStart(Credentials owner)
    {
        return owner.portRangeStart;
    }

    static int portRangeEnd(Credentials owner)
    {
        return owner.portRangeEnd;
    }

    static int portRangeSize(Credentials owner)
    {
        // With no start set (0 or less) the size is 0. A range from 5000 to 5009 gives 5009 - 5000
        // + 1 = 10 ports.
        return owner.portRangeStart > 0 ? owner.portRangeEnd - owner.portRangeStart + 1 : 0;
    }

    /** Who hears of invitations; when nobody does, they are declined. */
    static InvitationHandler listener(final Credentials owner)
    {
        InvitationHandler h;
        // Read under the owner's lock because setInvitationHandler is synchronized; the handler
        // itself is called later, outside the lock.
        synchronized (owner)
        {
            h = owner.handler;
        }
        if (h != null)
        {
            return h;
        }
        // When no handler is set, a new handler is made on every call, and it declines each
        // invitation it receives.
        return new InvitationHandler()
        {
            public void invitationReceived(FileTransferInvitation invitation)
            {
                invitation.decline("");
            }
        };
    }
}
