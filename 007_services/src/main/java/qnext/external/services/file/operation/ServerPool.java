/*
 * Receives KFSTransferData requests from the broadcaster, queues each one as an OperationContext
 * and processes them one at a time on its own thread. For each request run picks a handler by
 * command code: a VoidHandler runs synchronously on this thread, while a ResultHandler either
 * stops a running operation for control commands 10 and 101 or returns an Operation that is handed
 * to the OperationExecutor to run on its pool. The storage created by initStorage is connected
 * lazily from the run loop and disconnected in terminate. As a transfer listener it also updates
 * the storage when a received transfer is paused, reaches status 5 or finishes, calling
 * updateResource with CREATE or DELETE.
 */
package qnext.external.services.file.operation;

import java.io.File;
import java.util.List;
import java.util.Vector;

import qnext.external.services.debuglog.DebugLog;
import qnext.external.services.common.broadcast.ObjectReceiver;
import qnext.external.services.common.broadcast.Broadcaster;
import qnext.external.services.common.broadcast.transfer.TransferInfo;
import qnext.external.services.common.broadcast.transfer.TransferMonitor.TransferListener;
import qnext.external.services.common.client.ClientRegistry;
import qnext.external.services.common.client.ThreadIdentity;
import qnext.external.services.file.common.PausableThread;
import qnext.external.services.file.common.debug.DebugFlags;
import qnext.external.services.file.common.transfer.FileTransferService;
import qnext.external.services.file.common.callback.Converter;
import qnext.external.services.file.common.data.config.ConfigContainer;
import qnext.external.services.file.common.data.message.KFSOperation;
import qnext.external.services.file.common.data.message.KFSBrowseMessage;
import qnext.external.services.file.common.data.message.KFSTransferData;
import qnext.external.services.file.common.data.message.KOperationBase;
import qnext.external.services.file.common.data.resource.KFSResource;
import qnext.external.services.file.common.data.resource.ResourceFactory;
import qnext.external.services.file.common.data.path.ShareVirtualPath;
import qnext.external.services.file.common.gui.xmltree.FileTreeDialog;
import qnext.external.services.file.common.io.FileCacheManager;
import qnext.external.services.file.operation.api.FileOperations;
import qnext.external.services.file.operation.api.FileService;
import qnext.external.services.file.operation.api.FileStorageScanner;
import qnext.external.services.file.operation.handler.BrowseHandler;
import qnext.external.services.file.operation.handler.DownloadFileHandler;
import qnext.external.services.file.operation.handler.DownloadListHandler;
import qnext.external.services.file.operation.handler.FileSystemOperationHandler;
import qnext.external.services.file.operation.handler.HandlerBase;
import qnext.external.services.file.operation.handler.InitHandler;
import qnext.external.services.file.operation.handler.PathHandler;
import qnext.external.services.file.operation.handler.ResultHandler;
import qnext.external.services.file.operation.handler.SearchHandler;
import qnext.external.services.file.operation.handler.ServerInfoHandler;
import qnext.external.services.file.operation.handler.UploadFileHandler;
import qnext.external.services.file.operation.handler.VoidHandler;
import qnext.external.services.file.server.ServerHandler;
import qnext.external.services.lib.external.util.dispose.CollectionUtil;
import qnext.external.services.lib.external.util.path.KPath;
import qnext.external.services.lib.external.util.path.LocalPath;
import qnext.services.api.ServiceAPI;

public final class ServerPool extends PausableThread implements TransferListener, ObjectReceiver, Converter
{      
	private ClientRegistry config;
	/**
	 * FIFO of requests: enqueueTransfer appends under its lock and run removes index 0 under the
	 * same lock, so requests are handled in arrival order.
	 */
	private final List pendingRequests;
	private FileCacheManager fileIo;
	private FileService dataStorage;	
	/**
	 * Set only after connect succeeds; while false and storage exists, every run pass tries to
	 * connect again.
	 */
	private boolean storageOpened = false;
	private final boolean disabled = false;
	private FileTreeDialog debugStorage = null;
	private ServiceAPI serviceApi;	
	
	/**
	 * Runs returned operations; stopped through terminate, stopOperations and destroy.
	 */
	OperationExecutor operations;

	/**
	 * Handler fields start null, are created on first use by selectHandler and then reused for the
	 * life of the pool.
	 */
	InitHandler initHandler;
	ServerInfoHandler downloadHandler;				
	BrowseHandler browseHandler;
	SearchHandler browseTreeHandler;
	DownloadListHandler transferHandler;
	PathHandler statusHandler;

	DownloadFileHandler openHandler;
	UploadFileHandler pingHandler;
	FileSystemOperationHandler versionHandler;
	
	public ServerPool(ClientRegistry config, ServiceAPI serviceAPI )
	{
		this.config = config;
		this.serviceApi = serviceAPI;
		pendingRequests = new Vector();

		setName("FSS ServerPool UID:" + config.getThreadID() + " Zone: " + config.getZoneName());
	    
		fileIo = new FileCacheManager();	
		// The same FileCacheManager goes into every OperationContext built by receiveObject.
		fileIo.initialize( serviceApi);
		fileIo.addListener( this);
	    
		operations = new OperationExecutor();
	}   
	
	public void initStorage(ConfigContainer repository) 
	{
		// Until this runs dataStorage is null, so run never connects and getStorage and
		// getStorageAccess return null.
		dataStorage = new FileStorageScanner( serviceApi, repository);		
	}
	
	public FileService getStorage()
	{
		return dataStorage;
	}  
	
	public FileOperations getStorageAccess()
	{
		// Same object as getStorage, exposed through the FileOperations type.
		return dataStorage;
	}  
	
    
    public boolean receiveObject(Broadcaster monitor, ThreadIdentity clientSession, int zoneId, Object data)
	{      
		try
		{
			if (data instanceof KFSTransferData)
			{
				// Passes this pool's own fileIo into the new context.
				enqueueTransfer(clientSession, zoneId, (KFSTransferData)data, fileIo);
			}
			else
			{
				logInvalidObject(data, "KFSTransferData");
			}
		}
		catch(Exception x) 
		{ 
			x.printStackTrace(); 
		}
		
		// Returns true even for invalid objects or when enqueueing throws; failures are only
		// printed.
		return true;
    }


    private void sendFileAdded(KPath path, File addedFile)
	{
		// Converts the KPath to a share path and reports the file to the storage as created.
		ShareVirtualPath vpath = ShareVirtualPath.create( path, "%%");		

		KFSResource clientResource = ResourceFactory.createFileResourceDefault(addedFile);
		
		dataStorage.updateResource( KFSOperation.CREATE, vpath, clientResource);
	}

	private void sendFileChanged(KPath path, File physicalFile)
	{
		ShareVirtualPath vpath = ShareVirtualPath.create( path, "%%");		

		KFSResource clientResource = ResourceFactory.createFileResourceDefault(physicalFile);
		
		// Reports the entry under DELETE; onFinished uses this when the received file no longer
		// exists.
		dataStorage.updateResource( KOperationBase.DELETE, vpath, clientResource);
	}

	public boolean onConfirmReceive(TransferInfo info)
	{
		// Every incoming transfer is accepted.
		return true;
	}

	public void onUpdate(TransferInfo info, boolean isPaused)
	{
		LocalPath path = info.getLocalPath();
		int status = info.getStatus();
	
		// Only received transfers count; the partial file is reported as created when the transfer
		// is paused or its status is 5.
		if (!info.isSender() && (info.isPaused() || status == 5))
		{
			KPath kpath = new KPath( info.getDestinationPath(), path.getItemName());
			File physicalFile = path.getFile();
			sendFileAdded( kpath, physicalFile);
		}
	}

	public void onFinished(TransferInfo info)
	{
		LocalPath localPath = info.getLocalPath();

		int sender = info.getUid();
		// client only selects a log message; the storage update below runs whether or not a client
		// is found.
		ServerHandler client = (ServerHandler) config.getClient(sender);
			    
		if (client != null)
		{
			if (!info.isSender())
			{
				FileCacheManager.logDebug(  "Server - unregistering: " + localPath);
			}
			else
			{
				FileCacheManager.logDebug(  "Server - sent: " + localPath);
			}
		}

	    if (!info.isSender())
		{
			KPath kpath = new KPath(info.getDestinationPath(), localPath.getItemName());
			
			File physicalFile = localPath.getFile();

			// The file's existence decides between a CREATE update (present) and a DELETE update
			// (gone).
			if (physicalFile.exists())
			{
				sendFileAdded( kpath, physicalFile);
			}
			else
			{
				sendFileChanged( kpath, physicalFile);
			}
		}
	}//end-method: onFinished

	//--------------------------------------------------
	//Commands
	//--------------------------------------------------

	private HandlerBase selectHandler( KFSTransferData transferData)
	{
		HandlerBase handler = null;
		
		// Example: command 2 with a filter gets the SearchHandler, without one the BrowseHandler,
		// and a message that is not a KFSBrowseMessage gets no handler and an invalid-object
		// warning.
		switch (transferData.getCommand())
		{
			case 0:
				if(null == initHandler)
					initHandler = new InitHandler( this);
				handler = initHandler;
				break;
			case 1:
				if(null == downloadHandler)
					downloadHandler = new ServerInfoHandler( this);
				handler = downloadHandler;
				break;
		    case 2:
			{
				if( transferData instanceof KFSBrowseMessage && null != transferData)
				{
					Object filter = ((KFSBrowseMessage) transferData).getFilter();
					
					//filter specified -> in-depth search
					if(null != filter)
					{
						if(null == browseTreeHandler)
							browseTreeHandler = new SearchHandler( this);
						handler = browseTreeHandler;
						break;
					}
					
					//no filter -> simple browse
					if(null == browseHandler)
						browseHandler = new BrowseHandler( this);
					handler = browseHandler;
					break;
				}
				logInvalidObject( transferData, "KFSRequestBrowse");
				break;
			}
			case 4:
				if ( null == openHandler)
					openHandler = new DownloadFileHandler( this);
				handler = openHandler;
   				break;
			case 9:
				if ( null == transferHandler)
					transferHandler = new DownloadListHandler( this);
				handler = transferHandler;				
				break;
			case 10:
				// Commands 10 and 101 reuse the handlers created by command 9 and by filtered
				// command 2 without creating them, so before such a request has been seen they get
				// null and run logs an unknown command.
				handler = transferHandler;
				break;
			case 23:
				if(null == statusHandler)
					statusHandler = new PathHandler( this);			
				handler = statusHandler;
				break;
			case 101:
				handler = browseTreeHandler;
				break;
			case 201:
				if ( null == versionHandler)
					versionHandler = new FileSystemOperationHandler( this);
				handler =versionHandler;
				break;
			case 202:
				if ( null == pingHandler)
					pingHandler = new UploadFileHandler( this);
				handler = pingHandler;
   				break;
			// Any other code leaves handler null.
			default:
				break;
			}

		logDebug(  "ServerPool - handler for cmd " + transferData.getCommand() + " is " + DebugLog.describe( handler) + " ; requestID = " + transferData.getPacketUID());
		return handler;
	}
	
	private boolean isControlCommand (int command)
	{
		// Control commands start no new operation; run uses them to stop the operation whose
		// packet UID they carry.
		return (command == 10 || command == 101);
	}
	 

	//--------------------------------------------------------------
	//Operations:
	//--------------------------------------------------------------


	@Override
	public void run() 
	{
		running = true;		
		while (running) 
		{
			long idleTime = 0;

			// After a connect failure storageOpened stays false, so the connect is tried again on
			// the next pass, idleTime later.
			if(false == storageOpened && null != dataStorage)
			{
				try{
					dataStorage.connect();
					storageOpened = true;
				}
				catch (Throwable e)
				{
					DebugLog.log(e, DebugLog.LogLevel.ERROR);

					storageOpened = false;
					//wait 10 seconds before the next attempt
					idleTime = 10000;
				}
			}

			try 
			{
				if (pendingRequests.isEmpty())
				{
					pauseThread();
					// idleTime is 0 unless a connect just failed; resumeThread() from
					// enqueueTransfer ends the wait early.
					waitFor( idleTime);
					continue;
				}
				
				OperationContext context;
				synchronized ( pendingRequests)
				{
					context = (OperationContext) pendingRequests.remove(0);
				}
			 	
				FileTransferService sender = context.getNetTransmitter();
				KFSTransferData data = context.getData();
				if (null != data)
				{
					HandlerBase handler = selectHandler( data);
					if (handler == null)
					{
						DebugLog.log( "ServerPool: process cmd: unknown command : "+ data.getCommand() + " sender = " + sender,
							DebugLog.LogLevel.ERROR, false);
					}
					else if ( handler instanceof ResultHandler)
					{
						ResultHandler operationHandler = (ResultHandler) handler;
						if (isControlCommand ( data.getCommand()))
						{
							// The control request carries the packet UID of the operation to stop,
							// and its context is passed on to that operation's executeChained.
							operations.stopOperation( data.getPacketUID(), context);
						}
						else
						{
							Operation operation = operationHandler.execute( context);
							logDebug( "ServerPool - control operation is " + DebugLog.describe( operation));
		
							// For a null result nothing is registered with the executor.
							if (operation != null)
							{
								operations.submitOperation( context, operation);
							}
						}
					}
					else
					{
						((VoidHandler) handler).handle( context);				
						logDebug( "ServerPool - synchronous handler finished ; requestID = "+ context.getData().getPacketUID());
					}
				}
				// 50 ms pause after each processed request, including unknown commands.
				sleep( 50);						
			}
			catch (InterruptedException e) 
			{
				// Interruption ends the loop; any other Throwable is logged and processing
				// continues with the next request.
				DebugLog.log( e,DebugLog.LogLevel.ERROR);
				running = false;
			}
			catch (Throwable e)
			{
				DebugLog.log( e, DebugLog.LogLevel.ERROR);
			}
		}
	}//end-run()
	
	public void enqueueTransfer (ThreadIdentity sender, int zoneId, KFSTransferData data, FileCacheManager fileIo)
	{
		OperationContext newRequest = new OperationContext(sender, zoneId, data, fileIo);

		synchronized (pendingRequests)
		{
			pendingRequests.add( newRequest);
		}

		// Wakes run if it paused on an empty queue.
		resumeThread();
	}

	public void stopOperations (int sender)
	{
		// Stops every running operation whose client session thread id equals sender.
		operations.stopOperationsOfType( sender);
	}

	@Override
	public void terminate()
	{
		// super.terminate runs first; stopAll may then block up to its three-second timeout before
		// storage is disconnected.
		super.terminate();

		this.operations.stopAll();

		if (null != dataStorage) 
		{
			dataStorage.disconnect();
		}
	}

	public void destroy()
	{
		synchronized ( pendingRequests)
		{
			// Disposes queued requests under the same lock that run and enqueueTransfer use.
			CollectionUtil.dispose( pendingRequests);
		}

   		// Clears the executor's table without stopping its operations; stopping is done in
   		// terminate.
   		operations.clearOperations();
   		
		fileIo.flush();
		fileIo.clear();
		CollectionUtil.dispose( fileIo);
	}

	public String getStorageStatus()
	{
		// Returns null when no storage exists or it has no status text.
		if (dataStorage != null)
		{
			StringBuffer kpaths = dataStorage.getStatusText();
			if (kpaths != null) 
			{
				return kpaths.toString();
			}
		}
	    return null;
	}
	
	public static void logInvalidObject( Object data, String objectName)
	{
		// Warnings appear only when DebugFlags.warnInvalidObjects is set; a null object gets its
		// own message.
		if( true == DebugFlags.warnInvalidObjects)
		{
			if(null == data)
				DebugLog.warn( "Null object in ServerPool. Expected class: " + objectName);
			else
				DebugLog.warn( "Invalid object received in ServerPool. Expected: " + objectName + "\t received: " + data.getClass().toString());
		}
	}
	
	//--------------------------------------------------------------
	// Debug
	//--------------------------------------------------------------
	
	public Object convert(int message, Object value)
	{
		// Direct commands act only with DebugFlags.debugEx: message 1 opens the storage tree
		// dialog, others log a warning, and null is returned either way.
		if (DebugFlags.debugEx)
		{
			switch (message)
			{
				case 1: //debug: "browse" file storage
				{
					initDebugStorage();
					break;
				}
				default:
					DebugLog.log( "Unknown server direct command:" + message, DebugLog.LogLevel.WARNING, true);
			}
		}
		return null;
	}//end-method: convert()
	
	public final void initDebugStorage()
	{
		if (DebugFlags.debugAlias)
		{
			// The dialog is built once, only after storage exists, and shown again on later calls.
			if ( null == debugStorage)
			{
				if ( null != dataStorage)
				{
					debugStorage = new FileTreeDialog( null, "Server Data Storage", this.dataStorage);
				}
				else
				{
					DebugLog.log( "DS is not init", DebugLog.LogLevel.WARNING, true);
				}
			}
			if ( null != debugStorage)
			{
				debugStorage.setVisible( true);
			}				
		}		
	}
	
	public static void logDebug( String string)
	{
		// Trace output only when DebugFlags.traceOperations is set; OperationExecutor logs through
		// this too.
		if (  true == DebugFlags.traceOperations)
		{
			DebugLog.log( DebugFlags.logPath, string);
		}
	}

	public String getZoneName()
	{
		return serviceApi.getZoneName();
	}
}//end-class
