package qnext.external.services.irc.qnext.gui.qnext.dcc;

import qnext.external.services.common.gui.skin.SkinStateListener;

/**
 * Adds a reset action to the skin state callbacks; AbstractConfigDialogPanel sends the Reset
 * button here.
 */
public interface ConfigButtonListener extends SkinStateListener {

	/**
	 * Called when reset is activated.
	 */
	public void reset();
	
}
