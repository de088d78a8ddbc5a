package qnext.external.services.file.client.logic;

import qnext.external.services.file.client.logic.transferqueue.KFSPersistentPairInfo;
import qnext.external.services.file.client.logic.transferqueue.TransferCallback;
import qnext.external.services.file.common.data.message.KFSTransferData;
import qnext.external.services.lib.external.util.path.KPath;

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
	 * Queues the saved transfer again, with this task as its listener.
	 */
	public void startTransfer(Long transferId, KFSPersistentPairInfo info)
	{
		final KPath src = info.getSrcTagFullName();
		// The saved destination ends with the file name; the queue takes the folder.
		final KPath dest = info.getDestTagFullName().getParent();
		final boolean queued = info.isDownload()
				? queue.downloadFile(transferId, info.getRemotePersistentFile(), src, dest, this)
				: queue.uploadFile(transferId, src, dest, this);
		if (queued)
		{
			onNextDirContent(1, 1, false);
		}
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
		if (null != callback)
		{
			callback.handle(this);
		}
	}
}
