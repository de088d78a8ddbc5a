/*
 * Pairs the ConnectionBase that carried a reply with the id of the request it answers; both are
 * fixed at construction.
 */
package com.bravirel.protocol;

/**
 * Where a reply came from: the connection and the id of the request it
 * answers.
 */
public class Context
{
    private final ConnectionBase connection;
    private final int requestId;

    public Context(ConnectionBase connection, int requestId)
    {
        this.connection = connection;
        this.requestId = requestId;
    }

    public ConnectionBase getConnection()
    {
        return connection;
    }

    public int getRequestId()
    {
        return requestId;
    }
}
