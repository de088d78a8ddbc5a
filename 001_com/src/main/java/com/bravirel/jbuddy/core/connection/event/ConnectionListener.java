/*
 * Callbacks for the stages of a direct connection; each receives a ConnectionEvent whose text or
 * exception carries the details.
 */
package com.bravirel.jbuddy.core.connection.event;

/**
 * Follows a direct connection between two clients.
 */
public interface ConnectionListener
{
    public void connected(ConnectionEvent event);

    public void message(ConnectionEvent event);

    public void disconnected(ConnectionEvent event);

    public void error(ConnectionEvent event);

    public void status(ConnectionEvent event);

    public void failure(ConnectionEvent event);
}
