package qnext.external.services.irc.qnext.gui.qnext.highlight.edit;

import qnext.external.services.irc.qnext.gui.qnext.dcc.AbstractConfigDialogPanel;

/**
 * Handles user action events.
 * @see ApplicationActionHandler
 */
class HighlightEditActions extends AbstractConfigDialogPanel
{
	/** Action name convention. */
	private static final String k_sChooseColorAction = "ChooseColor";
	/** Action name convention. */
	private static final String k_sChooseSoundAction = "ChooseSound";

	/** @see qnext.external.services.common.gui.skin.ApplicationActionHandler#onUnhandled(java.lang.Object) */
	@Override
	protected void onUnhandled(Object action) {		
		// Special handling.
		HighlightEditTarget target = (HighlightEditTarget)owner;
		// Only the two dialog-specific actions are handled here; any other unhandled action is
		// ignored. The owner must implement HighlightEditTarget or the cast fails.
		if (action.equals(k_sChooseColorAction))
			target.chooseColor();
		else if (action.equals(k_sChooseSoundAction))
			target.chooseSound();
	} /* onUnhandled() */
	
	/** @see qnext.external.services.common.gui.skin.ApplicationActionHandler#getActionName() */
	@Override
	protected String getActionName() {
		// The action name is taken from the shared skin singleton.
		return HighlightEditSkin.getInstance().getName();
	} /* getActionName() */
	
} /* HighlightEditActions */
