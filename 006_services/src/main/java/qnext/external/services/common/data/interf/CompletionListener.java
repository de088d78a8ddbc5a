package qnext.external.services.common.data.interf;

import qnext.external.services.lib.holder.Message;

/**
 * Listener interface for notice of job completion.
 */
public interface CompletionListener extends JobListener
{
	/**
	 * Listener method for responding to a job completion notification.
	 * @param result Message indicating the result of the request.
	 */
	public void onComplete(Message result);
}
