package qnext.external.services.sphoto.listener;

import qnext.external.services.common.data.interf.Marked;
import qnext.external.services.lib.holder.Message;

/**
 * Receives image events as generic Messages; callers decide the message contents.
 */
public interface PhotoEventListener extends Marked
{
	/**
	 * @param event
	 *            The event being fired.
	 */
	public void onImageEvent( Message event );

}
