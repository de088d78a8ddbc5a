/*
 * Holds a session's account, gateway, three BuddyLists (buddies, permit, deny), status, nickname
 * and permit mode, and runs the shared list and message logic over them. Connecting only records
 * the server and port; a subclass opens the link and calls setConnected, after which sendMessage
 * and setStatus reach the server through deliver and deliverStatus. Sending needs the session
 * online, while the list edits here change only the local lists. isAccepted filters incoming
 * messages by permit mode, and the create*Message helpers build the incoming BasicMessages that
 * subclasses report.
 */
package com.bravirel.messaging;

import com.bravirel.config.Options;
import com.bravirel.jbuddy.BasicMessage;
import com.bravirel.jbuddy.BuddyEntry;
import com.bravirel.jbuddy.BuddyList;
import com.bravirel.jbuddy.IGateway;
import com.bravirel.jbuddy.Message;
import com.bravirel.jbuddy.g_2;
import com.bravirel.jbuddy.k;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.Enumeration;

/**
 * The state every session keeps: the account, the gateway it reports to, its
 * buddy, permit and deny lists, status, nickname and permit mode. Subclasses
 * carry the changes to the server (<code>deliver</code>, and the hooks of
 * BuddySession) and report what the server sends.
 */
public abstract class MessagingSession implements g_2
{
    /** Permit modes: everyone may reach the account, all but those denied, only those permitted. */
    public static final int PERMIT_ALL = 1;
    public static final int DENY_LISTED = 2;
    public static final int PERMIT_LISTED = 3;

    /**
     * Indexed by protocol / 10 - 1 in getProtocolName, so the order must follow the codes 10, 20,
     * 30, 40.
     */
    private static final String[] protocolNames = { "AIM", "ICQ", "MSN", "Yahoo" };

    /**
     * Also receives connection failures through reportError.
     */
    protected final IGateway listener;
    /** The buddies by group. */
    protected final BuddyList buddyTable;
    /**
     * Set by connect and cleared by setConnected; volatile so readers outside the lock see the
     * latest value.
     */
    protected volatile boolean connecting;

    private final int protocol;
    private UserAccount account;
    private final BuddyList permitList;
    private final BuddyList denyList;
    /**
     * Written only through setConnected; volatile so unlocked readers such as isOnline and
     * checkState see the latest value.
     */
    private volatile boolean online;
    /**
     * Set by disconnect; nothing here clears it except setClosing.
     */
    private volatile boolean closing;
    private String nickName;
    private int permitMode = PERMIT_ALL;
    private int status = 1;
    private String statusMessage;
    /**
     * Counts only messages that deliver accepted; guarded by the session lock.
     */
    private int messagesSent;
    /**
     * Recorded by connect(String, int); null and 0 until then.
     */
    private String server;
    private int port;

    public MessagingSession(IGateway gateway, UserAccount account, int protocol)
    {
        // Chains to the other constructor first, so the lists exist before the account is set.
        this(gateway, protocol);
        this.account = account;
    }

    public MessagingSession(IGateway gateway, int protocol)
    {
        this.listener = gateway;
        this.protocol = protocol;
        // All three lists are named after the network; code 20, for example, names them "ICQ".
        String name = getProtocolName(protocol);
        buddyTable = new BuddyList(name, BuddyList.BUDDIES);
        permitList = new BuddyList(name, BuddyList.PERMIT);
        denyList = new BuddyList(name, BuddyList.DENY);
    }

    /** The name of a network code (10, 20, 30, 40). */
    public static String getProtocolName(int protocol)
    {
        // 30 gives index 2, "MSN". Integer division makes 45 give index 3, "Yahoo". 5 gives -1 and
        // 50 gives 4, both out of range, so they come back as "5" and "50".
        int index = protocol / 10 - 1;
        return index >= 0 && index < protocolNames.length ? protocolNames[index] : String.valueOf(protocol);
    }

    /** The server the session connects to by default. */
    protected abstract InetSocketAddress getDefaultServer();

    /** Carries a message to the server. */
    protected abstract boolean deliver(k message) throws IOException;

    /** Carries a status to the server. */
    protected abstract boolean deliverStatus(int status, String message) throws IOException;

    public UserAccount getAccount()
    {
        return account;
    }

    public void setAccount(UserAccount account)
    {
        this.account = account;
    }

    public String getName()
    {
        return account == null ? null : account.getName();
    }

    public int getProtocol()
    {
        return protocol;
    }

    /** Connects to the server set by the library's settings, else to the default one. */
    public boolean connect() throws IOException
    {
        // Options.getServer is handed the default address; getHostString gives the host as given,
        // without a reverse lookup.
        InetSocketAddress address = Options.getServer(getDefaultServer());
        return connect(address.getHostString(), address.getPort());
    }

    /** Marks the session as connecting to a server; subclasses open the connection. */
    public boolean connect(String server, int port) throws IOException
    {
        this.server = server;
        this.port = port;
        // No link is opened here; online stays false until a subclass calls setConnected(true).
        connecting = true;
        return true;
    }

    public String getServer()
    {
        return server;
    }

    public int getPort()
    {
        return port;
    }

    public synchronized void disconnect()
    {
        // Marks the close as requested, so isClosing tells it apart from a bare
        // setConnected(false), which leaves closing unchanged.
        closing = true;
        setConnected(false);
    }

    protected synchronized void setConnected(boolean connected)
    {
        online = connected;
        // Any call ends the connecting phase, whether the connection came up or not.
        connecting = false;
    }

    protected void setClosing(boolean closing)
    {
        this.closing = closing;
    }

    public boolean isClosing()
    {
        return closing;
    }

    public boolean isOnline()
    {
        return online;
    }

    /** Changes to the lists need the session online. */
    protected void checkState() throws IOException
    {
        if (!online)
        {
            // The exception message is the account name, which is null when no account is set.
            throw new IOException(getName());
        }
    }

    /** Tells the gateway of a failure of the connection. */
    protected void reportError(String message)
    {
        listener.connectionLost(this, message);
    }

    public BuddyList getBuddyList()
    {
        return buddyTable;
    }

    public BuddyList getPermitList()
    {
        return permitList;
    }

    public BuddyList getDenyList()
    {
        return denyList;
    }

    /** A buddy of the session: its name, the alias given to it and its group. */
    protected BuddyEntry createContact(String user, String alias, String group)
    {
        // Every add method builds its entry here, so a subclass can override this to supply its
        // own entries; note that BuddyEntry takes the group before the alias.
        return new BuddyEntry(user, group, alias);
    }

    public boolean addBuddy(String user, String alias, String group) throws IOException
    {
        // The edits change only the local list and always return true; none of them call
        // checkState, so they also work offline.
        buddyTable.add(group, createContact(user, alias, group));
        return true;
    }

    public boolean removeBuddy(String user, String group) throws IOException
    {
        buddyTable.remove(group, user);
        return true;
    }

    public boolean addPermit(String user, String alias, String group) throws IOException
    {
        permitList.add(group, createContact(user, alias, group));
        return true;
    }

    public boolean removePermit(String user, String group) throws IOException
    {
        permitList.remove(group, user);
        return true;
    }

    public boolean addDeny(String user, String alias, String group) throws IOException
    {
        denyList.add(group, createContact(user, alias, group));
        return true;
    }

    public boolean removeDeny(String user, String group) throws IOException
    {
        denyList.remove(group, user);
        return true;
    }

    public boolean addBuddyToList(BuddyEntry entry, BuddyList list) throws IOException
    {
        // The entry's fields are mapped as getAccount to group, getCategory to user and getClient
        // to alias, matching createContact(user, alias, group).
        list.add(entry.getAccount(), createContact(entry.getCategory(), entry.getClient(), entry.getAccount()));
        return true;
    }

    public boolean removeBuddyFromList(BuddyEntry entry, BuddyList list) throws IOException
    {
        // Removes with the same mapping: the group from getAccount and the user from getCategory.
        list.remove(entry.getAccount(), entry.getCategory());
        return true;
    }

    public synchronized String getNickName()
    {
        // Falls back to the account name, so the result is null only when neither a nickname nor
        // an account is set.
        return nickName != null ? nickName : getName();
    }

    public synchronized boolean setNickName(String nick) throws IOException
    {
        nickName = nick;
        return true;
    }

    public synchronized int getPermitMode()
    {
        return permitMode;
    }

    public synchronized boolean setPermitMode(int mode)
    {
        permitMode = mode;
        return true;
    }

    public synchronized int getStatus()
    {
        return status;
    }

    public synchronized String getStatusMessage()
    {
        return statusMessage;
    }

    public synchronized boolean setStatus(int status, String message) throws IOException
    {
        // Offline, the status is only stored. Online, a false from deliverStatus, or an
        // IOException from it, leaves the old status and message in place.
        if (online && !deliverStatus(status, message))
        {
            return false;
        }
        this.status = status;
        this.statusMessage = message;
        return true;
    }

    public boolean sendIM(String to, String text) throws IOException
    {
        // Built with type 0 and no extension; the recipient is set as the client name.
        BasicMessage message = BasicMessage.create(this, 0, text, null);
        message.setClientName(to);
        return sendMessage(message);
    }

    public boolean sendMessage(k message) throws IOException
    {
        // Throws IOException when offline, before anything is delivered or counted.
        checkState();
        if (!deliver(message))
        {
            return false;
        }
        // Only the counter takes the lock; deliver runs without holding the session lock.
        synchronized (this)
        {
            messagesSent++;
        }
        return true;
    }

    public synchronized int numberOfMessagesSent()
    {
        return messagesSent;
    }

    /** Whether the permit mode lets a message in. */
    protected boolean isAccepted(Message message)
    {
        String from = message.for_();
        if (from == null)
        {
            // A null from message.for_() lets the message through under every mode.
            return true;
        }
        switch (getPermitMode())
        {
        case DENY_LISTED:
            // DENY_LISTED admits a sender only when denyList.a returns 0 for it, and PERMIT_LISTED
            // only when permitList.a returns more than 0; PERMIT_ALL and any other value admit
            // all.
            return denyList.a(from) == 0;
        case PERMIT_LISTED:
            return permitList.a(from) > 0;
        default:
            return true;
        }
    }

    protected Message createAdminMessage(int type, String content)
    {
        BasicMessage message = BasicMessage.create(this, type, content, null);
        // Has no client name set and is marked incoming, unlike the messages sendIM builds.
        message.setIncoming(true);
        return message;
    }

    protected Message createTextMessage(int type, String source, String content)
    {
        // Delegates to createExtendedMessage with a null extension.
        return createExtendedMessage(type, source, content, null);
    }

    protected Message createExtendedMessage(int type, String source, String content, String extension)
    {
        BasicMessage message = BasicMessage.create(this, type, content, extension);
        message.setClientName(source);
        message.setIncoming(true);
        return message;
    }

    /** The buddy's entries in all groups. */
    protected BuddyEntry[] findBuddies(String user)
    {
        java.util.List found = new java.util.ArrayList();
        // Looks up one entry for each name the enumeration yields, so an empty enumeration gives
        // an empty array.
        for (Enumeration e = buddyTable.getCategories(user); e.hasMoreElements();)
        {
            found.add(buddyTable.getEntry((String) e.nextElement(), user));
        }
        return (BuddyEntry[]) found.toArray(new BuddyEntry[found.size()]);
    }
}
