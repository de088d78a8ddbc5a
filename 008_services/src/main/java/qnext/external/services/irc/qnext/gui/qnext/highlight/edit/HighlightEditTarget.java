package qnext.external.services.irc.qnext.gui.qnext.highlight.edit;

import qnext.external.services.irc.qnext.gui.qnext.dcc.ConfigButtonListener;

/**
 * Required interface for Highlight edit event targets.
 */
interface HighlightEditTarget extends ConfigButtonListener
{
	/** Chooses foreground color of highlight rule. */
	void chooseColor();
	
	/** Prompts the user for the sound id to be played when the highlight rule is matched. */
	void chooseSound();
	
} /* HighlightEditTarget */
