/*
 * Controls the table that browses remote shared folders and search results, addressed by
 * ShareVirtualPath. It builds a SearchBrowser path model and a TableViewRemote, delegates
 * navigation to the model's browse, and installs a download context menu. Permissions come from
 * TransferCodes rather than from path attributes: each check sends an OperationRequest with code
 * 5001 and reads the returned KMessageStatus. createState combines those answers for the current
 * folder and the selection into a SelectionState, and list requests are sent only when the model's
 * startTimeout accepts them.
 */
package qnext.external.services.file.common.gui.browser;

import java.util.Enumeration;
import java.util.List;
import java.util.Vector;

import qnext.external.services.common.gui.table.cellselection.CellSelectionTable;
import qnext.external.services.file.client.gui.live.LiveComponentIds;
import qnext.external.services.file.client.gui.live.LiveLayoutBase;
import qnext.external.services.file.client.logic.TransferCodes;
import qnext.external.services.file.common.data.message.KFSOperation;
import qnext.external.services.file.common.data.message.KMessageStatus;
import qnext.external.services.file.common.data.message.KOperationBase;
import qnext.external.services.file.common.data.message.KFSStatusMessage;
import qnext.external.services.file.common.data.path.KFSListPath;
import qnext.external.services.file.common.data.path.ShareVirtualPath;
import qnext.external.services.file.common.data.resource.FileListing;
import qnext.external.services.file.common.gui.actions.DownloadMenu;
import qnext.external.services.file.common.gui.actions.SelectionState;
import qnext.external.services.file.common.gui.actions.ToolbarButtons;
import qnext.external.services.file.common.gui.tableview.TableViewRemote;
import qnext.external.services.file.common.io.PersistentFile;
import qnext.external.services.file.common.operation.OperationRequest;
import qnext.external.services.lib.external.util.path.KPath;
import qnext.external.services.debuglog.DebugLog;
import qnext.external.services.debuglog.DebugLog.LogLevel;
import qnext.services.api.BaseAPI;

/**
 * Paths from the model are cast to ShareVirtualPath in several places, so the model must hold only
 * that path type.
 */
public final class RemoteExplorer extends FileTableController {

	/*
	 * Interface for logic transfer
	 */
	private TransferCodes logic2;
	
	
	/*
	 * Constructor
	 */
	public RemoteExplorer(TransferCodes logic, LiveLayoutBase fileContext,
			CellSelectionTable selectionManager, BaseAPI skinApi) {
		super(fileContext, selectionManager, skinApi);
		// A SearchBrowser is required because resetSearch, isSearchActive and removePath cast
		// pathModel to it; the table view takes the model, so the model is built first and
		// initTable runs last.
		this.pathModel = new SearchBrowser( logic, this);
		this.fileTable = new TableViewRemote(pathModel, fileContext, selectionManager);
		this.fileTable.setRenameHandler(this);
		logic2 = logic;
		
		initTable();
	}//RemoteExplorer


	/**
	 * Init on activate
	 */
	@Override
	public void onActivate() {
		initMouseListeners();
	}//onActivate


	/**
	 * Create components
	 */
	@Override
	protected void createTable() 
	{
		this.pathHistory = this.fileContext.getRemoteComboBox();
		this.upButton = this.fileContext.getRemoteUpButton();
		
		// No toolbar is built when locked.
		if (false == locked)
        {
			this.statusPanel = new ToolbarButtons(fileContext, LiveComponentIds.REMOTE_BUTTON_IDS);
        }
	}//createTable
	

	/**
	 * Implementation of navigate
	 * Browses to specific path.
	 */
	@Override
	public void navigateTo(KPath path, boolean forceBrowse) 
	{
		// Loading and errors are left to the model's browse; nothing is checked here.
		pathModel.browse(path, forceBrowse);		
	}//navigateTo
	
	
	/**
	 * Return the action code
	 */
	@Override
	protected final int getActionCode()
	{
		return 10;
	}//getActionCode
	
	
	/**
	 * Called after path selection to refresh operation
	 */
	@Override
	protected void onPathSelected() 
	{
		ShareVirtualPath path = (ShareVirtualPath) this.pathHistory.getSelectedItem();
        // Choosing the folder already shown, ignoring separators, does nothing; otherwise the
        // table refreshes, navigates without forcing, clears its selection and sends code 1100.
        if (false == this.pathModel.getCurrentPath().equalIgnoreSeparator(path))
        {
            this.isBusy();
            this.refreshPath();
            this.navigateTo(path, false);
            this.fileTable.clearSelection2();
            this.logic.convert(1100, null);
        }
	}//onPathSelected

	
	
	@Override
	protected void createContextMenu() 
	{
		popupMenu = new DownloadMenu( skinApi, this );
	}//createContextMenu


	/**
	 * Override the list request to prevent multiple list requests.
	 * Action is activated only if the browser allows the operation.
	 */
	@Override
	protected KFSStatusMessage sendListRequest(KFSListPath files, KOperationBase operation)
	{
		KFSStatusMessage status = null;
		// Check if we are in the middle of previous request
		if (true == this.pathModel.startTimeout(new KMessageStatus(operation, null, 104)))
		{
			// startTimeout accepted the request, so the base sends it; a failed send re-enables
			// the explorer so it is not left waiting.
			status = super.sendListRequest(files, operation);
			// Request not send - unlock the browser
			if (false == status.isSucceed())
			{
				this.pathModel.enableFileExplorer();
			}
		}
		// Request blocked for busy browser
		else
		{
      // Refused because startTimeout returned false: nothing is sent and a 5100 status is returned
      // instead.
      status = new KFSStatusMessage(5100, null, null, null);
		}
		
		return status;
	}//sendListRequest
	
	
	/**
	 * Send validate request
	 */
	private boolean isOperationAllowed(TransferCodes logic, KOperationBase operation, ShareVirtualPath path)
	{
	    // The cast assumes code 5001 answers with a KMessageStatus; whether it succeeded is the
	    // answer.
	    KMessageStatus status = (KMessageStatus) 
	        logic.convert(5001, new OperationRequest(operation, path));
        return status.isSucceed();
	}//isOperationAllowed
	
	
	/**
	 * @return whether the current path is the root
	 */
	@Override
	public boolean isDropEnabled()
	{
		boolean enabled = pathModel.getCurrentPath().isRoot();
		return( enabled );
	}//isDropEnabled

	
    @Override
    protected SelectionState createState(TransferCodes logic, boolean busy) 
    {
        int sortMode = 0;
        int filterMode = 0;
        boolean isShowHidden = false;
        boolean isSingleFile = false;
        boolean canDownload = false;
        boolean pathAvailable = false;
        boolean canCreateAll = false;
        boolean canDeleteAll = false;
        boolean canRenameAll = false;
        
        initSortFilter();
        isShowHidden = this.isShowHidden();
        // With hidden items shown no permission request is sent and every flag stays false.
        if (false == isShowHidden)
        {
	        sortMode = (int) this.getSortState().getCount();
	        PersistentFile selected = null;
	        // A single selection is looked up only when the sort count is positive and the filter
	        // count is exactly 1.
	        if (sortMode > 0)
	        {
	            filterMode = (int) this.getFilterState().getCount();
	            if (filterMode == 1)
	            {
	                selected = this.getSelectedFile();
	                if ((null != selected) && 
	                	 (false == selected.isDirectory()))
	                {
	                    isSingleFile = true;
	                }
	            }
	        }
	        
	        // Create permission is probed with a child named New under the current folder, and
	        // never at the root, where canCreateAll stays false.
	        ShareVirtualPath currentPath = (ShareVirtualPath) this.getCurrentPath();
	        
	        // Check folder operations based on path
	        if (false == currentPath.isRoot())
	        {
	        	// Check permission as much as possible
		            canCreateAll = this.isOperationAllowed(logic, 
		            									   KFSOperation.CREATE, 
		            		                               new ShareVirtualPath( currentPath, "New"));
	        }
            // Check selection status for delete and download
        	if (filterMode > 1)
            {
            	// Each selected path costs two permission requests, DELETE and DOWNLOAD; a flag is
            	// true only if every path passed, so with four paths of which three are deletable
            	// canDeleteAll is false.
            	KFSListPath selection = this.getSelectionPath();
                Enumeration iter = selection.getAll();
                ShareVirtualPath path = null;
                int ok = 0;
                int download = 0;
                while (iter.hasMoreElements())
                {
                    path = (ShareVirtualPath) iter.nextElement();
                    if (true == isOperationAllowed(logic, KFSOperation.DELETE, path))
                    {
                        ++ok;
                    }
                    
                    // check all path get the value of downlaod
                    if (true == isOperationAllowed(logic, KFSOperation.DOWNLOAD, path))
                    {
                        ++download;
                    }
                }
                canDeleteAll = ok == selection.size();
                canDownload = download == selection.size();
            }
            else if (1 == filterMode)
            {
                // Without a selection the checks fall back to the current folder; a selected item
                // with no virtual path skips all three checks.
                ShareVirtualPath path = currentPath;
                if (null != selected)
                {
                	path = selected.getVirtualPath();
                	
                	if (null == path)
                	{
                		DebugLog.log("Empty virtual path of selected item!", LogLevel.WARNING, false);
                	}
                }
                else
                {
                	DebugLog.log("Null selected item!", LogLevel.WARNING, false);
                }
                
                if (null != path)
                {
	            canDeleteAll = this.isOperationAllowed(logic, KFSOperation.DELETE, path);
	            
	            // no rename inside search results
                if (currentPath.isSearchResults())
		        {
                	// In search results rename is refused without asking TransferCodes.
                	canRenameAll = false;
                }
                else
                {
                	canRenameAll = this.isOperationAllowed(logic, KFSOperation.RENAME, path);
                }
	
	            // check all path get the value of downlaod
	            canDownload = this.isOperationAllowed(logic, KFSOperation.DOWNLOAD, path);
                }
            }
	
            // Check if the current path is valid
            KMessageStatus message = this.validatePath(null);
            pathAvailable = message.isSucceed();
        }
        
        KPath currentPath = this.getPathModel().getCurrentPath();
        boolean isRoot = (null != currentPath) && 
        				           (true == currentPath.isRoot());
        boolean isSearchRoot = false;
        if (null != currentPath)
        {
        	// isSearchRoot uses equals, so any path equal to SEARCH_ROOT counts, not only that
        	// instance.
        	isSearchRoot = currentPath.equals(ShareVirtualPath.SEARCH_ROOT);	
        }
        
        // canCreateAll fills the slot the local explorer uses for isWritable, and isSearchRoot is
        // the last argument.
        return new SelectionState(this.getSortState().getCount(), this.getFilterState().getCount(),
                                          isShowHidden, isSingleFile, canDownload, 
                                          pathAvailable, busy, canCreateAll,
                                          canDeleteAll, canRenameAll,
                                          this.cutOrCopied, isRoot, isSearchRoot);
    }


    @Override
    public void onBeforeClose() 
    {
    	// Moves to the folder containing the selected file by navigating to its virtual parent
    	// without forcing; with no selection or no parent only a warning is logged.
    	PersistentFile fileEntry = this.getSelectedFile();
    	if (null != fileEntry)
    	{
    		ShareVirtualPath selectedPath = fileEntry.getVirtualPath();
    		ShareVirtualPath parent = selectedPath.getParent();
    		if (null != parent)
    		{
    			this.navigateTo(parent, false);
    		}
    		else
    		{
    			DebugLog.log("Opening containing folder: virtual path is null!", LogLevel.WARNING, true);
    		}
    	}
    	else
    	{
    		DebugLog.log("Opening containing folder: selected item is null!", LogLevel.WARNING, true);
    	}
    }


	/**
	 * Calls resumeSearch on the model; the cast holds because the constructor installs a
	 * SearchBrowser.
	 */
	public void resetSearch() 
	{
		((SearchBrowser) this.pathModel).resumeSearch();
	}//resetSearch


	public boolean isSearchActive() 
	{
		return ((SearchBrowser) this.pathModel).isSearching();
	}//isSearchActive
	
	
	@Override
	public void removePath( KPath path )
	{
		// In search results, also drop the item from the cached results
		if (((ShareVirtualPath) this.pathModel.getCurrentPath()).isSearchResults())
		{
			// The file is found by path first; if it is missing from the results vector only a
			// warning is logged, and the base removal at the end runs in every case.
			PersistentFile resource = this.pathModel.findFile(path);
			if (null != resource)
			{
				Vector results = ((SearchBrowser) this.pathModel).getResults();
				if ( (null != results) && 
						 (false == results.remove(resource)))
				{
					DebugLog.log(
							"Can't find item for removing in search result : " + path,
							LogLevel.WARNING, false);
				}
			}
		}
		super.removePath(path);
	}//removePath

	
	
	@Override
	public KMessageStatus validatePath(KPath selectedPath) 
	{
        // Check validity for generic upload operation inside current path
		if (null == selectedPath)
		{
			selectedPath = fileTable.getTargetPath();
		}
		// A null argument means the table's target path, which is checked for UPLOAD permission.
		return validateOperation(KFSOperation.UPLOAD, 
			(ShareVirtualPath) selectedPath);
	}//validatePath


	@Override
	public KMessageStatus validateSelection(FileListing fileList) 
		throws IllegalArgumentException 
	{
		
		@SuppressWarnings("unused")
        ShareVirtualPath targetPath = null;
		List files = fileList.getFiles();
		int size = files.size();
		
		if (size > 0)
		{
			ShareVirtualPath srcElement = null;
			ShareVirtualPath sourcePath = null;
			KMessageStatus status = null;
			for (int i = 0; i < size; ++i)
			{
				srcElement = (ShareVirtualPath) ((PersistentFile) files.get(i)).getFullName();
				
				// Check parents are the same
				ShareVirtualPath parent = srcElement.getParent();
				// Once sourcePath is null it stays null for the rest of the loop, since parents
				// are compared only while it is non-null. Example: files under /s and /t leave it
				// null and the result falls back to SEARCH_ROOT.
				if (0 == i)
				{
					sourcePath = parent;
				}
				else if (null != sourcePath)
				{
					// Check if we have a common parent
					if (false == sourcePath.equals(parent))
					{
						// Reset source path to null when there is no common parent
						sourcePath = null;
					}
				}
				
				// Check generic source permissions
				status = this.validateOperation(KFSOperation.DOWNLOAD, srcElement);

				// On any problem - break with error
				if (false == status.isSucceed())
				{
					// The first file failing its DOWNLOAD check returns that failure status
					// unchanged, skipping the rest.
					return status;
				}
			}// for each element
			
			// No common parent: fall back to the search root
			if (null == sourcePath)
			{
				sourcePath = ShareVirtualPath.SEARCH_ROOT;
			}
			// Success carries the common parent, or SEARCH_ROOT when there is none.
			return new KMessageStatus(KFSOperation.DOWNLOAD, sourcePath);
		}// all is well !
		else
		{
			DebugLog.log("Resouce list is empty:" + fileList, LogLevel.ERROR, true);
			// An empty listing is logged as an error and fails with code 6 and no path.
			return new KMessageStatus(KFSOperation.DOWNLOAD, null, 6);
		}
		
	}//validateSelection
	
	/**
	 * Check permissions on path
	 */
	private KMessageStatus validateOperation(KFSOperation operation, ShareVirtualPath targetPath)
	{
		KMessageStatus status = null;
		
		// Check permissions
		if (true == isShowHidden())
		{
			// While hidden items are shown every operation fails with code 105 and TransferCodes
			// is not asked.
			status = new KMessageStatus(operation, null, 105);
		}
		else
		{
			// Otherwise the answer comes from logic2 with code 5001, cast to KMessageStatus.
			status = (KMessageStatus) logic2.convert(5001, 
				new OperationRequest(operation, targetPath));
		}
		return status;
	}//validateOperation
	
	
	@Override
	public String toString()
	{
		return "FS Remote Explorer [" + this.hashCode() + "]: path=" + getCurrentPath();
	}//toString
}
