/*
 * Maps the list dialog's skin button actions onto its owner as a SkinStateListener: "OK" calls
 * onActivate and "Cancel" calls onDeactivate.
 */
package qnext.external.services.common.gui.list;

import com.zalrelix.skin.InstanceQuery;

import java.util.Collection;
import java.util.Iterator;
import java.util.NoSuchElementException;

import qnext.external.services.common.gui.skin.ApplicationActionHandler;
import qnext.external.services.common.gui.skin.SkinStateListener;
import qnext.external.services.lib.external.util.dispose.Refreshable;

class ListDialogButtonHandler extends ApplicationActionHandler implements
		Refreshable {

	private static final boolean DEBUG = false;

	/**
	 * Only the first token is read. Other names are ignored, an empty collection ends in a caught
	 * NoSuchElementException, and a null owner returns early.
	 */
	@Override
	protected void handleAction(final InstanceQuery query, final Collection tokens) {
		if (owner == null)
			return;

		final SkinStateListener dialog = (SkinStateListener) owner;
		String state = "";

		final Iterator iterator = tokens.iterator();
		try {
			Object token;
			if ((token = iterator.next()).equals("OK")) {
				dialog.onActivate();
			} else if (token.equals("Cancel")) {
				dialog.onDeactivate();
			}
		} catch (final NoSuchElementException ex) {
		}
	}

	/**
	 * Clearing the owner makes every later action return at once.
	 */
	public void dispose() {
		owner = null;
	}

	@Override
	protected String getActionName() {
		return ListDialogSkin.getInstance().getSkinName();
	}
}
