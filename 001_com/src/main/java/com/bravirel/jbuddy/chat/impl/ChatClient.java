/*
 * Every event from the TransferConnection passes through an anonymous listener into received(),
 * which acts only on RECEIVE. There the type is parsed from fields[1] and the text taken from
 * fields[2]. The split text is then dispatched to one of three lists: a join request makes a new
 * Refresher and goes to the InviteHandler, room lines go to the newest Refresher with that id, and
 * data and file events go to the adapter pair that addChannel registered for the room of that
 * name. Invitations, presences, channels and the nickname are guarded by the object's lock,
 * because events arrive on the connection's thread.
 */
package com.bravirel.jbuddy.chat.impl;

import com.bravirel.common.protocol.event.RefresherEvent;
import com.bravirel.common.transport.ChannelAdapter;
import com.bravirel.common.transport.StreamAdapter;
import com.bravirel.common.transport.TransportEvent;
import com.bravirel.jbuddy.Invitation;
import com.bravirel.logging.Element;
import com.bravirel.messaging.Network;
import com.bravirel.protocol.ClientConnection;
import com.bravirel.protocol.Connection;
import com.bravirel.protocol.TransferConnection;
import com.bravirel.protocol.NoopListener;
import com.bravirel.protocol.Refresher;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A client of a chat server (network code 50): its connection, handled by a
 * MessageHandler, and its rooms (RoomConference). Requests to join a room
 * arrive as messages of type ROOM_REQUEST (the text: the room's id and the
 * kind of request, a line each) and go to the InviteHandler; lines said in a
 * room arrive as ROOM_MESSAGE (the room's id, then the text) and go to the
 * room's member presence; data of a room's channel as ROOM_DATA (the room's
 * id, the member, then the data) and the progress of a room's file as
 * ROOM_FILE (the room's id, then the bytes so far, or -1 at the end) go to
 * the room's adapters.
 */
public class ChatClient extends Network
{
    public static final int ROOM_REQUEST = 32;
    public static final int ROOM_MESSAGE = 33;
    public static final int ROOM_DATA = 34;
    public static final int ROOM_FILE = 35;

    /** A shared switch of the chat classes; it stays zero. */
    public static int enabled;

    private final TransferConnection connection;
    private final RoomConference conferences;
    private final InviteHandler invites;
    /**
     * Accumulates invitations; getInvitations returns them in a new array.
     */
    private final List invitations = new ArrayList();
    /**
     * Kept in arrival order, and searched newest first.
     */
    private final List presences = new ArrayList();
    /**
     * Maps each Conference to a two-element array of its ChannelAdapter and its StreamAdapter.
     */
    private final Map channels = new HashMap();
    /**
     * Null means the account name is used.
     */
    private String nickName;

    public ChatClient(String name, String password, int port)
    {
        // 50 is passed as the network code.
        super(name, 50, port);
        connection = new TransferConnection(name, password);
        // The MessageHandler is set as the connection's own listener before the forwarding
        // listener below is added.
        connection.listener = new MessageHandler(this);
        conferences = new RoomConference(this);
        invites = new InviteHandler(this);
        connection.addListener(new NoopListener()
        {
            public void onMessage(Element event)
            {
                // Unwraps the command and the fields of each event; received decides what to use.
                received(((Integer) event.get(Connection.COMMAND)).intValue(), (String[]) event.get(Connection.FIELDS));
            }
        });
    }

    /**
     * Package access to the connection for the other chat classes.
     */
    static ClientConnection connectionOf(ChatClient client)
    {
        return client.connection;
    }

    static RoomConference conferenceOf(ChatClient client)
    {
        return client.conferences;
    }

    public void connect(String host, int port) throws IOException
    {
        connection.connect(host, port);
    }

    public void disconnect()
    {
        connection.disconnect();
    }

    public TransferConnection getConnection()
    {
        return connection;
    }

    public RoomConference getConferences()
    {
        return conferences;
    }

    public synchronized String getNickName()
    {
        return nickName != null ? nickName : getName();
    }

    public synchronized void setNickName(String nickName)
    {
        this.nickName = nickName;
    }

    /** Keeps an invitation received; the user answers it later. */
    public synchronized void dispatch(Invitation invitation)
    {
        invitations.add(invitation);
    }

    public synchronized Invitation[] getInvitations()
    {
        return (Invitation[]) invitations.toArray(new Invitation[invitations.size()]);
    }

    /** Routes a room's data and file events to its adapters. */
    synchronized void addChannel(Conference room, ChannelAdapter channel, StreamAdapter stream)
    {
        // A second call for the same room replaces its earlier pair.
        channels.put(room, new Object[] { channel, stream });
    }

    synchronized void removeChannel(Conference room)
    {
        channels.remove(room);
    }

    private synchronized Object[] findChannel(String id)
    {
        for (java.util.Iterator i = channels.entrySet().iterator(); i.hasNext();)
        {
            Map.Entry e = (Map.Entry) i.next();
            // Rooms are matched by name; if two registered rooms share a name, whichever the
            // HashMap yields first wins.
            if (((Conference) e.getKey()).getName().equals(id))
            {
                return (Object[]) e.getValue();
            }
        }
        return null;
    }

    synchronized void addPresence(Refresher presence)
    {
        presences.add(presence);
    }

    private synchronized Refresher findPresence(String id)
    {
        // Searches newest first, so a repeated request for the same id shadows the older presence.
        for (int i = presences.size() - 1; i >= 0; i--)
        {
            Refresher r = (Refresher) presences.get(i);
            if (r.getId().equals(id))
            {
                return r;
            }
        }
        return null;
    }

    private void received(int command, String[] fields)
    {
        // Only received messages matter; every other command is ignored.
        if (command != Connection.RECEIVE)
        {
            return;
        }
        // A type that is not a number throws NumberFormatException out of the listener.
        int type = Integer.parseInt(fields[1]);
        // The split is limited to two parts, so "r\nhello\nworld" gives id "r" and text
        // "hello\nworld"; text with no newline gives only the id, and the rest is then taken as
        // "".
        String[] lines = fields[2].split("\n", 2);
        if (type == ROOM_REQUEST)
        {
            // The request's kind becomes "" when only an id came.
            Refresher presence = new Refresher(lines[0], lines.length > 1 ? lines[1] : "");
            addPresence(presence);
            invites.onRequest(new RefresherEvent(presence, ""));
        }
        else if (type == ROOM_DATA || type == ROOM_FILE)
        {
            Object[] channel = findChannel(lines[0]);
            // The rest is split once more, so "m\nabc" gives the member or progress field "m" and
            // the data "abc".
            String[] rest = (lines.length > 1 ? lines[1] : "").split("\n", 2);
            if (channel == null)
            {
                // Events for a room with no registered adapters are dropped.
                return;
            }
            TransportEvent evt = new TransportEvent(this, lines[0]);
            if (type == ROOM_DATA)
            {
                evt.setName(rest[0]);
                // The data is encoded with the platform's default charset.
                evt.setData((rest.length > 1 ? rest[1] : "").getBytes());
                ((ChannelAdapter) channel[0]).onData(evt);
            }
            else
            {
                // The progress field must be a number, or Long.parseLong throws. "512" calls
                // onProgress, while -1, or any other negative value, calls onFinish.
                long progress = Long.parseLong(rest[0]);
                evt.setProgress(progress);
                if (progress < 0)
                {
                    ((StreamAdapter) channel[1]).onFinish(evt);
                }
                else
                {
                    ((StreamAdapter) channel[1]).onProgress(evt);
                }
            }
        }
        else if (type == ROOM_MESSAGE)
        {
            // Lines for an id with no presence are dropped.
            Refresher presence = findPresence(lines[0]);
            if (presence != null)
            {
                presence.message(lines.length > 1 ? lines[1] : "");
            }
        }
    }
}
