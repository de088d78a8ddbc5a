/*
 * Wraps a file-transfer FileEvent for listeners: the local and destination paths are built once
 * when the event is wrapped, while every other getter and the cancel, pause and unpause calls go
 * live to the event, so their values follow later changes to it. The local path is the event's
 * send path on the sending side and its receive path otherwise. isFinalStatus tells callers when a
 * status ends a transfer.
 */
package qnext.external.services.common.broadcast.transfer;

import qnext.external.services.lib.external.util.path.KPath;
import qnext.external.services.lib.external.util.path.LocalPath;
import qnext.peernode.transfer.FileEvent;

public class TransferInfo
{
    FileEvent   event;
    LocalPath       localPath;
    KPath        destinationPath;

    public TransferInfo( FileEvent fileEvent )
    {
        init( fileEvent );
    }


    public LocalPath getLocalPath()
    {
        return localPath;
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

    public int getStatus()
    {
        return event.getStatus();
    }

    public int getReason()
    {
        return event.getReason();
    }

    public boolean isSender()
    {
        return event.isSender();
    }

    public boolean isActive()
    {
        return event.isActive();
    }

    public boolean isProcessing()
    {
        return event.isProcessing();
    }

    public boolean isPaused()
    {
        return event.isPaused();
    }

    public long getBytesProcessed()
    {
        return event.getBytesProcessed();
    }

    public long getBytesExisting()
    {
        return event.getBytesExisting();
    }

    public boolean isReceiveFileOpened()
    {
        return event.getReceiveFileOpened();
    }

    public void cancel()
    {
        event.cancel();
    }

    public void pause()
    {
        event.pause();
    }

    public void unpause()
    {
        event.unpause();
    }


    /**
     * Stores the event and rebuilds both paths; a null event throws NullPointerException before
     * any path is built. Package-private, so code in this package can run it again on an existing
     * instance.
     */
    void init( FileEvent fileEvent )
    {
        event = fileEvent;

        if (  fileEvent == null )
        {
            throw new NullPointerException("event cannot be null");
        }

        if ( fileEvent.isSender() )
        {
            localPath = new LocalPath( fileEvent.getSendPath() );
        }
        else
        {
            localPath = new LocalPath( fileEvent.getReceivePath() );
        }

        destinationPath = new KPath( fileEvent.getDestinationPath() );
    }


    /**
     * Only the codes 3, 10 and 11 count as final; any other value, such as 5, returns false.
     * TransferMonitor uses this to decide when to call onFinished.
     */
    public static boolean isFinalStatus( int status )
    {
        return ( status == 11 ) || ( status == 10 )
                || ( status == 3 );
    }


    /**
     * Each field is read from the live event, so two calls can print different status or activity
     * values.
     */
    @Override
    public String toString()
    {
        StringBuilder sb = new StringBuilder();
        sb.append( "src=" ).append( getLocalPath() ).append( "; " );
        sb.append( "dst=" ).append( getDestinationPath() ).append( "; " );
        sb.append( "send=" ).append( isSender() ).append( "; " );
        sb.append( "status=" ).append( getStatus() ).append( "; " );
        sb.append( "reason=" ).append( getReason() ).append( "; " );
        sb.append( "alive=" ).append( isActive() ).append( "; " );
        sb.append( "proc=" ).append( isProcessing() );
        return sb.toString();
    }


}
