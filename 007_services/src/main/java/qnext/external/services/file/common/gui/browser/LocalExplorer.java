/*
 * Controls the table that browses the local file system: it builds a LocalBrowser path model and a
 * TableViewLocal, takes the combo box, up button and toolbar from the shared layout, and installs
 * an upload context menu. Navigation compares the target with the current path, walks up past
 * missing folders while removing them, reports missing or unreadable folders through TransferCodes
 * code 2002, and otherwise hands the folder's file to onDataReceived. createState turns the
 * selection and the path attributes into a SelectionState. validatePath and validateSelection
 * build KMessageStatus results from path attributes, where -1 from checkPermission means the
 * attribute is present.
 */
package qnext.external.services.file.common.gui.browser;

import java.util.Enumeration;
import java.util.List;

import qnext.external.services.common.gui.table.cellselection.CellSelectionTable;
import qnext.external.services.file.client.gui.live.LiveComponentIds;
import qnext.external.services.file.client.gui.live.LiveLayoutBase;
import qnext.external.services.file.client.logic.TransferCodes;
import qnext.external.services.file.common.data.message.KFSOperation;
import qnext.external.services.file.common.data.message.KMessageStatus;
import qnext.external.services.file.common.data.path.KFSListPath;
import qnext.external.services.file.common.data.resource.FileListing;
import qnext.external.services.file.common.debug.DebugFlags;
import qnext.external.services.file.common.gui.actions.SelectionState;
import qnext.external.services.file.common.gui.actions.ToolbarButtons;
import qnext.external.services.file.common.gui.actions.UploadMenu;
import qnext.external.services.file.common.gui.tableview.TableViewLocal;
import qnext.external.services.file.common.io.PersistentFile;
import qnext.external.services.lib.external.util.path.KPath;
import qnext.external.services.lib.external.util.path.LocalPath;
import qnext.external.services.debuglog.DebugLog;
import qnext.external.services.debuglog.DebugLog.LogLevel;
import qnext.services.api.BaseAPI;

/**
 * Wrapper for local file table view. 
 */
public final class LocalExplorer extends FileTableController 
{
    
    /**
     * Constructor
     */
    public LocalExplorer(LiveLayoutBase fileContext, CellSelectionTable selectionManager, BaseAPI skinApi)
    {
        super(fileContext, selectionManager, skinApi);
        // init uses fileContext and table, which are not declared here, so it must run after the
        // superclass constructor.
        init();
    }
    
    /**
     * Initialize the controller and model
     */
    private void init()
    {
    	// The path model is created first because TableViewLocal takes it as a constructor
    	// argument; initTable runs last, once both exist.
    	pathModel = new LocalBrowser( this );
        fileTable = new TableViewLocal(pathModel, fileContext, table);
        table.setSurrendersFocusOnKeystroke(true);
        fileTable.setRenameHandler(this);
        
        initTable();
    }//init 


    /**
     * Create the GUI table components
     */
    @Override
    protected void createTable()
    {
    	pathHistory = fileContext.getLocalComboBox();
      upButton = fileContext.getLocalUpButton();
        
        // When locked, no ToolbarButtons are created and statusPanel keeps whatever value it had.
        if (false == locked)
        {
        	statusPanel = new ToolbarButtons(fileContext, LiveComponentIds.LOCAL_BUTTON_IDS);
        }
    }//createTable
    
    
    @Override
    public void onActivate() 
    {
        initMouseListeners();                  
        pathModel.sendCommand2(2, null);
    }//onActivate


    @Override
    protected final int getActionCode()
    {
        return 40;
    }//getActionCode


    /**
     * Called when path is selected in combo box.
     */
    @Override
    protected void onPathSelected() 
    {
        LocalPath newPath = null;
        // A failed cast of the combo selection is logged and aborts the change without touching
        // the table.
        try
        {
        	newPath = (LocalPath) this.pathHistory.getSelectedItem();
        }
        catch (Exception e)
        {
        	DebugLog.log(e, LogLevel.ERROR);
        	return;
        }
        
        isBusy();
        // Forced refresh: choosing the entry already shown still reloads the folder, after which
        // the selection is cleared and the table redrawn.
        navigateTo(newPath, true);
        
        fileTable.clearSelection2();
        fileTable.refresh();
    }//onPathSelected
    
    
    @Override
    public void navigateTo(KPath destPath, boolean forceRefresh)
    {
        // Only LocalPath targets are handled; anything else, including null, is logged as a
        // warning and ignored.
        if ((null == destPath) || 
        		 (false == destPath instanceof LocalPath))
        {
        	DebugLog.log("Null path for browse in local: " + destPath, LogLevel.WARNING, false);
        	return;
        }
        
        LocalPath currentPath = (LocalPath) getCurrentPath();
    	LocalPath newPath = (LocalPath) destPath;
    	
    	if (DebugFlags.logLocalBrowse)
    	{
    		DebugLog.log(DebugFlags.logPath, 
    				"Local Browse: " + newPath + " current: " + currentPath);
    	}
    	
    	// Check if folder already selected.
    	if ((true == currentPath.equalIgnoreSeparator(newPath)) && 
    			(false == forceRefresh))
    	{
    		// Same folder ignoring separators and no forced refresh: nothing is reloaded or
    		// reported.
    		return;
    	}
    	 
    	// Walk up to the nearest existing folder, dropping the missing ones
    	LocalPath checkedPath = newPath;
    	// Example: browsing to /a/b/c when only /a exists removes /a/b/c and then /a/b and stops
    	// at /a; the loop also stops at a null or empty parent.
    	while (false == checkedPath.exists())
        {
    		if (DebugFlags.logLocalPathErrors)
    		{
    			DebugLog.log("Local path not exist: " + checkedPath, LogLevel.WARNING, false);
    		}
        	removePath(checkedPath);
        	checkedPath = (LocalPath) checkedPath.getParent();
        	if ((null == checkedPath) || 
        			 (true == checkedPath.isEmpty()))
        	{
        		break;
        	}
        }
    	
    	// checkedPath is compared by reference, so this holds only when the loop moved to a
    	// parent; the requested path is then reported with a BROWSE status through code 2002 while
    	// browsing continues in the surviving ancestor.
    	if ((newPath != checkedPath) && 
    			(false == newPath.exists()))
    	{
    		KMessageStatus status = new KMessageStatus(
    				KFSOperation.BROWSE, 
    				newPath,
    				21);
        logic.convert(2002, status);
    	}
        
    	
    	// Can't read this directory
    	if (false == checkedPath.canRead())
      {
    		if (DebugFlags.logLocalPathErrors)
      	{
      		DebugLog.log("Cannot read from: " + checkedPath, LogLevel.WARNING, false);
      	}
      	
      	// If able to shift, get out of this directory
      	if (true == checkedPath.canBrowseParent())
        	{
        		// When the parent can be browsed the folder is reported through sendStatus; in
        		// both branches the listing below is skipped.
        		sendStatus(checkedPath);
        	}
        	// Not even able to move to parent. 
        	else
        	{
        	KMessageStatus status = new KMessageStatus(
        				KFSOperation.BROWSE, 
        				checkedPath,
        				19);
        	logic.convert(2002, status);
        }
      	return;
      }
        
    	// Send data to dispatch
        onDataReceived(2, checkedPath.getFile());
        
        // Only an existing, readable folder reaches this point; the follow-up code 1100 is skipped
        // when no logic is attached.
        if (null != logic)
      {
          logic.convert(1100, null);
      }
    }//navgateTo

    
    /**
     * Opens the selected item if it is a file
     */
    @Override
    public void onHide()
    {
    	// Only a selected regular file is opened, by passing its full name with code 50; a
    	// directory or an empty selection does nothing.
    	PersistentFile fileEntry = this.getSelectedFile();
        if (null != fileEntry)
        {
        	if (true == fileEntry.isFile())
        	{
        		logic.convert(50, fileEntry.getFullName());
        	}
        }
    }


	@Override
	protected void createContextMenu() 
	{
		popupMenu = new UploadMenu( skinApi, this );
	}


	/**
	 * Implementation for removing from lists
	 */
	@Override
	public KFSListPath deleteSelected()
	{
		// A null result from the base is returned as is; a non-empty list is also passed to
		// removeAllPaths before the current folder is refreshed.
		KFSListPath filesToRemove = super.deleteSelected();
		if (null != filesToRemove)
		{
			if (filesToRemove.size() > 0)
			{
				this.removeAllPaths(filesToRemove);
				this.refreshCurrent();
			}
			else
			{
				DebugLog.log("Empty list for delete", LogLevel.WARNING, true);
			}
		}
		return filesToRemove;
	}//deleteSelected

	@Override
    protected SelectionState createState(TransferCodes logic, boolean busy) 
    {
        int sortMode = 0;
        int filterMode = 0;
        boolean isShowHidden = false;
        boolean isSingleFile = false;
        boolean pathAvailable = false;
        boolean isWritable = false;
        boolean canUpload = false;        
        boolean canDelete = false;
        boolean canRename = false;
       
        // Called first so the sort and filter states are set up before their counts are read.
        initSortFilter();
        isShowHidden = isShowHidden();
        // With hidden items shown every permission stays false and both modes stay 0; only the
        // counts, busy and isRoot still reach the SelectionState.
        if (false == isShowHidden)
        {
	        sortMode = (int) this.getSortState().getCount();
	        PersistentFile selected = null;
	        // The filter count and single selection are read only when the sort count is positive,
	        // so a zero sort count leaves the delete, upload and rename checks off.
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
	            
	        // Check if current folder is writeable
	        LocalPath localPath = (LocalPath) this.getPathModel().getCurrentPath();
	        // Writable needs both attribute 8 on the path and a true isWritable; either one
	        // missing leaves isWritable false.
	        isWritable = (( localPath.hasAttribute(8)) &&
  	                 (true == localPath.isWritable()));

            
	        // Check selection status for delete and upload
	        if (filterMode > 1)
	        {
	        	// For several selected paths each flag is all-or-nothing: with three paths of
	        	// which two have attribute 16, delCount is 2 and canDelete is false.
	        	KFSListPath selection = this.getSelectionPath();
	            Enumeration iter = selection.getAll();
	            int delCount = 0;
	            int readCount = 0;
	            while (iter.hasMoreElements())
	            {
	                LocalPath path = (LocalPath) iter.nextElement();
	                // Check attributes
	                if ( ( true == path.hasAttribute(16)) )
	                {
	                	++delCount;
	                }
	                if ( ( true == path.hasAttribute(2)) )
	                {
	                	++readCount;
	                }
	            }
	            canDelete = (delCount == selection.size());
	            canUpload = (readCount == selection.size());
	        }
	        else if (filterMode == 1)
	        {
	            // Rename follows delete permission for a single item; a missing selection leaves
	            // all three flags false and only logs.
	            if (null != selected)
	            {
	            	LocalPath path = selected.getPathSystem();
	            	// Check attributes
	            	canDelete = path.hasAttribute(16);
	            	canUpload = path.hasAttribute(2);
	            	canRename = canDelete;
	            }
	            else
	            {
	            	DebugLog.log("Null selected item in local!", LogLevel.WARNING, false);
	            }
	        }
	        
	        // Check if the current path is valid
	        KMessageStatus message = this.validatePath(null);
	        // pathAvailable comes from validatePath on the table's target path.
	        pathAvailable = message.isSucceed();
        }
        
        // Check if we are at root
        LocalPath currentPath = (LocalPath) this.getPathModel().getCurrentPath();
        // isRoot is computed even when hidden items are shown; a null current path gives false.
        boolean isRoot = ((null != currentPath) && 
        								 (true == currentPath.isRoot()));
        
        // The counts are read again from the states rather than from sortMode and filterMode, so
        // they are passed even when the block above was skipped; the last argument is always false
        // here.
        return new SelectionState(this.getSortState().getCount(), this.getFilterState().getCount(),
                                  isShowHidden, isSingleFile, canUpload, pathAvailable, busy,
                                  isWritable, canDelete, canRename,
                                  this.cutOrCopied, isRoot, false);
    }//createState
    
    
	/**
	 * Permission checking
	 */
	private int checkPermission(LocalPath localPath, int policy)
	{
		// -1 when the attribute is present, 7 otherwise
		int status = -1;
		
		// Callers treat -1 as success and pass any other value on as the failure code.
		if (false == localPath.hasAttribute(policy))
		{
			status = 7;
		}
		return status;
	}//checkPermission
	
	
	/**
	 * Check if current selection is valid, according to current path.
	 * returning a status object might be used as validity meter
	 */
	@Override
	public KMessageStatus validatePath(KPath selectedPath) 
	{
		//Check current path parameter
		if (null == selectedPath)
		{
			// A null argument means the table's current target path.
			selectedPath = fileTable.getTargetPath();
		}
		
		int status = checkPermission((LocalPath) selectedPath, 4);
		
	    // Success gives code 1 and failure code 3, with the raw checkPermission result passed
	    // alongside.
	    KMessageStatus clientStatus = 
        	new KMessageStatus(KFSOperation.DOWNLOAD, 
        		selectedPath,
        		(-1 == status) ? 1 : 3, 
    				status);
        
        return clientStatus;
	}//validatePath
	
	
	/**
	 * Check if current selection is valid, according to current path.
	 * returning a status object might be used as validity meter
	 */
	@Override
	public KMessageStatus validateSelection(FileListing fileList) 
	{
		List files = fileList.getFiles();
		int size = files.size();
		
		
		// Every file must share the first file's parent and carry attribute 2; the first violation
		// returns a failing UPLOAD status for that file. Example: /x/a, /x/b, /y/c returns code 2
		// for /y/c.
		if (size > 0)
		{
			LocalPath sourcePath = null;
			LocalPath srcElement = null;
			LocalPath parent = null;
			for (int i = 0; i < size; ++i)
			{
				srcElement = (LocalPath) ((PersistentFile) files.get(i)).getFullName();
				// Check parents are the same
				parent = (LocalPath) srcElement.getParent();
				// If the first file has no parent, sourcePath stays null and the common-parent
				// check is skipped for the rest.
				if (0 == i)
				{
					sourcePath = parent;
				}
				else if (null != sourcePath)
				{
					// Check if we have a common parent
					if (false == sourcePath.equals(parent))
					{
						return new KMessageStatus(KFSOperation.UPLOAD, srcElement, 2);
					}
				}
				
				// Check generic source permissions:
				// if one element failed, the operation is not valid
				int status = this.checkPermission(srcElement, 2);
				if (-1 != status)
	              {
					return new KMessageStatus(KFSOperation.UPLOAD, srcElement, status);
	            }
			}// for each element
			
			// On success the status carries the shared parent folder.
			KMessageStatus status =  new KMessageStatus(KFSOperation.UPLOAD, sourcePath);
			
			return status;
		}// all is well !
		else
		{
			// An empty listing fails with code 6 and no path.
			return new KMessageStatus(KFSOperation.UPLOAD, null, 6);
		}
	}//validateSelection

	
	/**
	 * String method
	 */
	@Override
	public String toString()
	{
		// hashCode tells apart instances that show the same path in logs.
		return "FS Local Explorer [" + this.hashCode() + "]: path=" + getCurrentPath();
	}//toString
}
