package qnext.external.services.irc.qnext.j;

import com.zalrelix.common.dialog.base.AbstractShowable;
import com.zalrelix.common.dialog.base.IHideListener;
import com.zalrelix.common.dialog.choosers.file.FileChooserDialog;
import com.zalrelix.common.dialog.common.CommonDialog;

import java.awt.Component;
import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.SwingUtilities;

import qnext.external.services.common.gui.filetransfer.FileTransferPanel;
import qnext.external.services.common.gui.skin.ApplicationActionHandler;
import qnext.external.services.common.gui.layout.ComponentLayout;
import qnext.external.services.irc.core.DccTransferManager;
import qnext.external.services.irc.core.IntLists;
import qnext.external.services.irc.core.IrcCommands;
import qnext.external.services.irc.core.IrcConnection;
import qnext.external.services.irc.core.IrcHandlerBase;
import qnext.external.services.irc.core.IrcCoreIds;
import qnext.external.services.irc.core.dcc.DCCChatListener;
import qnext.external.services.irc.core.dcc.DCCFileListener;
import qnext.external.services.irc.core.dcc.DccChat;
import qnext.external.services.irc.core.dcc.DccFileTransfer;
import qnext.external.services.irc.core.dcc.session.DccChatSession;
import qnext.external.services.irc.core.dcc.session.DccFileSession;
import qnext.external.services.irc.qnext.config.IrcConfig;
import qnext.external.services.irc.qnext.gui.qnext.client.dcc.KIRCDCCFileTransferDialog;
import qnext.external.services.irc.qnext.gui.qnext.dcc.filefilter.FileFiltersListener;
import qnext.external.services.irc.qnext.gui.qnext.dcc.filefilter.item.FileFilterItem;
import qnext.external.services.irc.qnext.gui.qnext.dcc.filefilter.item.FileFilterSet;
import qnext.external.services.irc.qnext.gui.qnext.dcc.settings.DccSettings;
import qnext.external.services.common.gui.filetransfer.FileTransferButtonHandler;
import qnext.external.services.irc.qnext.support.DefaultFileActions;
import qnext.external.services.lib.external.util.DesktopUtils;
import qnext.external.services.lib.external.util.FileUtils2;
import qnext.external.services.debuglog.DebugLog;
import qnext.services.api.BaseAPI;
import qnext.services.api.SkinAPI;

/**
 * Handles incoming and outgoing DCC file transfers and chats and the transfer dialog that shows them.
 */
public class DccTransferHandler extends IrcHandlerBase
    implements DCCFileListener, DCCChatListener, FileFiltersListener, FileFilterItem.MacroResolver
{
    private KIRCDCCFileTransferDialog transferDialog;
    private FileFilterSet handlerRegistry;
    private DccSettings settings;
    public static final int DEFAULT_MODE = 0;
    private SkinAPI skinApi;
    private BaseAPI baseApi;
    private Component parentComponent;
    
    // The directory under qnextuid that incoming files are written to.
    public static final String receivedDirectory;
    static {
        String base = FileUtils2.appendSeparatorIfMissing(
                IrcConfig.getInstance().getDataDirectory(),
                DesktopUtils.unixSeparator );
        receivedDirectory = base + "dcc" + DesktopUtils.unixSeparator + "received";
    }
    
    private static final boolean enabled = false;
    
    private final DccTransferManager transferManager;
    private final String downloadPath;
    
    public DccTransferHandler( IrcConnection context, DccTransferManager transferManager ) {
        super( context );
        
        this.transferManager = transferManager;

        String qnextDir = FileUtils2.appendSeparatorIfMissing( 
                ircContext.getProperty( "qnextdir" ), DesktopUtils.unixSeparator );
        String qnextUid = FileUtils2.appendSeparatorIfMissing(
                ircContext.getProperty( "qnextuid" ), DesktopUtils.unixSeparator );

        // Build the destination directory for incoming files.
        this.downloadPath = qnextDir + qnextUid + DccTransferHandler.receivedDirectory;
    }
    
    /**
     * Set the context needed to manipulate the GUI.
     */
    public void setUiContext( SkinAPI skinApi, BaseAPI baseApi, Component parentComponent ) {
        this.skinApi = skinApi;
        this.baseApi = baseApi;
        this.parentComponent = parentComponent;
    }

    /**
     * Close the dialog we may have opened.
     */
    public void closeDialog() {
        ComponentLayout.invokeLater( new Runnable() {
            public void run() {
                if (transferDialog != null) {
                    transferDialog.dispose2();
                }
            }
        } );
    }
    
    /**
     * Get the transfer dialog, creating it if needed. Must be called on the AWT event thread.
     */
    public KIRCDCCFileTransferDialog getTransferDialog() {
        if( false == SwingUtilities.isEventDispatchThread() ) {
            throw new IllegalThreadStateException(
                "NOT ALLOWED TO CALL THIS MEHOD FROM ANOTHER THREAD THEN THE awt-thread!" );
        }
        this.createTransferDialog();
        return this.transferDialog;
    }
    
    /**
     * Get the path where downloaded files should be saved.
     */
    public String getDownloadPath() {
        return this.downloadPath;
    }
    
    public String resolve( String fileName, String qnextNick, String senderNick ) {
        return (fileName.equalsIgnoreCase( "%Qnext%" )? ircContext.getProperty( "qnextdir" ) :
                (fileName.equalsIgnoreCase( "%QnextUID%" )? ircContext.getProperty( "qnextuid" ) :
    					(fileName.equalsIgnoreCase( "%QnextNick%" )? ircContext.getProperty( "qnextnick" ) :
    						(fileName.equalsIgnoreCase( "%ReceiverNick%" )?
                                ((qnextNick == null || qnextNick.length()==0) ? "%ReceiverNick%" : DefaultFileActions.encodeSpaces( qnextNick )) :
                                (fileName.equalsIgnoreCase( "%SenderNick%" )?
                                    ((senderNick == null || senderNick.length()==0) ? "%SenderNick%" : DefaultFileActions.encodeSpaces( senderNick )) : ""))
    					)
    				)
                );
    }
    
    public void onFileOffer( IrcConnection event, String fileName, String fileNameArg,
            Integer transferId, String ipAddress, String offer ) {
        fileNameArg = DefaultFileActions.unquote( fileNameArg );
        Boolean autoAccept = Boolean.FALSE;
        final String destinationPath;
        if( true == this.handlerRegistry.isEnabled() ) {
            FileFilterItem handler = this.handlerRegistry.getDefaultItem();
            for( FileFilterItem current : (List<FileFilterItem>) this.handlerRegistry.getItems() ) {
                if( current.matchesType( fileNameArg ) ) {
                    handler = current;
                    break;
                }
            }
            
            final int behavior = handler.getBehavior();
            
            // 1 ignores the offer, 2 accepts it without asking
            switch( behavior ) {
            case 1:
                return;
            case 2:
                autoAccept = Boolean.TRUE;
            }
            destinationPath = handler.resolvePath( this, event.getNick(), fileName );
        } else {
            destinationPath = new File( this.downloadPath, DefaultFileActions.encodeSpaces( fileName ) ).getPath();
        }
        
        this.receiveFile( fileName, destinationPath, fileNameArg, transferId, ipAddress, offer, autoAccept );
    }
    
    /**
     * Process an incoming DCC file offer.  
     */
    public void receiveFile(final String fileName, String destPath, String sourcePath,
            final Integer fileSize, final String hostName, final String sourceHost, final Boolean autoAccept ) {
        // If the path doesn't exist, create it so we don't get
        // errors later.
        File f = new File( destPath );
        if( false == f.exists() ) f.mkdirs();
        int lastSlash = sourcePath.lastIndexOf( File.separatorChar );
        
        File destinationPath;
        if( -1 == lastSlash ) {
            destinationPath = new File( f, sourcePath );
            if( false == isInsideDirectory( f, destinationPath ) ) {
                DebugLog.logWarning( "IRC - Ignoring a DCC file offer whose name leads outside the download folder" );
                return;
            }
        } else {
            String subDir = sourcePath.substring( 0, lastSlash );
            String leaf = sourcePath.substring( lastSlash + 1 );
            File dir = new File( f, subDir );
            destinationPath = new File( dir, leaf );
            if( false == isInsideDirectory( f, destinationPath ) ) {
                DebugLog.logWarning( "IRC - Ignoring a DCC file offer whose name leads outside the download folder" );
                return;
            }
            f = dir;
            if( false == f.exists() ) f.mkdirs();
        }
        
        final DccFileSession transfer = new DccFileSession( this.ircContext, fileName, destinationPath );
        transfer.getTransfer().addListener( this );
        this.transferManager.addTransfer( transfer, false, false );
        
        this.createTransferDialog();
        ComponentLayout.invokeLater( new Runnable() {
            public void run() {
                if( autoAccept.booleanValue() ) {
                    transferDialog.acceptTransfer( transfer.getTransfer(), new Object[] { fileSize, hostName, sourceHost }, true );
                } else {
                    transferDialog.onAccept( transfer.getTransfer(), new Object[] { fileSize, hostName, sourceHost } );
                }

               transferDialog.setVisible( true );
               transferDialog.toFront();
            }
        } );
    }
    
    private static boolean isInsideDirectory( File base, File target ) {
        try {
            String basePath = base.getCanonicalPath();
            if( false == basePath.endsWith( File.separator ) ) {
                basePath = basePath + File.separator;
            }
            return target.getCanonicalPath().startsWith( basePath );
        } catch( IOException ex ) {
            return false;
        }
    }
    
    /**
     * A DCC chat request has come in over the IRC DCC protocol.  Set a timer running to 
     * reject the chat if the user doesn't accept quick enough.
     */
    public void onChatRequest( final IrcConnection event, final String fromNick, final String host, final String port ) {
        String windowTitle = getText( IrcCoreIds.DCC_CHAT_REQUEST_TITLE );
        String chatRequest = formatText( IrcCoreIds.DCC_CHAT_REQUEST, fromNick );        
        
        final CommonDialog dialog = CommonDialog.createConfirmationDialog(
                this.skinApi, this.parentComponent,
                windowTitle, chatRequest );
        
        int replyTimeout = this.getReceiveTimeout();
        final AtomicBoolean answered = new AtomicBoolean( false );
        if( replyTimeout != 0 ) {
            ExpireCallback expire = new ExpireCallback() {
                public void expire() {
                    if( false == answered.get() ) {
                        dialog.hide( -3 );
                    }
                }
                
            };
            new ExpiryThread( replyTimeout, expire ).start();
        }
            
        dialog.show( DEFAULT_MODE, new IHideListener() {
            public void hidden( AbstractShowable showable ) {
                int response = dialog.getResult();
                if( response == -2 ) {
                    answered.set(true);
                    IrcCommands.invokeLater( DccTransferHandler.this, "dccChatRequestAccepted", new Object[] { event, fromNick, host, port } );
                }
            }
        } );
    }

    /**
     * Callback from onChatRequest.  If the user has accepted a dcc chat this method
     * is invoked on the irc thread and connects the new dcc chat.
     */
    public void dccChatRequestAccepted( IrcConnection event, String fromNick, String host, String port ) {
        DccChatSession transfer = null;
        try {
            transfer = new DccChatSession( this.ircContext, event.getNick(), fromNick );
            transfer.getChat().addListener( this );
            this.transferManager.addTransfer( transfer, false, true );
            if( event instanceof IrcConnection ) {
                transfer.setConnection( event );
            }
            transfer.connect( host, port );
        } catch( Exception ex ) {
            if( transfer != null ) {
                transfer.getChat().removeListener( this );
                transfer.showMessage( formatText( IrcCoreIds.DCC_CONNECTION_FAILED, "" ) );
                transfer.close();
                transfer = null;
            }
        }
    }
    
    /**
     * Start a dcc chat request with a remote user.
     */
    public void startChat( IrcConnection event, String fromNick ) {
        DccChatSession transfer = null;
        try {
            transfer = new DccChatSession( this.ircContext, event.getNick(), fromNick );
            transfer.getChat().addListener( this );
            transfer.setLimits( this.getBandwidthLimits() );
            if( event instanceof IrcConnection ) {
                transfer.setConnection( event );
            }
            String ipAddress = transfer.getLocalAddress();
            if( ipAddress.length() == 0 ) {
                transfer.showMessage( getText( IrcCoreIds.NO_LOCAL_ADDRESS ) );
            } else {
                event.sendMessage( fromNick, "\u0001" + "DCC CHAT chat " + ipAddress + "\u0001" );
            }
            this.transferManager.addTransfer( transfer, false, true );
        } catch( Exception ex ) {
            if( transfer != null ) {
                transfer.getChat().removeListener( this );
                transfer.getChat().removeListener( this );
                transfer.showMessage( formatText( IrcCoreIds.DCC_CONNECTION_FAILED, "" ) );
                transfer.close();
                transfer = null;
            }
            DebugLog.logError( "Could not open a dcc chat with the disered nick" );
            DebugLog.logException( ex, DebugLog.LogLevel.WARNING );
        }
    }

    /**
     * Sends the given file, or lets the user choose the files to send
     * when no file name is given.
     */
    public void sendFile( IrcConnection event, String fromNick, String outFileName ) {
        if( outFileName != null && outFileName.length() != 0 ) {
            this.sendFiles( event, fromNick, new File[] { new File( outFileName) } );
        } else {
            chooseAndSendFiles( event, fromNick );
        }
    }

    private void chooseAndSendFiles( final IrcConnection event, final String fromNick ) {
        IHideListener chooserListener = new IHideListener() {
            public void hidden( AbstractShowable showable ) {
                if( ((FileChooserDialog)showable).isConfirmed() ) {
                    final File[] files = ((FileChooserDialog)showable )
                            .getChooser().getSelectedFiles();
                    if( files != null ) {
                        DccTransferHandler.this.sendFiles( event, fromNick, files );
                    }
                }
            }};
        
        FileChooserDialog.showCustomDialog(
            DccTransferHandler.this.skinApi, 
            this.parentComponent,
            null, null, null,
            true, null, null,
            null,
            0, 
            chooserListener);
    }
    
    private void createTransferDialog() {
        ComponentLayout.invokeLater( new Runnable() {
            public void run() {
                if( transferDialog == null ) {
                    FileTransferPanel fileTransferPanel = new FileTransferPanel();
                    fileTransferPanel.getContext().setSkinApi( DccTransferHandler.this.skinApi );
                
                    ApplicationActionHandler actionHandler = new FileTransferButtonHandler();
                    fileTransferPanel.getContext().setCallback( actionHandler );
                    if( 0 == 0 ) {
                        try {
                            fileTransferPanel.getContext().setFrame(
                                DccTransferHandler.this.skinApi.getSkinFrame( 0 ).getFrame() );
                        } catch (IllegalStateException exc) {
                            DebugLog.logException( exc, DebugLog.LogLevel.ERROR );
                        }
                        DccTransferHandler.this.transferDialog = (KIRCDCCFileTransferDialog) fileTransferPanel
                                .createChildDialog( KIRCDCCFileTransferDialog.class );
                    }
        
                    DccTransferHandler.this.transferDialog.setupTable();
        
                    DccTransferHandler.this.transferDialog.setPathListener(
                        new DefaultFileActions( DccTransferHandler.this.baseApi ) );
                    
                    if( DccTransferHandler.this.settings != null ) {
                        DccTransferHandler.this.transferDialog.setHideOnFinish( 
                                DccTransferHandler.this.settings.isCloseSend(),
                                DccTransferHandler.this.settings.isCloseGet() );
                    }
        
                    // Initialize action handler callbacks
                    actionHandler.setOwner( DccTransferHandler.this.transferDialog );
                }
            }
        } );
    }
    
    private void sendFiles( IrcConnection event, String fromNick, File[] files ) {
        try {
            // make sure the transfer dialog is created
            this.createTransferDialog();
            this.sendFilesRecursive( event, fromNick, files, 0 );
            
            ComponentLayout.invokeLater( new Runnable() {
                public void run() {
                    DccTransferHandler.this.transferDialog.setVisible( true );
                    DccTransferHandler.this.transferDialog.toFront();
                }
            } );
        } catch( Exception ex ) {
            DebugLog.logError( "Could not open a dcc file sending to the disered nick" );
            DebugLog.logException( ex, DebugLog.LogLevel.ERROR );
        }
    }
    
    private void sendFilesRecursive( IrcConnection event, String fromNick, File[] sourcesPaths, int depth )
            throws Exception {
        File path;
        for( int i = 0; i < sourcesPaths.length; ++i ) {
            path = sourcesPaths[i];
            if( path == null || false == path.exists() ) {
                continue;
            }
            if( path.isFile() ) {
                this.sendSingleFile( event, fromNick, path, depth );
            } else if( path.isDirectory() ) {
                this.sendFilesRecursive( event, fromNick, path.listFiles(), depth + 1 );
            }
        }
    }
    
    /**
     * Send a file to the target
     * 
     * @param fromNick - target for the file.
     * @param sourceFile - the file to send
     */
    private void sendSingleFile( final IrcConnection event, final String fromNick, final File sourceFile, final int depth )
            throws Exception {
        final DccFileSession transfer = new DccFileSession( this.ircContext, fromNick, sourceFile );
        transfer.setTimeout( this.getSendTimeout() );
        transfer.setLimits( this.getBandwidthLimits() );
        transfer.getTransfer().addListener( this );
        this.transferManager.addTransfer( transfer, false, false );
        ComponentLayout.invokeLater( new Runnable() {
            public void run() {
                transferDialog.onRequest( transfer.getTransfer(), new Object[] {
                        event,
                        fromNick, new Integer( depth ) } );
            }
        });
    }
    
    private int getSendTimeout() {
        int timeout = 60;
        try {
            String sendTimeout = this.settings.getConnectionTimeout();
            if( sendTimeout.length() > 0 ) {
                timeout = Integer.parseInt( sendTimeout );
            } else {
                timeout = 0;
            }
        } catch( NumberFormatException ex ) {
            DebugLog.logWarning( "IRC - Somehow the send/get/transfer timeout is not a valid number" );
        }
        return (timeout * 1000);
    }
    
    private int[] getBandwidthLimits() {
        int[] limits = { 0 };
        if( false == settings.isPortAuto() ) {
            limits = IntLists.parse( settings.getPort(), 0 );
        }
        return limits;
    }
    
    private int getReceiveTimeout() {
        int timeout = 0;
        try {
            String receiveTimeout = this.settings.getRequestTimeout();
            if( receiveTimeout.length() > 0 ) {
                timeout = Integer.parseInt( receiveTimeout );
            } else {
                timeout = 0;
            }
        } catch( NumberFormatException ex ) {
            DebugLog.logWarning( "IRC - Somehow the get/chat/transfer timeout is not a valid number" );
        }
        return (timeout * 1000);
    }
    
    public void onFilterSetChanged( FileFilterSet handlerRegistry ) {
        this.handlerRegistry = handlerRegistry;
    }

    public void onGeneralChanged( DccSettings settings ) {
        this.settings = settings;
        if( this.transferDialog != null ) {
            this.transferDialog.setHideOnFinish( 
                    this.settings.isCloseSend(),
                    this.settings.isCloseGet() );
        }
    }

    public void waitingIncoming( DccChat transfer ) {
    }
    
    public void started( DccChat transfer ) {
    }
    
    public void finished( DccChat transfer ) {
		if(this.settings.isCloseChat()) {
			transfer.leave();
		}
		
		if(this.settings.isNotifyChat()){
            ircContext.getAlertManager().notifyUser();
		}
        transfer.removeListener( this );
    }

	public void transmitted( Integer total, DccFileTransfer transfer ) {
	}

    public void failed( DccFileTransfer transfer ) {
        transfer.removeListener( this );
    }
    
	public void started( final DccFileTransfer transfer ) {
	}

    public void finished( final DccFileTransfer transfer ) {
        if( transfer.isReceiving() && DccTransferHandler.this.settings.isNotifyGet() ){                  
            DccTransferHandler.this.ircContext.getAlertManager().notifyUser();
        }
        if( transfer.isSending() && DccTransferHandler.this.settings.isNotifySend() ) {
            DccTransferHandler.this.ircContext.getAlertManager().notifyUser();
        }
        transfer.removeListener( DccTransferHandler.this );
    }

    private static class ExpiryThread extends Thread {
        private final int expiryMillis;
        private final ExpireCallback callback;
        
        public ExpiryThread( int expiryMillis, ExpireCallback callback ) {
            this.setName( "IRC DCC Allow dialog time expire thread" );
            this.expiryMillis = expiryMillis;
            this.callback = callback;
        }
        
        @Override
        public void run() {
            try {
                Thread.sleep( this.expiryMillis );
            } catch( InterruptedException ex ) {
                DebugLog.logException( ex, DebugLog.LogLevel.ERROR );
            }
            
            this.callback.expire();
        }
    }

    private static interface ExpireCallback {
        public void expire();
    }
}
