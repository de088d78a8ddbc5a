/*
 * Moves one file over a socket in either direction. The constructor fixes whether it sends a file
 * or receives into one. setSocket opens the streams and starts a daemon thread that copies until
 * the end of input. The copy loop updates the progress counter and the listener after each block,
 * sets done only after a full read and flush, and always closes both streams and the socket.
 * SessionContext and Task read progress and done from other threads, which is why those fields are
 * volatile.
 */
package com.bravirel.protocol;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

/**
 * The file end of a transfer: once given its socket, it receives into its
 * file (in the folder set, by default the root) or sends its file, and tells
 * its listener of the progress and of the end.
 */
public class Storage
{
    private final boolean sending;
    /**
     * Receiving target when no file has been set.
     */
    private File root = new File(System.getProperty("user.home"));
    private File file;
    private int id;
    private String profileName;
    private Adapter listener;
    private Socket socket;
    /**
     * Written only by the copy thread and read by others; counts the bytes copied so far.
     */
    private volatile int progress;
    private volatile boolean done;

    /** A storage that receives. */
    public Storage()
    {
        this.sending = false;
    }

    /** A storage that sends the file. */
    public Storage(File file)
    {
        this.sending = true;
        this.file = file;
    }

    public void setRoot(File root)
    {
        this.root = root;
    }

    public void setId(int id)
    {
        this.id = id;
    }

    public int getId()
    {
        return id;
    }

    public void setProfileName(String profileName)
    {
        this.profileName = profileName;
    }

    public String getProfileName()
    {
        return profileName;
    }

    public void setListener(Adapter listener)
    {
        this.listener = listener;
    }

    /** The file received into (a folder: the file keeps its name there). */
    public synchronized void setFile(File file)
    {
        this.file = file;
    }

    /**
     * Returns root when no file was set, the file itself if it is a folder, and otherwise its
     * parent.
     */
    public synchronized File getDirectory()
    {
        if (file == null)
        {
            return root;
        }
        return file.isDirectory() ? file : file.getParentFile();
    }

    public int getProgress()
    {
        return progress;
    }

    public boolean isDone()
    {
        return done;
    }

    /** Starts the transfer over the socket. */
    public void setSocket(Socket socket) throws IOException
    {
        synchronized (this)
        {
            this.socket = socket;
        }
        final InputStream in;
        final OutputStream out;
        if (sending)
        {
            in = new FileInputStream(file);
            out = socket.getOutputStream();
        }
        else
        {
            // A folder target gets a file named "download-" plus the id: with id 7 and no file
            // set, the bytes go to download-7 in the root.
            File target = file == null ? root : file;
            in = socket.getInputStream();
            out = new FileOutputStream(target.isDirectory() ? new File(target, "download-" + id) : target);
        }
        // The copy runs on its own daemon thread, so setSocket returns at once and a transfer left
        // running does not keep the program alive.
        Thread worker = new Thread(new Runnable()
        {
            public void run()
            {
                copy(in, out);
            }
        }, "Transfer " + id);
        worker.setDaemon(true);
        worker.start();
    }

    private void copy(InputStream in, OutputStream out)
    {
        try
        {
            byte[] buf = new byte[8192];
            int n;
            // read returns -1 at the end of the stream, which ends the loop.
            while ((n = in.read(buf)) > 0)
            {
                out.write(buf, 0, n);
                progress += n;
                if (listener != null)
                {
                    listener.progress(progress);
                }
            }
            out.flush();
            // Only reached when the whole stream was copied and flushed; a failure leaves done
            // false.
            done = true;
        }
        catch (IOException e)
        {
            if (listener != null)
            {
                listener.failed(e);
            }
        }
        finally
        {
            try
            {
                in.close();
                out.close();
            }
            catch (IOException e)
            {
            }
            // The socket is closed whatever the outcome, so the other end sees the connection end.
            close();
        }
        // done is reported only after the streams and the socket are closed; a failed copy has
        // already called failed instead.
        if (done && listener != null)
        {
            listener.done();
        }
    }

    public void close()
    {
        Socket s;
        synchronized (this)
        {
            // The socket is taken and cleared under the lock, so a second close, such as from Task
            // or SessionContext, finds null and does nothing.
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
