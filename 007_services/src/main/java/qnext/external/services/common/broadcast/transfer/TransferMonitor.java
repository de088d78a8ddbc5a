/*
 * Bridges a peer-node file-transfer service to a single TransferListener. connect must run first
 * to obtain the FileTransferAPI; until then the send, register and find methods do nothing or
 * return false or null. The service calls back updateEvent and confirmReceive, whose events are
 * wrapped as TransferInfo and passed to the listener, with updates delivered on the Swing event
 * thread. Files registered for receiving are kept in pendingFiles so they can be unregistered
 * singly, when a receive reaches a final status, or all at once, and listed for debugging.
 */
package qnext.external.services.common.broadcast.transfer;

import java.io.File;
import java.util.LinkedList;

import javax.swing.SwingUtilities;

import qnext.client.implement.PeerNodeAPI;
import qnext.external.services.common.LogInitializer;
import qnext.external.services.debuglog.DebugLog;
import qnext.external.services.lib.external.util.path.KPath;
import qnext.external.services.lib.external.util.path.LocalPath;
import qnext.peernode.transfer.FileEvent;
import qnext.peernode.transfer.FileTransferAPI;
import qnext.services.api.ClientAPI;
import qnext.services.api.CommonAPI;
import qnext.services.api.ServiceAPI;

public class TransferMonitor implements FileTransferAPI.FileTransferMonitor
{
    public static final int MODE_PRIMARY    = 0;
    public static final int MODE_SECONDARY  = 1;

    private static final boolean debugEnabled = false;
    private static final String LOG_TAG = "FileTransfer";

    /**
     * onUpdate and onFinished run on the Swing event thread, while onConfirmReceive runs on
     * whatever thread calls confirmReceive, and its answer is returned to the service.
     */
    public interface TransferListener
    {
        public void onUpdate( TransferInfo file, boolean confirmed );
        public void onFinished( TransferInfo file );
        public boolean onConfirmReceive( TransferInfo file );
    }


    private FileTransferAPI api;
    /**
     * True when connected through a ServiceAPI and false through a ClientAPI; returned by isServer
     * and used to label log lines as Server or Client.
     */
    private boolean         server;
    private TransferListener listener;

    /**
     * Full names of files passed to registerFile, guarded by its own monitor; it may hold
     * duplicates, and each unregister removes one occurrence.
     */
    private final LinkedList pendingFiles = new LinkedList();


    static {
        // Runs once when the class loads and initialises logging only if the primary log is
        // already set.
        if ( LogInitializer.PRIMARY_LOG != null) {
            LogInitializer.initLogging();
        }
    }


    /**
     * Separate locks, so a running updateEvent never holds up confirmReceive or the other way
     * round; each serialises calls of its own kind.
     */
    private final Object eventLock = new Object();
    private final Object confirmLock = new Object();


    /**
     * Wraps the event once and reports it to the listener. Off the Swing event thread each
     * callback is queued with invokeLater and any Throwable is logged, while on that thread the
     * listener is called directly and its exceptions reach the caller. The listener field is read
     * when the callback runs, so one set or cleared in between is the one used.
     */
    @Override
    public void updateEvent( FileEvent e, boolean confirm )
    {
        synchronized ( eventLock) {
            if ( e != null )
            {
                final TransferInfo info = wrapEvent( e );

                if ( false == SwingUtilities.isEventDispatchThread() ) {
                    SwingUtilities.invokeLater( new Runnable() {
                        @Override
                        public void run() {
                            try {
                                if (listener != null) {
                                        listener.onUpdate( info, confirm );
                                }
                            } catch (Throwable ex) {
                                DebugLog.log( ex, DebugLog.LogLevel.ERROR );
                            }
                        }
                    });
                } else {
                    if ( listener != null ) {
                        listener.onUpdate( info, confirm );
                    }
                }

                // For a final status a receiver's file is unregistered before onFinished is
                // queued, and because invokeLater keeps order, onFinished runs after this event's
                // onUpdate.
                if ( TransferInfo.isFinalStatus( e.getStatus() ) )
                {
                    if ( !e.isSender() )
                    {
                        unregisterFileByName( e.getReceivePath() );
                    }
                    
                    if ( false == SwingUtilities.isEventDispatchThread() ) {
                        SwingUtilities.invokeLater( new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    if (listener != null) {
                                            listener.onFinished( info );
                                    }
                                } catch (Throwable ex) {
                                    DebugLog.log( ex, DebugLog.LogLevel.ERROR );
                                }
                            }
                        });
                    } else {
                        if (listener != null) {
                            listener.onFinished( info );
                        }
                    }
                }
            }
        }
    }


    /**
     * Defaults to true, so with no listener, or one that throws, the transfer is confirmed.
     */
    @Override
    public boolean confirmReceive( final FileEvent e )
    {
        boolean result = true;
        synchronized ( confirmLock ) {
            if ( listener != null ) {
                try {
                    result = listener.onConfirmReceive( wrapEvent( e ) );
                } catch (Throwable ex) {
                    DebugLog.log( ex, DebugLog.LogLevel.ERROR );
                }
            }
        }
        return result;
    }


    /**
     * Picks the peer-node API by caller type and sets server to match; the result is true only if
     * that API is also a FileTransferAPI. Any other CommonAPI leaves api and server unchanged and
     * returns false, and an exception is logged and also gives false.
     */
    public boolean connect( CommonAPI capi )
    {
        boolean result = false;

        try
        {
            PeerNodeAPI api = null;
            if ( capi instanceof ClientAPI )
            {
                api = ( ( ClientAPI )capi ).accessPeerNodeAPI( "File Transfer" );
                server = false;
            }
            else if ( capi instanceof ServiceAPI )
            {
                api = ( ( ServiceAPI )capi ).accessPeerNodeAPI( "File Transfer" );
                server = true;
            }

            if ( (Object)api instanceof FileTransferAPI )
            {
                this.api = ( FileTransferAPI )(Object)api;

                result = true;
            }
        }
        catch ( Exception e )
        {
            DebugLog.logException( e );
        }

        return result;
    }

    public boolean isServer()
    {
        return server;
    }


    public void setListener( TransferListener l )
    {
        listener = l;
    }


    /**
     * Returns false without an api. The source's parent name is passed as the second argument,
     * falling back to KPath.getRoot() when it is empty, and destnFolder is modified in place to
     * end with a separator.
     */
    public boolean sendFile( int uid, KPath sourceFileOrFolder, KPath destnFolder,  int delayedConnectTimeout )
    {
        boolean result = false;
        if ( this.api != null )
        {
            String udid = sourceFileOrFolder.getParentName();

            if ( udid.length() == 0 )
            {
                udid = KPath.getRoot();
            }

            destnFolder.ensureEndsWithSeparator();   //-- Seriously?!
            result = api.sendFile( uid, sourceFileOrFolder.getFullName(), udid, destnFolder.getFullName(), this, true, delayedConnectTimeout );
        }
        return result;
    }

    // must unregister EVERY file afterward
    public void registerFile( KPath path )
    {
        // Registers with the service before recording the name, and does neither without an api;
        // registering the same path twice adds two entries, so it has to be unregistered twice to
        // leave the list.
        if ( this.api != null )
        {
            api.registerFile( path.getFullName(), this );

            synchronized ( pendingFiles )	{
                if (null != LogInitializer.SECONDARY_LOG) {
                    DebugLog.log( LogInitializer.SECONDARY_LOG , "****** " + getSideName() + " - Adding: " + path);
                }
                pendingFiles.add( path.getFullName() );

            }
        }
    }

    /**
     * Goes through unregisterFileByName, which drops the list entry even when there is no api.
     */
    public void unregisterFile( KPath path )
    {
        unregisterFileByName( path.getFullName() );
    }


    /**
     * Returns null when not connected or when the service finds no event; ignorePath is passed
     * through to the service's lookup.
     */
    public TransferInfo findEvent( int uid, KPath path, boolean ignorePath )
    {
        FileEvent fe = null;
        if ( this.api != null )
        {
            fe = api.findAbsoluteEvent( uid, path.getFullName(), ignorePath );
        }

        TransferInfo result = null;
        if ( fe  != null )
        {
            result = wrapEvent( fe );
        }

        return result;
    }


    /**
     * Unlike the lookups below, this method, removeVirtualPath and confirmView call the api with
     * no null check or catch, so they need connect to have succeeded.
     */
    public void addVirtualPath( int uid, String source, LocalPath dest )
    {
        String destination = dest.getFullName( false );
        api.addVirtual( uid, source, destination );
    }

    public void removeVirtualPath( int uid, String source )
    {
        api.removeVirtual( uid, source );
    }

    /**
     * Looks up the root for the uid and appends the rest of the full name; for a full name made of
     * the root name plus "/a/b", "/a/b" is added as a child. Returns null when the root is unknown
     * or when anything throws, including a call made before connect.
     */
    public LocalPath getVirtualPath( int uid, KPath virtualPath )
    {
        String rootName = virtualPath.getRootName();
        String fullName = virtualPath.getFullName();

        LocalPath result = null;
        try
        {
            String path = api.getVirtual( uid, rootName );

            if ( null != path )
            {
                result = new LocalPath( path );
                result.addChild( fullName.substring( rootName.length() ) ); // append extra levels (if any)
            }
            else
            {
                DebugLog.log( "Can't find virtual path from FTAPI, it is allready removed : " + virtualPath, DebugLog.LogLevel.WARNING, false );
            }
        }
        catch ( Throwable e )
        {
            e.printStackTrace();
        }

        return result;
    }


    /**
     * True only when the service has a path for the root of vdir; any Throwable is printed and
     * gives false.
     */
    public boolean hasVirtualPath( int uid, KPath vdir )
    {
        String rootName = vdir.getRootName();

        boolean hasVPath = false;
        try
        {
            String path = api.getVirtual( uid, rootName );
            hasVPath = ( null != path ) ? true : false;
        }
        catch ( Throwable e )
        {
            e.printStackTrace();
        }

        return hasVPath;
    }


    public void confirmView( File file )
    {
        api.confirmView( file );
    }


    /**
     * Builds a new TransferInfo per call, so each callback gets its own copy of the paths while
     * the other values stay live.
     */
    private TransferInfo wrapEvent( FileEvent e )
    {
        TransferInfo result = new TransferInfo( e );
        result.init( e );
        return result;
    }


    /**
     * Writes only when the primary log exists and the FileTransfer tag is enabled.
     */
    public static void logDebug( String str ) {
        if ( null != LogInitializer.PRIMARY_LOG ) {
            if ( DebugLog.isEnabled( LOG_TAG, false ) ) {
                DebugLog.log(LogInitializer.PRIMARY_LOG , str);
            }
        }
    }

    /**
     * Logs every name still in pendingFiles, or a one-line notice when it is empty; does nothing
     * without a secondary log.
     */
    public void dumpRegisteredFiles2() {
        if (null != LogInitializer.SECONDARY_LOG) {
            synchronized (pendingFiles)	{
                if (pendingFiles.size() > 0) {
                    DebugLog.log( LogInitializer.SECONDARY_LOG , "==================== " + getSideName() + " - dumpRegisteredFiles() ====================");
                    DebugLog.log( LogInitializer.SECONDARY_LOG , "!!! There are " + pendingFiles.size() + " unregistered files left:");
                    for (Object one : pendingFiles) {
                        DebugLog.log( LogInitializer.SECONDARY_LOG , "   " + (String)one);
                    }
                    DebugLog.log( LogInitializer.SECONDARY_LOG , "========================== dumpRegisteredFiles() =======================");
                }
                else {
                    DebugLog.log( LogInitializer.SECONDARY_LOG , "==================== " + getSideName() + " - dumpRegisteredFiles() - NO ===============");
                }
            }
        }
    }


    /**
     * Asks the service to unregister every pending name but leaves pendingFiles as it is, so
     * dumpRegisteredFiles2 still lists those names afterwards.
     */
    public void unregisterAll()
    {
        if ( this.api != null )
        {
            synchronized ( pendingFiles ) {
                for (Object one : pendingFiles) {
                    String filePath = (String)one;
                    api.unregisterFile( filePath );
                    if (null != LogInitializer.SECONDARY_LOG) {
                        DebugLog.log( LogInitializer.SECONDARY_LOG ,"****** " + getSideName() + " - Removing on close: " + filePath);
                    }
                }
            }
        }
    }


    /**
     * The list entry is removed even without an api, and only the first matching occurrence goes.
     */
    private void unregisterFileByName(String filePath) {
        if ( this.api != null )
        {
            api.unregisterFile( filePath );
        }
        synchronized ( pendingFiles ) {
            if (null != LogInitializer.SECONDARY_LOG) {
                DebugLog.log( LogInitializer.SECONDARY_LOG ,"****** " + getSideName() + " - Removing: " + filePath);
            }
            pendingFiles.remove( filePath );
        }
    }


    private String getSideName() {
        String side = "Client";
        if (server) {
            side = "Server";
        }
        return side;
    }

}
