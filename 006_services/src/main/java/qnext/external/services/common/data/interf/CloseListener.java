package qnext.external.services.common.data.interf;

import qnext.external.services.lib.holder.Message;

/**
 * Listener for closing node associations.
 */
public interface CloseListener extends Marked
{
	/**
	 * Respond to the close notification for the associated event.
	 */
	public void onClose(Message message);
}
