package com.bravirel.jbuddy;

import java.io.IOException;

/**
 * An interface that is used to provide generic functionality used by
 * service connections.
 * 
 */
public interface ConnectionHandler extends ServiceSession
{
    /**
     * Gets a string representing the associated account name.
     * @return The account name associated with the connection.
     */
    public String getAccountName();

    /**
     * Determines whether the connection has a particular buddy.
     * @param name The name of the buddy.
     */
    public boolean hasBuddy(final String name);

    /**
     * Sets whether the connection is visible to all users.
     * @param visibleToAll True indicates that the connection should be visible
     * to all users.
     * @param queue Whether the change is queued.
     */
    public void setVisibleToAll(final boolean visibleToAll, final boolean queue);

    /**
     * Determines whether the connection is connected.
     * @return True, if the connection is connected, otherwise false.
     */
    public boolean isConnected();

    /**
     * Sets whether the connection should attempt to reconnect automatically.
     * @param reconnect True indicates that the connection should attempt to reconnect.
     */
    public boolean setAutoReconnect(final boolean reconnect);

    /**
     * Gets a boolean value indicating whether or not the connection is authenticated.
     */
    public boolean isAuthenticated();

    /**
     * Applies all queued changes.
     * @throws java.io.IOException
     */
    public void flushPendingChanges() throws IOException;
}
