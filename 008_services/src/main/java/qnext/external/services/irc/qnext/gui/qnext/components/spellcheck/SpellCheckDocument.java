package qnext.external.services.irc.qnext.gui.qnext.components.spellcheck;

import com.zalrelix.skin.InstanceTextPane;
import com.zalrelix.spellchecker.SpellChecker;
import com.zalrelix.utility.LockObject;

import java.awt.Color;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyleContext;
import javax.swing.undo.CompoundEdit;

/**
 * A document which can be spell-checked. You must set the
 * SpellChecker on this document, or no spell-checking will be done.
 */
public class SpellCheckDocument extends DefaultStyledDocument {
  /** The name of the normal (non-error) style */
  static final String NORMAL_STYLE = "normal";

  /** The name of the spelling error style */
  static final String ERROR_STYLE = "error";

  private LockObject lock;

  private boolean enabled = false;

  private SpellCheckWatcher watcher;

  private SpellChecker spellChecker;

  // The underlying text pane.
  private final InstanceTextPane textPane;

  // The word last found by findNextWord.
  private String lastWord = null;

  /**
   * Constructs a new SpellCheckDocument.
   *
   * @param textPane The underlying text pane.
   */
  public SpellCheckDocument(InstanceTextPane textPane) {
    this.textPane = textPane;
    lock = new LockObject();
    createStyles();
  }

  /**
   * Creates the Styles we need to render this document.
   */
  private void createStyles() {
    Style baseStyle = StyleContext.getDefaultStyleContext().getStyle(StyleContext.DEFAULT_STYLE);
    Style style = addStyle(NORMAL_STYLE, baseStyle);
    StyleConstants.setFontFamily(style, textPane.getFont().getFamily());
    StyleConstants.setFontSize(style, textPane.getFont().getSize());
    StyleConstants.setForeground(style, textPane.getForeground());
    style = addStyle(ERROR_STYLE, style);
    StyleConstants.setForeground(style, Color.RED.darker());
  }

  /**
   * Sets the SpellChecker to use when spell-checking this document.
   *
   * @param spellChecker The SpellChecker to use.
   */
  public void setSpellChecker(SpellChecker spellChecker) {
    this.spellChecker = spellChecker;
  }

  /**
   * Starts the SpellCheckWatcher.
   */
  public void startWatcher() {
    if (watcher == null) {
      watcher = new SpellCheckWatcher(this);
      watcher.start();
    }
  }

  /**
   * Stops the SpellCheckWatcher.
   */
  public void stopWatcher() {
    if (watcher != null) {
      watcher.shutdown();
      watcher = null;
    }
  }

  /**
   * Sets whether or not spell checking should be performed for this section.
   *
   * @param enabled Whether or not spell checking should be performed.
   */
  public void setEnabled(boolean enabled) {
    this.enabled = enabled;
  }

  /**
   * Overridden from DefaultStyledDocument.
   */
  public synchronized void setCharacterAttributes(int offset, int length,
                                     AttributeSet s, boolean replace) {
    super.setCharacterAttributes(offset, length, s, replace);
    if (spellChecker != null) {
      // A style change re-checks only the changed range, without marking it as changed.
      spellCheck(false, false, offset, offset + length);
    }
  }

  /**
   * Overridden from DefaultStyledDocument.
   */
  public synchronized void remove(int offset, int length) throws BadLocationException {
    super.remove(offset, length);
    if (spellChecker != null) {
      spellCheck(false, true, offset, offset);
    }
  }

  /**
   * Overridden from DefaultStyledDocument.
   */
  public synchronized void insertString(int offset,
                           String str,
                           AttributeSet a) throws BadLocationException {
    // Incoming attributes are dropped so every inserted character starts in the normal style.
    super.insertString(offset, str, getStyle(NORMAL_STYLE));
    if (spellChecker != null) {
      // Typing a single space ends a word, so the whole-word pass runs at once instead of waiting
      // for the delay.
      boolean space = (" ".equals(str));
      if (space && watcher != null) {
        watcher.markChanged(offset, offset+1);
      }
      // The range covers the inserted text, e.g. "ab" at offset 5 gives 5 to 7.
      spellCheck(space, true, offset, offset+str.length());
    }
  }

  /**
   * Spell-checks this document. You shouldn't usually call this method
   * directly. The whole document is checked.
   *
   * @param wholeWord Whether to check whole (space delineated) words, or
   *                  individual letters.
   * @param setAttrs Whether to set the character attributes when encountering
   *                 a new word.
   * @param startOffset The offset at which the change starts.
   * @param endOffset The offset at which the change ends.
   */
  public synchronized void spellCheck(boolean wholeWord, boolean setAttrs, int startOffset, int endOffset) {
    // Without a running watcher no checking happens, and the lock is never taken.
    if (watcher == null) {
      return;
    }
    // The lock is taken here and released at the end; an exception in between would leave it held.
    lock.waitForLock();
    int last = getLength();
    // A marker edit is pushed so undo history stays consistent while the style changes below are
    // hidden from the undo listener.
    textPane.getUndoListener().add(new CompoundEdit() {
      private boolean active = true;
      public boolean canRedo() { return !active; }
      public boolean canUndo() { return active; }
      public void undo() { active = false; }
      public void redo() { active = true; }
    });
    // Style changes must not be recorded as user edits; ignoring is switched back off before the
    // lock is released.
    textPane.getUndoListener().setIgnore(true);
    // Clearing runs only on whole-word passes; per-letter passes leave the existing marks alone.
    clearErrorStyles(wholeWord, 0, last);
    String text = "";
    try {
      text = getText(0, last);
    } catch (BadLocationException ble) {}
    // Marking runs only when the watcher still has a change queued, so a pass that finds nothing
    // pending never repaints errors.
    if (enabled && wholeWord && watcher.isPending()) {
      Style errorStyle = textPane.getStyle(ERROR_STYLE);
      int wordStart = findNextWord(text, 0);
      while (wordStart >= 0) {
        if (!isIgnorable(lastWord)) {
          // Calls super so the override does not start another spell check on each marked word.
          super.setCharacterAttributes(wordStart, lastWord.length(), errorStyle, false);
        }
        // Resumes after the word just marked; lastWord is never empty here, so the loop always
        // moves forward.
        wordStart = findNextWord(text, wordStart + lastWord.length());
      }
    }
    // Clearing pending also wakes the watcher thread waiting in run.
    watcher.clearPending();
    if (enabled && !wholeWord && setAttrs) {
      // A per-letter change with attributes requested queues the whole document for a delayed
      // whole-word pass.
      watcher.markChanged(0, last);
    }
    textPane.getUndoListener().setIgnore(false);

    lock.releaseLock();
  }

  /**
   * Clears all ERROR_STYLE styles in the specified range.
   *
   * @param phase Whether the styles should be cleared at all.
   * @param startOffset The offset at which to start.
   * @param endOffset The offset at which to stop.
   */
  private void clearErrorStyles(boolean phase, int startOffset, int endOffset) {
    if (phase) {
      Color errorColor = StyleConstants.getForeground(getStyle(ERROR_STYLE));
      Color foreColor;
      int length = 1;
      Style normal = getStyle(NORMAL_STYLE);

      // The bound is inclusive, so offset endOffset is also visited.
      for (int ii = startOffset; ii <= endOffset; ii++) {
        foreColor = StyleConstants.getForeground(getCharacterElement(ii).getAttributes());
        if (foreColor.equals(errorColor)) {
          // Calls super so clearing a mark does not start a new spell check.
          super.setCharacterAttributes(ii, length, normal, false);
        }
      }
    }
  }

  /**
   * Determines if a given string should be ignored by the spell-checker. A
   * String should be ignored if it doesn't start with a letter or an
   * apostrophe, or if it exists in the dictionary or the ignore list.
   *
   * @param word The String which may need to be ignored.
   *
   * @return <code>true</code> if the String should be ignored.
   */
  private boolean isIgnorable(String word) {
    if (word.length() == 0) {
      return true;
    }
    // Words starting with neither a letter nor an apostrophe, such as "2nd", are never marked.
    if (!Character.isLetter(word.charAt(0)) && (word.charAt(0) != '\'')) {
      return true;
    }
    // When a word ends in an apostrophe and is longer than one character, the last character is
    // dropped, and the first when it is an apostrophe too, e.g. "'tis'" becomes "tis".
    if ((word.charAt(word.length() - 1) == '\'') &&
        (word.length() > 1)) {
      word = word.substring((word.charAt(0) == '\'') ? 1 : 0, word.length() - 1);
    }
    // Trailing punctuation is stripped, e.g. "word!!" becomes "word".
    while ((word.length() > 0) && !Character.isLetter(word.charAt(word.length() - 1)) && (word.charAt(word.length() - 1) != '\'')) {
       word = word.substring(0, word.length() - 1);
    }
    if (word.length() == 0) {
      return true;
    }

    if (spellChecker.getDictionary().contains(word, false, false, false, true, false, true).length() > 0) {
      return true;
    }

    // Checked after the dictionary, so ignored words, including command names, are never marked.
    if (IgnoreList.contains(word)) {
      return true;
    }
    return false;
  }

  /**
   * Finds the next word, starting at the specified offset. The start and end
   * offsets of the word can then be determined. If there is no next word -1
   * is returned.
   *
   * @param text The text to search.
   * @param offset The offset at which to begin searching.
   *
   * @return The offset at which the next word starts, or -1 if there is no
   *         word.
   */
  private int findNextWord(String text, int offset) {
    int length = text.length();
    // Skips to the next letter; digits and apostrophes cannot start a word.
    while ((offset < length) && !Character.isLetter(text.charAt(offset)))
      offset++;
    if (offset == text.length()) {
      return -1;
    }
    int end = findWordEnd(text, offset);
    if (end < 0) {
      // Sets lastWord as a side effect, which spellCheck reads after each call.
      lastWord = text.substring(offset);
    } else {
      lastWord = text.substring(offset, end);
    }
    return offset;
  }

  /**
   * Locates the end of a word.
   *
   * @param text The text to search.
   * @param start The offset at which to start searching.
   *
   * @return The offset at which the word ends.
   */
  private static int findWordEnd(String text, int start) {
    // Starts one past the first character, which the caller has already found to be a letter.
    int  index = start + 1, last = text.length();

    while (index < last) {
      char c = text.charAt(index);
      if (Character.isWhitespace(c)) {
        break;
      }
      // Letters, digits and apostrophes continue a word, so "don't" and "abc123" are single words.
      if (Character.isLetterOrDigit(c)) {
        index++;
      }
      else if (c != '\'') {
        break;
      }
      else {
        index++;
      }
    }
    return index;
  }

}
