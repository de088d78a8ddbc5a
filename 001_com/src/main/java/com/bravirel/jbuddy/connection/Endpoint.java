/*
 * An immutable host and port. Two endpoints are equal when both match, and the hash is built from
 * both, so endpoints can serve as map keys.
 */
package com.bravirel.jbuddy.connection;

/**
 * The host and port a connection can be reached at.
 */
public class Endpoint
{
    private final String host;
    private final int port;

    public Endpoint(String host, int port)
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

    public boolean equals(Object o)
    {
        return o instanceof Endpoint && ((Endpoint) o).host.equals(host) && ((Endpoint) o).port == port;
    }

    public int hashCode()
    {
        return host.hashCode() + port;
    }

    public String toString()
    {
        // Host "h" and port 80 give "h:80", the form Manager.send writes for a packet's endpoint.
        return host + ":" + port;
    }
}
