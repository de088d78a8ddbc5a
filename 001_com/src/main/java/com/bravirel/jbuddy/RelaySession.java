/*
 * Keeps one RetryConnection per login and works in two directions. Outgoing: the BuddySession
 * hooks write buddy, permit and deny changes into the connection's server list, and messages,
 * status, nickname and privacy mode are sent through it. Incoming: a ServerListener, registered
 * before connecting, turns connection events into connected state and turns server commands into
 * buddy entries, presence updates and messages for the gateway. The connection field is shared by
 * both sides, and each listener checks it against its own connection so that a disconnect from a
 * replaced connection is ignored.
 */
package com.bravirel.jbuddy;

import com.bravirel.logging.Element;
import com.bravirel.messaging.UserAccount;
import com.bravirel.protocol.Address;
import com.bravirel.protocol.Connection;
import com.bravirel.protocol.NoopListener;
import com.bravirel.protocol.RetryConnection;
import com.bravirel.protocol.StoredList;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.Iterator;

/**
 * A BuddySession that reaches its network's message server through a
 * RetryConnection: the changes BuddySession allows are sent to the server,
 * and what the server sends (the stored list, the buddies' presence, messages,
 * away messages, notices) is passed to the gateway.
 */
public class RelaySession extends BuddySession
{
    /** The port of the networks' message servers. */
    public static final int DEFAULT_PORT = 5190;

    /**
     * Null before the first openConnection and replaced on each later one. The can*, deliver and
     * deliverStatus hooks use it without a null check, so they need openConnection to have run.
     */
    private RetryConnection connection;

    public RelaySession(final IGateway gateway, final UserAccount account, final int protocol)
    {
        super(gateway, account, protocol);
    }

    protected InetSocketAddress getDefaultServer()
    {
        // Unresolved, so no name lookup happens when the default is built; only the port is taken
        // from DEFAULT_PORT.
        return InetSocketAddress.createUnresolved("", DEFAULT_PORT);
    }

    protected RetryConnection getConnection()
    {
        return connection;
    }

    /** The nickname the server knows the account by. */
    public String getNickName()
    {
        // Reads the field once, so the null test and both getNickname calls use the same
        // connection. It falls back to the superclass when there is no connection or the server
        // has not given a nickname.
        final RetryConnection c = connection;
        return c != null && c.getNickname() != null ? c.getNickname() : super.getNickName();
    }

    protected void openConnection(final String server, final int port) throws IOException
    {
        // Builds a fresh connection from the account name and password. The listener is added
        // before connect, so it is in place for anything the connection reports while connecting.
        connection = new RetryConnection(getName(), getAccount().getPassword());
        connection.addListener(new ServerListener(connection));
        try
        {
            connection.connect(server, port);
        }
        catch (final IOException e)
        {
            // Connected state is cleared before the exception reaches the caller. The field still
            // refers to the failed connection.
            setConnected(false);
            throw e;
        }
    }

    protected void onDisconnect() throws IOException
    {
        final RetryConnection c = connection;
        if (c != null)
        {
            try
            {
                // The logout is sent on a best-effort basis: an IOException is swallowed so that
                // disconnect still runs.
                c.send(Connection.LOGOUT, new String[0]);
            }
            catch (final IOException e)
            {
            }
            c.disconnect();
        }
    }

    protected boolean canAddBuddy(final String user, final String alias, final String group)
        throws IOException
    {
        // A null alias is written as an empty alias. The hook returns true once the server list
        // accepts the change, and any IOException propagates to the caller.
        connection.getServerList().addBuddy(group, user, alias == null ? "" : alias);
        return true;
    }

    protected boolean canRemoveBuddy(final String user, final String group) throws IOException
    {
        connection.getServerList().removeBuddy(group, user);
        return true;
    }

    protected boolean canAddPermit(final String user, final String alias, final String group)
        throws IOException
    {
        // Permit and deny entries use only the user; the alias and group passed in are ignored.
        connection.getServerList().getPermitList().add(user);
        return true;
    }

    protected boolean canRemovePermit(final String user, final String group) throws IOException
    {
        connection.getServerList().getPermitList().remove(user);
        return true;
    }

    protected boolean canAddDeny(final String user, final String alias, final String group)
        throws IOException
    {
        connection.getServerList().getDenyList().add(user);
        return true;
    }

    protected boolean canRemoveDeny(final String user, final String group) throws IOException
    {
        connection.getServerList().getDenyList().remove(user);
        return true;
    }

    protected boolean canSetNickName(final String nick) throws IOException
    {
        // When offline, nothing is sent, but the method still returns true, so the change counts
        // as accepted without reaching the server.
        if (isOnline())
        {
            connection.setNickname(nick);
        }
        return true;
    }

    protected boolean canSetPermitMode(final int mode) throws IOException
    {
        if (isOnline())
        {
            connection.setPrivacyMode(mode);
        }
        return true;
    }

    protected boolean deliver(final k message) throws IOException
    {
        // Sends the message's case_(), if__2() and new_() values, in that order, through the
        // connection.
        connection.sendMessage(message.case_(), message.if__2(), message.new_());
        return true;
    }

    protected boolean deliverStatus(final int status, final String message) throws IOException
    {
        // Status 1 drops the given text and sets an empty away message. The away message is set
        // before the status code.
        connection.getLocation().setAwayMessage(new com.bravirel.protocol.AwayMessage(status == 1 ? "" : message));
        connection.getServices().getPresence().setStatusCode(status);
        return true;
    }

    /** Takes the lists the server keeps for the account. */
    private void takeLists(final StoredList list)
    {
        // In each entry, field 0 is used as the group and field 1 as the user key. Only missing
        // entries are created, added and reported to the gateway, so a repeated list adds no
        // duplicates and leaves existing entries as they are.
        for (final Iterator i = list.getGroupEntries().iterator(); i.hasNext();)
        {
            final String[] entry = (String[]) i.next();
            if (buddyTable.getEntry(entry[0], entry[1]) == null)
            {
                final BuddyEntry buddy = createContact(entry[1], entry[2], entry[0]);
                buddyTable.add(entry[0], buddy);
                fireIncomingBuddy(buddy);
            }
        }
    }

    /** Takes a buddy's presence. */
    private void takePresence(final Address presence)
    {
        // Every entry findBuddies returns for the screen name is updated and reported. The idle
        // time is narrowed to int.
        final BuddyEntry[] buddies = findBuddies(presence.getScreenName());
        for (int i = 0; i < buddies.length; i++)
        {
            buddies[i].update(presence.getStatus(), presence.getAwayMessage().getText(), (int) presence.getIdleTime());
            fireIncomingBuddy(buddies[i]);
        }
    }

    /** Follows the session's connection. */
    private class ServerListener extends NoopListener
    {
        /**
         * Compared with the session's current connection in onDisconnect, so a late disconnect
         * from an earlier connection cannot mark a newer one offline.
         */
        private final RetryConnection source;

        ServerListener(final RetryConnection source)
        {
            this.source = source;
        }

        public void onConnect(final Element event)
        {
            setConnected(true);
        }

        public void onReply(final Element event)
        {
            setConnected(false);
        }

        public void onDisconnect(final Element event)
        {
            if (source != connection)
            {
                return;
            }
            // A loss while online and not closing is reported through notifyDisconnect. In every
            // case that passes the source check, the session ends up not connected.
            if (isOnline() && !isClosing())
            {
                notifyDisconnect();
            }
            else if (isClosing())
            {
                // a disconnect asked for is reported to the gateway as well
                reportError("Manual Disconnect");
            }
            setConnected(false);
        }

        public void onMessage(final Element event)
        {
            // Each server message carries an Integer command and a String array of fields; their
            // layout depends on the command.
            final int command = ((Integer) event.get(Connection.COMMAND)).intValue();
            final String[] fields = (String[]) event.get(Connection.FIELDS);
            switch (command)
            {
            case Connection.LIST:
                takeLists(source.getServerList());
                break;
            case Connection.PRESENCE:
                // Presence reports about the account itself are skipped, so the account never
                // appears as its own buddy.
                if (!fields[0].equals(getName()))
                {
                    takePresence(new Address(fields));
                }
                break;
            case Connection.RECEIVE:
                // Field 1 is the message type; a non-numeric value makes parseInt throw. For
                // fields {"u", "98", "t"}, the text "t" goes to sendAdminMessage; any type other
                // than 98 or 99 goes to fireTextMessage with field 0 and field 2.
                final int type = Integer.parseInt(fields[1]);
                if (type == 98 || type == 99)
                {
                    sendAdminMessage(type, fields[2]);
                }
                else
                {
                    fireTextMessage(type, fields[0], fields[2]);
                }
                break;
            case Connection.AWAY:
                // Field 1 becomes the status text of every matching entry. The change only sets
                // the text; updated stays as it was and the gateway is not notified.
                final BuddyEntry[] buddies = findBuddies(fields[0]);
                for (int i = 0; i < buddies.length; i++)
                {
                    buddies[i].setStatusMessage(fields[1]);
                }
                break;
            // Any other command is ignored.
            default:
            }
        }
    }
}
