/*
 * Base state and event plumbing for a file transfer. Owner session, name, size, file count and
 * direction are fixed by the constructors; description, save folder, total size and the accepted
 * flag can change. Callbacks from the transfer's connection arrive on handler, which wraps each in
 * a FileTransferEvent and hands it to notifier, the same route accept, decline, cancel and
 * disconnect take. Notifier copies its listener list under a lock and calls the copies outside it.
 */
package com.bravirel.jbuddy.filetransfer;

import com.bravirel.jbuddy.ServiceSession;
import com.bravirel.logging.Element;
import com.bravirel.protocol.Connection;
import com.bravirel.protocol.EventListener;
import com.bravirel.protocol.NoopListener;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The base of file transfers: the user's session, the file's name and size,
 * the direction, the description, the folder received files are saved in,
 * and the listeners, told through <code>notifier</code>.
 */
public abstract class AbstractFileTransfer implements IFileSession
{
    /**
     * Shared by handler and the lifecycle methods; protected so subclasses can fire events through
     * it.
     */
    protected final Notifier notifier = new Notifier();

    private final ServiceSession owner;
    private final String name;
    private final long size;
    private final int fileCount;
    private final boolean outgoing;
    /**
     * Starts equal to size; only the constructor taking totalSize sets a different value.
     */
    private long totalSize;
    /**
     * Starts empty, and setDescription maps null to empty, but the description constructor stores
     * its argument as given.
     */
    private String description = "";
    /**
     * Defaults to the folder named by the user.home system property.
     */
    private File saveDirectory = new File(System.getProperty("user.home"));
    private boolean accepted;
    /**
     * Each callback builds a fresh event whose source is this transfer, not the connection.
     */
    private final EventListener handler = new NoopListener()
    {
        public void onStart(Element event)
        {
            notifier.fireStarted(new FileTransferEvent(AbstractFileTransfer.this));
        }

        public void onMessage(Element event)
        {
            notifier.fireUpdated(new FileTransferEvent(AbstractFileTransfer.this));
        }

        public void onFinish(Element event)
        {
            notifier.fireCompleted(new FileTransferEvent(AbstractFileTransfer.this));
        }

        public void onReply(Element event)
        {
            FileTransferEvent failure = new FileTransferEvent(AbstractFileTransfer.this);
            // The failure is read under Connection.ERROR; a missing entry leaves the exception
            // null, and a non-Exception value makes the cast throw ClassCastException.
            failure.setException((Exception) event.get(Connection.ERROR));
            notifier.fireFailed(failure);
        }
    };

    public AbstractFileTransfer(ServiceSession owner, String name, long size, int fileCount, boolean outgoing)
    {
        this.owner = owner;
        this.name = name;
        this.size = size;
        this.fileCount = fileCount;
        this.outgoing = outgoing;
        this.totalSize = size;
    }

    public AbstractFileTransfer(ServiceSession owner, String name, String description, int fileCount, boolean outgoing)
    {
        // No size is known here, so size and total both start at 0.
        this(owner, name, 0, fileCount, outgoing);
        this.description = description;
    }

    public AbstractFileTransfer(ServiceSession owner, String name, long size, int fileCount, long totalSize)
    {
        // Direction is fixed to incoming for this constructor.
        this(owner, name, size, fileCount, false);
        this.totalSize = totalSize;
    }

    public ServiceSession getOwner()
    {
        return owner;
    }

    /** The user's own session. */
    public ServiceSession getLocalUser()
    {
        return owner;
    }

    public String getName()
    {
        return name;
    }

    public long getSize()
    {
        return size;
    }

    public long getTotalSize()
    {
        return totalSize;
    }

    public int getFileCount()
    {
        return fileCount;
    }

    public boolean isOutgoing()
    {
        return outgoing;
    }

    public String getDescription()
    {
        return description;
    }

    public void setDescription(String description)
    {
        // Null becomes empty, so callers of getDescription need not check.
        this.description = description == null ? "" : description;
    }

    /** The folder received files are saved in. */
    protected File saveDirectory()
    {
        return saveDirectory;
    }

    public void setSaveToDirectory(File directory) throws IOException
    {
        // Creates the folder with its parents when missing; if the path is an existing file or
        // mkdirs fails, the IOException carries the path and the previous folder stays in place.
        if (!directory.isDirectory() && !directory.mkdirs())
        {
            throw new IOException(directory.getPath());
        }
        saveDirectory = directory;
    }

    public boolean isAccepted()
    {
        return accepted;
    }

    /**
     * Passes what the connection of the transfer tells (onStart, onMessage
     * for progress, onFinish, onReply with a failure) to the listeners.
     */
    public EventListener getHandler()
    {
        return handler;
    }

    public void accept() throws IOException
    {
        // Set before listeners run, so they already see isAccepted true.
        accepted = true;
        notifier.fireAccepted(new FileTransferEvent(this));
    }

    public void decline(String reason) throws IOException
    {
        notifier.fireDeclined(new FileTransferEvent(this));
    }

    public void invite() throws IOException
    {
    }

    public void cancel(String reason) throws IOException
    {
        notifier.fireCancelled(new FileTransferEvent(this));
    }

    public void disconnect()
    {
        notifier.fireDisconnected(new FileTransferEvent(this));
    }

    public void setPortRange(int startPort, int endPort)
    {
    }

    public void addListener(FileTransferListener listener)
    {
        // Duplicates are kept, so a listener added twice hears each event twice.
        notifier.add(listener);
    }

    /** Tells the listeners of a transfer's events. */
    public static class Notifier implements FileTransferListener
    {
        /**
         * Guarded by the Notifier's lock; read only through all().
         */
        private final List listeners = new ArrayList();

        synchronized void add(FileTransferListener listener)
        {
            listeners.add(listener);
        }

        private synchronized FileTransferListener[] all()
        {
            // The snapshot is taken under the lock and the fire methods loop over it unlocked, so
            // a listener added during delivery hears only later events and a slow listener never
            // blocks add.
            return (FileTransferListener[]) listeners.toArray(new FileTransferListener[listeners.size()]);
        }

        public void fireAccepted(FileTransferEvent event)
        {
            // A runtime exception from one listener ends delivery to those after it.
            FileTransferListener[] l = all();
            for (int i = 0; i < l.length; i++)
            {
                l[i].transferAccepted(event);
            }
        }

        public void fireDeclined(FileTransferEvent event)
        {
            FileTransferListener[] l = all();
            for (int i = 0; i < l.length; i++)
            {
                l[i].transferDeclined(event);
            }
        }

        public void fireStarted(FileTransferEvent event)
        {
            FileTransferListener[] l = all();
            for (int i = 0; i < l.length; i++)
            {
                l[i].transferStarted(event);
            }
        }

        public void fireUpdated(FileTransferEvent event)
        {
            FileTransferListener[] l = all();
            for (int i = 0; i < l.length; i++)
            {
                l[i].transferUpdated(event);
            }
        }

        public void fireResumed(FileTransferEvent event)
        {
            FileTransferListener[] l = all();
            for (int i = 0; i < l.length; i++)
            {
                l[i].transferResumed(event);
            }
        }

        public void fireCompleted(FileTransferEvent event)
        {
            FileTransferListener[] l = all();
            for (int i = 0; i < l.length; i++)
            {
                l[i].transferCompleted(event);
            }
        }

        public void fireCancelled(FileTransferEvent event)
        {
            FileTransferListener[] l = all();
            for (int i = 0; i < l.length; i++)
            {
                l[i].transferCancelled(event);
            }
        }

        public void fireFailed(FileTransferEvent event)
        {
            FileTransferListener[] l = all();
            for (int i = 0; i < l.length; i++)
            {
                l[i].transferFailed(event);
            }
        }

        public void fireDisconnected(FileTransferEvent event)
        {
            FileTransferListener[] l = all();
            for (int i = 0; i < l.length; i++)
            {
                l[i].transferDisconnected(event);
            }
        }

        /**
         * Notifier is itself a listener, so it can be added to another transfer's notifier and
         * pass every event on; the event keeps its original source.
         */
        public void transferAccepted(FileTransferEvent event)
        {
            fireAccepted(event);
        }

        public void transferDeclined(FileTransferEvent event)
        {
            fireDeclined(event);
        }

        public void transferStarted(FileTransferEvent event)
        {
            fireStarted(event);
        }

        public void transferUpdated(FileTransferEvent event)
        {
            fireUpdated(event);
        }

        public void transferResumed(FileTransferEvent event)
        {
            fireResumed(event);
        }

        public void transferCompleted(FileTransferEvent event)
        {
            fireCompleted(event);
        }

        public void transferCancelled(FileTransferEvent event)
        {
            fireCancelled(event);
        }

        public void transferFailed(FileTransferEvent event)
        {
            fireFailed(event);
        }

        public void transferDisconnected(FileTransferEvent event)
        {
            fireDisconnected(event);
        }
    }
}
