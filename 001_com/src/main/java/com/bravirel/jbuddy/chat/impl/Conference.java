/*
 * Ties one chat room to the client's connection. Outgoing actions become text records or messages
 * addressed to the room's name. Incoming events arrive through the static handle methods, which
 * update the member list kept by AbstractConference and raise its listener events. The name starts
 * as the member's id, or empty without one, and sendFile sets it when the user opens a room; every
 * send uses whatever name is current, so anything sent before that goes to the empty name.
 * Construction registers the room's channel with the client, and leaveConference or decline
 * removes it.
 */
package com.bravirel.jbuddy.chat.impl;

import com.bravirel.common.protocol.ProtocolException;
import com.bravirel.common.protocol.Record;
import com.bravirel.jbuddy.ChatMessage;
import com.bravirel.jbuddy.Contact;
import com.bravirel.jbuddy.Message;
import com.bravirel.jbuddy.conference.BaseConference;
import com.bravirel.protocol.Refresher;

import java.io.IOException;
import java.net.InetAddress;

/**
 * A room of a chat client. The room's events reach it through its member
 * presence (RequestHandler), its data channel (ConferenceAdapter) and its
 * file stream (TransferAdapter); what the user does goes out as records and
 * messages of the client's connection, addressed to the room.
 */
public class Conference extends BaseConference
{
    /** The presence of the user in the room, once invited. */
    final Refresher member;
    private final ChatClient chat;
    private final RoomConference rooms;
    private String name;

    public Conference(RoomConference rooms)
    {
        this(rooms, null);
    }

    public Conference(RoomConference rooms, Refresher member)
    {
        super(rooms);
        this.rooms = rooms;
        // RoomConference serves both as the manager passed to super and as the source of the
        // client whose connection every send uses.
        this.chat = rooms.client;
        this.member = member;
        this.name = member == null ? "" : member.getId();
        if (member != null)
        {
            // Only an invited room has a member presence to follow, so only then is a handler
            // attached to it.
            member.addListener(new RequestHandler(this, null));
        }
        // The channel is registered at once, so events for this room can reach it before it is
        // joined; decline and leaveConference undo this.
        chat.addChannel(this, new ConferenceAdapter(this, null), new TransferAdapter(this, null));
    }

    public String getName()
    {
        return name;
    }

    public String getDisplayName()
    {
        return name;
    }

    public boolean isOnline()
    {
        // Reports the client's login state, not whether the user has joined this room.
        return ChatClient.connectionOf(chat).isLoggedIn();
    }

    private void sendRecord(String text) throws IOException
    {
        try
        {
            // The record goes to the room's current name. A ProtocolException is rethrown as an
            // IOException carrying only its message, so callers deal with one exception type.
            ChatClient.connectionOf(chat).sendRecord(name, new Record(text));
        }
        catch (ProtocolException e)
        {
            throw new IOException(e.getMessage());
        }
    }

    protected void sendFile(String room) throws IOException
    {
        // The name must be set before the join record, since sendRecord addresses the room by it.
        name = rooms.normalizeJid(room);
        sendRecord("join");
        // Reached only when the join record was sent; a failing send throws first, and the room
        // stays unjoined.
        fireJoined();
    }

    protected void acceptInvitation() throws IOException
    {
        sendRecord("join");
        fireJoined();
    }

    protected void leaveConference()
    {
        try
        {
            // A failed leave is ignored so that the channel is still removed and the member
            // presence completed below.
            sendRecord("leave");
        }
        catch (IOException e)
        {
        }
        chat.removeChannel(this);
        if (member != null)
        {
            member.complete();
        }
    }

    protected void processMessage(Message message) throws IOException
    {
        // The room name goes on the first line of the text: room "lobby" and text "hi" send
        // "lobby\nhi".
        ChatClient.connectionOf(chat).sendMessage(name, ChatClient.ROOM_MESSAGE, name + "\n" + message.getText());
    }

    public void decline(String reason) throws IOException
    {
        sendRecord("decline " + reason);
        chat.removeChannel(this);
    }

    public void invite(String[] names, String message) throws IOException
    {
        // Throws an IOException naming the room unless the user has joined it.
        checkInvite();
        for (int i = 0; i < names.length; i++)
        {
            // Each invitee gets its own ROOM_REQUEST whose first line is the room name and whose
            // rest is the message; an IOException stops the loop, and later names get no
            // invitation.
            ChatClient.connectionOf(chat).sendMessage(names[i], ChatClient.ROOM_REQUEST, name + "\n" + message);
        }
    }

    // the room's events

    static void handlePresence(Conference room, Refresher presence)
    {
        // addMember returns the existing Contact for a known id, so a repeated presence fires
        // memberJoined again with the same object.
        room.fireMemberJoined(room.addMember(presence.getId()));
    }

    static void handleStatus(Conference room, Refresher presence)
    {
        room.fireMembersChanged();
    }

    static void handleMessage(Conference room, Refresher presence, String body)
    {
        room.fireMessage(ChatMessage.create(room, 0, presence.getId(), null, body));
    }

    static void handleError(Conference room, Refresher presence)
    {
        room.fireNotice(presence.getType());
    }

    static void handleError(Conference room, String id)
    {
        room.fireNotice(id);
    }

    static void handleConnect(Conference room, String id)
    {
        room.fireRefreshed();
    }

    static void handleData(Conference room, String id, String member, byte[] data)
    {
        // The sender is added as a member if unknown; the bytes are decoded with the platform's
        // default charset.
        room.fireUserMessage(room.addMember(member), new String(data));
    }

    static void handleDataSent(Conference room, String id, byte[] data)
    {
        room.fireRefreshed();
    }

    static void handleLeave(Conference room, String id, String member)
    {
        // Removing an unknown member changes nothing, but listeners are told either way.
        room.removeMember(member);
        room.fireMembersChanged();
    }

    static void handleClose(Conference room, String id)
    {
        // Members are cleared before fireClosed, which also marks the room unjoined and drops it
        // from the manager.
        room.clearMembers();
        room.fireClosed(id);
    }

    static void handleOpen(Conference room, InetAddress peer)
    {
        room.fireNotice(peer.getHostAddress());
    }

    static void handleStart(Conference room)
    {
        room.fireRefreshed();
    }

    static void handleProgress(Conference room, long progress)
    {
        room.fireRefreshed();
    }

    static void handleFinish(Conference room, String result)
    {
        room.fireNotice(result);
    }

    static void handleCancel(Conference room)
    {
        room.fireRefreshed();
    }

    static void handleFail(Conference room, Exception error)
    {
        // String.valueOf turns a null message into the text "null" rather than passing null to
        // listeners.
        room.fireNotice(String.valueOf(error.getMessage()));
    }
}
