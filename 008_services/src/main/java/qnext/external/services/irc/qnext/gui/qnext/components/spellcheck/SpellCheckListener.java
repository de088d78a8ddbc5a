/*
 * Mouse listener on the input line that checks the word under a popup trigger and offers
 * replacements for it. Both press and release are checked because platforms fire the trigger on
 * different ones; nothing happens until setChecker supplies a dictionary.
 */
package qnext.external.services.irc.qnext.gui.qnext.components.spellcheck;

import com.zalrelix.skin.Skin;
import com.zalrelix.spellchecker.SpellChecker;
import com.zalrelix.spellchecker.WordMatchData;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Iterator;
import java.util.SortedSet;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.text.BadLocationException;
import javax.swing.text.JTextComponent;
import javax.swing.text.Utilities;

import qnext.external.services.irc.qnext.gui.qnext.components.ChannelInputView;

/**
 * Offers the spelling suggestions for the word under the pointer of the input line: a popup
 * trigger on a word the dictionary does not know shows them, and choosing one replaces the word.
 */
public class SpellCheckListener extends MouseAdapter {

	private final ChannelInputView owner;
	/**
	 * Null until setChecker is called; showSuggestions does nothing while it stays null.
	 */
	private SpellChecker checker;

	public SpellCheckListener(ChannelInputView owner, Skin skin) {
		this.owner = owner;
	}

	public void setChecker(SpellChecker checker) {
		this.checker = checker;
	}

	@Override
	public void mousePressed(MouseEvent e) {
		if (e.isPopupTrigger())
			showSuggestions(e);
	}

	@Override
	public void mouseReleased(MouseEvent e) {
		if (e.isPopupTrigger())
			showSuggestions(e);
	}

	private void showSuggestions(MouseEvent e) {
		final JTextComponent text = owner.getInputComponent();
		// Read-only input gets no suggestions, since a chosen one could not be written.
		if (null == checker || !text.isEditable())
			return;
		try {
			int offset = text.viewToModel2D(e.getPoint());
			final int start = Utilities.getWordStart(text, offset);
			// The word span is fixed here and captured by each menu item, which selects and
			// replaces exactly that span.
			final int end = Utilities.getWordEnd(text, offset);
			// Trimmed so a pointer over white space between words yields an empty word and no
			// menu.
			String word = text.getDocument().getText(start, end - start).trim();
			if (word.length() == 0)
				return;
			SortedSet suggestions = checker.getSpellingSuggestions(word);
			// A single suggestion equal to the word means it is spelled right, so no menu appears.
			if (suggestions.size() == 1 && word.equals(((WordMatchData) suggestions.first()).word))
				return;
			JPopupMenu menu = new JPopupMenu();
			for (Iterator i = suggestions.iterator(); i.hasNext();) {
				final String suggestion = ((WordMatchData) i.next()).word;
				JMenuItem item = new JMenuItem(suggestion);
				item.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent event) {
						text.select(start, end);
						text.replaceSelection(suggestion);
					}
				});
				menu.add(item);
			}
			// An empty suggestion set leaves the menu empty, and it is not shown.
			if (menu.getComponentCount() > 0)
				menu.show(text, e.getX(), e.getY());
		} catch (BadLocationException ex) {
			// the pointer is past the text: nothing to suggest
		}
	}
}
