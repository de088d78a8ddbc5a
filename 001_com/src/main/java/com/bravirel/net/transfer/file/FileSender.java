/*
 * Sends one file over a given socket on a background daemon thread. The stream carries the file's
 * name as modified UTF-8, its length as a long, then its bytes, matching what FileReceiver reads.
 * attach starts the worker; listeners hear onStart before anything is written, onMessage after
 * each chunk, onFinish after the final flush, or onReply with the exception under
 * Connection.ERROR. close shuts the socket from any thread.
 */
package com.bravirel.net.transfer.file;

import com.bravirel.logging.Element;
import com.bravirel.protocol.EventListener;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

/**
 * Sends a file to a user over the connection it is given: its name and
 * size, then its bytes. Listeners hear onStart, onMessage (progress),
 * onFinish, onReply (key Connection.ERROR) on a failure.
 */
public class FileSender
{
    private final String address;
    private final File file;
    private final List listeners = new ArrayList();
    private Socket socket;
    /**
     * Bytes written so far; volatile so other threads can poll it while only the worker adds to
     * it.
     */
    private volatile long progress;

    public FileSender(String address, File file)
    {
        this.address = address;
        this.file = file;
    }

    public synchronized void addListener(EventListener listener)
    {
        listeners.add(listener);
    }

    private synchronized EventListener[] all()
    {
        return (EventListener[]) listeners.toArray(new EventListener[listeners.size()]);
    }

    /** The user the file goes to. */
    public String getAddress()
    {
        return address;
    }

    /** Sends the file over the connection, in the background. */
    public void attach(final Socket socket)
    {
        synchronized (this)
        {
            this.socket = socket;
        }
        Thread worker = new Thread(new Runnable()
        {
            public void run()
            {
                send(socket);
            }
        }, "File sender: " + file.getName());
        worker.setDaemon(true);
        worker.start();
    }

    private void send(Socket s)
    {
        InputStream in = null;
        try
        {
            // onStart comes before the header is written, so even a failure to write to the socket
            // follows an onStart.
            EventListener[] l = all();
            for (int i = 0; i < l.length; i++)
            {
                l[i].onStart(new Element(this));
            }
            DataOutputStream out = new DataOutputStream(s.getOutputStream());
            // writeUTF throws an IOException for a name longer than 65535 encoded bytes, which
            // ends in onReply.
            out.writeUTF(file.getName());
            // The length is taken before the bytes are read; the receiver reads exactly this many
            // bytes.
            out.writeLong(file.length());
            in = new FileInputStream(file);
            byte[] buf = new byte[8192];
            int n;
            // read on a non-empty buffer returns a positive count or -1 at end of file, so the
            // loop stops only at the end.
            while ((n = in.read(buf)) > 0)
            {
                out.write(buf, 0, n);
                progress += n;
                l = all();
                for (int i = 0; i < l.length; i++)
                {
                    l[i].onMessage(new Element(this));
                }
            }
            // Flushes without closing the socket, which stays open until close; only the file
            // stream is closed in the finally block.
            out.flush();
            l = all();
            for (int i = 0; i < l.length; i++)
            {
                l[i].onFinish(new Element(this));
            }
        }
        catch (IOException e)
        {
            Element event = new Element(this);
            event.put(com.bravirel.protocol.Connection.ERROR, e);
            EventListener[] l = all();
            for (int i = 0; i < l.length; i++)
            {
                l[i].onReply(event);
            }
        }
        finally
        {
            if (in != null)
            {
                try
                {
                    in.close();
                }
                catch (IOException e)
                {
                }
            }
        }
    }

    public synchronized boolean isConnected()
    {
        return socket != null && !socket.isClosed();
    }

    public File getFile()
    {
        return file;
    }

    public long getProgress()
    {
        return progress;
    }

    public void close()
    {
        Socket s;
        synchronized (this)
        {
            s = socket;
            socket = null;
        }
        if (s != null)
        {
            try
            {
                s.close();
            }
            catch (IOException e)
            {
            }
        }
    }
}
