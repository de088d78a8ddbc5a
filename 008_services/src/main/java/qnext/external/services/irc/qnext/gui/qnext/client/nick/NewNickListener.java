package qnext.external.services.irc.qnext.gui.qnext.client.nick;

import qnext.external.services.common.gui.skin.SkinActionHandler;

/**
 *  User clicked on OK, Cancel or Close
 */
public interface NewNickListener extends SkinActionHandler {

	/**
	 * Hides the dialog.
	 */
	public void close();

	public void onButton(int button);

}
