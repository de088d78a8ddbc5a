/*
 * Runs a conference over plain messages of type CONFERENCE. The constructor hooks a listener into
 * the connection that passes every received message to received. received keeps only CONFERENCE
 * messages for this conference's name, updates the member set on join and leave, and calls the
 * adapters. Outgoing verbs go through tell, and tellAll sends one to every known member except the
 * user itself. The member set keeps insertion order and ignores duplicates.
 */
package com.bravirel.protocol.client;

import com.bravirel.logging.Element;
import com.bravirel.protocol.Connection;
import com.bravirel.protocol.NoopListener;
import com.bravirel.protocol.RetryConnection;
import com.bravirel.protocol.client.event.ConferenceAdapter;
import com.bravirel.protocol.client.event.ConferenceEvent;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * A conference on the server of a connection. What the user does and what
 * the members do travel as messages of type CONFERENCE, addressed to the
 * members; their text is the conference's name, a verb (invite, join,
 * decline, say, whisper, leave, close) and its text, a line each.
 */
public class ConferenceConnection
{
    public static final int CONFERENCE = 36;

    private final RetryConnection connection;
    private final List listeners = new ArrayList();
    private final Set members = new LinkedHashSet();
    private String name;
    /**
     * Set by create and accept and cleared by leave; isOnline also requires the connection to be
     * logged in.
     */
    private boolean joined;

    public ConferenceConnection(RetryConnection connection, String name)
    {
        this.connection = connection;
        this.name = name;
        connection.addListener(new NoopListener()
        {
            public void onMessage(Element event)
            {
                // Only RECEIVE events are passed on; their fields are the sender, the message type
                // and the text.
                if (((Integer) event.get(Connection.COMMAND)).intValue() == Connection.RECEIVE)
                {
                    received((String[]) event.get(Connection.FIELDS));
                }
            }
        });
    }

    public synchronized void addListener(ConferenceAdapter listener)
    {
        listeners.add(listener);
    }

    private synchronized ConferenceAdapter[] all()
    {
        return (ConferenceAdapter[]) listeners.toArray(new ConferenceAdapter[listeners.size()]);
    }

    public String getName()
    {
        return name;
    }

    public boolean isOnline()
    {
        return joined && connection.isLoggedIn();
    }

    public synchronized String[] getMembers()
    {
        return (String[]) members.toArray(new String[members.size()]);
    }

    /** A user known to be in the conference. */
    public synchronized void addMember(String user)
    {
        members.add(user);
    }

    /** Opens a conference under the given name. */
    public void create(String owner, String description) throws IOException
    {
        if (name == null || name.length() == 0)
        {
            // With no name given, the name becomes the owner, a dash and the current time in
            // milliseconds.
            name = owner + "-" + System.currentTimeMillis();
        }
        // Only the user itself is added here; other members are added as their join messages
        // arrive or through addMember.
        synchronized (this)
        {
            members.add(connection.getName());
        }
        joined = true;
    }

    public void accept() throws IOException
    {
        joined = true;
        tellAll("join", "");
    }

    public void decline(String reason) throws IOException
    {
        tellAll("decline", reason);
    }

    public void invite(String[] names, String message) throws IOException
    {
        for (int i = 0; i < names.length; i++)
        {
            // Invitations go to the given names rather than to the members, and each one is sent
            // even if that user is already a member.
            tell(names[i], "invite", message);
        }
    }

    public void sendMessage(String text) throws IOException
    {
        tellAll("say", text);
    }

    public void leave()
    {
        try
        {
            // A failed send is ignored, so joined is cleared in any case.
            tellAll("leave", "");
        }
        catch (IOException e)
        {
        }
        joined = false;
    }

    private void tell(String user, String verb, String text) throws IOException
    {
        connection.sendMessage(user, CONFERENCE, name + "\n" + verb + "\n" + text);
    }

    private void tellAll(String verb, String text) throws IOException
    {
        // The members are copied first, so a join or leave received during the loop does not
        // disturb it.
        String[] all = getMembers();
        for (int i = 0; i < all.length; i++)
        {
            // The user's own name is skipped, so it never sends the verb to itself.
            if (!all[i].equals(connection.getName()))
            {
                tell(all[i], verb, text);
            }
        }
    }

    private void received(String[] fields)
    {
        if (Integer.parseInt(fields[1]) != CONFERENCE)
        {
            return;
        }
        // The limit of 3 keeps newlines in the text: "team\nsay\nhi\nthere" gives name team, verb
        // say and text "hi\nthere"; fewer than three lines, or another conference's name, means
        // the message is ignored.
        String[] lines = fields[2].split("\n", 3);
        if (lines.length < 3 || !lines[0].equals(name))
        {
            return;
        }
        String user = fields[0];
        String verb = lines[1];
        String text = lines[2];
        ConferenceEvent event = new ConferenceEvent(this, user, text);
        ConferenceAdapter[] l = all();
        for (int i = 0; i < l.length; i++)
        {
            // The verb is tested once per adapter, so join and leave update the member set once
            // for each adapter; the set ignores the repeats.
            if (verb.equals("join"))
            {
                synchronized (this)
                {
                    members.add(user);
                }
                l[i].onFileSend(event);
                l[i].onRefresh(event);
            }
            else if (verb.equals("decline"))
            {
                l[i].onDecline(event);
            }
            else if (verb.equals("say"))
            {
                l[i].onMessage(event);
            }
            else if (verb.equals("whisper"))
            {
                l[i].onVoid(event);
            }
            else if (verb.equals("leave"))
            {
                synchronized (this)
                {
                    members.remove(user);
                }
                l[i].onRefresh(event);
            }
            else if (verb.equals("close"))
            {
                l[i].onStop(event);
            }
            else if (!verb.equals("invite"))
            {
                l[i].onRequest(event);
            }
        }
    }

    /** Whether the text of a CONFERENCE message is an invitation. */
    public static boolean isInvitation(String text)
    {
        String[] lines = text.split("\n", 3);
        return lines.length == 3 && lines[1].equals("invite");
    }

    /** The conference's name in the text of a CONFERENCE message. */
    public static String nameOf(String text)
    {
        // Text without a newline returns the whole text as the name.
        return text.split("\n", 2)[0];
    }

    /** The text after the verb of a CONFERENCE message. */
    public static String textOf(String text)
    {
        String[] lines = text.split("\n", 3);
        return lines.length == 3 ? lines[2] : "";
    }
}
