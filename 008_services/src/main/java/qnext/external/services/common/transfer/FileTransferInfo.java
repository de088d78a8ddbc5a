/*
 * Wraps a transfer FileEvent. It exposes the event's progress and state through delegating getters
 * and forwards cancel, pause and unpause to it. The source and destination paths are resolved
 * once, when an event is bound. isFinalStatus classifies a raw status code on its own, without any
 * instance.
 */
package qnext.external.services.common.transfer;

import qnext.external.services.lib.external.util.path.KPath;
import qnext.external.services.lib.external.util.path.SystemFilePath;
import qnext.peernode.transfer.FileEvent;

public class FileTransferInfo
{
    FileEvent event;
    
    SystemFilePath sourcePath;
    KPath destinationPath;

    /**
     * bind is package-private, so classes in this package can point an existing instance at
     * another event.
     */
    public FileTransferInfo(FileEvent event)
    {
        bind(event);
    }

    public SystemFilePath getSourcePath()
    {
        return sourcePath;
    }

    public KPath getDestinationPath()
    {
        return destinationPath;
    }

    public int getPercent()
    {
        return event.getPercent();
    }

    public int getUid()
    {
        return event.getUID();
    }

    public int getBps()
    {
        return event.getBPS();
    }

    public long getSize()
    {
        return event.getSize();
    }

    /** Returns {@link FileEvent#getStatus()}. */
    public int getStatus()
    {
        return event.getStatus();
    }

    /** Returns {@link FileEvent#getReason()}. */
    public int getReason()
    {
        return event.getReason();
    }

    /** Returns {@link FileEvent#isSender()}. */
    public boolean isSender()
    {
        return event.isSender();
    }

    /** Returns {@link FileEvent#isActive()}. */
    public boolean isActive()
    {
        return event.isActive();
    }

    /** Returns {@link FileEvent#isProcessing()}. */
    public boolean isProcessing()
    {
        return event.isProcessing();
    }

    /** Returns {@link FileEvent#isPaused()}. */
    public boolean isPaused()
    {
        return event.isPaused();
    }

    /** Returns {@link FileEvent#getBytesProcessed()}. */
    public long getBytesProcessed()
    {
        return event.getBytesProcessed();
    }

    /** Returns {@link FileEvent#getBytesExisting()}.  */
    public long getBytesExisting()
    {
        return event.getBytesExisting();
    }

    /** Returns {@link FileEvent#getReceiveFileOpened()}. */
    public boolean getReceiveFileOpened()
    {
        return event.getReceiveFileOpened();
    }

    /** Forwards cancel operation to {@link FileEvent#cancel()}. */
    public void cancel()
    {
        event.cancel();
    }

    /**
     * Forwards pausing to {@link FileEvent#pause()}.
     */
    public void pause()
    {
        event.pause();
    }

    /**
     * Forwards unpausing to {@link FileEvent#unpause()}.
     */
    public void unpause()
    {
        event.unpause();
    }

    void bind(FileEvent event)
    {
        // The field is assigned before the null check, so a null event leaves it null and then
        // throws NullPointerException.
        this.event = event;
        if (null == event)
            throw new NullPointerException("event cannot be null");

        // The source is the send path for a sender and the receive path otherwise. These paths are
        // read only here, while the other getters query the event on every call.
        if (event.isSender())
            sourcePath = new SystemFilePath(event.getSendPath());
        else
            sourcePath = new SystemFilePath(event.getReceivePath());

        destinationPath = new KPath(event.getDestinationPath());
    }

    /**
     * Only the codes 3, 10 and 11 count as final; for example, 10 gives true and 4 gives false.
     */
    public static boolean isFinalStatus(int status)
    {
        return (11 == status || 10 == status)
                || (3 == status);
    }

    @Override
    public String toString()
    {
        // Built from the public getters, so a subclass override of any of them shows up here.
        return "src=" + getSourcePath() + "; dst=" + getDestinationPath()
                + "; send=" + isSender() + "; status=" + getStatus()
                + "; reason=" + getReason() + "; alive=" + isActive()
                + "; proc=" + isProcessing();
    }
}
