/*
 * The contract between the transfer queue and a transfer task. Every queued file ends in either
 * onFileFinished or onFileDone, and TransferOperationBase counts both as an ended file when it
 * decides whether the task is over.
 */
package qnext.external.services.file.client.logic;

import qnext.external.services.file.common.data.message.KMessageStatus;
import qnext.external.services.file.common.transfer.TransferFilter;
import qnext.external.services.lib.external.util.path.LocalPath;

/**
 * A task that queued file transfers report to: the start, the end and the failure of each of its
 * files, and the status messages about them. It also keeps the overwrite answer its files share.
 */
public interface TransferListener extends TransferFilter
{
	/**
	 * The overwrite answer for the files of this task.
	 */
	int getMaxItems();

	/**
	 * The files of one task share this one value, so a change applies to all of its later files.
	 */
	void setMaxItems(int value);

	void onFileStarted(LocalPath path, boolean download);

	/**
	 * A file of this task was transferred.
	 */
	void onFileFinished(LocalPath path, boolean download);

	/**
	 * A file of this task failed or was cancelled.
	 */
	void onFileDone(LocalPath path, boolean download);

	void handleStatus(KMessageStatus status);
}
