/*
 * Receives one file over a given socket on a background daemon thread and writes it into a
 * directory. The stream carries the name as modified UTF-8, the size as a long, then exactly that
 * many bytes. attach starts the worker; listeners hear onStart once the header is read, onMessage
 * after every chunk, then onFinish, or onReply with the exception under Connection.ERROR. The
 * progress fields are volatile so other threads may poll them while the worker writes them.
 */
package com.bravirel.net.transfer.file;

import com.bravirel.logging.Element;
import com.bravirel.protocol.EventListener;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

/**
 * Receives a file a user sends, over the connection it is given, into its
 * folder. Listeners hear onStart, onMessage (progress), onFinish, onReply
 * (key Connection.ERROR) on a failure.
 */
public class FileReceiver
{
    private final String address;
    private final String id;
    private final List listeners = new ArrayList();
    /**
     * Defaults to the user's home folder; setDirectory takes effect only if it runs before the
     * worker reads the header.
     */
    private File directory = new File(System.getProperty("user.home"));
    private Socket socket;
    private volatile File currentFile;
    private volatile long currentSize;
    private volatile long progress;

    public FileReceiver(String address, String id)
    {
        this.address = address;
        this.id = id;
    }

    public synchronized void addListener(EventListener listener)
    {
        listeners.add(listener);
    }

    private synchronized EventListener[] all()
    {
        return (EventListener[]) listeners.toArray(new EventListener[listeners.size()]);
    }

    /** The user the file comes from. */
    public String getAddress()
    {
        return address;
    }

    public String getId()
    {
        return id;
    }

    public void setDirectory(File directory)
    {
        this.directory = directory;
    }

    /** Receives over the connection, in the background. */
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
                receive(socket);
            }
        }, "File receiver: " + id);
        worker.setDaemon(true);
        worker.start();
    }

    private void receive(Socket s)
    {
        OutputStream out = null;
        try
        {
            DataInputStream in = new DataInputStream(s.getInputStream());
            // Only the last component of the received name is kept, so the file always lands
            // directly inside the directory.
            currentFile = new File(directory, new File(in.readUTF()).getName());
            currentSize = in.readLong();
            EventListener[] l = all();
            for (int i = 0; i < l.length; i++)
            {
                // Listeners are told before the file is opened, with currentFile and currentSize
                // already set.
                l[i].onStart(new Element(this));
            }
            out = new FileOutputStream(currentFile);
            byte[] buf = new byte[8192];
            while (progress < currentSize)
            {
                // Never asks for more than the bytes still due, so nothing past the file is
                // consumed; a size of 20000 reads 8192, 8192, then 3616.
                int n = in.read(buf, 0, (int) Math.min(buf.length, currentSize - progress));
                // A negative count means the stream ended before the announced size arrived; the
                // failure reaches listeners through onReply.
                if (n < 0)
                {
                    throw new IOException(currentFile.getName());
                }
                out.write(buf, 0, n);
                progress += n;
                l = all();
                for (int i = 0; i < l.length; i++)
                {
                    l[i].onMessage(new Element(this));
                }
            }
            // Closed before onFinish so the file is complete on disk when listeners hear, and
            // nulled so the finally block does not close it again.
            out.close();
            out = null;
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
            if (out != null)
            {
                try
                {
                    out.close();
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

    public File getCurrentFile()
    {
        return currentFile;
    }

    public long getCurrentFileProgress()
    {
        return progress;
    }

    public long getCurrentFileSize()
    {
        return currentSize;
    }

    /**
     * Takes and clears the socket under the lock and closes it outside; a second call finds null
     * and does nothing.
     */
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
