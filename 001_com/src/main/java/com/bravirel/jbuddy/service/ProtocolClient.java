/*
 * A network client that owns one ClientConnection and turns its receive events into conference
 * invitations or file offers. The constructor registers a listener that passes the fields of every
 * RECEIVE command to received, which picks the kind from the second field. Conference invitations
 * go straight to the ConferenceFactory; file offers are wrapped in FileTransferSession objects and
 * queued in offeredFiles, which callers read as a snapshot.
 */
package com.bravirel.jbuddy.service;

import com.bravirel.logging.Element;
import com.bravirel.messaging.Network;
import com.bravirel.protocol.ClientConnection;
import com.bravirel.protocol.Connection;
import com.bravirel.protocol.FileHandle;
import com.bravirel.protocol.NoopListener;
import com.bravirel.protocol.TransferRequest;
import com.bravirel.protocol.client.ConferenceConnection;
import com.bravirel.protocol.client.ConferenceInvitation;
import com.bravirel.protocol.client.transfer.FileTransferConnection;
import com.bravirel.protocol.messaging.session.SessionConfig;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * A client of a network that offers conferences and file transfers: its
 * connection, its conference manager (told of the invitations received)
 * and the files offered to it.
 */
public class ProtocolClient extends Network
{
    private final ClientConnection connection;
    private final ConferenceFactory conferences;
    private final NetworkSettings networkSettings = new NetworkSettings();
    /**
     * Guarded by this object's lock both when received adds and when getOfferedFiles copies.
     */
    private final List offeredFiles = new ArrayList();
    private final TransferService transferService = new TransferService();

    public ProtocolClient(String name, String password, int protocol, int port)
    {
        super(name, protocol, port);
        connection = new ClientConnection(name, password);
        // The factory gets this before the constructor ends, so conferences is still null while
        // the factory's constructor runs.
        conferences = new ConferenceFactory(this);
        // Registered before connect can be called, so no receive event comes before the listener.
        connection.addListener(new NoopListener()
        {
            public void onMessage(Element event)
            {
                // Only RECEIVE commands are used; COMMAND must hold an Integer, or the cast or
                // unboxing fails.
                if (((Integer) event.get(Connection.COMMAND)).intValue() == Connection.RECEIVE)
                {
                    received((String[]) event.get(Connection.FIELDS));
                }
            }
        });
    }

    public ClientConnection getConnection()
    {
        return connection;
    }

    public ConferenceFactory getConferences()
    {
        return conferences;
    }

    public NetworkSettings getNetworkSettings()
    {
        return networkSettings;
    }

    public TransferService getTransferService()
    {
        return transferService;
    }

    public void connect(String host, int port) throws IOException
    {
        connection.connect(host, port);
    }

    public synchronized FileTransferSession[] getOfferedFiles()
    {
        // A copy, so callers can iterate while new offers arrive.
        return (FileTransferSession[]) offeredFiles.toArray(new FileTransferSession[offeredFiles.size()]);
    }

    private void received(String[] fields)
    {
        // Field 1 must be numeric, or parseInt throws NumberFormatException.
        int type = Integer.parseInt(fields[1]);
        if (type == ConferenceConnection.CONFERENCE && ConferenceConnection.isInvitation(fields[2]))
        {
            // Field 2 carries the invitation; both the conference name and the text come from it,
            // and field 0 joins as first member before the factory is told.
            ConferenceConnection conference = new ConferenceConnection(connection,
                    ConferenceConnection.nameOf(fields[2]));
            conference.addMember(fields[0]);
            conferences.onTransferRequest(new ConferenceInvitation(conference, fields[0],
                    ConferenceConnection.textOf(fields[2])));
        }
        else if (type == TransferRequest.INVITE)
        {
            // A file offer reads fields 0, 2 and 4, so a shorter array throws
            // ArrayIndexOutOfBoundsException; any other type is ignored.
            FileTransferSession offer = new FileTransferSession(new FileTransferConnection(this,
                    new TransferRequest(connection, fields[0], fields[4], fields[2])), this);
            // Only the add is locked; the offer is built outside the lock.
            synchronized (this)
            {
                offeredFiles.add(offer);
            }
        }
    }

    /** Opens the direct connections of sessions. */
    public static class TransferService
    {
        public FileHandle open(SessionConfig config)
        {
            // Creates a fresh handle for the config's host and port on every call.
            return new FileHandle(config.getHost(), config.getPort());
        }
    }

    /** The ports file transfers listen on. */
    public static class NetworkSettings
    {
        /**
         * Both ends start at 0 until setPortRange; their order is not checked.
         */
        private int portRangeStart;
        private int portRangeEnd;

        /**
         * Sets both ends under one lock.
         */
        public synchronized void setPortRange(int start, int end)
        {
            portRangeStart = start;
            portRangeEnd = end;
        }

        public synchronized int getPortRangeStart()
        {
            return portRangeStart;
        }

        public synchronized int getPortRangeEnd()
        {
            return portRangeEnd;
        }
    }
}
