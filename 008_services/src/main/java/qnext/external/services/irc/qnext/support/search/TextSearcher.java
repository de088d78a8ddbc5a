/*
 * Searches a text component's current text from a remembered offset that moves past each match, to
 * its end going down and its start going up, so repeated downward finds in abab for ab give [0,2],
 * then [2,4], then none.
 */
package qnext.external.services.irc.qnext.support.search;

import javax.swing.text.JTextComponent;

/**
 * Searches the text of a text component.
 */
public class TextSearcher extends Searcher {

	private final JTextComponent component;
	private int position = -1;
	private int[] found;

	public TextSearcher(JTextComponent component) {
		this.component = component;
	}

	public boolean find(boolean wholeWords, boolean caseSensitive, boolean regularExpression) {
		String text = component.getText();
		if (position < 0)
			position = 0 == direction ? 0 : text.length();
		found = match(text, position, wholeWords, caseSensitive, regularExpression);
		if (null != found)
			position = 0 == direction ? found[1] : found[0];
		return null != found;
	}

	public void selectMatch() {
		if (null != found)
			component.select(found[0], found[1]);
	}

	public void moveCaret() {
		int length = component.getDocument().getLength();
		// Clamped because the text may have shrunk since the search, and setCaretPosition rejects
		// offsets past the end.
		component.setCaretPosition(Math.max(0, Math.min(position < 0 ? 0 : position, length)));
	}

	public void resetPosition() {
		position = -1;
		found = null;
	}
}
