/*
 * Nine no-argument panel event callbacks added to the skin action handler contract; the dialog
 * base implements each as a no-op.
 */
package qnext.external.services.common.gui.filetransferdialog;

import qnext.external.services.common.gui.skin.SkinActionHandler;

/**
 * Hooks for panel events.
 */

public interface FileTransferHooks extends SkinActionHandler {
	public void onShow();
	public void onHide();
	public void onResize();
	public void onMove();
	public void onFocus();
	public void onClose();
	public void onOpen();
	public void onEnable();
	public void onDisable();
}
