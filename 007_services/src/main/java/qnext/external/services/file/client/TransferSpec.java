/*
 * Immutable value object: each field is set only in the constructor and has a getter but no
 * setter. The two-argument constructor gives priority 0 and marks the transfer as a download.
 */
package qnext.external.services.file.client;

import qnext.external.services.file.common.data.path.ShareVirtualPath;
import qnext.external.services.lib.external.util.path.LocalPath;

/**
 *	Information for a single file transfer.  It holds a
 *  local path, remote path, priority, and download flag.
 */
public class TransferSpec
{
	private ShareVirtualPath remotePath;
	private LocalPath localPath;
	/**
	 * Not checked here; any int is accepted.
	 */
	private int priority;
	private boolean download;

	public TransferSpec(ShareVirtualPath remotePath, LocalPath localPath, int priority, boolean download)
	{
		this.remotePath = remotePath;
		this.localPath = localPath;
		this.priority = priority;
		this.download = download;
	}

	public TransferSpec(ShareVirtualPath remotePath, LocalPath localPath)
	{
		this(remotePath, localPath, 0, true);
	}

	public ShareVirtualPath getRemotePath()
	{
		return remotePath;
	}

	public LocalPath getLocalPath()
	{
		return localPath;
	}

	public int getPriority()
	{
		return priority;
	}

	public boolean isDownload()
	{
		return download;
	}
}
