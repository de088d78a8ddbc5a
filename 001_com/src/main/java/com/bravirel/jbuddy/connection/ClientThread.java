/*
 * Runs the connecting side of a direct connection on a daemon thread, which won't keep the JVM
 * running; any Exception thrown is reported through the connection's fireFailure.
 */
package com.bravirel.jbuddy.connection;

/**
 * Connects a direct connection to its peer in the background.
 */
class ClientThread extends Thread
{
    private final Connection connection;

    ClientThread(Connection connection)
    {
        this.connection = connection;
        setDaemon(true);
    }

    public void run()
    {
        try
        {
            Connection.runClientThread(connection);
        }
        catch (Exception e)
        {
            connection.fireFailure(e);
        }
    }
}
