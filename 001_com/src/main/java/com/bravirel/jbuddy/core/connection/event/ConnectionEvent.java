/*
 * Describes one event of a direct connection. The public constructors set at most one of text and
 * exception and leave the other null, and the source is always the connection.
 */
package com.bravirel.jbuddy.core.connection.event;

import com.bravirel.jbuddy.connection.Connection;

import java.util.EventObject;

/**
 * An event of a direct connection, with a text or the failure it tells of.
 */
public class ConnectionEvent extends EventObject
{
    private final String text;
    private final Exception exception;

    public ConnectionEvent(Connection source)
    {
        this(source, null, null);
    }

    public ConnectionEvent(Connection source, String text)
    {
        this(source, text, null);
    }

    public ConnectionEvent(Connection source, Exception exception)
    {
        this(source, null, exception);
    }

    private ConnectionEvent(Connection source, String text, Exception exception)
    {
        // EventObject rejects a null source with IllegalArgumentException, so every event needs a
        // connection.
        super(source);
        this.text = text;
        this.exception = exception;
    }

    public Connection getConnection()
    {
        // The cast holds because every constructor takes a Connection.
        return (Connection) getSource();
    }

    public String getText()
    {
        return text;
    }

    public Exception getException()
    {
        return exception;
    }
}
