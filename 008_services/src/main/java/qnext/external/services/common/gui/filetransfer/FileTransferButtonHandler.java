/*
 * Turns skin button actions for the file transfer dialog into calls on the owner, which it casts
 * to TransferDialogListener; only the first token of each action picks the call.
 */
package qnext.external.services.common.gui.filetransfer;

import com.zalrelix.skin.InstanceQuery;

import java.util.Collection;
import java.util.Iterator;
import java.util.NoSuchElementException;

import qnext.external.services.common.gui.skin.ApplicationActionHandler;
import qnext.external.services.common.gui.transfer.TransferDialogListener;

public class FileTransferButtonHandler extends ApplicationActionHandler {

	private static final boolean DEBUG = false;

	/**
	 * Does nothing without an owner. Each token name maps to one listener method as written, for
	 * example "Pause" calls onShow and "Close" calls onCancel. Unmatched tokens are ignored, and
	 * an empty token collection makes next throw NoSuchElementException, which is caught so the
	 * action is dropped.
	 */
	@Override
	protected void handleAction(final InstanceQuery query, final Collection tokens) {
		if (owner == null)
			return;

		final TransferDialogListener dialog = (TransferDialogListener) owner;
		String state = "";

		final Iterator iterator = tokens.iterator();
		try {
			Object token;
			if((token = iterator.next()).equals("Add")) {
				dialog.onOpen();
			} else if(token.equals("Accept")) {
				dialog.onClose();
			} else if(token.equals("AutoAccept")) {
				dialog.onRefresh();
			} else if(token.equals("View")) {
				dialog.onRowSelected();
			} else if(token.equals("Explore")) {
				dialog.onSelectionChanged();
			} else if(token.equals("Options")) {
				dialog.onDataChanged();
			} else if(token.equals("Pause")) {
				dialog.onShow();
			} else if(token.equals("Remove")) {
				dialog.onHide();
			} else if(token.equals("Close")) {
				dialog.onCancel();
			}
		} catch (final NoSuchElementException ex) {
		} 
	}

	@Override
	protected String getActionName() {
		return FileTransferSkin.getInstance().getSkinName();
	}
}
