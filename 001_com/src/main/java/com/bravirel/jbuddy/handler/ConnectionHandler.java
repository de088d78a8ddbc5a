/*
 * Default reaction to a client connection's callbacks, meant to be subclassed. Status, capability
 * and record callbacks are stored in three maps keyed by screen name or sender, each replacing the
 * earlier entry, and the getters read them back; all map access is synchronized on the handler.
 * Session packets are copied into their session, and invitations and handler callbacks are
 * ignored.
 */
package com.bravirel.jbuddy.handler;

import com.bravirel.common.protocol.Packet;
import com.bravirel.common.protocol.Record;
import com.bravirel.messaging.Network;
import com.bravirel.protocol.Address;
import com.bravirel.protocol.Channel;
import com.bravirel.protocol.ClientConnection;
import com.bravirel.protocol.Context;
import com.bravirel.protocol.DirectedMessage;
import com.bravirel.protocol.Envelope;
import com.bravirel.protocol.KeyPair;
import com.bravirel.protocol.Session;

import java.util.HashMap;
import java.util.Map;

/**
 * Handles what the connection of a client hears: it keeps each user's last
 * state, capabilities and the records received; clients override what they
 * act on.
 */
public class ConnectionHandler
{
    protected final Network client;
    /**
     * Screen name to the Address from the latest status or session callback.
     */
    private final Map states = new HashMap();
    /**
     * Screen name to the channel array last reported, stored as passed.
     */
    private final Map capabilities = new HashMap();
    /**
     * Sender to its latest record; an earlier record from the same sender is replaced.
     */
    private final Map records = new HashMap();
    /**
     * Set by onConnect; no code here clears it.
     */
    private boolean connected;

    public ConnectionHandler(Network client)
    {
        this.client = client;
    }

    public synchronized void onConnect(ClientConnection connection)
    {
        connected = true;
    }

    public synchronized boolean isConnected()
    {
        return connected;
    }

    /** A packet of a session: its session takes the content. */
    public void handleMessage(ClientConnection connection, Session session, Packet packet)
    {
        // Replaces the session's payload with this packet's content; not synchronized, since it
        // touches no handler state.
        session.setPayload(packet.getContent());
    }

    public void handleInvite(ClientConnection connection, Address from, DirectedMessage message, Envelope envelope)
    {
    }

    public synchronized void onStatus(ClientConnection connection, Address user, KeyPair status)
    {
        // Keyed by screen name, so a user seen again overwrites the entry, and getState with that
        // name returns this Address.
        states.put(user.getScreenName(), user);
    }

    public void onSession(ClientConnection connection, Address user, KeyPair key)
    {
        // A session key is handled as a status update, so overriding onStatus changes this too.
        onStatus(connection, user, key);
    }

    public synchronized void onChannels(ClientConnection connection, Address user, Channel[] channels)
    {
        capabilities.put(user.getScreenName(), channels);
    }

    public void onHandler(ClientConnection connection, String name, Context context)
    {
    }

    public synchronized void onRecord(ClientConnection connection, String from, Record record)
    {
        records.put(from, record);
    }

    /** The last state told for a user, or null. */
    public synchronized Address getState(String user)
    {
        return (Address) states.get(user);
    }

    public synchronized Channel[] getCapabilities(String user)
    {
        // Returns the stored array itself, so changes by the caller show in later calls.
        return (Channel[]) capabilities.get(user);
    }

    public synchronized Record getRecord(String from)
    {
        return (Record) records.get(from);
    }
}
