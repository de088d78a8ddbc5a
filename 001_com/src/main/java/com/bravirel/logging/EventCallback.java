/*
 * Subclasses supply onSocketReady and onFailure. connect and accept each do their blocking work on
 * a new daemon thread named Socket, and the result comes back through one of those callbacks on
 * that thread, never the caller's. The boolean tells which path ran: true for connect, false for
 * accept.
 */
package com.bravirel.logging;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * Opens a socket in the background, by connecting out or by waiting for the
 * peer, and calls back when it is ready or has failed.
 */
public abstract class EventCallback
{
    /** Connects to host and port in the background. */
    public void connect(final String host, final int port)
    {
        start(new Runnable()
        {
            public void run()
            {
                try
                {
                    // SocketConnector does the blocking open; any IOException it throws goes to
                    // onFailure instead.
                    onSocketReady(new SocketConnector(host, port).connect(), true);
                }
                catch (IOException e)
                {
                    onFailure(e, true);
                }
            }
        });
    }

    /** Waits in the background for the peer to connect. */
    public void accept(final ServerSocket server)
    {
        start(new Runnable()
        {
            public void run()
            {
                try
                {
                    Socket socket = server.accept();
                    // Closing after the first accept means the server socket serves one peer. If
                    // the close fails, onFailure gets the error and onSocketReady is not called.
                    server.close();
                    onSocketReady(socket, false);
                }
                catch (IOException e)
                {
                    onFailure(e, false);
                }
            }
        });
    }

    private void start(Runnable task)
    {
        Thread worker = new Thread(task, "Socket");
        // A daemon thread, so a pending connect or accept does not keep the JVM running.
        worker.setDaemon(true);
        worker.start();
    }

    /** The socket is open (connected: by connecting out). */
    protected abstract void onSocketReady(Socket socket, boolean connected);

    protected abstract void onFailure(IOException exception, boolean connected);
}
