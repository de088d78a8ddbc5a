package qnext.external.services.irc.qnext.gui.qnext.client.notify;

import qnext.external.services.common.gui.skin.SkinActionHandler;

/**
 *  User clicked on update or options
 */
public interface NotifyListener extends SkinActionHandler {

	/**
	 * Called when the update entry is chosen.
	 */
	public void onListAction();

	public void onTreeAction();

}
