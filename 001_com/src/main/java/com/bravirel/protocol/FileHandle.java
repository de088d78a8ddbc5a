/*
 * Opens a direct socket for a file transfer in one of two modes, chosen by the constructor. The
 * receiving mode only stores a host and a port, while the sending mode binds a ServerSocket at
 * once. open connects on its first call and returns the same Socket after that; on the sending
 * side it blocks until a peer connects. close shuts both the listener and the socket, and closing
 * the listener makes a blocked accept throw.
 */
package com.bravirel.protocol;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * One end of a direct connection that carries a file: the sending side
 * listens on a port of its range and takes the first connection; the
 * receiving side connects to the sender's address.
 */
public class FileHandle
{
    private final String host;
    private final int port;
    private ServerSocket server;
    private Socket socket;

    /** The receiving side: the sender's address. */
    public FileHandle(String host, int port)
    {
        this.host = host;
        this.port = port;
    }

    /** The sending side: listens on the first free port of the range (any port when 0). */
    public FileHandle(int portRangeStart, int portRangeEnd) throws IOException
    {
        this.host = null;
        IOException failure = null;
        int last = portRangeStart > 0 ? Math.max(portRangeStart, portRangeEnd) : 0;
        // With a start of 4000 and an end of 4002, the loop tries 4000, 4001 and 4002 and stops at
        // the first that binds; a start of 0 tries only port 0, which lets the system choose.
        for (int p = portRangeStart; server == null && p <= last; p++)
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
            // Only the last bind failure is kept and thrown.
            throw failure;
        }
        // Reading the bound port gives the real number when port 0 was asked for.
        this.port = server.getLocalPort();
    }

    public int getPort()
    {
        return port;
    }

    /** The connection to the other side; waits for it on the sending side. */
    public synchronized Socket open() throws IOException
    {
        if (socket == null)
        {
            if (server != null)
            {
                socket = server.accept();
                // The listener closes after the first accept, so only one peer ever connects.
                server.close();
            }
            else
            {
                socket = new Socket();
                // The connect fails with an IOException if the sender does not answer within ten
                // seconds.
                socket.connect(new InetSocketAddress(host, port), 10000);
            }
        }
        return socket;
    }

    public synchronized boolean isOpen()
    {
        return socket != null && !socket.isClosed();
    }

    public void close()
    {
        try
        {
            if (server != null)
            {
                server.close();
            }
            Socket s;
            // The socket is read under the lock but closed outside it; open holds the lock while
            // blocked in accept, and closing the server first is what lets that accept return.
            synchronized (this)
            {
                s = socket;
            }
            if (s != null)
            {
                s.close();
            }
        }
        catch (IOException e)
        {
        }
    }
}
