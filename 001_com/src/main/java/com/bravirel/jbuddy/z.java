package com.bravirel.jbuddy;

/**
 * A session that keeps its buddy list on the server.
 */
public interface z
{
    /** Stores the session's lists on the server. */
    public void sendConfigToServer();
}
