/*
 * Declares two no-argument, no-result callbacks, onInstall and onUninstall, for implementers to
 * define.
 */
package qnext.external.services.common.gui;

public interface SelectionCallbacks {

	public void onInstall();
	
	public void onUninstall();
}
