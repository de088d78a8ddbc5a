/*
 * Answers browse and access checks on the client side from the tree and resource store that
 * FileTreeWalker keeps. Listings enter through updateList, and updateResource keeps that tree in
 * step once the server has created, deleted or renamed an item. execute, checkAccess and
 * checkStatus only read the tree and report their outcome as an error code on a status, never by
 * throwing.
 */
package qnext.external.services.file.client.logic;

import qnext.external.services.file.common.data.message.KFSOperation;
import qnext.external.services.file.common.data.message.KMessageStatus;
import qnext.external.services.file.common.data.message.KOperationBase;
import qnext.external.services.file.common.data.message.KFSStatusMessage;
import qnext.external.services.file.common.data.path.ShareVirtualPath;
import qnext.external.services.file.common.data.permission.PermissionManager;
import qnext.external.services.file.common.data.resource.KFSListResource;
import qnext.external.services.file.common.data.resource.KFSResource;
import qnext.external.services.file.common.data.store.FileTreeWalker;
import qnext.external.services.file.common.data.store.ResourceManager;
import qnext.services.api.CommonAPI;

/**
 * The client's cache of the remote shares: the listings the server sent, kept so a browse can be
 * answered without asking the server again. A path it does not hold answers as not loaded (103)
 * or missing (9), and the request then goes to the server.
 */
public class ClientFileOperations extends FileTreeWalker
{
	public ClientFileOperations(CommonAPI api, PermissionManager permissions)
	{
		super(api);
		setPermissionManager(permissions);
	}

	/**
	 * Keeps a listing the server sent.
	 */
	public void updateList(KFSListResource list)
	{
		addListResource(list);
	}

	/**
	 * Answers a browse from the cache. A refresh is always left to the server.
	 */
	public void execute(KOperationBase op, ShareVirtualPath path, boolean refresh, KFSStatusMessage status)
	{
		if (refresh)
		{
			// On a refresh nothing is listed, even for a path the cache holds; the status only
			// carries 103.
			status.setPathAndError(path, 103);
			return;
		}
		listResources(op, path, false, status);
	}

	public void checkAccess(ShareVirtualPath virtualPath, boolean direct, KFSStatusMessage status)
	{
		// Only PATH_INVALID writes error 9, and any other result leaves the status untouched; the
		// child flag is always true here, while checkStatus takes it from its caller.
		if (ResourceManager.PATH_INVALID == resolveStatus(virtualPath, true))
		{
			status.setPathAndError(virtualPath, 9);
		}
	}

	public KMessageStatus checkStatus(ShareVirtualPath virtualPath, boolean expectChild)
	{
		// Both branches build a BROWSE status, so callers test the status for the error instead of
		// checking for null.
		if (ResourceManager.PATH_INVALID == resolveStatus(virtualPath, expectChild))
		{
			return new KMessageStatus(KFSOperation.BROWSE, virtualPath, 9);
		}
		return new KMessageStatus(KFSOperation.BROWSE, virtualPath);
	}

	/**
	 * Makes no parent check against the cache, so the status passed in is left as it is.
	 */
	protected void checkParentAccess(ShareVirtualPath virtualPath, KFSStatusMessage status)
	{
	}

	protected int listChildren(KFSListResource children, int mode)
	{
		// The children come from the resource store, and fillList's result is passed back
		// unchanged.
		return resourceStore.fillList(children);
	}

	/**
	 * Follows a create, delete or rename the server has done.
	 */
	public void updateResource(KOperationBase op, ShareVirtualPath fsoPath, KFSResource newResource)
	{
		// The constants' equals is called, so a null op, or any op other than these three, leaves
		// the cache unchanged.
		if (KFSOperation.CREATE.equals(op))
		{
			createResource(fsoPath, newResource, true);
		}
		else if (KFSOperation.DELETE.equals(op))
		{
			deleteRecursive(fsoPath);
		}
		else if (KFSOperation.RENAME.equals(op))
		{
			renameResource(fsoPath, newResource);
		}
	}
}
