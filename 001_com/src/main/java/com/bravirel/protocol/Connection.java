/*
 * Keeps one socket to a message server. connect opens it with a timeout and starts a daemon Reader
 * thread, send writes length-prefixed frames, and the Reader decodes frames until the stream ends
 * or fails. Each decoded frame goes to received, which wraps it in an Element and calls onMessage
 * on every listener; when the Reader stops, it clears the shared state and calls closed.
 * Subclasses hook in through opened, received and closed. The socket, the output stream and the
 * connected flag change together under this object's lock.
 */
package com.bravirel.protocol;

import com.bravirel.logging.Element;
import com.bravirel.socket.PlainConnector;
import com.bravirel.socket.SocketConnector;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * A connection to a message server. Each frame is an int length, then a
 * payload of a command code (short), a field count (short) and the fields,
 * each an int-length UTF-8 string. Listeners hear of the connection being
 * opened and closed, and of each frame received (<code>onMessage</code>,
 * with the keys COMMAND and FIELDS).
 */
public class Connection
{
    // the commands a client sends
    public static final int LOGIN = 1;
    public static final int LIST_ADD = 4;
    public static final int LIST_REMOVE = 5;
    public static final int PERMIT_ADD = 6;
    public static final int PERMIT_REMOVE = 7;
    public static final int DENY_ADD = 8;
    public static final int DENY_REMOVE = 9;
    public static final int STATUS = 10;
    public static final int SEND = 11;
    public static final int AWAY_REQUEST = 12;
    public static final int WARN = 13;
    public static final int LIST_REQUEST = 14;
    public static final int PRIVACY = 15;
    public static final int NICK = 16;
    public static final int LOGOUT = 17;
    public static final int INFO_REQUEST = 18;
    public static final int SERVICE_REQUEST = 19;
    // the commands a server sends
    public static final int LOGIN_OK = 2;
    public static final int LOGIN_FAILED = 3;
    public static final int RECEIVE = 20;
    public static final int AWAY = 21;
    public static final int PRESENCE = 22;
    public static final int LIST = 23;
    public static final int INFO = 24;
    public static final int SERVICE = 25;

    /** Keys of the events' values. */
    public static final String COMMAND = "command";
    public static final String FIELDS = "fields";
    public static final String ERROR = "error";

    private static final int CONNECT_TIMEOUT_MS = 10000;

    /**
     * setConnectionSettings replaces this only with a non-null value, so connect always has
     * settings to use.
     */
    private SocketConnector connectionSettings = new PlainConnector();
    private final List listeners = new ArrayList();
    private Channel[] capabilities = new Channel[0];
    private Socket socket;
    private OutputStream out;
    /**
     * Volatile so isConnected and isConnecting read the latest value without the lock; connected
     * is set in connect and cleared only by the Reader.
     */
    private volatile boolean connected;
    private volatile boolean connecting;

    public void setConnectionSettings(SocketConnector connectionSettings)
    {
        if (connectionSettings != null)
        {
            this.connectionSettings = connectionSettings;
        }
    }

    public void addListener(EventListener listener)
    {
        synchronized (listeners)
        {
            listeners.add(listener);
        }
    }

    public void setCapabilities(Channel[] capabilities)
    {
        this.capabilities = capabilities;
    }

    public Channel[] getCapabilities()
    {
        return capabilities;
    }

    public boolean isConnected()
    {
        return connected;
    }

    public boolean isConnecting()
    {
        return connecting;
    }

    /**
     * Opens the connection and starts reading from it.
     */
    public void connect(String host, int port) throws IOException
    {
        Socket s;
        // connecting stays true for the whole attempt and is cleared in finally, whether the
        // connect succeeds or throws.
        connecting = true;
        try
        {
            s = new com.bravirel.logging.SocketConnector(host, port, connectionSettings)
                    .connectWithTimeout(CONNECT_TIMEOUT_MS);
            // The socket, stream and flag are published together under the lock that send and the
            // Reader also take, so send never sees a stream without connected set.
            synchronized (this)
            {
                socket = s;
                out = s.getOutputStream();
                connected = true;
            }
            // One daemon reader per socket, so it does not keep the JVM alive; the Reader holds
            // its own socket, so a later connect does not redirect it.
            Thread reader = new Thread(new Reader(s), "Message server connection: " + host + ":" + port);
            reader.setDaemon(true);
            reader.start();
            // Listeners hear onStart (kind 0) and then, through opened, onConnect (kind 2), on the
            // thread that called connect.
            fire(0, new Element(this));
            opened();
        }
        finally
        {
            connecting = false;
        }
    }

    /** Called once the connection is open. */
    protected void opened() throws IOException
    {
        fire(2, new Element(this));
    }

    public void disconnect()
    {
        Socket s;
        synchronized (this)
        {
            // Taking and nulling the socket under the lock means a second disconnect finds null
            // and does nothing.
            s = socket;
            socket = null;
        }
        if (s != null)
        {
            try
            {
                // Closing the socket makes the Reader's blocked read throw, so the Reader clears
                // connected and out and calls closed on its own thread. A failure to close is
                // ignored.
                s.close();
            }
            catch (IOException e)
            {
            }
        }
    }

    /** Sends one frame. */
    public void send(int command, String[] fields) throws IOException
    {
        synchronized (this)
        {
            // out is null before the first connect and after the Reader has finished, so a send at
            // those times throws instead of writing.
            if (out == null || !connected)
            {
                throw new IOException("not connected");
            }
            // Writing inside the lock keeps frames sent from two threads from interleaving on the
            // stream.
            writeFrame(out, command, fields);
        }
    }

    /** Called for each frame received; tells the listeners. */
    protected void received(int command, String[] fields)
    {
        Element event = new Element(this);
        event.put(COMMAND, Integer.valueOf(command));
        event.put(FIELDS, fields);
        fire(4, event);
    }

    /** Called once the connection is closed, by either side. */
    protected void closed(IOException error)
    {
        Element event = new Element(this);
        if (error != null)
        {
            event.put(ERROR, error);
        }
        // onDisconnect, carrying ERROR only when the Reader failed and not on a clean end of
        // stream, comes before onStop.
        fire(3, event);
        fire(1, new Element(this));
    }

    /**
     * Tells the listeners of an event: 0 started, 1 stopped, 2 connected,
     * 3 disconnected, 4 message, 5 reply, 6 timeout, 7 retry, 8 finished.
     */
    protected void fire(int kind, Element event)
    {
        Object[] all;
        synchronized (listeners)
        {
            // The copy is made under the lock and walked outside it, so a listener may add
            // listeners while being called, and a slow listener does not block addListener.
            all = listeners.toArray();
        }
        for (int i = 0; i < all.length; i++)
        {
            EventListener l = (EventListener) all[i];
            switch (kind)
            {
            case 0:
                l.onStart(event);
                break;
            case 1:
                l.onStop(event);
                break;
            case 2:
                l.onConnect(event);
                break;
            case 3:
                l.onDisconnect(event);
                break;
            case 4:
                l.onMessage(event);
                break;
            case 5:
                l.onReply(event);
                break;
            case 6:
                l.onTimeout(event);
                break;
            case 7:
                l.onRetry(event);
                break;
            // Kind 8 and any other number not listed above end up in onFinish.
            default:
                l.onFinish(event);
            }
        }
    }

    public static void writeFrame(OutputStream out, int command, String[] fields) throws IOException
    {
        PacketWriter payload = new PacketWriter();
        payload.writeShort(command);
        payload.writeShort(fields.length);
        for (int i = 0; i < fields.length; i++)
        {
            // A null field goes out as an empty string, so the reader always gets a string.
            payload.writeIntLengthString(fields[i] == null ? "" : fields[i]);
        }
        // The payload is built first so that its byte length can go in front of it. For command 11
        // with the single field "a", readFrame expects a length of 9: 2 bytes of command, 2 of
        // count, 4 of field length and 1 of text.
        PacketWriter frame = new PacketWriter();
        frame.writeIntLengthBytes(payload.toByteArray());
        out.write(frame.toByteArray());
        out.flush();
    }

    /**
     * Reads one frame: returns the command in the first element and the
     * fields after it; null at the end of the stream.
     */
    public static Object[] readFrame(InputStream in) throws IOException
    {
        DataInputStream data = new DataInputStream(in);
        int length;
        try
        {
            length = data.readInt();
        }
        catch (EOFException e)
        {
            // An end of stream before a length means the peer closed between frames, and null
            // tells the Reader to stop without an error; an end in the middle of a frame makes
            // readFully throw instead.
            return null;
        }
        if (length < 0)
        {
            // A negative length would make the array allocation throw; it is reported as an
            // IOException instead.
            throw new IOException("invalid frame length: " + length);
        }
        byte[] payload;
        try
        {
            payload = new byte[length];
        }
        catch (OutOfMemoryError e)
        {
            // A declared length the heap cannot hold becomes an IOException, which ends the Reader
            // through its normal error path.
            throw new IOException("frame too large: " + length);
        }
        data.readFully(payload);
        EndianInputStream frame = new EndianInputStream(payload);
        int command = frame.readUnsignedShort();
        // The command and the count are both read as unsigned 16-bit values, 0 to 65535.
        String[] fields = new String[frame.readUnsignedShort()];
        for (int i = 0; i < fields.length; i++)
        {
            // Each field is an int length and that many bytes, with no zero byte dropped; a length
            // past the payload's end throws EOFException.
            fields[i] = frame.readIntCString(false);
        }
        return new Object[] { Integer.valueOf(command), fields };
    }

    private class Reader implements Runnable
    {
        private final Socket s;

        Reader(Socket s)
        {
            this.s = s;
        }

        public void run()
        {
            IOException error = null;
            try
            {
                InputStream in = s.getInputStream();
                Object[] frame;
                // The loop runs until readFrame returns null at a clean end of stream; any
                // IOException, including the one from a closed socket, ends it with error set.
                while ((frame = readFrame(in)) != null)
                {
                    received(((Integer) frame[0]).intValue(), (String[]) frame[1]);
                }
            }
            catch (IOException e)
            {
                error = e;
            }
            synchronized (Connection.this)
            {
                connected = false;
                out = null;
                // The socket field is cleared only while it still holds this Reader's socket, so a
                // newer connection made meanwhile is left in place.
                if (socket == s)
                {
                    socket = null;
                }
            }
            try
            {
                s.close();
            }
            catch (IOException e)
            {
            }
            // closed runs last, after the state is cleared, so a listener that checks isConnected
            // sees false.
            closed(error);
        }
    }
}
