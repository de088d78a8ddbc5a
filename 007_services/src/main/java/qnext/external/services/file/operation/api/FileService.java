/*
 * Interface for a file service that adds connect and disconnect, path resolution, status text,
 * entry enumeration, searching, directory listing and resource updates to FileOperations, and can
 * write itself as XML through XmlWritable. Most request methods take the KFSStatusMessage packet
 * of the request they answer.
 */
package qnext.external.services.file.operation.api;

import java.util.Enumeration;

import qnext.external.services.file.common.transfer.FileTransferService;
import qnext.external.services.file.common.transfer.MessageSender;
import qnext.external.services.file.common.data.message.KOperationBase;
import qnext.external.services.file.common.data.message.KFSStatusMessage;
import qnext.external.services.file.common.data.path.KFSListPath;
import qnext.external.services.file.common.data.path.ShareVirtualPath;
import qnext.external.services.file.common.data.resource.KFSResource;
import qnext.external.services.file.common.data.search.FSSearchFilter;
import qnext.external.services.file.operation.Operation;
import qnext.external.services.lib.xml.XmlWritable;
import qnext.external.services.lib.external.util.path.LocalPath;

public interface FileService extends FileOperations, XmlWritable
{
	public abstract void connect();

	public abstract void disconnect();

	/**
	 * Maps a path in the share's virtual space to a local path.
	 */
	public abstract LocalPath resolvePath(ShareVirtualPath path);

	public abstract StringBuffer getStatusText();

	public abstract Enumeration enumerateEntries();

	public abstract void queueSearch(KOperationBase op, ShareVirtualPath node, boolean recursion, KFSStatusMessage res);

	public abstract void search(KOperationBase op, ShareVirtualPath node, boolean recursion, KFSStatusMessage res);

	/**
	 * Unlike search, this returns an Operation for the caller to run, built with the sender that
	 * results go to.
	 */
	public abstract Operation createSearchHandler(Long subnodeUID, ShareVirtualPath node, FSSearchFilter filter, boolean recursion, MessageSender sender, KFSStatusMessage res);

	public abstract void listDirectory(ShareVirtualPath dir, boolean recursive, KFSStatusMessage packet);

	/**
	 * Unlike listDirectory, this takes the operation and the sender as well as the packet.
	 */
	public abstract void listPath(KFSListPath listPath, KOperationBase op, boolean recursive, FileTransferService sender, KFSStatusMessage packet);

	public abstract void updateResource(KOperationBase op, ShareVirtualPath path, KFSResource resource);

	public abstract void requestPath(ShareVirtualPath dir, KFSStatusMessage packet);

}
