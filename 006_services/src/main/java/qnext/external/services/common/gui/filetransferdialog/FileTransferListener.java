/*
 * Receives row ids for remove, pause and view actions, and a notice when the dialog hides.
 */
package qnext.external.services.common.gui.filetransferdialog;

public interface FileTransferListener {
	public void onRemove(long[] rows, boolean selected);
	public void onPause(long[] rows);
	public void onView(long[] rows);
	public void onDialogHidden();
}
