/*
 * Immutable host-and-port pair. Neither value is checked, so an empty host or an out-of-range port
 * passes through unchanged.
 */
package com.bravirel.protocol.messaging.session;

/**
 * Where the direct connection of a session is to be opened: host and port.
 */
public class SessionConfig
{
    private final String host;
    private final int port;

    public SessionConfig(String host, int port)
    {
        this.host = host;
        this.port = port;
    }

    public String getHost()
    {
        return host;
    }

    public int getPort()
    {
        return port;
    }
}
