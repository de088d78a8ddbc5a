/*
 * Abstracts a text component that accepts whole or indexed text, optional length limits, an
 * IconMap handler and an editable flag; the setters return a boolean.
 */
package qnext.external.services.irc.qnext.gui.qnext.components;

import javax.swing.text.JTextComponent;

import qnext.external.services.irc.qnext.gui.irctext.smiley.IconMap;

public interface TextInput {
	JTextComponent getTextComponent();

	boolean setText(String text);

	boolean setTextAtIndex(String text, int index, boolean limited);

	boolean setTextWithLimit(String text, int length);

	boolean setTextWithFlag(String text, boolean limited);

	void clearText();

	void setTextEditable(boolean flag);

	void setTextHandler(IconMap handler);

	void setTextLength(int length);
}
