/*
 * Serializes a direct connection's request into one text message and sends it through the retrying
 * server connection to the connection's host. The socket connector is a plain one until
 * setSocketSettings replaces it.
 */
package com.bravirel.jbuddy.core;

import com.bravirel.jbuddy.connection.Connection;
import com.bravirel.jbuddy.connection.Packet;
import com.bravirel.protocol.RetryConnection;
import com.bravirel.socket.PlainConnector;
import com.bravirel.socket.SocketConnector;

import java.io.IOException;

/**
 * Carries the requests of direct connections to their peer through the
 * message server, as messages of type DIRECT whose text is the command and
 * the packet's values, a line each.
 */
public class Manager
{
    public static final int DIRECT = 24;

    private final RetryConnection server;
    private SocketConnector socketSettings = new PlainConnector();

    public Manager(RetryConnection server)
    {
        this.server = server;
    }

    /** How direct connections open their sockets. */
    public SocketConnector getSocketSettings()
    {
        return socketSettings;
    }

    public void setSocketSettings(SocketConnector socketSettings)
    {
        this.socketSettings = socketSettings;
    }

    public void send(Connection connection, String command, Packet packet) throws IOException
    {
        // The text always has eight lines in a fixed order: command, reason, token, endpoint,
        // nonce, type, description, encrypted. For example, command "open" with token "t1",
        // endpoint h:80, encrypted false and nothing else set gives
        // "open\n\nt1\nh:80\n\n\n\nfalse".
        StringBuffer text = new StringBuffer(command);
        text.append('\n').append(value(packet.getReason()));
        text.append('\n').append(value(packet.getToken()));
        text.append('\n').append(value(packet.getEndpoint()));
        text.append('\n').append(value(packet.getNonce()));
        text.append('\n').append(value(packet.getType()));
        text.append('\n').append(value(packet.getDescription()));
        text.append('\n').append(packet.isEncrypted());
        server.sendMessage(connection.getHost(), DIRECT, text.toString());
    }

    private static String value(Object o)
    {
        // A null value becomes an empty line, which keeps later values at their positions.
        return o == null ? "" : o.toString();
    }

    public String toString()
    {
        // Names the manager by its server connection.
        return server.getName();
    }
}
