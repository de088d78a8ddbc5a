/*
 * Sends one file over a FileHandle on a worker thread started by the constructor. The worker waits
 * in open for the recipient, writes the name with writeUTF and the length as a long, then the
 * bytes, and flushes. Every write to out, including the closing word from send, takes this
 * object's lock, so send cannot interleave with the file data. disconnect stops the loop and
 * closes the handle, and errors after that are not reported.
 */
package com.bravirel.protocol;

import com.bravirel.logging.Element;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Sends a file over a FileHandle once the recipient connects: its name and
 * size, then its bytes. Listeners hear onStart when the recipient is
 * connected, onMessage (key PROGRESS) as bytes go out, onFinish when all are
 * sent, onReply (key ERROR) on a failure and onDisconnect at the end.
 */
public class FileSender
{
    public static final String PROGRESS = "progress";

    private final FileHandle handle;
    private final File file;
    private final List listeners = new ArrayList();
    private DataOutputStream out;
    private volatile long progress;
    private volatile boolean closed;

    public FileSender(FileHandle handle, File file)
    {
        this.handle = handle;
        this.file = file;
        // The worker starts at once, so a listener hears only the events fired after addListener
        // is called.
        Thread worker = new Thread(new Runnable()
        {
            public void run()
            {
                transfer();
            }
        }, "File sender: " + file.getName());
        worker.setDaemon(true);
        worker.start();
    }

    public synchronized void addListener(EventListener listener)
    {
        listeners.add(listener);
    }

    private synchronized EventListener[] all()
    {
        return (EventListener[]) listeners.toArray(new EventListener[listeners.size()]);
    }

    private void transfer()
    {
        InputStream in = null;
        try
        {
            DataOutputStream o = new DataOutputStream(handle.open().getOutputStream());
            // out is published under the lock, so a send from another thread either sees it or
            // throws an IOException naming the file.
            synchronized (this)
            {
                out = o;
            }
            EventListener[] l = all();
            for (int i = 0; i < l.length; i++)
            {
                l[i].onStart(new Element(this));
            }
            in = new FileInputStream(file);
            synchronized (this)
            {
                // FileReceiver reads this header first: the name as modified UTF-8, then the
                // 8-byte length.
                out.writeUTF(file.getName());
                out.writeLong(file.length());
            }
            byte[] buf = new byte[8192];
            int n;
            // A read of 0 or less ends the loop; -1 marks the end of the file.
            while (!closed && (n = in.read(buf)) > 0)
            {
                synchronized (this)
                {
                    out.write(buf, 0, n);
                }
                // progress counts the bytes handed to the stream, for example 8192 after the first
                // full buffer.
                progress += n;
                Element event = new Element(this);
                event.put(PROGRESS, Long.valueOf(progress));
                l = all();
                for (int i = 0; i < l.length; i++)
                {
                    l[i].onMessage(event);
                }
            }
            if (closed)
            {
                // After disconnect, no flush or onFinish follows.
                return;
            }
            synchronized (this)
            {
                // The flush pushes any buffered bytes to the socket before listeners hear
                // onFinish.
                out.flush();
            }
            l = all();
            for (int i = 0; i < l.length; i++)
            {
                l[i].onFinish(new Element(this));
            }
        }
        catch (IOException e)
        {
            if (!closed)
            {
                Element event = new Element(this);
                event.put(Connection.ERROR, e);
                EventListener[] l = all();
                for (int i = 0; i < l.length; i++)
                {
                    l[i].onReply(event);
                }
            }
        }
        finally
        {
            // Only the file is closed here; the socket stays open, so send can still write a
            // closing word.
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

    /** Sends a closing word to the recipient after the file. */
    public synchronized void send(String message) throws IOException
    {
        // out is set only after the recipient has connected, so calling send before that throws.
        if (out == null)
        {
            throw new IOException(file.getName());
        }
        // Written with writeUTF, like the name, so its encoded form must fit in 65535 bytes or
        // writeUTF throws.
        out.writeUTF(message);
        out.flush();
    }

    public void close() throws IOException
    {
        disconnect();
    }

    public void disconnect()
    {
        // closed is set first, so the worker treats the error from the closed socket as a
        // requested stop.
        closed = true;
        handle.close();
        EventListener[] l = all();
        for (int i = 0; i < l.length; i++)
        {
            l[i].onDisconnect(new Element(this));
        }
    }

    public boolean isConnected()
    {
        return !closed && handle.isOpen();
    }

    public File getFile()
    {
        return file;
    }

    public File getCurrentFile()
    {
        return file;
    }

    public long getFileSize()
    {
        // Read from the file at each call; 0 if the file does not exist.
        return file.length();
    }

    public long getProgress()
    {
        return progress;
    }
}
