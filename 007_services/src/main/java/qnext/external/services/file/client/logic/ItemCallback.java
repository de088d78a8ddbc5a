/*
 * A single-method listener that is handed each finished download task.
 */
package qnext.external.services.file.client.logic;

/**
 * Told when a download task has finished.
 */
public interface ItemCallback
{
	void onItemReady(DownloadTask task);
}
