/*
 * Gives a download a listening socket for its sender to connect to. listen binds the first free
 * port in the range and starts a daemon thread that accepts one peer, hands it to the session's
 * storage, then closes the server socket; getCount reads progress from that storage.
 */
package com.bravirel.protocol;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * The data side of a download: the port range it listens on when the sender
 * connects to it, and the bytes received so far.
 */
public class Buffer
{
    private final DownloadSession session;
    private int portRangeStart;
    private int portRangeEnd;
    private ServerSocket server;

    public Buffer(DownloadSession session)
    {
        this.session = session;
    }

    public void setRange(int first, int second)
    {
        portRangeStart = first;
        portRangeEnd = second;
    }

    /** Listens on the first free port of the range; returns the port. */
    synchronized int listen() throws IOException
    {
        IOException failure = null;
        // Tries ports in order up to the larger bound, so the start port is always tried even when
        // end is below start; with range 5000 to 5002 and 5000 taken, 5001 is returned.
        for (int p = portRangeStart; server == null && p <= Math.max(portRangeStart, portRangeEnd); p++)
        {
            try
            {
                server = new ServerSocket(p);
            }
            catch (IOException e)
            {
                failure = e;
            }
        }
        if (server == null)
        {
            // Reached only after at least one attempt failed, so failure holds the last bind
            // error.
            throw failure;
        }
        final ServerSocket s = server;
        Thread acceptor = new Thread(new Runnable()
        {
            public void run()
            {
                try
                {
                    Socket peer = s.accept();
                    DownloadSession.getStorageOf(session).setSocket(peer);
                }
                catch (IOException e)
                {
                }
                // Runs after a peer arrives or accept fails, so at most one connection is ever
                // accepted.
                close();
            }
        }, "Download " + DownloadSession.getIdOf(session));
        acceptor.setDaemon(true);
        acceptor.start();
        return server.getLocalPort();
    }

    public int getCount()
    {
        return DownloadSession.getStorageOf(session).getProgress();
    }

    public void flush()
    {
    }

    public synchronized void close()
    {
        if (server != null)
        {
            try
            {
                server.close();
            }
            catch (IOException e)
            {
            }
            server = null;
        }
    }
}
