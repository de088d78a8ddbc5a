package qnext.external.services.common.data.interf;

import qnext.external.services.lib.holder.Message;

/**
 * Interface for listening for a display notice
 */
public interface DisplayListener extends Marked
{
	/**
	 * Message being called back is a Message object
	 * 
	 * @param message - message being called back
	 */
	public void onShow(Message message);
}
