/*
 * Walks shared directories depth first and sends one listing message per visited directory to the
 * responder, ending with a message whose Boolean resource tells whether the walk ran to
 * completion. Paths are queued with addPath before execute, which handles each queued item either
 * as a plain path, checked with updateStatus, or as a PathResourceList, filtered with search and
 * walked per selected directory. While a list is walked, rootPath and currentBasePath are set so
 * that addRelativeResource can re-root each listing under the list's virtual path. The volatile
 * running flag is set by execute and cleared by executeChained from another thread, and every loop
 * and recursion level checks it, so a stop ends the walk at its next check.
 */
package qnext.external.services.file.operation;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.Vector;

import qnext.external.services.debuglog.DebugLog;
import qnext.external.services.file.common.debug.DebugFlags;
import qnext.external.services.file.common.transfer.FileTransferService;
import qnext.external.services.file.common.data.message.KFSOperation;
import qnext.external.services.file.common.data.message.KMessageStatus;
import qnext.external.services.file.common.data.message.KFSStatusMessage;
import qnext.external.services.file.common.data.path.ShareVirtualPath;
import qnext.external.services.file.common.data.resource.ResourceData;
import qnext.external.services.file.common.data.resource.KFSListResource;
import qnext.external.services.file.common.data.resource.PathFileResource;
import qnext.external.services.file.common.data.resource.PathListResource;
import qnext.external.services.file.common.data.resource.PathResourceList;
import qnext.external.services.file.common.io.FileCacheManager;
import qnext.external.services.file.operation.api.FileService;

public class RecursiveDownload implements Operation
{
	/**
	 * When true, each listing send is followed by a log line with its path and success flag.
	 */
	static boolean verbose = false;

	private FileTransferService responder;
	private Long requestId;
	private FileService operations;
	/**
	 * Filled by addPath and iterated by execute, which clears it at the end; being a plain
	 * LinkedList, paths must be added before execute starts, since adding during the loop changes
	 * the list under its iterator.
	 */
	private LinkedList pendingPaths;
	/**
	 * rootPath and currentBasePath are non-null only while execute walks a PathResourceList entry;
	 * addRelativeResource skips re-rooting when rootPath is null.
	 */
	private ShareVirtualPath rootPath;
	private ShareVirtualPath currentBasePath;
	private volatile boolean running;
	
	public RecursiveDownload( FileTransferService responder, Long requestId, FileService operations)
	{
		this.responder = responder;
		this.requestId = requestId;
		this.operations = operations;
		
		this.pendingPaths = new LinkedList();
		this.rootPath = null;
		this.currentBasePath = null;
		
		running = false;
	}

	public void addPath(ShareVirtualPath path)
	{
		FileCacheManager.logDebug("RecursiveDownload.addPath(): " + path);
		pendingPaths.add(path);
	}

	public void downloadRecursive(ShareVirtualPath fullPath)
	{
		// running is false before execute starts or after a stop arrives; recursion then unwinds
		// without sending anything more.
		if ( false == running)
		{
			return;
		}

		try
		{
			FileCacheManager.logDebug("RecursiveDownload.downloadRecursive(): fullPath is" + fullPath);
			
			KFSStatusMessage fileOperation = createRequest(requestId, fullPath);
			
			// Only a resolvable path gets a listing; otherwise the same message is sent with error
			// 9 set.
			if (operations.resolvePath(fullPath).isResolved())
			{
				addRelativeResource(fileOperation, fullPath);
			
				responder.send(fileOperation);
				if (verbose)
				{
					FileCacheManager.logDebug(  "sendResponse: " + fullPath + "; success = "+ fileOperation.isSucceed());
				}
				
				// Worked example: if /a lists b (directory), c.txt (file) and d (directory), the
				// listing of /a is sent first, then /a/b is walked completely, then /a/d; files
				// only appear in their parent's listing.
				if( fileOperation.isSucceed())
				{
					KFSListResource resource = (KFSListResource) fileOperation.getResource();
					if(null != resource)
					{
						Vector fileEntries = resource.getList();
						if(null != fileEntries)
						{
							int i;
							for (i = 0; i < fileEntries.size(); i++)
							{
								ResourceData fileEntry = (ResourceData) fileEntries.get(i);  
								if (fileEntry.isDirectory())
								{
									ShareVirtualPath path = new ShareVirtualPath(fullPath);
									path.addChild (fileEntry.getName());
									downloadRecursive (path);
								}
								
								// Checked after each entry, so a stop that arrives deep in a
								// subtree also ends the sibling loops at every level above it.
								if ( false == running)
								{
									return;
								}
							}//end-for(;;)				
						}
					}
				}//end-if
			}
			else 
			{ //error
				fileOperation.setError(9);
				responder.send (fileOperation);
			}
		} 
		catch (Throwable e)
		{
			// Each recursion level has its own catch, so a failure in one subtree is logged and
			// the parent continues with its next entry.
			DebugLog.log(e, DebugLog.LogLevel.ERROR);
		}
	}//end-downloadRecursive()

	public void execute(OperationContext context)
	{
		// Nothing in execute resets this to false, so after a normal run the final flag message
		// carries true.
		running = true;
		
		Iterator it = pendingPaths.iterator();
		while (it.hasNext() && running)
		{
			ShareVirtualPath path = (ShareVirtualPath) it.next();
			if (path instanceof PathResourceList)
			{
				try
				{
					PathResourceList pathList = (PathResourceList) path;
					KFSListResource resourceList = pathList.getResources();
					// Only entries for which search succeeds are kept, and the filtered list, not
					// the original, is sent first and then walked.
					PathResourceList newPathList = filterExistingItems(pathList);
	
					KFSStatusMessage fileOperation = createRequest(requestId, resourceList.getPathVirtual());
					fileOperation.setResource((Object) newPathList);
					responder.send(fileOperation);
					
					rootPath = resourceList.getPathVirtual();
					Vector v = newPathList.getResources().getList();
					for (int i = 0; i < v.size() && running; i++)
					{
						PathFileResource r = (PathFileResource) v.elementAt(i);
						ShareVirtualPath fullPath = r.getSharePath();
						if (null != fullPath)
						{
							FileCacheManager.logDebug(  "Server - download request for " + fullPath.getFullName());
			
							// Only directories are walked; file entries of the list are already
							// covered by the message sent above.
							if (r.isDirectory())
							{
								// Set to the parent of the selected directory for the duration of
								// its walk and cleared afterwards.
								currentBasePath = fullPath.getParent();
								downloadRecursive (fullPath);
								currentBasePath = null;
							}
						}
					}
					rootPath = null;
				}
				catch (Throwable e)
				{
					DebugLog.log(e, DebugLog.LogLevel.ERROR);
				}
			}
			else
			{
				// A plain path is walked only when updateStatus for DOWNLOAD succeeds; a failed
				// status sends nothing for that path.
				KMessageStatus status = operations.updateStatus( KFSOperation.DOWNLOAD, path, null);
			
				
				FileCacheManager.logDebug(  "Server - download request for " + path.getFullName());
				if (status.isSucceed())
				{
					downloadRecursive(path);
				}
			}
		}//end-while

		// running is still true if every path was processed, false if executeChained stopped the
		// walk.
		KFSStatusMessage result = createFlagMessage(requestId, running);
		responder.send (result);
	   
		// Cleared even after a stop, so a later execute starts with no paths.
		pendingPaths.clear();
	}//end-execute()


	public void executeChained(OperationContext context1, OperationContext context2)
	{
		// Only clears the flag; both contexts are ignored, and the walk in execute notices the
		// change at its next check.
		running = false;
	}

	public boolean isReady()
	{
		// Every call sends the message from createEmptyMessage before reporting false, so this
		// operation never reports ready.
		sendResult();
		return false;
	}

	private void sendResult()
	{
		KFSStatusMessage result = createEmptyMessage(requestId);

		if (DebugFlags.cacheDir != null) 
		{
			DebugLog.log(DebugFlags.logPath,"-> Server Download recursive: " + result);
		}	

		responder.send ( result);
	}

	private void addRelativeResource(KFSStatusMessage fileOperation, ShareVirtualPath fullPath)
	{
		// queueSearch fills fileOperation with the listing and its success state.
		operations.queueSearch( KFSOperation.DOWNLOAD, fullPath, false, fileOperation );
	
		// Re-rooting applies only while a PathResourceList is being walked and the search
		// succeeded; the listing is then wrapped in a PathListResource whose path joins rootPath
		// with the name from getReminder(currentBasePath).
		if (rootPath != null && fileOperation.isSucceed())
		{
			String relative = fullPath.getReminder(currentBasePath).getFullName();
			ShareVirtualPath pathVirtual = new ShareVirtualPath(rootPath, relative);
			if ( null != (KFSListResource) fileOperation.getResource())
			{
				fileOperation.setResource( new PathListResource( (KFSListResource) fileOperation.getResource(), pathVirtual));				
			}
		}
	}

	private PathResourceList filterExistingItems(PathResourceList resourceList)
	{
		KFSListResource result = new KFSListResource(ShareVirtualPath.SEARCH_ROOT);
		Vector v = resourceList.getResources().getList();
		for (int i = 0; i < v.size(); i++)
		{
			PathFileResource r;
			Object o = v.elementAt(i);
			// Null elements and elements of other types are skipped and never reach the result.
			if (o != null && o instanceof PathFileResource)
			{
				r = (PathFileResource) o;
	
				ShareVirtualPath fullPath = r.getSharePath();
				// A scratch message per entry only collects the search outcome; it is not sent.
				KFSStatusMessage fileOperation = new KFSStatusMessage(0, null, KFSOperation.DOWNLOAD, resourceList);
				operations.search(KFSOperation.DOWNLOAD, fullPath, false, fileOperation);
				if(fileOperation.isSucceed())
				{
					result.put(r);
				}
			}
		}
		return new PathResourceList(result);
	}

	private static KFSStatusMessage createRequest(Long requestId,  ShareVirtualPath path) 
	{
		return new KFSStatusMessage( 304, requestId, KFSOperation.DOWNLOAD, path);
	}

	private static KFSStatusMessage createFlagMessage(Long requestId, boolean b) 
	{
		KFSStatusMessage result = new KFSStatusMessage(304, requestId, KFSOperation.DOWNLOAD, null);
		result.setResource( new Boolean(b));
		return result;
	}

	private static KFSStatusMessage createEmptyMessage( Long requestId) 
	{
		ShareVirtualPath path = new ShareVirtualPath();
		KFSStatusMessage result = new KFSStatusMessage( 304, requestId, KFSOperation.DOWNLOAD, path, 105);
		result.getMessageStatus().setStatus(3);
		return result;
	}

}
