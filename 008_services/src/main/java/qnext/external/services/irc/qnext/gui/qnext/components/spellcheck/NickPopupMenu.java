package qnext.external.services.irc.qnext.gui.qnext.components.spellcheck;

import com.zalrelix.skin.InstanceMenuItem;
import com.zalrelix.skin.Skin;
import com.zalrelix.skin.SkinPopupMenu;
import com.zalrelix.spellchecker.SpellChecker;
import com.zalrelix.spellchecker.WordMatchData;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.SortedSet;

import javax.swing.text.BadLocationException;
import javax.swing.text.JTextComponent;
import javax.swing.text.Utilities;

import qnext.external.services.irc.qnext.gui.qnext.components.ChannelInputView;
import qnext.external.services.text.util.StringUtils;

/**
 * Creates and displays a popup window containing spelling suggestions
 * for a misspelled word.
 */
public class NickPopupMenu extends MouseAdapter implements ActionListener {
  private final ChannelInputView inputView;
  private final Skin skin;
  private SpellChecker spellChecker;
  private SkinPopupMenu popupMenu;

  private static final int MAX_SUGGESTIONS = 10;

  private static final String WORD_MENU_KEY = "Menu.IM.Spell.Word";
  private static final String ADD_MENU_KEY = "Menu.IM.Spell.Add";
  private static final String SUGGEST_MENU_KEY = "Menu.IM.Spell.Word.Suggest";

  private static final boolean FLAG = false;

  /**
   * Constructor.
   *
   * @param inputView The ChannelInputView that will hold this menu.
   * @param skin The skin used in this instance.
   */
  public NickPopupMenu(ChannelInputView inputView, Skin skin) {
    this.inputView = inputView;
    this.skin = skin;
  }

  /**
   * Sets the SpellChecker that will be used by this NickPopupMenu.
   *
   * @param spellChecker The SpellChecker to use.
   */
  public void setSpellChecker(SpellChecker spellChecker) {
    this.spellChecker = spellChecker;
  }

  /**
   * @see MouseAdapter#mousePressed
   */
  public void mousePressed(MouseEvent me) {
    // Popup triggers differ by platform (press or release), so both events are checked.
    if (me.isPopupTrigger()) {
      handlePopup(me);
    }
  }

  /**
   * @see MouseAdapter#mouseReleased
   */
  public void mouseReleased(MouseEvent me) {
    if (me.isPopupTrigger()) {
      handlePopup(me);
    }
  }

  /**
   * Handles a mouse event by either popping up a menu, if the cursor is on
   * a misspelled word, or by delegating the mouse event to the InputView.
   *
   * @param me The MouseEvent to handle.
   */
  private void handlePopup(MouseEvent me) {
    if (spellChecker == null) {
      // No dictionary defined, nothing to do...
      delegateMouse(me);
      return;
    }

    try {
      String text = getTextComponent().getText();
      if (text.length() == 0) {
        delegateMouse(me);
        return;
      }

      // A click past the pixel width of the text is not over any word.
      if (getTextComponent().getFontMetrics(getTextComponent().getFont()).stringWidth(text) < me.getX()) {
        // No text under the mouse.
        delegateMouse(me);
        return;
      }

      int offset = getTextComponent().viewToModel(me.getPoint());
      int wordEnd = Utilities.getWordEnd(getTextComponent(), offset);
      int wordStart = Utilities.getWordStart(getTextComponent(), offset);
      String word = getTextComponent().getDocument().getText(wordStart,
                                         wordEnd - wordStart);

      // A blank or whitespace-only selection is not a word.
      if (word.matches("\\s*")) {
        // No word here.
        delegateMouse(me);
        return;
      }

      if (IgnoreList.contains(word)) {
        // Word is in the ignore list, no spell checking needed.
        delegateMouse(me);
        return;
      }

      SortedSet suggestions = spellChecker.getSpellingSuggestions(word);
      // A single suggestion equal to the word, ignoring case, means it is spelled correctly.
      if ((suggestions.size() == 1) && word.equalsIgnoreCase(((WordMatchData)suggestions.first()).word)) {
        // Found exactly what we were looking for.
        delegateMouse(me);
        return;
      }


      showSuggestions(word, wordStart, suggestions, me);

    } catch (BadLocationException ble) {
      // We shouldn't get here, but if we do, we can forget about it.
    }

  }

  /**
   * Delegates a MouseEvent to the InputView.
   *
   * @param me The MouseEvent to delegate.
   */
  private void delegateMouse(MouseEvent me) {
    inputView.handleMouse(me);
  }

  /**
   * Shows the spelling suggestions in a popup window.
   *
   * @param word The misspelled word.
   * @param offset The offset of the misspelled word.
   * @param suggestions The sorted set of suggestions.
   * @param me The mouse event which triggered this suggestion.
   */
  private void showSuggestions(String word,
                               int offset,
                               SortedSet suggestions,
                               MouseEvent me) {
    // An empty suggestion set still shows a menu, with only the disabled "no suggestions" title.
    boolean allowSuggestions = (suggestions.size() > 0);
    String nodeText;
    WordMatchData[] wordMatches;

    if (!allowSuggestions) {
      // No suggestions available.
      nodeText = skin.findStringTableEntry("immenu.NoSuggest");
      wordMatches = new WordMatchData[] { };
    } else {
      nodeText = StringUtils.replace(skin.findStringTableEntry("immenu.Replace"),
                                  "%1", word);

      wordMatches = (WordMatchData[])suggestions.toArray(
                      new WordMatchData[0]);
      // Only the first MAX_SUGGESTIONS entries in set order are kept, e.g. 14 suggestions show 10.
      if (wordMatches.length > MAX_SUGGESTIONS) {
        WordMatchData[] newMatches = new WordMatchData[MAX_SUGGESTIONS];
        System.arraycopy(wordMatches, 0, newMatches, 0, MAX_SUGGESTIONS);
        wordMatches = newMatches;
      }
    }

    popupMenu = new SkinPopupMenu();
    skin.skinMenu.initializePopup(popupMenu);

    // Node 0 is the title item; suggestions use nodes 1 to N in order.
    int node = 0;
    InstanceMenuItem mi = createItem(WORD_MENU_KEY, node);
    mi.setText(nodeText);
    mi.setEnabled(false);

    if (allowSuggestions) {
      skin.skinMenu.addSeparator(popupMenu);
    }

    node++;
    for (int i = 0; i < wordMatches.length; i++) {
      mi = createItem(SUGGEST_MENU_KEY, node + i);
      String[] parms = new String[] { "%1", "%2" };
      // Substitutes a 1-based position and the suggested word into the item's label template.
      String[] subs  = new String[] { String.valueOf(i + 1),
                                      wordMatches[i].word };
      mi.setText(StringUtils.replace(mi.getText(), parms, subs));
      // Each suggestion item carries its own replacement data for actionPerformed.
      mi.putClientProperty("node", new SuggestionData(offset, word,
                           wordMatches[i].word));
    }

    popupMenu.show(me.getComponent(), me.getX(), me.getY());
  }

  private InstanceMenuItem createItem(String key, int node) {
    return skin.skinMenu.constructMenuItem(key, "???", this, popupMenu, node);
  }

  /**
   * @return The JTextComponent.
   */
  private JTextComponent getTextComponent() {
    return inputView.getInputComponent();
  }

  /**
   * @see ActionListener#actionPerformed
   */
  public void actionPerformed(ActionEvent ae) {

  	InstanceMenuItem mi  = (InstanceMenuItem)ae.getSource();
  	int command = skin.skinMenu.getMenuItemID(mi);
  	Object node  = mi.getClientProperty("node");

  	// Only items carrying SuggestionData act; the title item has none.
  	if ((command != -1) && (node instanceof SuggestionData)) {
  	  SuggestionData sd = (SuggestionData)node;

  	  switch (command) {
    		default:
    		  // Coalescing makes the select-and-replace a single undo step.
    		  inputView.getUndoListener().setCoalesce(true);
  	      // Selects the original word using its stored start offset and length.
  	      getTextComponent().select(sd.offset, sd.offset + sd.original.length());
  	      getTextComponent().replaceSelection(sd.replacement);
  	      inputView.getUndoListener().setCoalesce(false);
  	      break;

  	  }
    }
  }

}
