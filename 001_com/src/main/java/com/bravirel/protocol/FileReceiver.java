/*
 * Receives one file over a FileHandle on a background thread started by start. The thread opens
 * the connection, reads the name and size the sender wrote, then copies exactly that many bytes
 * into a file in the save folder. The progress, current file and size fields are volatile so other
 * threads can poll them while the worker updates them. disconnect sets closed and closes the
 * handle, which ends the copy loop or its blocked read; after that, no error is reported.
 */
package com.bravirel.protocol;

import com.bravirel.logging.Element;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Receives a file sent by a FileSender, into the save folder. Listeners hear
 * onStart when the file begins, onMessage (key FileSender.PROGRESS) as bytes
 * come in, onFinish when it is complete, onReply (key ERROR) on a failure and
 * onDisconnect at the end.
 */
public class FileReceiver
{
    private final FileHandle handle;
    private final List listeners = new ArrayList();
    /**
     * The user's home folder until setSaveDirectory changes it; transfer reads it once, after the
     * connection opens.
     */
    private File saveDirectory = new File(System.getProperty("user.home"));
    private volatile File currentFile;
    private volatile long fileSize;
    private volatile long progress;
    private volatile boolean closed;

    public FileReceiver(FileHandle handle)
    {
        this.handle = handle;
    }

    public synchronized void addListener(EventListener listener)
    {
        listeners.add(listener);
    }

    private synchronized EventListener[] all()
    {
        return (EventListener[]) listeners.toArray(new EventListener[listeners.size()]);
    }

    public void setSaveDirectory(File directory)
    {
        saveDirectory = directory;
    }

    /** Connects to the sender and receives the file in the background. */
    public void start()
    {
        Thread worker = new Thread(new Runnable()
        {
            public void run()
            {
                transfer();
            }
        }, "File receiver");
        worker.setDaemon(true);
        worker.start();
    }

    private void transfer()
    {
        OutputStream out = null;
        try
        {
            DataInputStream in = new DataInputStream(handle.open().getInputStream());
            // The name comes as modified UTF-8 from writeUTF; only its last path element is kept,
            // so the file lands directly in the save folder.
            currentFile = new File(saveDirectory, new File(in.readUTF()).getName());
            fileSize = in.readLong();
            EventListener[] l = all();
            for (int i = 0; i < l.length; i++)
            {
                l[i].onStart(new Element(this));
            }
            // An existing file of the same name is overwritten.
            out = new FileOutputStream(currentFile);
            byte[] buf = new byte[8192];
            // The loop stops once progress reaches the announced size, so a size of 0 writes an
            // empty file and any later bytes from the sender are left unread.
            while (!closed && progress < fileSize)
            {
                // Each read asks for at most what is still missing: with a size of 10000 and 8192
                // bytes received, the next read asks for 1808 bytes.
                int n = in.read(buf, 0, (int) Math.min(buf.length, fileSize - progress));
                if (n < 0)
                {
                    // The stream ended early; the message is the file's name, and the partial file
                    // stays on disk.
                    throw new IOException(currentFile.getName());
                }
                out.write(buf, 0, n);
                progress += n;
                Element event = new Element(this);
                event.put(FileSender.PROGRESS, Long.valueOf(progress));
                l = all();
                for (int i = 0; i < l.length; i++)
                {
                    l[i].onMessage(event);
                }
            }
            if (closed)
            {
                // After disconnect, no onFinish is sent; the finally block still closes the file.
                return;
            }
            // The file is closed before onFinish so listeners find it complete on disk; out is
            // nulled so finally does not close it a second time.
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
            // An error caused by disconnect closing the socket is expected and is not reported.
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

    public void disconnect()
    {
        // closed is set before the handle closes, so the worker, woken by its failing read, treats
        // the error as a requested stop.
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

    public File getCurrentFile()
    {
        return currentFile;
    }

    public long getFileSize()
    {
        return fileSize;
    }

    public long getProgress()
    {
        return progress;
    }
}
