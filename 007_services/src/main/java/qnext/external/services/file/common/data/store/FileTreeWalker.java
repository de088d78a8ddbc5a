/*
 * Base for a share-path file store that owns a ResourceManager and routes lookups, listings,
 * creation, renames and deletes through it. Subclasses supply direct access checks, parent checks,
 * status checks and child listing. A request runs the permission manager first, then checkAccess,
 * then optionally checkParentAccess, and each step may mark the shared KFSStatusMessage failed. A
 * search builds a SearchJob that later calls onResult, which walks the tree depth first from the
 * start path. The walk feeds each listed child to a TraversalListener that can stop it or prune
 * it. Until a subclass sets the permission manager, every permission check fails with reason 7.
 */
package qnext.external.services.file.common.data.store;

import java.util.zip.DataFormatException;

import org.w3c.dom.Element;

import qnext.external.services.file.common.data.message.KFSOperation;
import qnext.external.services.file.common.data.message.KMessageStatus;
import qnext.external.services.file.common.data.message.KOperationBase;
import qnext.external.services.file.common.data.message.KFSStatusMessage;
import qnext.external.services.file.common.data.path.ShareVirtualPath;
import qnext.external.services.file.common.data.permission.PermissionManager;
import qnext.external.services.file.common.data.resource.KFSListResource;
import qnext.external.services.file.common.data.resource.KFSResource;
import qnext.external.services.file.common.data.search.FSSearchComparatorFactory;
import qnext.external.services.file.common.data.search.FSSearchFilter;
import qnext.external.services.file.common.data.search.SearchJob;
import qnext.external.services.file.common.data.search.SearchResultCallback;
import qnext.external.services.file.common.debug.DebugFlags;
import qnext.external.services.file.common.transfer.MessageSender;
import qnext.external.services.file.operation.Operation;
import qnext.external.services.lib.xml.XmlWritable;
import qnext.external.services.debuglog.DebugLog;
import qnext.external.services.debuglog.DebugLog.LogLevel;
import qnext.external.services.timing.StopWatch;
import qnext.services.api.CommonAPI;

public abstract class FileTreeWalker implements XmlWritable, SearchResultCallback
{
	// DS ++++++
	public static final int LIST_FLAT = 0;
	/**
	 * Modes for listChildren: resolveResource lists one directory flat, while traversal asks for
	 * the recursive mode.
	 */
	public static final int LIST_RECURSIVE = 1;
	// DS ------

	protected ResourceManager resourceStore;

	/**
	 * Set at most once through setPermissionManager.
	 */
	protected PermissionManager permissionManager;
	
	protected CommonAPI commonApi;

	// --- DEBUG ---
	protected static final boolean debugEnabled = DebugFlags.debugTiming;
	// --- DEBUG ---

	protected FileTreeWalker(CommonAPI commonApi)
	{
		this.commonApi= commonApi;
		// Each walker starts with its own store; the permission manager stays null here and must
		// be supplied by the subclass.
		resourceStore = new ResourceManager();

		if (true == DebugFlags.debugDataStore) DebugLog.log(DebugFlags.debugPath, "Create DS");
	}

	/**
	 * Returns null when the permission check or, for recursive searches, the parent check fails,
	 * or when SearchJob construction throws; the reason is left in status. A filter that fails to
	 * load is only logged, and the search is still built with that factory.
	 */
	public Operation startSearch(Long operationId, ShareVirtualPath start, FSSearchFilter filter, boolean searchRecursively, MessageSender sender, KFSStatusMessage status)
	{
		SearchJob searcher = null;

		// check permissions
		checkPermission(KFSOperation.BROWSE, start, status);		

		if (true == status.isSucceed())
		{
			// check start access
			if (searchRecursively)
			{
				checkParentAccess(start, status);

				// Returning here skips the debugSearch log below, unlike the other failure paths.
				if (false == status.isSucceed())
				{
					return null;
				}
			}

			FSSearchComparatorFactory sortFactory = new FSSearchComparatorFactory();
			
			try
			{
				sortFactory.loadFilter(filter, commonApi);
			}
			catch (DataFormatException e)
			{
				DebugLog.logException(e, DebugLog.LogLevel.ERROR);
			}
			
			try
			{
				searcher = new SearchJob(this, status, start, sender, getPermissionManager(), sortFactory);
			}
			catch (Throwable t)
			{
				DebugLog.logException(t, DebugLog.LogLevel.ERROR);
				// Any failure building the job is caught, recorded against the start path, and
				// leaves searcher null.
				status.setPathAndError(start, 0);
			}
		}

		if (true == DebugFlags.debugSearch)
		{
			DebugLog.log(DebugFlags.logPath, "<- Server Search in: " + start + "; Result: " + status.getMessageStatus());
		}

		return searcher;
	}

	/**
	 * Runs the same traversal either way; the debugEnabled flag only chooses StopWatch timing or a
	 * plain millisecond difference that is logged only when debugSearch is on.
	 */
	public void onResult(ShareVirtualPath virtualPath, TraversalListener treeResults)
	{
		if (true == debugEnabled)
		{
			StopWatch stopWatch = new StopWatch(true);
			traverseFrom(virtualPath, treeResults);
			stopWatch.stopAndLog(DebugFlags.dataDir, "===== Search recursive: path " + virtualPath);
		}
		else
		{
			long startTimer = System.currentTimeMillis();
			traverseFrom(virtualPath, treeResults);
			long endTimer = System.currentTimeMillis();

			if (true == DebugFlags.debugSearch) DebugLog.logInfo("Searched for: " + (endTimer - startTimer));
		}
	}

	private void traverseFrom(ShareVirtualPath virtualPath, TraversalListener traversalListener)
	{
		// Any nonzero kind from the store counts as a directory; kind 0 ends the walk before the
		// listener gets any call.
		boolean isDirectory = (0 != resolveStatus(virtualPath, false));

		if (false == isDirectory)
		{
			return;
		}

		traverseRoot(virtualPath, traversalListener);
	}

	/////////////////////////////////////////////////////////////////////////////
	// Interface of derived class
	/////////////////////////////////////////////////////////////////////////////

	public abstract void checkAccess(ShareVirtualPath virtualPath, boolean direct, KFSStatusMessage status);	

	public abstract KMessageStatus checkStatus(ShareVirtualPath virtualPath, boolean expectChild);

	protected final int resolveStatus(ShareVirtualPath virtualPath, boolean expectChild)
	{
		return resourceStore.getPathKindChecked(virtualPath, expectChild);
	}
	
	/////////////////////////////////////////////////////////////////////////////
	// Access and support utils
	/////////////////////////////////////////////////////////////////////////////

	public KMessageStatus checkPermission(KOperationBase operation, ShareVirtualPath virtualPath, KFSStatusMessage status)
	{
		// The returned status and the status message are both produced by the permission manager,
		// or both set to reason 7 when it is missing.
		KMessageStatus result;

		if (null != permissionManager)
		{
			result = permissionManager.checkOperation(operation, virtualPath, status);
		}
		else
		{
			DebugLog.logMessage("Permission manager is not init properly!", LogLevel.ERROR, true);
			status.setPathAndError(virtualPath, 7);
			result = new KMessageStatus(operation, virtualPath, 7);
		}

		return result;
	}

	/////////////////////////////////////////////////////////////////////////////
	// Methods, calling Resourcestore DS and Access Manager
	/////////////////////////////////////////////////////////////////////////////
	
	public final void addListResource(KFSListResource resource)
	{
		resourceStore.addResources(resource);
	}

	/**
	 * The resource is added under dstPath's parent, so dstPath's last item should equal the
	 * resource's own name; a mismatch is only logged with debugChecks, not rejected. Returns -3
	 * for a null resource without touching the store, otherwise the store's result.
	 */
	protected final int createResource(ShareVirtualPath dstPath, KFSResource kfResource, boolean force)
	{
		if (null == kfResource)
		{
			DebugLog.logMessage("FSO Create: Resource is null", LogLevel.ERROR, true);
			return -3;
		}

		if (true == DebugFlags.debugChecks && false == kfResource.getPath().getItemName().equals(dstPath.getItemName()))
		{
			DebugLog.logMessage("Path item should correspond to resource name", LogLevel.ERROR, true);
		}

		ShareVirtualPath dstParentPath = dstPath.getParent();

		return resourceStore.addResource(dstParentPath, kfResource, force, false);
	}

	protected final int deleteResource(ShareVirtualPath fsoPath)
	{
		return resourceStore.deleteResource(fsoPath, false);
	}
	
	protected final int deleteRecursive(ShareVirtualPath fsoPath)
	{
		// Same call as deleteResource, with the recursive flag set.
		return resourceStore.deleteResource(fsoPath, true);
	}

	/**
	 * A null replacement returns -3 and leaves the store unchanged.
	 */
	protected final int renameResource(ShareVirtualPath srcFsoPath, KFSResource newResource)
	{
		if (null == newResource)
		{
			DebugLog.logMessage("FSO Rename: New resourse is null", LogLevel.ERROR, true);
			return -3;
		}

		return resourceStore.updateResource(srcFsoPath, newResource);
	}
	
	public abstract void updateResource(KOperationBase op, ShareVirtualPath fsoPath, KFSResource newResource);
	
	public final void listResources(KOperationBase op, ShareVirtualPath fsoPath, boolean checkPerm, KFSStatusMessage status)
	{
		resolveResource(op, fsoPath, checkPerm, true, status);
	}

	public final void getResource(KOperationBase op, ShareVirtualPath fsoPath, boolean checkPerm, KFSStatusMessage status)
	{
		resolveResource(op, fsoPath, checkPerm, false, status);
	}

	/**
	 * Shared body of listResources (set true) and getResource (set false). Each stage writes into
	 * status and returns on failure, so later stages run only after success: a null path gives
	 * reason 2, then the permission check, then direct access, then, for non-root paths with
	 * checkParent set, the parent check.
	 */
	protected void resolveResource(KOperationBase operation, ShareVirtualPath fsoPath, boolean checkParent, boolean set, KFSStatusMessage status)
	{
		if (fsoPath == null)
		{
			DebugLog.logMessage("Null path", LogLevel.ERROR, true);
			status.setError(2);
			return;
		}

		checkPermission(operation, fsoPath, status);

		if (false == status.isSucceed())
		{
			return;
		}

		checkAccess(fsoPath, true, status);

		if (false == status.isSucceed())
		{
			return;
		}

		if ((true == checkParent) && (false == fsoPath.isRoot()))
		{
			checkParentAccess(fsoPath, status);

			if (false == status.isSucceed())
			{
				int statusCode = status.getMessageStatus().getReason();

				// status 4 goes on to resolve the resource
				if (4 != statusCode)
				{
					// Reason 9 also removes the entry at this path (non-recursively) from the
					// store; any reason other than 4 stops here.
					if (9 == statusCode) deleteResource(fsoPath);
					return;
				}
			}
		}

		if (true == set)
		{
			KFSListResource listResource = new KFSListResource(fsoPath);
			// Only this directory's direct children are listed; any nonnegative result counts as
			// success.
			int listResult = listChildren(listResource, LIST_FLAT);

			if (listResult >= 0)
			{
				status.setPathAndSucceed(fsoPath);
				status.setResource(listResource);
			}
			else
			{
				// The negative listing code is translated, e.g. -2 becomes reason 103 and -1
				// becomes 9.
				status.setPathAndError(fsoPath, mapErrorCode(listResult));
			}
		}
		else
		{
			KFSResource fsoResource;

			// Served from the store alone; a missing entry sets reason 9 without recording the
			// path.
			fsoResource = resourceStore.getResource(fsoPath);

			if (null != fsoResource)
			{
				status.setPathAndSucceed(fsoPath);
				status.setResource(fsoResource);
			}
			else
			{
				status.setError(9);				
			}
		}
	}

	protected abstract int listChildren(KFSListResource children, int mode);	

	// Maps a negative listing result to a message status code
	private int mapErrorCode(int kfsErrorCode)
	{
		// Codes other than -1 and -2, such as -3, map to 0.
		int statusCode = 0;

		switch (kfsErrorCode)
		{
			case -2:
				statusCode = 103;
				break;
			case -1:
				statusCode = 9;
				break;
			default:
				break;
		}

		return statusCode;
	}	

	protected abstract void checkParentAccess(ShareVirtualPath virtualPath, KFSStatusMessage status);

	protected final PermissionManager getPermissionManager()
	{
		return permissionManager;
	}

	protected final void setPermissionManager(PermissionManager permManager)
	{
		// A second call is logged and ignored, so the first manager cannot be replaced.
		if (null == permissionManager) this.permissionManager = permManager;
		else DebugLog.logMessage("Permission manager is already init!", LogLevel.ERROR, true);
	}	
	

	/////////////////////////////////////////////////////////////////////////////
	// DS XML dbg
	/////////////////////////////////////////////////////////////////////////////
	
	public final void writeXml(Element historyNode)
	{
		// Writes the store only when traceDebug is on; otherwise the node is left untouched.
		if (true == DebugFlags.traceDebug)
		{
			resourceStore.writeXml(historyNode);
		}
	}

	/////////////////////////////////////////////////////////////////////////////
	// Traversal implementation
	/////////////////////////////////////////////////////////////////////////////

	protected int traverseRoot(ShareVirtualPath start, TraversalListener callback)
	{
		// One begin/end pair wraps the whole walk; nested directories get no begin or end calls of
		// their own.
		callback.beginDirectory();
		int status = traverseChildren(start, callback);
		callback.endDirectory();
		return status;
	}

	// Returns 16 when stopped, a stopping status of the listener, or -1 after a full pass
	protected int traverseChildren(ShareVirtualPath parentPath, TraversalListener callback)
	{
		// The listener's status for this directory decides the walk: 16, 4 and 9 skip listing
		// entirely and are returned, while 7 still lists and descends but withholds onResource for
		// its direct children.
		int status = callback.getStatus(parentPath);
		if ((status == 16) || (status == 4) 
			|| (status == 9))
		{
			return status;
		}

		KFSListResource listResource = new KFSListResource(parentPath);
		// The listing result is not checked; the loop walks whatever the list holds.
		listChildren(listResource, LIST_RECURSIVE);
		for (int entry = 0 ; entry < listResource.size() ; entry++)
		{
			// Checked before each child, so a stop takes effect between children and 16 is
			// returned up through every level.
			if (true == callback.isStopped())
			{
				return 16;
			}

			// create the child fso path, that is previosly listed
			KFSResource listedChild = listResource.get(entry);
			ShareVirtualPath childPath = (ShareVirtualPath)parentPath.getWithChild(listedChild.getName());
	
			// don't deliver results when the parent status is 7
			if (7 != status)
			{
				callback.onResource(childPath, listedChild);
			}

			// recurse only when appropriate
			if (listedChild.isTraversable() && callback.shouldDescend(childPath))
			{
				// Only 16 and 4 abort the parent's loop; a child returning 9 or -1 lets the walk
				// continue with the next sibling.
				int childStatus = traverseChildren(childPath, callback);
				if ((childStatus == 16) || (childStatus == 4))
				{
					return childStatus;
				}
			}
		}

		return -1;
	}
}
