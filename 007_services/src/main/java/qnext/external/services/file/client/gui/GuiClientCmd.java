/*
 * Routes integer-coded commands between the file client's Swing views, the owning GUI controller
 * and the remote and local command handlers. The single convert method dispatches on the code:
 * some codes update the local or remote explorer through the controller, some are forwarded to
 * remoteCommand or localCommand, and some return selections or search results directly. initialize
 * must run before any code that touches remoteCommand or operationSender, because both are set
 * only there. listLoaded, set by the first list reply, gates remote view refreshes and decides
 * whether a search code runs a search or only stores or prepares it. Once destroy or dispose sets
 * state to 1, every later convert call logs an error and returns null.
 */
package qnext.external.services.file.client.gui;

import java.io.File;

import javax.swing.JFrame;

import qnext.external.services.debuglog.DebugLog;
import qnext.external.services.common.gui.skin.SkinUtils;
import qnext.external.services.file.client.TransferSpec;
import qnext.external.services.file.client.logic.KFSTransferPairData;
import qnext.external.services.file.client.logic.TransferCodes;
import qnext.external.services.file.client.logic.transferqueue.TransferStatistics;
import qnext.external.services.file.common.debug.DebugFlags;
import qnext.external.services.file.common.data.message.KFSOperation;
import qnext.external.services.file.common.data.message.KMessageStatus;
import qnext.external.services.file.common.data.message.KOperationBase;
import qnext.external.services.file.common.data.message.KFSListPathMessage;
import qnext.external.services.file.common.data.message.KFSStatusMessage;
import qnext.external.services.file.common.data.path.KFSListPath;
import qnext.external.services.file.common.data.path.ShareVirtualPath;
import qnext.external.services.file.common.data.resource.FileListing;
import qnext.external.services.file.common.data.resource.FileResource;
import qnext.external.services.file.common.data.resource.KFSListResource;
import qnext.external.services.file.common.data.resource.ResourceFactory;
import qnext.external.services.file.common.gui.xmltree.FileTreeDialog;
import qnext.external.services.file.common.gui.browser.FileTableController;
import qnext.external.services.file.common.gui.browser.LocalExplorer;
import qnext.external.services.file.common.gui.browser.RemoteExplorer;
import qnext.external.services.file.common.gui.browser.SearchBrowser;
import qnext.external.services.file.common.gui.tableview.FileTableFilter;
import qnext.external.services.file.common.gui.tableview.FileTypeFilter;
import qnext.external.services.file.common.operation.FsOperationHandler;
import qnext.external.services.lib.xml.XmlWritable;
import qnext.external.services.lib.external.util.dispose.Resettable;
import qnext.external.services.lib.external.util.path.KPath;
import qnext.external.services.lib.external.util.path.LocalPath;
import qnext.external.services.lib.external.util.worker.queue.MessageHandler;
import qnext.services.api.SkinAPI;

public final class GuiClientCmd implements TransferCodes, Resettable
{
	/** This flag is set after the initial file list has been received */
	protected boolean listLoaded = false;
	/**
	 * Volatile so a destroy from one thread is visible to convert running on another; only 0 and 1
	 * are ever written, and the change is one-way.
	 */
	private volatile int state = 0;  // 0-normal 1-destroyed
	
	/**
	 * The owning GUI, which supplies both explorers, the current view mode and the status display;
	 * set once in the constructor.
	 */
	private FileClientGui controller;
	
	protected SkinAPI skin;
	protected JFrame frame;
	/**
	 * Built in initialize around remoteCommand and used only by performOperation for code 5100.
	 */
	private FsOperationHandler operationSender;
	protected TransferCodes remoteCommand;
	private TransferCodes localCommand;	
	/**
	 * One filter instance reused for every code-65 text filter; its text is overwritten each time
	 * before it is handed to the current view.
	 */
	protected FileTypeFilter nameBuffer = new FileTypeFilter();
	Object lock = new Object();	
	
	//Debug window showing the client data storage
	private FileTreeDialog dataStorageWindow = null;
	/**
	 * Search text from code 4000 that arrived before the list loaded while no remote explorer
	 * existed; the first list reply in code 0 consumes it and clears it.
	 */
	private String pendingPath;
	
	/**
	 * Receives element events and transfer requests from Swing components and
	 * passes calls to the remoteExplorer and localExplorer.
	 */
	public GuiClientCmd(FileClientGui controller) {
		this.controller = controller;
	}	
	
	/**
	 * Initialize references to the command handlers and UI components.
	 */
	public void initialize(TransferCodes remoteCommand, TransferCodes localCommand, SkinAPI skin, JFrame frame) 
	{
		this.remoteCommand = remoteCommand;
		this.localCommand  = localCommand;
		this.skin = skin;
		this.frame = frame;
		
		// Created after remoteCommand is stored, so it wraps the same remote handler that convert
		// forwards to.
		operationSender = new FsOperationHandler(remoteCommand);
	}
	
	public boolean isLoaded()
	{
		return listLoaded;
	}

	public void requestList()
	{
		remoteCommand.convert(0, null);
	}
	
	public void requestStop()
	{
		remoteCommand.convert(1, null);
	}
	
	public TransferCodes getRemoteCommand()
	{
		return remoteCommand;
	}

	/**
	 * Method that handles all commands received or sent by Gui Client.
	 */
	public Object convert(final int command, final Object value) 
	{
		// Checked before dispatch, so late replies arriving after destroy or dispose are dropped
		// instead of touching disposed views.
		if (state == 1)
		{
			DebugLog.log("Client cmd is alredy destroyed!", DebugLog.LogLevel.ERROR, false);
			return null;
		}
		
		// Stays null; only the cases that return directly hand a value back to the caller.
		Object result = null;
		
		switch (command) {
			case 0 : {			
				// Only a status message carrying a list resource counts as the initial listing;
				// any other value just reaches the debug log.
				if (value instanceof KFSStatusMessage) {

					Object response = ((KFSStatusMessage)value).getResource();
					
					if (response instanceof KFSListResource) {
						controller.refreshExplorer(false);
						
						// The listing goes to the remote handler with 5000 before listLoaded is
						// set, so refreshes gated on listLoaded see the stored list.
						remoteCommand.convert(5000, response);
						
						listLoaded = true;
						
						// An empty listing still sets listLoaded, but connects with false.
						boolean isList = ((KFSListResource) response).size() > 0; 
						
						SearchBrowser searchBrowser = (SearchBrowser)controller.getRemoteExplorer().getPathModel();
						// A search text stored before loading wins over the browser's current
						// search text and is used only once.
						if (null != pendingPath) {
							controller.setConnected(isList, pendingPath);
							pendingPath = null;
						}
						else {
							controller.setConnected(isList,searchBrowser.getSearchText());
						}
					}
				}
				if (DebugFlags.logBrowse)
					DebugLog.log(DebugFlags.KFS_AUX_LOG_FILENAME, "<- Client Browse Init: " + listLoaded);
				break;
			}
			// No break here: after the optional log this falls into case 2, so search replies
			// reach handleBrowseReply with command 78.
			case 78 : {
				if (DebugFlags.logSearch)
					DebugLog.log(DebugFlags.KFS_AUX_LOG_FILENAME, "Receive search response");
			}
			case 2 : {
				controller.handleBrowseReply(value, command);
				break;
			}
			case 10 : {
				handleDownloadResources((FileListing)value);
				break;
			}
			// These codes return whatever localCommand returns; when localCommand is null they
			// fall into default, which logs only for a non-null localCommand, so they return null
			// silently.
			case 32:
			case 33:
			case 34:
			case 54:
			case 112:
			case 900:
			case 1300:
			case 1301:
			case 1400: {
				if (null != localCommand)
					return localCommand.convert(command, value);
			}
			// Although placed mid-switch, default only receives codes matching no label, including
			// those below it, plus the fall-through above.
			default : {
				if (null != localCommand)
					DebugLog.log("KFSGuiClientCmd: unknown command: " + command, DebugLog.LogLevel.WARNING, false);
				break;
			}
			case 40 : {
				handleUploadResources((FileListing)value);
				break;
			}
			case 50 : {
				// The local handler's result is discarded, so convert returns null for this code.
				localCommand.convert(50, value);
				break; 
			}
			case 60: {
				handleSetMode(value);
				break;
			}	
			case 61: {
				handleTableSelect(value);
				break;
			}
			case 62: {
				if (value instanceof FileTableFilter) {
					FileTableFilter fileFilter = (FileTableFilter)value;
					controller.getLocalExplorer().setMenuState(fileFilter);
				}
				break;
			}
			case 63: {
				if (value instanceof FileTableFilter) {
					FileTableFilter fileFilter = (FileTableFilter)value;
					controller.getRemoteExplorer().setMenuState(fileFilter);
				}
				break;
			}
			case 65 : {
				handleFilter(value);
				break;
			}			    
			case 71: {
				// With a path, only a listing that is the path's parent is refreshed; with null,
				// the current remote path is navigated to again.
				if (value != null) {
					refreshRemoteIfParent(value);
				}
				else {
					refreshRemote();
				}
				break;
			}
			case 72: {
				// The view refresh runs only when items are shown and actions are disabled, before
				// the changed item is added.
				if (controller.getLocalExplorer().getItemCount() > 0) { //first time local drive not loaded
					if (!controller.getLocalExplorer().isActionEnabled()) {
						refreshView(controller.getLocalExplorer());
					}
				}

				if (value != null) {
					localRefreshItems(value);
				}
				else {
					refreshLocal();
				}
				break; 
			}
			case 73: {
				// Same refresh rule as code 72, but a null value adds nothing to the remote view.
				if (controller.getRemoteExplorer().getItemCount() > 0) { //first time remote list not loaded
					if (!controller.getRemoteExplorer().isActionEnabled()) {
						refreshView(controller.getRemoteExplorer());
					}
				}
				
				if (value != null) {
					remoteRefreshUploadItems(value);
				}
				break;
			}
			case 80: {
				controller.showLocalPanel();
				break;
			}
			case 81: {
				controller.showRemotePanel();
				break;
			}
			case 82: {
				controller.showBothPanels();
				break;
			}
			case 84: {
				controller.closeConsole();
				localCommand.convert(84, value);
				break;
			}
			case 111: {
				// Codes 111 and 120 return the remote and local selections, bypassing result.
				return  controller.getRemoteExplorer().getSelectedItems();
			}
												
			case 120: {
				return controller.getLocalExplorer().getSelectedItems();
			}

			case 160: {
				return controller.transferPair((KFSTransferPairData) value);
			}
			
			case 800: {
				// View 1 is local, 2 is remote; any other view clears nothing.
				if (1 == controller.getCurrentView()) {
					controller.getLocalExplorer().getFileTable().clearSelection2();
				}
				else if (2 == controller.getCurrentView()) {
					controller.getRemoteExplorer().getFileTable().clearSelection2();
				}
				break;
			}
			case 1100: {
				refreshView(controller.getLocalExplorer());
				refreshView(controller.getRemoteExplorer());
				break;
			}
			case 2002: {
				// The status is shown first, then re-dispatched as 2003 with path info built from
				// it; the nested call passes the destroyed check again.
				KMessageStatus status = (KMessageStatus)value;
				controller.handleStatus(status);
				convert(2003, new OperationPathInfo(status));
				break;
			}
			case 2003: {
				controller.handleOperationPath((OperationPathInfo)value);
				break;
			}
			case 2004: {
				controller.updateQueueStatus((TransferStatistics)value);
				break;
			}
			case 4000 : {
				// Before the list loads the search is only stored, or prepared at ROOT without
				// running, and the method stops here.
				if (false == listLoaded) {
					if (null == controller.getRemoteExplorer()) {
						pendingPath = (String) value;
					}
					else {
						((SearchBrowser)controller.getRemoteExplorer().getPathModel()).prepareSearch((String)value, ShareVirtualPath.ROOT, false);
					}
					break;
				}
				
				SearchBrowser searchBrowser = (SearchBrowser)controller.getRemoteExplorer().getPathModel();
				ShareVirtualPath searchRoot = (ShareVirtualPath) searchBrowser.getCurrentPath();
				// Searching from a results view restarts from the stored search root, or ROOT when
				// none was kept.
				if (searchRoot.isSearchResults()) {
					searchRoot = (searchBrowser.getSearchPath() != null)? searchBrowser.getSearchPath() : ShareVirtualPath.ROOT;
				}
				
				// With an existing search text the size limit, if set, is resent with 5004 before
				// preparing; otherwise a fresh search starts.
				if (null != searchBrowser.getSearchText()) {
				    if (null != searchBrowser.getSearchSizeLimit())
				            remoteCommand.convert(5004, searchBrowser.getSearchSizeLimit());
					searchBrowser.prepareSearch((String)value, searchRoot, true);
				}
				else {
					searchBrowser.startSearch((String)value, searchRoot, false);
				}

				break;
			}
			
			case 5002 : {
				remoteCommand.convert(5002, value);
				break;
			}			
			
			case 5004 : {
				SearchBrowser searchBrowser = (SearchBrowser)controller.getRemoteExplorer().getPathModel();
				if (null != searchBrowser.getSearchSizeLimit())
					remoteCommand.convert(5004, searchBrowser.getSearchSizeLimit());
                // The size limit is sent to the remote handler before the browser's search state
                // is cleared.
                searchBrowser.clearSearch();
                break;
			}
			
			case 5100 : {
				KFSListPathMessage listMessage = (KFSListPathMessage)value;
                // The response copies the request's command, packet id and operation;
                // performOperation fills it, and it is returned even when the operation failed.
                KFSStatusMessage responseMessage = new KFSStatusMessage(listMessage.getCommand(), listMessage.getPacketUID(),
                                 listMessage.getOperation(), null);
                performOperation(listMessage.getPath(),
                                 listMessage.getOperation(),
                                 responseMessage);
               return responseMessage;
			}
			
			case 5102: {
				// Returns a Boolean telling whether the current remote listing was refreshed.
				return handleFsoResponse(value);
			}
			
			case 79 : {
				((SearchBrowser)controller.getRemoteExplorer().getPathModel()).clearSearch();
				break;
			}

			case 6001 : {
				controller.getRemoteExplorer().refreshCurrent();
				break;
			}
			
			case 6002 : {
				controller.getRemoteExplorer().cancelTimeout();
				break;
			}
			
			case 11000 : {
				// Returns the remote search browser's current results to the caller.
				SearchBrowser searchBrowser = (SearchBrowser)controller.getRemoteExplorer().getPathModel();
				return searchBrowser.getResults();
			}			

			case 13000: {
				// True targets the local explorer, false the remote one; non-Boolean values are
				// ignored.
				if (value instanceof Boolean) {
					if (true == ((Boolean) value).booleanValue()) {
						notifyTable(controller.getLocalExplorer());
					}
					else {
						notifyTable(controller.getRemoteExplorer());
					}
				}
				break;
			}
		}
		return result;
	}

	/**
	 * Applies a file-system operation reply to the remote view and returns whether the current
	 * remote listing was refreshed. A null, non-status or status-less value returns true without
	 * refreshing anything.
	 */
	private boolean handleFsoResponse(Object value) {
		boolean refreshRemote = true;
		
		if (null == value || false == (value instanceof KFSStatusMessage)) {
			DebugLog.log("Invalid object data in FSO: " + value, DebugLog.LogLevel.WARNING, false);
			return refreshRemote;
		}

		KFSStatusMessage respMessage = (KFSStatusMessage)value;
		KMessageStatus status = respMessage.getMessageStatus();
		
		if (DebugFlags.logFso) {
			DebugLog.log(DebugFlags.KFS_AUX_LOG_FILENAME, "<- Client response FSO: " + status);
		}
		
		if (null == status) {
			DebugLog.log("Null status on client FSO response", DebugLog.LogLevel.WARNING, false);
			return true;
		}
		
		KOperationBase operation = status.getOperation();
		
		if (DebugFlags.logFailures && false == respMessage.isSucceed())
			DebugLog.log("Failed response in Client FSO: " + status, DebugLog.LogLevel.ERROR, false); 

		if (respMessage.isSucceed()) {
			
			try {
				// Only successful replies are forwarded with 5102; a failure there is logged so
				// the view update below still runs.
				remoteCommand.convert(5102, respMessage);
			} catch (Throwable th) {
				DebugLog.log(th, DebugLog.LogLevel.WARNING);
			}
		}
		
		// Failed replies are reported to the status display after the refresh, unless an
		// unfinished delete clears this flag below.
		boolean refreshTSTree = (false == respMessage.isSucceed());
		refreshRemote = true;

		KPath path = status.getPath();
		
		try {
			if (KFSOperation.CREATE.equals(operation)) {
				// A successful create on a share path uses the reply's resource when it is a
				// FileResource, else builds one from the path; every other create reply lets the
				// path model read the whole message.
				if (respMessage.isSucceed() && null != path && path instanceof ShareVirtualPath) {
					Object resource = respMessage.getResource();
					FileResource file = null;
					
					if (null != resource && resource instanceof FileResource) {
						file = (FileResource)resource;
					}
					else {
						file = (FileResource)ResourceFactory.createResourceFromPath(path);
					}
					controller.getRemoteExplorer().getPathModel().addEntryFromResource(file, path);
				}
				else {
					controller.getRemoteExplorer().getPathModel().updateContents(respMessage);
				}
			}
			else if (KFSOperation.RENAME.equals(operation)) {
				
			}
			else if (KFSOperation.DELETE.equals(operation)) {
				if (null != path && path instanceof ShareVirtualPath) {
					if (status.isSucceed() || status.getReason() == 9) { //only when deleted or queued for deletion
						// Removal is deferred through SkinUtils.invokeLater rather than done on
						// the calling thread.
						SkinUtils.invokeLater(new Runnable() {
							public void run() {
								controller.getRemoteExplorer().removePath(path);
							}
						});
					}
				}
				// An unfinished delete cancels the explorer's timeout and skips both refresh and
				// status report, so it returns false; for example, an unfinished failed delete
				// returns false with no report.
				if (false == status.isFinished()) {
					controller.getRemoteExplorer().cancelTimeout();
					refreshRemote = false;
					refreshTSTree = false;
				}
			}
			else {
				DebugLog.log("Invlalid FSO operation in response: " + operation, DebugLog.LogLevel.WARNING, false);
			}
		}
		catch (Throwable th) {
			DebugLog.log(th, DebugLog.LogLevel.WARNING);
		}

		if (refreshRemote) {
			controller.getRemoteExplorer().refreshCurrent();
		} 

		if (refreshTSTree) {
			reportStatus(respMessage.getMessageStatus());
		}
		return refreshRemote;
	}
	
	
	/**
	 * The filter goes to the explorer of the current view: 1 local, 2 remote; other views and
	 * non-filter values are ignored.
	 */
	private void handleTableSelect(Object value) {
		if (value != null && value instanceof FileTableFilter) {
			FileTableFilter fileFilter = (FileTableFilter)value;
			if (controller.getCurrentView() == 1)
				controller.getLocalExplorer().setMenuState(fileFilter);
			else if (controller.getCurrentView() == 2)
				controller.getRemoteExplorer().setMenuState(fileFilter);
		}
	}
	
	private void handleSetMode(Object value) {
		if (value != null && value instanceof Integer) {
			int intValue = ((Integer)value).intValue();
			// The integer is passed unchecked; non-Integer values are ignored.
			controller.setView(intValue);
		}
	}
	
	
	/**
	 * Non-String values are ignored; the shared nameBuffer is retargeted to the current view, 1
	 * local or 2 remote.
	 */
	private void handleFilter(Object value) {
		if (value != null && value instanceof String) {
			String text = (String)value;
			nameBuffer.setText(text);
			if (controller.getCurrentView() == 1)
				controller.getLocalExplorer().setMenuState(nameBuffer);
			else if (controller.getCurrentView() == 2)
				controller.getRemoteExplorer().setMenuState(nameBuffer);
		}
	}	
	
	
	private void performOperation(KFSListPath path, KOperationBase operation, KFSStatusMessage statusMessage) {
		// An empty path list is only logged, and only with logFailures on; the operation is still
		// sent.
		if (path.size() <= 0 && DebugFlags.logFailures)
			DebugLog.log("performOperFileSystem: List is empty!", DebugLog.LogLevel.ERROR, false);
		
        if (true == DebugFlags.logFso)
            DebugLog.log(DebugFlags.KFS_AUX_LOG_FILENAME, "-> Client request FSO: " + operation + "; with path list="+path);
        
        operationSender.perform(path, operation, statusMessage);
        
        // Failures are shown here; the caller still gets the same status message back.
        if (false == statusMessage.isSucceed()) {
            controller.handleStatus(statusMessage.getMessageStatus());
        }
	}
	
	
	/**
	 * Refreshes a table's state against the opposite side's path validation. A remote table is
	 * skipped until the list is loaded; the remote table uses the local explorer's validation, the
	 * local table uses the remote's, and a missing remote explorer leaves result false.
	 */
	private void refreshView(FileTableController table) {
		// the remote view is only refreshed once the list is loaded
		if (table instanceof RemoteExplorer) {
			if (listLoaded) {
				
			}
			else {
				return;
			}
		}
		
		boolean result = false;
		if (table instanceof RemoteExplorer) {
			result = controller.getLocalExplorer().validatePath(null).isSucceed();
		} else if (table instanceof LocalExplorer ) {
			if (null != controller.getRemoteExplorer())
				result = controller.getRemoteExplorer().validatePath(null).isSucceed();
		}
		
		// A null table matches neither instanceof test above, so it reaches here with result false
		// and is only logged.
		if (null != table) {
			table.updateState(remoteCommand, result);
			notifyTable(table);
		}
		else {
			DebugLog.log("Storage is null", DebugLog.LogLevel.ERROR, false);
		}
	}
	
	public void notifyTable(FileTableController table) {
		// Delegates to the controller so the transfer status reflects the given table.
		controller.updateTransferStatus(table);
	}

	protected void reportStatus(KMessageStatus status) {
		controller.handleStatus(status);
	}
	
	
	/** 
	 * Validates the local destination and the remote selection, then queues
	 * the download.
	 */
	private void handleDownloadResources(FileListing files) {	
		// A null listing throws instead of returning, unlike the status failures below, which are
		// reported and stop the transfer.
		if (null == files) {
			throw new NullPointerException("Download Resources");
		}
		
		KMessageStatus status = null;
		
		//1.validate local destination
		status = controller.getLocalExplorer().validatePath(files.getPath());
		if (false == status.isSucceed()) {
			reportStatus(status);
			return;
		}
		
		// The validated local destination from the first check becomes the download target.
		LocalPath path = (LocalPath)(status.getPath());
		
		//2.validate remote selection
		status = controller.getRemoteExplorer().validateSelection(files);
		if (false == status.isSucceed()) {
			reportStatus(status);
			return;
		}
		
		ShareVirtualPath sourcePath = (ShareVirtualPath)status.getPath();
		
		// Both checks passed: the pair handler receives the remote source, the listing and the
		// local target.
		controller.getPairHandler().onTransferStarted(sourcePath, files, path);
	}
	
	
	/** Adds the resource at the given local path to the local view when it lies
	 * under the currently selected local path.
	 */
	private void localRefreshItems(Object value) {
		// Non-String values are only logged at debug level.
		if (null != value && value instanceof String) {
			String str = (String) value;
			LocalPath sourcePath = (LocalPath) controller.getLocalExplorer().getCurrentPath();
			LocalPath targetPath = new LocalPath(str);
			
			if (true == targetPath.isInParent(sourcePath)) {
				FileTableController table = controller.getLocalExplorer();
				// Items are reloaded before the new entry is added and refreshed after, so the
				// table shows the added entry.
				table.reloadItems(); 
				
				FileResource resource = (FileResource)ResourceFactory.createFileResourceDefault(targetPath.toFile());
				table.getPathModel().addEntryFromResource(resource, targetPath);
				
				table.refreshItems();
			}
		}
		else {
			DebugLog.debug("KFSGuiClinetCmd:localRefreshItems incomming object is wrong");
		}
	}
	

	private void refreshLocal() {
		controller.getLocalExplorer().refreshCurrent();
	}
	
	/** A convenience method for the currently displayed remote path. */
	public ShareVirtualPath getCurrentPath() {
		// Casts the remote path model's path, so the model must hold a ShareVirtualPath.
		return (ShareVirtualPath)(controller.getRemoteExplorer().getPathModel().getCurrentPath());
	}
	
	/** Validates the remote destination and the local selection, then queues
	 * the upload.
	 */
	private void handleUploadResources(FileListing files) {
		// Mirrors the download path with sides swapped: the remote destination is checked first,
		// then the local selection.
		if (null == files) {
			throw new NullPointerException("Upload resources");
		}
		KMessageStatus status = null;
		
		//1.validate remote destination
		status = controller.getRemoteExplorer().validatePath(files.getPath());
		if (false == status.isSucceed()) {
			reportStatus(status);
			return;
		}
		
		ShareVirtualPath path = (ShareVirtualPath)status.getPath();
		
		//2.validate local selection
		status = controller.getLocalExplorer().validateSelection(files);
		if (false == status.isSucceed()) {
			reportStatus(status);
			return;
		}
		
		controller.getPairHandler().onResourceAdded(files, path);
	}
	
	/**
	 * Sends a create message for an uploaded item and adds it to the remote view
	 * when it lies under the currently displayed remote path.
	 */
	private void remoteRefreshUploadItems(Object value) {
		// Announces an uploaded item to the remote handler with 5002 and shows it only when under
		// the current remote path. For a directory the target is the remote path with a child
		// named after the local item; for a file the remote path is used as is.
		if (value instanceof TransferSpec) {
			TransferSpec item = (TransferSpec) value;
			KPath sourcePath = controller.getRemoteExplorer().getPathModel().getCurrentPath();

			ShareVirtualPath targetRemote = item.getRemotePath();
			LocalPath parentLocal = item.getLocalPath();
			boolean isDir = parentLocal.isDirectory();
			KPath targetPath = null;
			
			if (isDir) {
				targetPath = targetRemote.getWithChild(parentLocal.getItemName());
			}
			else {
				targetPath = targetRemote;
			}
			
			File localFile = parentLocal.toFile();
				
			// A create status with code 201 and no packet id, carrying a resource built from the
			// local file and the item's priority.
			KFSStatusMessage response = new KFSStatusMessage(201,
									null, KFSOperation.CREATE, targetPath);
			response.setResource(ResourceFactory.createFileResource(localFile, item.getPriority()));
			
			remoteCommand.convert(5002, response);
			
			// The handler is told about the item whether or not it is shown; only items under the
			// current remote path update the view.
			if (targetPath.isInParent(sourcePath)) {
				controller.getRemoteExplorer().reloadItems();
				controller.getRemoteExplorer().getPathModel().updateContents(response);
				controller.getRemoteExplorer().refreshItems();
			}
		}
		else {
			DebugLog.debug("GuiClient:remoteExplorerRefreshUploadItems wrong object was passed");
		}
	}
	
	/** Refreshes the currently selected remote element */
	private void refreshRemote() {
		// Re-navigates to the current remote path with the flag set to true.
		controller.getRemoteExplorer().navigateTo(controller.getRemoteExplorer().getCurrentPath(), true);
	}	
	
	private void refreshRemoteIfParent(Object value) {
		if (value instanceof ShareVirtualPath) {
			ShareVirtualPath path = (ShareVirtualPath)value;
			// Non-ShareVirtualPath values are ignored; only a listing equal to the path's parent,
			// ignoring separators, is refreshed.
			if (controller.getRemoteExplorer().getCurrentPath().equalIgnoreSeparator(path.getParent())) {
				controller.getRemoteExplorer().refreshItems();
			}
		}
	}
	
	/**
	 * Defines and opens the parent window that represents the Data Storage (File Tree), leaving
	 * the actual representation of the tree to subclasses.
	 * THIS IS A DEBUG FEATURE
	 */
    final void initStorage() {
    	
		// Only active with the showDataStorage debug flag; the window is built once from the 5003
		// reply and reused on later calls.
		if (DebugFlags.showDataStorage) {
			
			if (null == dataStorageWindow) {
				XmlWritable rof = (XmlWritable)(remoteCommand.convert(5003,null));
				
				if (null != rof) {
					dataStorageWindow = new FileTreeDialog(skin, "Client Data Storage", rof);
				}
				else {
					// When the reply is null, nothing is shown and the next call asks again.
					DebugLog.log("DS is not init", DebugLog.LogLevel.ERROR, true);
				}
			}
			
			if (null != dataStorageWindow) {
				dataStorageWindow.setVisible(true);
			}
		}
    }
    
	public void destroy() {
		// One-way: nothing resets state to 0, so convert stays inert afterwards.
		state = 1;
	}

	/**
	 * The window disposing its command handler destroys it, so late replies are dropped.
	 */
	public void dispose() {
		// Disposal is identical to destroy.
		destroy();
	}
	    
	/**
	 * Any response, whatever its content, cancels the remote explorer's timeout via code 6002;
	 * after destroy the call is dropped like any other.
	 */
	class NullCallbackListener implements MessageHandler
            {
        	public void handle(Object response) {
			convert(6002, null);
		}
	}
	
}
