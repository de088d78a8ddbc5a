/*
 * Runs the waiting side of a direct connection on a daemon thread, which won't keep the JVM
 * running; any Exception thrown is reported through the connection's fireFailure.
 */
package com.bravirel.jbuddy.connection;

/**
 * Waits for the peer of a direct connection in the background.
 */
class ServerThread extends Thread
{
    private final Connection connection;

    ServerThread(Connection connection)
    {
        this.connection = connection;
        setDaemon(true);
    }

    public void run()
    {
        try
        {
            Connection.runServerThread(connection);
        }
        catch (Exception e)
        {
            connection.fireFailure(e);
        }
    }
}
