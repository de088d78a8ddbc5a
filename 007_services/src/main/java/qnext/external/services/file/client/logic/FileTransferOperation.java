/*
 * Re-queues restored or retried transfers as one task whose progress TransferOperationBase counts.
 * Each startTransfer asks the transfer queue to take one file, with this object as its listener,
 * and counts the file only when the queue accepts it. The base class ends the task once the walk
 * has been declared over and every counted file has reported back. onFinished then passes the task
 * to its callback.
 */
package qnext.external.services.file.client.logic;

import java.util.Enumeration;

import qnext.external.services.file.client.logic.transferqueue.KFSPersistentPairInfo;
import qnext.external.services.file.client.logic.transferqueue.TransferCallback;
import qnext.external.services.file.common.data.message.KFSTransferData;
import qnext.external.services.file.common.data.path.ShareVirtualPath;
import qnext.external.services.lib.external.util.path.KPath;
import qnext.external.services.lib.external.util.path.LocalPath;

/**
 * A task over transfers that are already queued (restored or retried): it ends when they have
 * ended, and then hands itself to its callback.
 */
public class FileTransferOperation extends TransferOperationBase
{
	private final TransferCallback callback;
	private final TransferManager queue;

	protected FileTransferOperation(TransferCallback callback, TransferManager queue,
			TransferCodes listener, TagCallback tags)
	{
		super(listener, tags);
		this.callback = callback;
		this.queue = queue;
	}

	/**
	 * Queues the saved transfer again, with this task as its listener. A saved transfer names the
	 * local file (its source, either way) and the remote file (its destination); the local file's
	 * folder is registered under a tag of this task, as the transfer queue finds local files by
	 * tag.
	 */
	public void startTransfer(Long transferId, KFSPersistentPairInfo info)
	{
		final KPath local = info.getSrcTagFullName();
		final ShareVirtualPath remote = (ShareVirtualPath) info.getDestTagFullName();
		// Reuses the tag of an already tagged folder, so transfers from one folder share a single
		// tag.
		final KPath folder = new KPath(tagOf(new LocalPath(local.getParent())));
		// A download goes into the tagged folder; an upload sends the file name under that tag to
		// the remote file's parent folder.
		final boolean queued = info.isDownload()
				? queue.downloadFile(transferId, info.getRemotePersistentFile(), remote.getSubPath(), folder, this)
				: queue.uploadFile(transferId, new KPath(folder, local.getItemName()), remote.getParent().getSubPath(), this);
		if (queued)
		{
			// One entry that is one file: totalCount rises by 1 and pendingDirs changes by 1 - 1 =
			// 0. A file the queue refused is never counted.
			onNextDirContent(1, 1, false);
		}
	}

	private String tagOf(LocalPath folder)
	{
		// Linear search over the tags, with LocalPath.equals deciding a match.
		for (Enumeration e = tagToPath.keys(); e.hasMoreElements();)
		{
			final String tag = (String) e.nextElement();
			if (folder.equals(tagToPath.get(tag)))
			{
				return tag;
			}
		}
		return addTag(folder);
	}

	public void addRetry(Long transferId, KFSPersistentPairInfo info)
	{
		startTransfer(transferId, info);
	}

	public boolean accepts(KFSTransferData data)
	{
		return true;
	}

	@Override
	protected void onFinished()
	{
		// Runs from checkFinished while the task's lock is held, so the callback is called holding
		// it; with no callback the task ends silently.
		if (null != callback)
		{
			callback.handle(this);
		}
	}
}
