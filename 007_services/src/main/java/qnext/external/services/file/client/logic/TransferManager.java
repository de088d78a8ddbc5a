/*
 * The interface through which transfer tasks queue files and the queue view acts on queued items.
 * Tasks call downloadFile or uploadFile and pass themselves as listener. The other methods take
 * arrays of ids or a folder path, or report the state of one item or counts for the whole queue.
 */
package qnext.external.services.file.client.logic;

import qnext.external.services.file.common.gui.tableview.RowSelectionData;
import qnext.external.services.file.common.io.PersistentFile;
import qnext.external.services.lib.external.util.path.KPath;

/**
 * The transfer queue: it takes the files the transfer tasks send or fetch, and the queue view's
 * commands on its items.
 */
public interface TransferManager
{
	/**
	 * Queues a download; false when the file is not queued.
	 */
	boolean downloadFile(Long transferId, PersistentFile verificationFile, KPath virtualSrcPath,
			KPath virtualDestPath, TransferListener transferListener);

	/**
	 * Queues an upload; false when the file is not queued.
	 */
	boolean uploadFile(Long transferId, KPath virtualSrcPath, KPath virtualDestPath,
			TransferListener transferListener);

	void cancelItems(Long[] ids);

	void pauseItems(Long[] ids);

	void resumeItems(Long[] ids);

	void setPriorities(Long[] ids);

	void retryItems(Long[] ids);

	void cancelFolder(KPath path);

	Object moveUp(RowSelectionData data);

	Object moveDown(RowSelectionData data);

	boolean isItemPaused(Long id);

	boolean isItemActive(Long id);

	boolean isItemPending(Long id);

	boolean isItemFailed(Long id);

	boolean isAllPaused();

	boolean isIdle();

	void setClosed(boolean closed);

	int getActiveCount();

	int getQueuedCount();
}
