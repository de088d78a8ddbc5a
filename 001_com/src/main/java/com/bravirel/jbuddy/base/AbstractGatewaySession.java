/*
 * Each connect() builds a new RetryConnection, hooks a ServerListener to it and connects it. The
 * listener then drives the session state from the server's events: login sets online and re-sends
 * any stored permit mode, a LIST merges the server-kept buddy list, PRESENCE updates buddies, and
 * a disconnect that was not asked for goes to the gateway as connectionLost. Buddy, deny and
 * permit changes need the session online and touch the local lists only after the server side or
 * the subclass agrees. Status, privacy and the message count are guarded by the object's lock,
 * while online and closing are volatile so that the listener's thread and callers see each other's
 * writes.
 */
package com.bravirel.jbuddy.base;

import com.bravirel.config.Options;
import com.bravirel.jbuddy.BasicMessage;
import com.bravirel.jbuddy.BuddyList;
import com.bravirel.jbuddy.Contact;
import com.bravirel.jbuddy.IGateway;
import com.bravirel.jbuddy.g_2;
import com.bravirel.jbuddy.k;
import com.bravirel.logging.Element;
import com.bravirel.messaging.UserAccount;
import com.bravirel.protocol.Address;
import com.bravirel.protocol.Connection;
import com.bravirel.protocol.NoopListener;
import com.bravirel.protocol.RetryConnection;
import com.bravirel.protocol.StoredList;
import com.bravirel.protocol.TableBuilder;
import com.bravirel.socket.PlainConnector;
import com.bravirel.socket.SocketConnector;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.Enumeration;
import java.util.Iterator;

/**
 * The base of sessions that reach their network's server through a
 * RetryConnection: it keeps the account, the buddy list and the permit and
 * deny lists as the server stores them, the status, and tells the gateway of
 * the buddies' presence and of the messages received. Subclasses name the
 * server and map the status codes.
 */
public abstract class AbstractGatewaySession implements g_2
{
    /** Feature bit: logging in with a name and a password. */
    public static final int FEATURE_LOGIN = 2;

    /**
     * The receiver of everything the session reports: new buddies, presence changes, messages,
     * admin messages and lost connections.
     */
    protected final IGateway gateway;
    protected String userName;
    protected String password;
    /**
     * Stays null until the first connect, and each connect replaces it with a new connection.
     */
    protected RetryConnection protocolConnection;
    /**
     * Handed to every new connection just before it connects.
     */
    protected SocketConnector connectionSettings = new PlainConnector();
    protected InetSocketAddress primaryServer;
    protected InetSocketAddress secondaryServer;
    /** The buddies by group. */
    protected final BuddyList buddyTable = new BuddyList("Buddies", BuddyList.BUDDIES);
    /** The users denied ('d' contacts). */
    protected final BuddyList denyList = new BuddyList("Deny", BuddyList.DENY);
    /** The users permitted ('p' contacts). */
    protected final BuddyList permitList = new BuddyList("Permit", BuddyList.PERMIT);
    /**
     * Cleared by connect() and set once the server's LIST has been merged.
     */
    protected boolean serverListReceived;
    protected int listVersion;
    /**
     * The session's own presence, taken from a PRESENCE about the user's own name; it is not
     * passed to the gateway.
     */
    protected Address userInfo;
    protected int portRangeStart;
    protected int portRangeEnd;

    /**
     * A bit mask tested by supportsFeature.
     */
    private final int sessionFeatures;
    private int protocol;
    /**
     * Applied when a connection is created, so a change takes effect on the next connect.
     */
    private int retryLimit = 1;
    /**
     * Written on the connection's listener thread and read by callers, hence volatile.
     */
    private volatile boolean online;
    /**
     * Tells a disconnect the user asked for apart from a lost connection, so that only the latter
     * is reported.
     */
    private volatile boolean closing;
    private int status = 1;
    private String statusMessage;
    private boolean privacyMode;
    /**
     * Kept even while offline and re-sent after login if it is nonzero.
     */
    private int permitMode;
    private int messagesSent;

    public AbstractGatewaySession(IGateway gateway, int sessionFeatures)
    {
        this.gateway = gateway;
        this.sessionFeatures = sessionFeatures;
    }

    /**
     * Copies the name and password out of the account once; later changes to the account do not
     * reach the session.
     */
    public AbstractGatewaySession(IGateway gateway, UserAccount account, int sessionFeatures)
    {
        this(gateway, sessionFeatures);
        this.userName = account.getName();
        this.password = account.getPassword();
    }

    public abstract String getServiceName();

    public abstract int getDefaultPort();

    public abstract String getServerHost();

    public abstract String getAlternateHost();

    /** The session's status code for a code of the network, or -1. */
    protected abstract int toInternalStatus(int status);

    /** The network's status code for a code of the session, or -1. */
    protected abstract int toProtocolStatus(int status);

    /** Sends a status code to the server; false if the network has none for it. */
    protected abstract boolean applyStatusCode(int statusCode) throws IOException;

    protected abstract boolean addAllowedContact(String screenName, String alias, String groupName)
        throws IOException;

    protected abstract boolean addBlockedContact(String screenName, String alias, String groupName)
        throws IOException;

    protected abstract boolean removeAllowedContact(String screenName, String groupName)
        throws IOException;

    protected abstract boolean removeBlockedContact(String screenName, String groupName)
        throws IOException;

    /**
     * Every bit of the feature must be present: with features 6, feature 2 gives 6&2=2 and true,
     * while feature 3 gives 6&3=2, which is not 3, so false.
     */
    public boolean supportsFeature(int feature)
    {
        return (sessionFeatures & feature) == feature;
    }

    /** Sets the network code of the session. */
    public void setProtocol(int protocol)
    {
        this.protocol = protocol;
    }

    public int getProtocol()
    {
        return protocol;
    }

    public String getName()
    {
        return userName;
    }

    public String getPassword()
    {
        return password;
    }

    public String getNickName()
    {
        // Reads the field once, so that a connection replaced at the same moment cannot be used
        // half-way; with no connection or no nickname the user name is returned.
        RetryConnection c = protocolConnection;
        String nick = c == null ? null : c.getNickname();
        return nick != null ? nick : userName;
    }

    public void setRetryLimit(int retryLimit)
    {
        // Used only by registerListeners, so it affects connections created later.
        this.retryLimit = retryLimit;
    }

    /** Sets the servers from the subclass's names. */
    public void initializeHosts()
    {
        // Both servers are cleared here; a subclass that overrides this method is where they would
        // be set.
        primaryServer = null;
        secondaryServer = null;
    }

    protected InetSocketAddress createServiceAddress(String host, String serviceName)
    {
        // serviceName is ignored and the subclass's default port is used; the address is built
        // unresolved, so no DNS lookup happens here.
        return InetSocketAddress.createUnresolved(host, getDefaultPort());
    }

    protected InetSocketAddress createHostAddress(String host, int port)
    {
        return InetSocketAddress.createUnresolved(host, port);
    }

    /** Opens a new connection for the session. */
    protected void createSession()
    {
        // Each call drops the reference to any earlier connection without disconnecting it, and
        // uses the name and password current at that moment.
        protocolConnection = new RetryConnection(getName(), getPassword());
    }

    /** Listens to the session's connection. */
    protected void registerListeners()
    {
        // Must follow createSession, since it configures the connection that call just made.
        protocolConnection.setRetries(retryLimit);
        protocolConnection.addListener(new ServerListener());
    }

    /**
     * Creating, listening, setting the connector and connecting must happen in this order, so that
     * the listener is in place before any login event can fire.
     */
    protected void connect(String host, int port) throws IOException
    {
        createSession();
        registerListeners();
        protocolConnection.setConnectionSettings(connectionSettings);
        protocolConnection.connect(host, port);
    }

    /**
     * Connects to the server set by the library's settings, else to the
     * primary server and, when that fails, to the secondary one. The session
     * is online once the server accepts the login.
     */
    public synchronized boolean connect() throws IOException
    {
        // Clears the flags of the previous connection first, so that a new connection's events are
        // neither taken for a user's logout nor for an already merged list.
        closing = false;
        serverListReceived = false;
        InetSocketAddress server = Options.getServer(primaryServer);
        try
        {
            connect(server.getHostString(), server.getPort());
        }
        catch (IOException e)
        {
            // The fallback is tried only when the chosen server is the very primaryServer object
            // (compared by reference) and a secondary server is set; in every other case the first
            // failure is thrown.
            if (server != primaryServer || secondaryServer == null)
            {
                throw e;
            }
            connect(secondaryServer.getHostString(), secondaryServer.getPort());
        }
        // true only means the connection was started; the session becomes online when the listener
        // hears onConnect.
        return true;
    }

    public synchronized void disconnect()
    {
        // Set before disconnecting, so the onDisconnect this causes is not reported to the gateway
        // as a lost connection.
        closing = true;
        if (protocolConnection != null)
        {
            try
            {
                // The logout is best effort: an IOException is ignored so that the connection is
                // still closed.
                protocolConnection.send(Connection.LOGOUT, new String[0]);
            }
            catch (IOException e)
            {
            }
            protocolConnection.disconnect();
        }
        // Cleared here as well, because the listener may run later or not at all.
        online = false;
    }

    public boolean isOnline()
    {
        return online;
    }

    public boolean isClosing()
    {
        return closing;
    }

    public synchronized int getStatus()
    {
        return status;
    }

    public synchronized String getCustomAwayMessage()
    {
        return statusMessage;
    }

    protected synchronized void commitStatus(int status, String statusMessage)
    {
        this.status = status;
        this.statusMessage = statusMessage;
    }

    /**
     * The stored status and message change only after the subclass has sent the code; when it
     * returns false, for a code the network lacks, the old status is kept.
     */
    public synchronized boolean setStatus(int status, String statusMessage) throws IOException
    {
        if (!applyStatusCode(status))
        {
            return false;
        }
        commitStatus(status, statusMessage);
        return true;
    }

    public synchronized boolean isPrivacyMode()
    {
        return privacyMode;
    }

    protected synchronized void storePrivacyMode(boolean privacyMode)
    {
        this.privacyMode = privacyMode;
    }

    public synchronized boolean setPermitMode(int mode)
    {
        // The mode is stored before it is sent, so it is kept, and re-sent on the next login, even
        // when sending fails or the session is offline.
        permitMode = mode;
        if (online)
        {
            try
            {
                protocolConnection.setPrivacyMode(mode);
            }
            catch (IOException e)
            {
                // A failed send returns false, but the new mode stays stored.
                return false;
            }
        }
        return true;
    }

    public synchronized int getPermitMode()
    {
        return permitMode;
    }

    public BuddyList getBuddyList()
    {
        return buddyTable;
    }

    public BuddyList getDenyList()
    {
        return denyList;
    }

    public BuddyList getPermitList()
    {
        return permitList;
    }

    private void checkOnline() throws IOException
    {
        if (!online)
        {
            // The exception's message is the user's name.
            throw new IOException(getName());
        }
    }

    public synchronized boolean addBuddy(String user, String alias, String group) throws IOException
    {
        checkOnline();
        // A user already in the group is refused with false, and nothing is sent to the server.
        if (buddyTable.getEntry(group, user) != null)
        {
            return false;
        }
        // The server-side list is changed before the local table, and a null alias goes to the
        // server as an empty string.
        protocolConnection.getServerList().addBuddy(group, user, alias == null ? "" : alias);
        Contact buddy = createContact('b', user, group);
        // An empty alias leaves the contact's default nickname in place.
        if (alias != null && alias.length() > 0)
        {
            buddy.setNickname(alias);
        }
        buddyTable.add(group, buddy);
        return true;
    }

    public synchronized boolean removeBuddy(String user, String group) throws IOException
    {
        checkOnline();
        if (buddyTable.getEntry(group, user) == null)
        {
            return false;
        }
        // The server-side entry is removed before the local one.
        protocolConnection.getServerList().removeBuddy(group, user);
        buddyTable.remove(group, user);
        return true;
    }

    public boolean addDeny(String user, String alias, String group) throws IOException
    {
        checkOnline();
        // The local deny list changes only when the subclass reports success; false leaves it
        // unchanged.
        if (addBlockedContact(user, alias, group))
        {
            denyList.add(group, createContact('d', user, group));
            return true;
        }
        return false;
    }

    public boolean removeDeny(String user, String group) throws IOException
    {
        checkOnline();
        if (removeBlockedContact(user, group))
        {
            denyList.remove(group, user);
            return true;
        }
        return false;
    }

    public boolean addPermit(String user, String alias, String group) throws IOException
    {
        checkOnline();
        // The local permit list changes only when the subclass reports success.
        if (addAllowedContact(user, alias, group))
        {
            permitList.add(group, createContact('p', user, group));
            return true;
        }
        return false;
    }

    public boolean removePermit(String user, String group) throws IOException
    {
        checkOnline();
        if (removeAllowedContact(user, group))
        {
            permitList.remove(group, user);
            return true;
        }
        return false;
    }

    public boolean sendIM(String to, String text) throws IOException
    {
        checkOnline();
        // Plain messages go out with type 0; the counter is raised only after the send returns, so
        // a send that throws is not counted.
        protocolConnection.sendMessage(to, 0, text);
        countSent();
        return true;
    }

    public boolean sendMessage(k message) throws IOException
    {
        checkOnline();
        protocolConnection.sendMessage(message.case_(), message.if__2(), message.new_());
        countSent();
        return true;
    }

    /**
     * Synchronized because the send methods that call it are not.
     */
    private synchronized void countSent()
    {
        messagesSent++;
    }

    public synchronized int numberOfMessagesSent()
    {
        return messagesSent;
    }

    /**
     * A contact of the session: its category ('b' buddy, 'p' permitted,
     * 'd' denied), its name and the group it stands in.
     */
    protected Contact createContact(char category, String screenName, String groupName)
    {
        // The screen name fills both of the contact's name arguments.
        Contact contact = new Contact(getServiceName(), groupName, screenName, screenName);
        contact.setCategory(category);
        return contact;
    }

    /** Takes the lists the server keeps for the account. */
    protected void processListEvent(TableBuilder groupList)
    {
        // Each group entry is a String[] of group, screen name and alias; only pairs not yet in
        // the table are added and reported, so receiving the same list again adds no duplicates.
        StoredList list = (StoredList) groupList;
        for (Iterator i = list.getGroupEntries().iterator(); i.hasNext();)
        {
            String[] entry = (String[]) i.next();
            if (buddyTable.getEntry(entry[0], entry[1]) == null)
            {
                Contact buddy = createContact('b', entry[1], entry[0]);
                // An empty alias leaves the nickname at its default.
                if (entry[2].length() > 0)
                {
                    buddy.setNickname(entry[2]);
                }
                buddyTable.add(entry[0], buddy);
                gateway.incomingBuddy(this, buddy);
            }
        }
    }

    /**
     * Takes a buddy's presence (<code>firstPresence</code>: the buddy is
     * online) and tells the gateway.
     */
    protected void updateBuddy(Contact buddy, Address presence, boolean firstPresence)
    {
        // Idle time is taken from the presence only when the buddy is online; otherwise the
        // buddy's idle minutes are reset to 0. The value is cast to int.
        buddy.setIdleMinutes(firstPresence ? (int) presence.getIdleTime() : 0);
        gateway.incomingBuddy(this, buddy);
    }

    /** Tells the gateway of a message received. */
    public void fireMessage(int type, String from, String text)
    {
        BasicMessage message = BasicMessage.create(this, type, text, null);
        message.setClientName(from);
        message.setIncoming(true);
        // Types 98 and 99 go to adminMessage and skip the deny check, so they arrive even from
        // denied users.
        if (type == 98 || type == 99)
        {
            gateway.adminMessage(this, message);
            return;
        }
        // Each key from denyList.new__2() is used as a group; a sender found in any of them is
        // dropped silently.
        for (Enumeration e = denyList.new__2(); e.hasMoreElements();)
        {
            if (denyList.getEntry((String) e.nextElement(), from) != null)
            {
                return;
            }
        }
        gateway.incomingMessage(this, message);
    }

    /** Tells the gateway of a buddy's new state. */
    public void fireBuddy(Contact buddy)
    {
        gateway.incomingBuddy(this, buddy);
    }

    /** The buddy's entries in all groups. */
    public Contact[] findBuddies(String user)
    {
        java.util.List found = new java.util.ArrayList();
        // getCategories gives the groups that hold the user, and each group yields one contact, so
        // a buddy in two groups gives two entries and an unknown user an empty array.
        for (Enumeration e = buddyTable.getCategories(user); e.hasMoreElements();)
        {
            found.add(buddyTable.getEntry((String) e.nextElement(), user));
        }
        return (Contact[]) found.toArray(new Contact[found.size()]);
    }

    /** Follows the session's connection: login, lists, presence, loss. */
    private class ServerListener extends NoopListener
    {
        public void onConnect(Element event)
        {
            online = true;
            // A permit mode stored while offline is sent now; setPermitMode takes the session's
            // lock from this listener thread.
            if (permitMode != 0)
            {
                setPermitMode(permitMode);
            }
        }

        public void onReply(Element event)
        {
            // Any reply event marks the session offline.
            online = false;
        }

        public void onDisconnect(Element event)
        {
            // The earlier state is read before it is cleared, so only a connection that was online
            // is reported lost.
            boolean wasOnline = online;
            online = false;
            // Events from a connection that a later connect has already replaced are ignored, as
            // are disconnects the user asked for.
            if (!closing && wasOnline && event.getSource() == protocolConnection)
            {
                IOException error = (IOException) event.get(Connection.ERROR);
                // The gateway gets the error's message, or an empty string when there is no error
                // or no message.
                gateway.connectionLost(AbstractGatewaySession.this,
                        error != null && error.getMessage() != null ? error.getMessage() : "");
            }
        }

        public void onMessage(Element event)
        {
            int command = ((Integer) event.get(Connection.COMMAND)).intValue();
            String[] fields = (String[]) event.get(Connection.FIELDS);
            if (command == Connection.LIST)
            {
                processListEvent(protocolConnection.getServerList());
                // The flag is set only after the merge, so anyone reading it sees the list already
                // in the table.
                serverListReceived = true;
            }
            else if (command == Connection.PRESENCE)
            {
                Address presence = new Address(fields);
                // A presence about the user's own name is kept in userInfo and not passed on as a
                // buddy.
                if (presence.getScreenName().equals(getName()))
                {
                    userInfo = presence;
                    return;
                }
                Contact[] buddies = findBuddies(presence.getScreenName());
                for (int i = 0; i < buddies.length; i++)
                {
                    // A nonzero status counts as online, and every group entry of the buddy is
                    // updated and reported.
                    updateBuddy(buddies[i], presence, presence.getStatus() != 0);
                }
            }
        }
    }
}
