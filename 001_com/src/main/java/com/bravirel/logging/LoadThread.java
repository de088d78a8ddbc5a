/*
 * Runs connector.openSocket on a daemon thread. Then, under the connector's lock, it either stores
 * the socket or the error and wakes all threads waiting on the connector, or, if this thread was
 * interrupted meanwhile, closes any socket and leaves the connector untouched.
 */
package com.bravirel.logging;

import java.io.IOException;
import java.net.Socket;

/**
 * Opens the socket of a SocketConnector in the background and wakes the
 * connector, which waits for it with a timeout.
 */
class LoadThread extends Thread
{
    private final SocketConnector connector;

    LoadThread(SocketConnector connector)
    {
        this.connector = connector;
        setDaemon(true);
    }

    public void run()
    {
        Socket socket = null;
        IOException error = null;
        try
        {
            socket = connector.openSocket();
        }
        catch (IOException e)
        {
            error = e;
        }
        // The interrupt flag is tested inside the connector's lock, so an interrupt made under
        // that lock before this point keeps a late result from being stored.
        synchronized (connector)
        {
            if (isInterrupted())
            {
                if (socket != null)
                {
                    try
                    {
                        socket.close();
                    }
                    catch (IOException e)
                    {
                    }
                }
                return;
            }
            SocketConnector.setSocket(connector, socket);
            SocketConnector.setError(connector, error);
            // Waiters on the connector's monitor wake only after both values have been stored.
            connector.notifyAll();
        }
    }
}
