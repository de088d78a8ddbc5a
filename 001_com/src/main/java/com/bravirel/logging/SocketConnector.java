package com.bravirel.logging;

import java.io.IOException;
import java.net.Socket;

/** A class which takes a host and a port and returns a Socket with an
    optional timeout.
    @see Socket
*/

public class SocketConnector
{
    private final int port;
    private final String host;
    private com.bravirel.socket.SocketConnector socketFactory;
    private Thread connectThread;
    private volatile Socket socket;
    private volatile IOException error;
    private boolean secure;
    private static String[] strings;

    static
    {
        String[] encoded = { "", "" };
        String[] decoded = new String[encoded.length];
        for (int n = 0; n < encoded.length; n++)
        {
            char[] chars = encoded[n].toCharArray();
            for (int i = 0; i < chars.length; i++)
            {
                int key;
                switch (i % 5)
                {
                    case 0:
                        key = 107;
                        break;
                    case 1:
                        key = 38;
                        break;
                    case 2:
                        key = 17;
                        break;
                    case 3:
                        key = 94;
                        break;
                    default:
                        key = 92;
                        break;
                }
                chars[i] = (char) (chars[i] ^ key);
            }
            decoded[n] = new String(chars).intern();
        }
        strings = decoded;
    }

    /** Constructor: host and port where socket is to be opened */
    public SocketConnector(String host, int port)
    {
        this(host, port, new com.bravirel.socket.PlainConnector());
    }

    /** Constructor: host and port where socket is to be opened */
    public SocketConnector(String host, int port, com.bravirel.socket.SocketConnector socketFactory)
    {
        this.host = host;
        this.port = port;
        this.socketFactory = socketFactory;
    }

    /** Each socket can have a notion of whether it is secure or not */
    public synchronized void setSecure(boolean secure)
    {
        try
        {
            Class.forName(strings[1]);

            this.secure = secure;
        }
        catch (Exception e)
        {
	}
    }

    /** Return whether this socket connection is secure */
    public synchronized boolean isSecure() { return secure; }

    /** Cancel an outstanding connect() request */
    public synchronized void cancel()
    {
        if (connectThread != null)
        {
            try
            {
                connectThread.interrupt();
            }
            catch (Exception e)
            {
	    }
        }
    }

    /** Create a socket. */
    public Socket connect() throws IOException
    {
        return connectWithTimeout(0L);
    }

    /** Connect with a timeout
        @param timeout the number of ms to wait before timing out
    */
    public synchronized Socket connectWithTimeout(long timeout) throws IOException
    {
        if (timeout < 1)
        {
            return openSocket();
        }

        error = null;
        socket = null;

        connectThread = new LoadThread(this);
	connectThread.start();

	try
	{
	    wait(timeout);
	}
	catch (InterruptedException unused)
	{
	}

	connectThread.interrupt();

	if (socket == null)
	{
	    if (error == null)
		error = new IOException (strings[0]);

	    throw error;
	}

	return socket;
    }

    /** Returns true if two socket creators are the same: have same host and port */
    public boolean equals(Object obj)
    {
	if (obj instanceof SocketConnector )
	{
	    SocketConnector creator = (SocketConnector) obj;
            return (port == creator.port && host.equals(creator.host));
	}

	return false;
    }

    /** Return the socket host */
    public String getHost() { return host; }

    /** Return the socket port */
    public int getPort() { return port; }

    public int hashCode()
    {
        return host.hashCode() + port;
    }

    /** Create the socket, upgrading it when the connection is secure */
    protected Socket openSocket() throws IOException
    {
	Socket socket = null;
	try
	{
            socket = socketFactory.connect(host, port);
            if(secure)
                socket = com.bravirel.socket.SslSockets.upgradeSocket(socket);
	}
	catch (IOException error)
	{
	    if (socket != null)
	    {
		try
                {
		    socket.close();
                }
		catch (Exception ex)
                {
		}
	    }

	    throw error;
	}
	return socket;
    }

    /** Set the value of the socket field */
    static Socket setSocket(SocketConnector synHack, Socket socket)
    {
	synHack.socket = socket;
	return socket;
    }

    /** Set the value of the error field */
    static IOException setError(SocketConnector synHack, IOException error)
    {
	synHack.error = error;
	return error;
    }
}
