/*
 * Client-side command logic that answers integer commands through an inner TransferCodes handler,
 * keeping a PermissionManager and a lazily built ClientFileOperations cache in step with server
 * replies. A permission list (command 5000) fills the permission tree and the cache. Browse checks
 * (command 2) either forward the request through the FileTransferService or report a status back
 * through the callback. Update responses (5002 and 5102) patch the cache for browse, delete,
 * create and rename. setSender and initialize must run before any command that sends or calls
 * back, since sender, connection and callback start null.
 */
package qnext.external.services.file.client.logic;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import qnext.external.services.debuglog.DebugLog;
import qnext.external.services.debuglog.DebugLog.LogLevel;
import qnext.external.services.file.common.debug.DebugFlags;
import qnext.external.services.file.common.transfer.FileTransferService;
import qnext.external.services.file.common.transfer.TransferFilter;
import qnext.external.services.file.common.data.message.KFSCommandMessage;
import qnext.external.services.file.common.data.message.KFSOperation;
import qnext.external.services.file.common.data.message.KFSBrowseMessage;
import qnext.external.services.file.common.data.message.KFSTransferData;
import qnext.external.services.file.common.data.message.KOperationBase;
import qnext.external.services.file.common.data.message.KFSListPathMessage;
import qnext.external.services.file.common.data.message.KFSMessageFactory;
import qnext.external.services.file.common.data.message.KFSPathMessage;
import qnext.external.services.file.common.data.message.KFSStatusMessage;
import qnext.external.services.file.common.data.path.ShareVirtualPath;
import qnext.external.services.file.common.data.permission.PermissionManager;
import qnext.external.services.file.common.data.resource.KFSListResource;
import qnext.external.services.file.common.data.resource.KFSResource;
import qnext.external.services.file.common.data.resource.ResourceFactory;
import qnext.external.services.file.common.io.PersistentFile;
import qnext.external.services.file.common.operation.OperationRequest;
import qnext.external.services.lib.external.util.dispose.CollectionUtil;
import qnext.external.services.lib.external.util.dispose.Resettable;
import qnext.external.services.lib.external.util.path.KPath;

/**
 * Provides basic define some command logic for a client application
 * 
 */
public class ClientLogic implements Resettable {
	/**
	 * Handed out by getCommandHandler; every command it receives is dispatched to the private
	 * methods of this class.
	 */
	private CommandHandler commandHandler;
	/**
	 * Set by initialize; receives command 2 with the filled status when checkPermission refuses a
	 * browse.
	 */
	private TransferCodes callback;
	/**
	 * Set by initialize and passed with every send, except the size message of command 5004, which
	 * goes with a null connection.
	 */
	private TransferFilter connection;
	private FileTransferService sender;
	
	private PermissionManager permissions;
	/**
	 * Null until processPermissionList builds it on the first permission list; checkPermission and
	 * handleUpdateResponse read it, and command 5003 returns it.
	 */
	private ClientFileOperations clientCache;
	
	private Vector pendingVector;
	private Hashtable tableCache;
	private Hashtable tableIndex;
	
	private ArrayList listBuffer;
	private ArrayList listPending;
	
	public ClientLogic(){
		this.permissions = new PermissionManager();
		this.commandHandler = new CommandHandler();
		
		this.pendingVector = new Vector();
		this.tableCache = new Hashtable();
		this.tableIndex = new Hashtable();
		
		this.listBuffer  = new ArrayList();
		this.listPending = new ArrayList();		
	}

	public void setSender(FileTransferService sender){
		this.sender = sender;
	}	
	
	public TransferCodes getCommandHandler(){
		return this.commandHandler;
	}
	
	public PermissionManager getPermissions(){
		return this.permissions;
	}
	
	/**
	 * Must run before any command that sends or reports back, since callback and connection are
	 * null until then.
	 */
	public void initialize(TransferCodes callback, TransferFilter connection, TransferOwner operation){
		this.callback  = callback;
		this.connection = connection;		
	}

	/**
	 * Only the five collections are disposed; permissions, the client cache, sender, callback and
	 * connection keep their values.
	 */
	public void reset(){
		CollectionUtil.dispose(this.pendingVector);
		CollectionUtil.dispose(this.tableCache);
		CollectionUtil.dispose(this.tableIndex);
		CollectionUtil.dispose(this.listBuffer);
		CollectionUtil.dispose(this.listPending);
	}
	
	/**
	 * Loads a KFSListResource into the permission tree and then hands the same list to the client
	 * cache; any other data, null included, only produces a log line when error debugging is on.
	 */
	private void processPermissionList(Object data){
		if (null == this.clientCache){
			// The cache is built with a null first argument and shares this class's permission
			// manager, so both see the same resources.
			this.clientCache = new ClientFileOperations(null, this.permissions);
		}
		
		if (null != data && data instanceof KFSListResource){
			KFSListResource list = (KFSListResource) data;
			ShareVirtualPath path = list.getPathVirtual();
			
			if (null == path){
				if (DebugFlags.debugErrors) {
					DebugLog.log("Invalid permission path root", LogLevel.WARNING, false);
				}
				// A list without a virtual path has its resources attached under ROOT instead.
				path = ShareVirtualPath.ROOT;
			}
		
			// The root resource is added again on every list, so the tree has a root entry before
			// the list's resources are attached under their path.
			this.permissions.addResource(ShareVirtualPath.ROOT, ResourceFactory.createRootResource());			
			Enumeration e = list.getEnumResValues();
			
			while (e.hasMoreElements()){
				KFSResource resource = (KFSResource) e.nextElement();	
				this.permissions.addResource(path, resource);
			}

			this.clientCache.updateList(list);
		}
		else if (DebugFlags.debugErrors){
			DebugLog.log("Invalid permission list: " + data, LogLevel.WARNING, false);
		}
	}
	
	/**
	 * Decides whether a browse request goes to the server. With no filter the client cache
	 * answers: a cache success keeps the request local, reasons 103 and 9 still forward it, and
	 * any other failure refuses it. With no cache, allowed stays true and the request is
	 * forwarded. With a filter, only the permission tree is checked. For example, a cache result
	 * failing with reason 9 leaves allowed true, so the message is sent on the connection.
	 */
	private void checkPermission(KFSPathMessage pathMessage){
		boolean allowed = true;
		ShareVirtualPath path = pathMessage.getPath();
		
		KFSStatusMessage status = new KFSStatusMessage(pathMessage.getCommand(),
				pathMessage.getPacketUID(),	KFSOperation.BROWSE, path);
		
		// The cast requires every path message reaching this method to be a KFSBrowseMessage.
		KFSBrowseMessage statusMessage = (KFSBrowseMessage) pathMessage;
		
		if (statusMessage.getFilter() == null){
			if (null != this.clientCache){
				this.clientCache.execute(KFSOperation.BROWSE, pathMessage.getPath(),	
						statusMessage.isRefresh(), status);
									
				if (!status.isSucceed()){
					int reason = status.getMessageStatus().getReason();
					
					if (reason == 103 || reason == 9){
						allowed = true;	// forward to server
					}		
					else {
						DebugLog.log("Client cache browse failed: path=" + path +	"; result=" +
								status.getMessageStatus(), LogLevel.ERROR, false);
						allowed = false;
					}
				}
				else {
					// The cache answered, so the request is not sent and the filled status goes to
					// the callback instead.
					allowed = false;
				}					
			}
			else if (DebugFlags.debugErrors){
				DebugLog.log("Client DS is not init!", LogLevel.WARNING, false);
			}
		}
		else {
			this.permissions.checkOperation(KFSOperation.BROWSE, path, status);
			allowed = status.isSucceed();											
		}
		
		if (true == allowed){
			sender.sendStatus(pathMessage, this.connection);
		}
		else {
			// Refused or locally answered browses return to the callback as command 2 with the
			// status.
			this.callback.convert(2, status);
		}												    
	}
	
	/**
	 * Applies a server reply to the client cache by operation: a browse list updates the cached
	 * listing, an Integer marks the end of a search and is only logged, a delete removes the
	 * resource at the path, and create or rename store the returned resource at the path. Failed
	 * replies are logged and change nothing. Any Throwable is logged rather than passed on, so a
	 * bad reply does not escape the command dispatch.
	 */
	private void handleUpdateResponse(KFSStatusMessage msg){
		try {
		    if (null == msg) {
			    DebugLog.log("Invalid update response: " + msg, LogLevel.ERROR, false);
			    return;
		    }	
			
		    Object data = msg.getResource();
		    KOperationBase oper = msg.getMessageStatus().getOperation();		
		    KPath path = msg.getMessageStatus().getPath();

		    if (false == msg.isSucceed()) {
			    if (DebugFlags.debugErrors){
			    	DebugLog.log("Received responce failed: oper=" + oper + "; reason=" +
					    msg.getMessageStatus().getReason() + "; path=" + path, LogLevel.WARNING, false);
			    }

			    return;
		    }	

		    if (oper.equals(KFSOperation.BROWSE)) {
			    if (data instanceof KFSListResource) {
				    KFSListResource kfslr = (KFSListResource)data;
				    this.clientCache.updateList(kfslr);
			    }	
			    else if (data instanceof Integer) {
				    if (DebugFlags.debugProtocol) {
					    DebugLog.logTo(DebugFlags.logPath, "<- Client receive end of search: " + ((Integer)data).intValue());
				    }				
			    }
			    else {
				    DebugLog.log("Invalid update data: " + data, LogLevel.WARNING, false);
			    }		
		    }
		    else if (oper.equals(KFSOperation.DELETE)){
			    // A delete without a path is ignored without a log line; a path that is not a
			    // ShareVirtualPath is logged.
			    if (null != path){
				    if (path instanceof ShareVirtualPath) {
					    this.clientCache.updateResource(oper, (ShareVirtualPath)path, null);
				    }
				    else {
					    DebugLog.log("Invalid virtual path on client DS delet: " + path, LogLevel.WARNING, true);
				    }
			    }
		    }
		    else if (oper.equals(KFSOperation.CREATE) || oper.equals(KFSOperation.RENAME)){
			    // Both the resource and a ShareVirtualPath are required; if either is missing,
			    // only an error is logged.
			    if (!(data instanceof KFSResource) || !(path instanceof ShareVirtualPath)){
				    DebugLog.log("Invalid update resource:" + data + " or path:" + path, LogLevel.ERROR, false);
			    }
			    else {
				    this.clientCache.updateResource(oper, (ShareVirtualPath)path, (KFSResource) data);
			    }			
		    }
		    else {
			    DebugLog.log("Invalid update operation: " + oper, LogLevel.ERROR, false);				
		    }
        } catch (Throwable x) {
            DebugLog.logException(x, LogLevel.ERROR);
        }
	}
	
	/**
	 * Pairs a persistent file with a name, both held exactly as given.
	 */
	class FileRef {
		
		private PersistentFile file;
		private String name;
		
		public FileRef(PersistentFile file, String name) {
			this.file = file;
			this.name = name;
		}
		
		public String getName() {
			return this.name;
		}
		
		public PersistentFile getFile() {
			return this.file;
		}
		
	}
	
	/**
	 * Most cases return null; only 5001 returns a permission result and 5003 returns the client
	 * cache, and unknown commands are logged when error debugging is on.
	 */
	private class CommandHandler implements TransferCodes {

		public Object convert(int command, Object data) {
	
			switch (command) {
			
			case 0:	// init
				// Command 0 builds a user message and sends it with a callback on the connection.
				KFSTransferData message = KFSMessageFactory.newUserMessage();
                ClientLogic.this.sender.sendDataWithCallback(message, ClientLogic.this.connection);		
				if (DebugFlags.debugProtocol) {
					DebugLog.logTo(DebugFlags.logPath, "-> Client send CMD_INIT");
				}			
				break;				
				
			case 1:
				KFSCommandMessage commandMessage = KFSMessageFactory.newCommandMessage(1);
				sender.sendStatus(commandMessage, connection);
				break;
					
			case 2:	// permissions check request
				// Data that is not a path message is dropped and only logged when error debugging
				// is on.
				if (data instanceof KFSPathMessage) {					
					KFSPathMessage statusMessage = (KFSPathMessage) data;
					checkPermission(statusMessage);																												
				}
				else if (DebugFlags.debugErrors){
					DebugLog.log("Invalid parameter in permission check", LogLevel.WARNING, false);
				}		    								
				break;
			
			case 5000:
				processPermissionList(data);
				break;				
			
			case 5001:
				// The data must be an OperationRequest whose path is a ShareVirtualPath; the check
				// runs with a null status and its result is returned to the caller.
				OperationRequest oReq = (OperationRequest) data;
				return ClientLogic.this.permissions.checkOperation(oReq.getOperation(),
						(ShareVirtualPath) oReq.getPath(), null);
				
			case 5002:
				if (data instanceof KFSStatusMessage) {
					handleUpdateResponse((KFSStatusMessage)data);
				}
				break;				
				
			case 5003:
				return clientCache;				

			case 5004:
				// The data must be a Long holding the size.
				sender.sendStatus(KFSMessageFactory.newSizeMessage(((Long)data).longValue()), null);
				break;	
				
			case 5101:	
				// This check only logs; the cast below still runs, so data of another type fails
				// there.
				if (DebugFlags.debugErrors && (false == data instanceof KFSListPathMessage)){
					DebugLog.log("Invalid command packet to send: " + data , LogLevel.ERROR, true);
				}
				sender.sendStatus((KFSListPathMessage)data, connection);
				break;
				
			case 5102:
				// Handled the same way as command 5002.
				if (data instanceof KFSStatusMessage) {
					handleUpdateResponse((KFSStatusMessage)data);
				}			
				break;								
				
			default:
				if (DebugFlags.debugErrors){
					DebugLog.log("LogicCommands:executeCmd incorect command " + command, LogLevel.WARNING, false);
				}
				break;				
			}

			return null;
		}
				
	}		
	
}
