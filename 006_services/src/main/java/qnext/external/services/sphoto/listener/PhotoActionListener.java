/*
 * Job listener contract that also receives photo actions, each delivered as a Message.
 */
package qnext.external.services.sphoto.listener;

import qnext.external.services.common.data.interf.JobListener;
import qnext.external.services.lib.holder.Message;

public interface PhotoActionListener extends JobListener
{
	/**
	 * @param event
	 *            The event being fired.
	 */
	public void onPhotoAction( Message event );

}
