/*
 * Sits between the generic messaging session and a concrete chat protocol: every public change to
 * the buddy, permit or deny lists, the nick name or the permit mode passes through a protected
 * can* hook, and only when that hook returns true is the change handed on to the superclass. In
 * this base class every hook except the nick-name hook returns false, so a subclass must override
 * the hooks it supports. Connecting runs the superclass connect and then the abstract
 * openConnection. Incoming buddies, messages and admin events are passed to the shared listener. A
 * permit mode set while offline is remembered in permitModePending and sent to the protocol when
 * setConnected(true) arrives.
 */
package com.bravirel.jbuddy;

import com.bravirel.messaging.MessagingSession;
import com.bravirel.messaging.UserAccount;

import java.io.IOException;
import java.util.Enumeration;
import java.util.LinkedList;
import java.util.List;

/**
 *
 * The base class for classes that represent chat protocols. Subclasses decide,
 * through the can* methods, whether a requested change to the buddy, deny or
 * permit list, the nick name or the permit mode is carried out.
 *
 */
public abstract class BuddySession extends MessagingSession
{
    /** Set when the permit mode was changed while offline, so that it is applied once connected. */
    protected boolean permitModePending = false;
    /**
     * Monitor used only by notifyWaiters; it is a separate object from the session's own lock.
     */
    private Object waitLock = new Object();
    /**
     * Constructs a new BuddySession from a gateway and a user account.
     * @param gateway The gateway used by the session.
     * @param acct The user account to associate with the session.
     * @param protocol The protocol associated with the session.
     */
    public BuddySession(IGateway gateway, UserAccount acct, int protocol)
    {
        super(gateway, acct, protocol);
    }

    /**
     * Constructs a new BuddySession from a gateway and protocol.
     * @param gateway The gateway used by the session.
     * @param protocol The protocol associated with the session.
     */
    public BuddySession(IGateway gateway, int protocol)
    {
        super(gateway, protocol);
    }

    /**
     * Attempts to connect to a server specified by the client.
     * @param server The server to connect to.
     * @param port The port to connect to.
     */
    public boolean connect(final String server, final int port) throws IOException
    {
        // Clears any earlier closing state before connecting, so a session that was closed can be
        // connected again.
        setClosing(false);
        super.connect(server, port);
        // The subclass opens its protocol connection only after the superclass connect has
        // returned; an IOException from either call propagates, so a normal return always yields
        // true.
        openConnection(server, port);
        return true;
    }

    protected synchronized void notifyWaiters(final boolean error)
    {
        synchronized (waitLock)
        {
            // Wakes at most one thread waiting on waitLock; the error flag does not affect what
            // happens here.
            waitLock.notify();
        }
    }

    protected synchronized void notifyDisconnect()
    {
        final String srvName = getProtocolName(getProtocol());
        // Builds the error description from the session name, stringTable[0] and the protocol's
        // display name, with stringTable[1] as the message.
        disconnectWithReason(stringTable[1],
                getName() + stringTable[0] + srvName);
    }

    protected synchronized void disconnectWithReason(final String message, final String description)
    {
        // Acts only while the session is connecting or online, so a call on an idle session
        // neither disconnects nor reports an error.
        if (isReady())
        {
           disconnect();
           // The report joins message and description with stringTable[2] and is made after
           // disconnect has run.
           reportError(message + stringTable[2] + description);
        }
    }

    /**
     * Passes a client-generated administrative message to the listener.
     * @param msg The message that is to be delivered.
     */
    public void fireAdminMessage(final Message msg)
    {
        // Holding the listener's monitor keeps admin and buddy callbacks from running at the same
        // time, and any exception the listener throws is dropped so that it never reaches the
        // caller.
        synchronized (listener)
        {
            try
            {
                listener.adminMessage(this, msg);
            }
            catch (final Exception ex)
            {
            }
        }
    }

    /**
     * Creates an administrative message and passes it to the listener.
     * @param type  The type associated with the administrative event.
     * @param content A string indicating the content of the message.
     */
    public void sendAdminMessage(final int type, final String content)
    {
        fireAdminMessage(createAdminMessage(type, content));
    }

    /**
     * Passes an incoming buddy to the listener.
     * @param entry An entry indicating the properties of the buddy instance.
     */
    public void fireIncomingBuddy(final BuddyEntry entry)
    {
        synchronized (listener)
        {
            try
            {
                listener.incomingBuddy(this, entry);
            }
            catch (final Exception ex)
            {
            }
        }
    }

    /**
     * Passes an incoming message to the listener if it is accepted.
     * @param msg The incoming message.
     */
    public void fireIncomingMessage(final Message msg)
    {
        // Messages rejected by isAccepted are dropped without notice. Unlike the admin and buddy
        // paths, the listener call is made without locking on the listener.
        if (isAccepted(msg))
        {
            try
            {
                listener.incomingMessage(this, msg);
            }
            catch (final Exception ex)
            {
            }
        }
    }

    public void fireTextMessage(final int type, final String source,
            final String content)
    {
        fireIncomingMessage(createTextMessage(type, source, content));
    }

    public void fireExtendedMessage(final int type, final String source,
            final String content, final String extension)
    {
        fireIncomingMessage(createExtendedMessage(type, source, content, extension));
    }

    protected Contact getFirstBuddyEntry(final String target)
    {
        // Returns the entry from whichever category the table enumerates first, or null when the
        // target is in no category.
        final Enumeration<?> i = buddyTable.getCategories(target);
        Contact entry = null;
        if (i.hasMoreElements())
        {
            final String category = (String) i.nextElement();
            entry = (Contact) buddyTable.getEntry(category, target);
        }
        return entry;
    }

    protected List<Object> getAllBuddyEntries(final String target)
    {
        final LinkedList<Object> entries = new LinkedList<Object>();
        final Enumeration<?> categories = buddyTable.getCategories(target);
        while (categories.hasMoreElements())
        {
            final String category = (String) categories.nextElement();
            entries.add(buddyTable.getEntry(category, target));
            // skipRemaining is static, so setting it affects every session: each lookup then
            // returns at most one entry, for example one entry even when the target is listed in
            // three categories.
            if (skipRemaining)
            {
                break;
            }
        }
        return entries;
    }

    protected boolean isReady()
    {
        // True while a connection attempt is in progress as well as once online; disconnect and
        // disconnectWithReason check it before acting.
        return connecting || isOnline();
    }

    protected boolean canAddBuddy(final String client, final String protocol,
            final String account) throws IOException
    {
        // Default refusal; the add and remove hooks below also refuse by default, so a subclass
        // must override each hook it supports or the matching public method always returns false.
        return false;
    }

    protected boolean canAddDeny(final String client, final String protocol,
            final String account) throws IOException
    {
        return false;
    }

    protected boolean canAddPermit(final String client, final String protocol,
            final String account) throws IOException
    {
        return false;
    }

    /**
     * Called by connect after the superclass connect; the subclass opens its protocol connection
     * here.
     */
    protected abstract void openConnection(String server, int port)
    throws IOException;

    /**
     * Hook run after the superclass disconnect; an IOException thrown here is caught and dropped
     * by disconnect.
     */
    protected void onDisconnect() throws IOException
    {
    }

    protected boolean canRemoveBuddy(final String client, final String account)
    throws IOException
    {
        return false;
    }

    protected boolean canRemoveDeny(final String client, final String account)
    throws IOException
    {
        return false;
    }

    protected boolean canRemovePermit(final String client, final String account)
    throws IOException
    {
        return false;
    }

    protected boolean canSetNickName(final String nick) throws IOException
    {
        // The only hook that allows its change by default.
        return true;
    }

    protected boolean canSetPermitMode(final int mode) throws IOException
    {
        return false;
    }

    public synchronized boolean addBuddy(final String category,
            final String client, final String account) throws IOException
    {
        checkState();
        // The list lookup takes the account first and then the category. An account already listed
        // in that category is not added again, and the hook is not consulted in that case.
        if (getBuddyList().getEntry(account, category) == null && canAddBuddy(category, client, account))
        {
            super.addBuddy(category, client, account);
            return true;
        }
        return false;
    }

    public synchronized boolean addBuddyToList(final BuddyEntry entry, final BuddyList list)
    throws IOException
    {
        checkState();
        final String category = entry.getCategory();
        final String account = entry.getAccount();
        if (list.getEntry(account, category) == null)
        {
            // List type 1 is checked with the buddy hook, 2 with the permit hook and 3 with the
            // deny hook; any other type, or an entry already present, returns false without
            // calling a hook.
            switch (list.getListType())
            {
            case 1:
                if (canAddBuddy(category, entry.getClient(), account))
                {
                    super.addBuddyToList(entry, list);
                    return true;
                }
                break;
            case 2:
                if (canAddPermit(category, entry.getClient(), account))
                {
                    super.addBuddyToList(entry, list);
                    return true;
                }
                break;
            case 3:
                if (canAddDeny(category, entry.getClient(), account))
                {
                    super.addBuddyToList(entry, list);
                    return true;
                }
                break;
            default:
                return false;
            }
        }
        return false;
    }

    public synchronized boolean addDeny(final String category,
            final String client, final String account) throws IOException
    {
        checkState();
        if (getDenyList().getEntry(account, category) == null && canAddDeny(category, client, account))
        {
            super.addDeny(category, client, account);
            return true;
        }
        return false;
    }

    public synchronized boolean addPermit(final String category,
            final String client, final String account) throws IOException
    {
        checkState();
        if (getPermitList().getEntry(account, category) == null && canAddPermit(category, client, account))
        {
            super.addPermit(category, client, account);
            return true;
        }
        return false;
    }

    public synchronized void disconnect()
    {
        // Repeated calls are harmless: once the session is neither connecting nor online, nothing
        // further runs.
        if (isReady())
        {
            super.disconnect();
            try
            {
                onDisconnect();
            }
            catch (final IOException iex)
            {
            }
        }
    }

    public synchronized boolean removeBuddy(final String category,
            final String account) throws IOException
    {
        checkState();
        // Removal needs the entry to exist and the hook to agree; a missing entry returns false
        // without calling canRemoveBuddy.
        if (getBuddyList().getEntry(account, category) != null && canRemoveBuddy(category, account))
        {
            super.removeBuddy(category, account);
            return true;
        }
        return false;
    }

    public synchronized boolean removeBuddyFromList(final BuddyEntry entry, final BuddyList list)
    throws IOException
    {
        checkState();
        final String category = entry.getCategory();
        final String account = entry.getAccount();
        if (list.getEntry(account, category) != null)
        {
            // Uses the same mapping of list type to hook as addBuddyToList, but for removal; the
            // entry must already be in the list.
            switch (list.getListType())
            {
            case 1:
                if (canRemoveBuddy(category, account))
                {
                    super.removeBuddyFromList(entry, list);
                    return true;
                }
                break;
            case 2:
                if (canRemovePermit(category, account))
                {
                    super.removeBuddyFromList(entry, list);
                    return true;
                }
                break;
            case 3:
                if (canRemoveDeny(category, account))
                {
                    super.removeBuddyFromList(entry, list);
                    return true;
                }
                break;
            default:
                return false;
            }
        }
        return false;
    }

    public synchronized boolean removeDeny(final String category,
            final String account) throws IOException
    {
        checkState();
        if (getDenyList().getEntry(account, category) != null && canRemoveDeny(category, account))
        {
            super.removeDeny(category, account);
            return true;
        }
        return false;
    }

    public synchronized boolean removePermit(final String category,
            final String account) throws IOException
    {
        checkState();
        if (getPermitList().getEntry(account, category) != null && canRemovePermit(category, account))
        {
            super.removePermit(category, account);
            return true;
        }
        return false;
    }

    public synchronized boolean setNickName(final String nick) throws IOException
    {
        // An IOException from the hook or from the superclass is caught here and turned into a
        // false result, so this method does not pass one on to the caller.
        try
        {
            if (canSetNickName(nick))
            {
                super.setNickName(nick);
                return true;
            }
        }
        catch (final IOException ex)
        {
        }
        return false;
    }

    public synchronized boolean setPermitMode(final int mode)
    {
        try
        {
            if (canSetPermitMode(mode))
            {
                super.setPermitMode(mode);
                // When offline, the mode is stored by the superclass and flagged, so that
                // setConnected sends it to the protocol once the session comes online.
                if (!isOnline()) permitModePending = true;
                return true;
            }
        }
        catch (final IOException ex)
        {
        }
        return false;
    }

    protected synchronized void setConnected(final boolean connected)
    {
        super.setConnected(connected);
        // The flag is cleared on every call, connected or not. When the session connects with a
        // change pending, the hook is called again with the stored mode so that the protocol
        // receives it; the hook's result is ignored.
        if (connected && permitModePending)
        {
            permitModePending = false;
            try
            {
                canSetPermitMode(getPermitMode());
            }
            catch (final IOException iex)
            {
                permitModePending = false;
            }
        }
        else permitModePending = false;
    }

    /**
     * Static flag read by getAllBuddyEntries; one setting applies to all sessions.
     */
    public static boolean skipRemaining;
    private static String[] stringTable;
    /**
     * Fills the three stringTable entries that notifyDisconnect and disconnectWithReason join into
     * error reports. Each entry is built by XOR-ing each character with a key picked by its
     * position modulo 5, then interning the result.
     */
    static
    {
        stringTable = new String[3];

        // strings:
        String inString = "";
        char[] charTable = inString.toCharArray();
        int charLen = charTable.length;

        for (int i = 0; i    < charLen; i++ )
        {
            int charCode = (int)charTable[i];
            // Keys repeat with period 5, so positions 0 and 5 use the same key.
            switch(i % 5){
                case 0:
                    charCode ^= 57;
                    break;
                case 1:
                    charCode ^= 19;
                    break;
                case 2:
                    charCode ^= 34;
                    break;
                case 3:
                    charCode ^= 80;
                    break;
                default:
                    charCode ^= 125;
            }
            charTable[i] = (char)charCode;

        };
        stringTable[0] = (new String(charTable)).intern();


        // strings:
        inString = "";
        charTable = inString.toCharArray();
        charLen = charTable.length;

        for (int i = 0; i    < charLen; i++ )
        {
            int charCode = (int)charTable[i];
            switch(i % 5){
                case 0:
                    charCode ^= 57;
                    break;
                case 1:
                    charCode ^= 19;
                    break;
                case 2:
                    charCode ^= 34;
                    break;
                case 3:
                    charCode ^= 80;
                    break;
                default:
                    charCode ^= 125;
            }
            charTable[i] = (char)charCode;

        };
        stringTable[1] = (new String(charTable)).intern();


        // strings:
        inString = "";
        charTable = inString.toCharArray();
        charLen = charTable.length;

        for (int i = 0; i    < charLen; i++ )
        {
            int charCode = (int)charTable[i];
            switch(i % 5){
                case 0:
                    charCode ^= 57;
                    break;
                case 1:
                    charCode ^= 19;
                    break;
                case 2:
                    charCode ^= 34;
                    break;
                case 3:
                    charCode ^= 80;
                    break;
                default:
                    charCode ^= 125;
            }
            charTable[i] = (char)charCode;

        };
        stringTable[2] = (new String(charTable)).intern();
    }
}
