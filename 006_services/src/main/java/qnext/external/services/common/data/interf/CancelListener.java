package qnext.external.services.common.data.interf;

import qnext.external.services.lib.holder.Message;

/**
 * Listener for responding to cancellation of a request.
 */
public interface CancelListener extends Tagged
{
	/**
	 * Handle cancellation.
	 */
	void onCancel(Message message);
}
