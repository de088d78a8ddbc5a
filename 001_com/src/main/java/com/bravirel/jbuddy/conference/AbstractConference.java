/*
 * Holds the shared state of a conference, its members keyed by handle and whether the user has
 * joined, and turns changes into calls on every listener of its manager. Public actions check or
 * update that state and leave the server work to the abstract hooks: open registers with the
 * manager and then calls sendFile, send requires the joined flag, and leave runs leaveConference
 * before clearing members and deregistering. Subclasses mark a join by calling fireJoined and an
 * end by calling fireClosed. Member and joined state are guarded by the conference's own lock,
 * which the fire methods release before calling listeners.
 */
package com.bravirel.jbuddy.conference;

import com.bravirel.jbuddy.ChatMessage;
import com.bravirel.jbuddy.Contact;
import com.bravirel.jbuddy.Message;
import com.bravirel.jbuddy.ServiceSession;
import com.bravirel.messaging.Network;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A conference of a client: its members, whether the user has joined it, and
 * its events, told to the manager's conference listeners. Subclasses carry
 * the user's actions to the conference's server.
 */
public abstract class AbstractConference implements Conference
{
    protected final AbstractConferenceManager manager;
    protected final Network client;
    /**
     * A LinkedHashMap keeps members in the order they were first added, which is the order
     * getMembers returns.
     */
    private final Map members = new LinkedHashMap();
    private boolean joined;

    protected AbstractConference(AbstractConferenceManager manager)
    {
        this.manager = manager;
        this.client = manager.getClient();
    }

    public abstract String getDisplayName();

    public abstract boolean isOnline();

    /** Opens (creates) the conference on the server and joins it. */
    protected abstract void sendFile(String name) throws IOException;

    protected abstract void acceptInvitation() throws IOException;

    protected abstract void leaveConference();

    protected abstract void processMessage(Message message) throws IOException;

    public abstract void decline(String reason) throws IOException;

    public abstract void invite(String[] names, String message) throws IOException;

    /** Opens the conference with the given name and joins it. */
    public void open(String name) throws IOException
    {
        // Registering before sendFile puts the conference in the manager's list by the time the
        // subclass fires joined; add ignores a conference already listed.
        manager.add(this);
        sendFile(name);
    }

    /** Joins the conference the user was invited to. */
    public void accept() throws IOException
    {
        acceptInvitation();
    }

    public void leave()
    {
        leaveConference();
        clearMembers();
        // leave tells no listener; only fireClosed reports an end.
        joined = false;
        manager.remove(this);
    }

    public void send(Message message) throws IOException
    {
        // When not joined, this throws an IOException whose message is the conference name, so
        // nothing reaches the server.
        checkJoined();
        processMessage(message);
    }

    public String getClientName()
    {
        return getName();
    }

    public Object getNetwork()
    {
        return client;
    }

    public ServiceSession getSession()
    {
        return client;
    }

    /** The nickname of a member: the one it joined with. */
    public synchronized String getNickname(String handle)
    {
        Contact member = (Contact) members.get(handle);
        // A handle with no member falls back to itself as the nickname.
        return member == null ? handle : member.getNickname();
    }

    /** Where messages of the conference are addressed: the conference itself. */
    protected Conference getTarget()
    {
        return this;
    }

    public synchronized boolean isJoined()
    {
        return joined;
    }

    public synchronized Contact[] getMembers()
    {
        // Returns a copy, so callers can iterate over it while members change.
        return (Contact[]) members.values().toArray(new Contact[members.size()]);
    }

    protected synchronized Contact addMember(String handle)
    {
        // Get-or-create: a handle maps to the same Contact until it is removed or the members are
        // cleared.
        Contact member = (Contact) members.get(handle);
        if (member == null)
        {
            member = new Contact(this, handle);
            members.put(handle, member);
        }
        return member;
    }

    protected synchronized void removeMember(String handle)
    {
        members.remove(handle);
    }

    protected synchronized void clearMembers()
    {
        members.clear();
    }

    /** Invitations need the user in the conference. */
    protected void checkInvite() throws IOException
    {
        // Subclasses may override this to allow invitations under other rules; by default it is
        // the joined check.
        checkJoined();
    }

    private void checkJoined() throws IOException
    {
        if (!isJoined())
        {
            throw new IOException(getName());
        }
    }

    protected void fireJoined()
    {
        synchronized (this)
        {
            joined = true;
        }
        // The listener array is a snapshot taken from the manager, so listeners added during the
        // loop are not called this time.
        ConferenceListener[] l = manager.listeners();
        for (int i = 0; i < l.length; i++)
        {
            l[i].joined(this);
        }
    }

    protected void fireMemberJoined(Contact member)
    {
        ConferenceListener[] l = manager.listeners();
        for (int i = 0; i < l.length; i++)
        {
            l[i].memberJoined(this, member);
        }
    }

    protected void fireMembersChanged()
    {
        ConferenceListener[] l = manager.listeners();
        for (int i = 0; i < l.length; i++)
        {
            l[i].membersChanged(this);
        }
    }

    protected void fireRefreshed()
    {
        ConferenceListener[] l = manager.listeners();
        for (int i = 0; i < l.length; i++)
        {
            l[i].refreshed(this);
        }
    }

    protected void fireMessage(ChatMessage message)
    {
        ConferenceListener[] l = manager.listeners();
        for (int i = 0; i < l.length; i++)
        {
            l[i].messageReceived(this, message);
        }
    }

    protected void fireUserMessage(Contact user, String text)
    {
        ConferenceListener[] l = manager.listeners();
        for (int i = 0; i < l.length; i++)
        {
            l[i].userMessage(this, user, text);
        }
    }

    protected void fireDeclined(String user)
    {
        ConferenceListener[] l = manager.listeners();
        for (int i = 0; i < l.length; i++)
        {
            l[i].declined(this, user);
        }
    }

    protected void fireNotice(String text)
    {
        ConferenceListener[] l = manager.listeners();
        for (int i = 0; i < l.length; i++)
        {
            l[i].notice(this, text);
        }
    }

    protected void fireClosed(String reason)
    {
        synchronized (this)
        {
            // The state change and the removal from the manager come before the listeners run, so
            // they see an unjoined conference that is no longer in getConferences.
            joined = false;
        }
        manager.remove(this);
        ConferenceListener[] l = manager.listeners();
        for (int i = 0; i < l.length; i++)
        {
            l[i].closed(this, reason);
        }
    }
}
