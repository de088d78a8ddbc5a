/*
 * A styled document for the message send pane that caps its length, colours URLs with the history
 * pane's "url" style and, when enabled, marks unknown words with its "error" style. Each insert,
 * remove or attribute change calls updateSpelling. That call widens the range to whole lines,
 * clears old marks, restyles URLs and checks words only on a full pass. A full pass comes from a
 * typed space or newline, or from a delayed SpellChecker run. A LockObject serialises scans,
 * because they share the carriageReturns, currentUrl and currentWord fields.
 */
package qnext.peernode.message;

import com.zalrelix.skin.InstanceTextPane;
import com.zalrelix.skin.UndoEventListener;
import com.zalrelix.utility.LockObject;

import java.awt.Color;
import java.util.ArrayList;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;

import qnext.services.emoticon.EmoticonDocument;

//*****************************************************************************
public class SpellCheckDocument extends DefaultStyledDocument implements UndoEventListener, EmoticonDocument {
	//***********************************************************************************
	//Member Variables:
	//***********************************************************************************
	protected static final int ALL_RANGE = -1;
	protected static final int CARET_RANGE = -2;
	public static final String LINE_SEPARATOR = System.getProperty("line.separator");
	private String currentUrl = null;
	private String currentWord = null;
	/**
	 * Running count of '\r' characters seen by findUrl and findWord. It is subtracted from string
	 * indexes to turn them into document offsets and is only touched while the lock is held.
	 */
	private int carriageReturns = 0;
	private SpellChecker spellChecker = null;
	private InstantMessagePanel controller = null;
	/**
	 * Upper bound on controller.countCharacters(), enforced by insertString and documentHasRoom.
	 */
	private int maxLength = 0;
    private LockObject lock = new LockObject();
	private InstanceTextPane textPane;

	@Override
	public void undoPerformed() {}
	//***********************************************************************************
	//Constructors:
	//***********************************************************************************
	public SpellCheckDocument(InstantMessagePanel controller, InstanceTextPane textPane, int maxLength, int dummy1, String dummy2) {
		this.controller = controller;
		this.maxLength = maxLength;
		this.textPane = textPane;
		startSpellChecker();
	}

	//***********************************************************************************
	//Other Methods:
	//***********************************************************************************
	protected void startSpellChecker() {
		// Calling this while a checker exists does nothing, so at most one thread runs per
		// document.
		if (spellChecker == null) {
			spellChecker = new SpellChecker(controller, this);
			spellChecker.start();
		}
	}

	protected void stopSpellChecker() {
		if (spellChecker != null) {
			// shutdown only flags the thread to stop. Clearing the field makes spellCheckRange
			// return at once from then on.
			spellChecker.shutdown();
			spellChecker = null;
		}
	}

	protected SpellChecker getSpellChecker() {
		return spellChecker;
	}

	/**
	 * Resets every character from startOffset to endOffset inclusive whose foreground has the link
	 * or error colour back to the "no_error" style, so that the marks can be redrawn.
	 */
	private void clearStyledErrors(boolean checkAll, int startOffset, int endOffset) {
		Color linkColor = StyleConstants.getForeground(controller.getHistoryPane().getStyle("url"));
		Color errorColor = StyleConstants.getForeground(controller.getHistoryPane().getStyle("error"));
		// Without a full check only link colouring is cleared, and existing error marks stay until
		// the next full check.
		if (!checkAll) errorColor = linkColor;

		Style defaultStyle = controller.getHistoryPane().getStyle("no_error");
		for(int i = startOffset; i <= endOffset; i++) {
			AttributeSet attrs = getCharacterElement(i).getAttributes();
			if (
					StyleConstants.getForeground(attrs).equals(linkColor) ||
					StyleConstants.getForeground(attrs).equals(errorColor)
			) {
				super.setCharacterAttributes(i, 1, defaultStyle, false);
			}
		}
	}

	/**
	 * Returns the smaller of max and the position of str from fromIndex, treating a negative max
	 * as "none found". For example, k=7 with max=-1 gives 7, and k=-1 with max=3 gives 3.
	 */
	private int minIndexOf(String source, String str, int fromIndex, int max) {
		int k = source.indexOf(str, fromIndex);
		if (k < 0) return max;
		if (max < 0) return k;
		return Math.min(max, k);
	}

	/**
	 * Returns the index just past the word that starts at i. With includePunct only whitespace
	 * ends the word; otherwise any character that is not a letter, digit or apostrophe ends it.
	 * For example, "don't." from 0 gives 5.
	 */
	private int findWordEnd(String source, int i, boolean includePunct) {
		int j = i + 1;
		char c = 0;
		for(int l = source.length(); j < l; j++) {
			c = source.charAt(j);
			if (Character.isWhitespace(c)) break;
			if (!includePunct && !Character.isLetterOrDigit(c)) {
				if (c == '\'') continue;
				break;
			}
		}

		return j;
	}

	private int findUrl(String dirtyText, int offset) {
		String text = dirtyText.toLowerCase();
		int start = minIndexOf(text, "file://", offset,
				minIndexOf(text, "www.", offset,
						minIndexOf(text, "qn://", offset,
								minIndexOf(text, "https://", offset,
										minIndexOf(text, "http://", offset,
												minIndexOf(text, "ftp://", offset, -1))))));

		if (start < 0) return -1;

		// Only '\r' characters between offset and the match are added, so callers reset
		// carriageReturns before the first call and resume each search just past the previous
		// match.
		carriageReturns += countCarriageReturns(dirtyText, offset, start);

		int end = findWordEnd(text, start, true);
		if (end < 0)
			currentUrl = dirtyText.substring(start);
		else
			currentUrl = dirtyText.substring(start, end);
		return start;
	}

	/**
	 * Skips forward to the next letter, counting '\r' characters when the line separator has two
	 * characters. It then stores the word up to findWordEnd in currentWord, or returns -1 when no
	 * letter remains.
	 */
	private int findWord(String text, int offset) {
		char c = 0;
		for(int l = text.length(); offset < l; offset++) {
			c = text.charAt(offset);
			if (Character.isLetter(c)) break;
			if (LINE_SEPARATOR.length() == 2 && c == '\r') carriageReturns++;
		}
		if (offset == text.length()) return -1;

		int end = findWordEnd(text, offset, false);
		if (end < 0)
			currentWord = text.substring(offset);
		else
			currentWord = text.substring(offset, end);
		return offset;
	}

	/**
	 * Treats empty text, and text that starts with neither a letter nor an apostrophe, as known.
	 * It then strips trailing non-letters and checks the lowercase form in the main dictionary and
	 * the original form in the user dictionary. For example, "hello!" is looked up as "hello".
	 */
	private boolean isKnownWord(String text) {
		if (text.length() == 0) return true;
		if (!Character.isLetter(text.charAt(0)) && text.charAt(0) != '\'') return true;

		// A trailing quote is stripped, together with a leading quote when there is one, as the word
		// may be quoted.
		if (text.endsWith("'") && text.length() > 1) text = text.substring(text.startsWith("'") ? 1 : 0, text.length() - 1);

		while(
				(text.length() > 0) &&
				!Character.isLetter(text.charAt(text.length() - 1)) &&
				text.charAt(text.length() - 1) != '\''
		) {
			text = text.substring(0, text.length() - 1);
		}
		if (text.length() == 0) return true;
		// Any exception from the main dictionary lookup counts as "not found", and the check falls
		// through to the user dictionary.
		try { if (controller.getPeerMenuAPI().getDictionary().contains(text.toLowerCase(), false, false, false, false, true, true).length() > 0) return true; } catch (Exception ignore) {}
		if (controller.getPeerMenuAPI().getUserDictionary().contains(text)) return true;
		return false;
	}

	protected synchronized void updateSpelling(boolean checkAll, boolean forceRequest, int start, int end) {
		spellCheckRange(checkAll, forceRequest, start, end);
	}

	/**
	 * Returns one {documentOffset, length} pair for each URL in text, using the same scan as
	 * spellCheckRange under the lock. Null text gives an empty list.
	 */
	protected ArrayList findUrlRanges(String text) {
		ArrayList urlRanges = new ArrayList();

		if (text == null) return urlRanges;

		try {
			lock.waitForLock();
			int k = 0;
			carriageReturns = 0;

			// Each search resumes after the end of the previous URL, so a prefix inside a URL is
			// not reported a second time.
			for(k = findUrl(text, k); k >= 0; k = findUrl(text, k + currentUrl.length())) {
				int[] range = new int[2];
				range[0] = k - carriageReturns;
				range[1] = currentUrl.length();
				urlRanges.add(range);
			}
		} finally {
			lock.releaseLock();
		}
		return urlRanges;
	}

	/**
	 * Walks from offset by step (-1 backward, 1 forward) and returns the offset of the first
	 * newline. When no newline is found it returns where the walk stops, 0 or getLength(). With
	 * skipSelf, a newline at the starting offset is passed over. A start at or past the end begins
	 * one position earlier.
	 */
	private int findLineBoundary(int offset, int step, boolean skipSelf) {
		int start = offset;
		int startOffset = 0;
		int endOffset = getLength();
		if (offset >= endOffset) offset--;

		for (; offset > startOffset && offset < endOffset; offset += step) {
			try {
				if (textPane.getText(offset, 1).equals("\n") && !(skipSelf && start == offset)) {
					return offset;
				}
			} catch (BadLocationException e) {}
		}
		return offset;
	}

	private void spellCheckRange(boolean checkAll, boolean forceRequest, int startOffset, int endOffset) {
		if (spellChecker == null) return;
		// Both sentinels are resolved to real offsets before the range is widened to whole lines.
		if (startOffset == CARET_RANGE) {
			startOffset = textPane.getCaret().getDot();
			endOffset = startOffset;
		}
		else if (startOffset == ALL_RANGE) {
			startOffset = 0;
			endOffset = getLength();
		}

		try {
			lock.waitForLock();

			int offset = findLineBoundary(startOffset, -1, true);
			int end = findLineBoundary(endOffset, 1, false);

			// An AdjustLinksEdit for the line range is added to the undo listener, which is then
			// told to ignore edits while the styles change. The finally block turns ignoring off
			// again even if styling throws.
			textPane.getUndoListener().add(new AdjustLinksEdit(offset, end - offset));
			textPane.getUndoListener().setIgnore(true);

			clearStyledErrors(checkAll, offset, end);

			int k = 0;
			String text = "";
			try { text = controller.getSendPane().getText(offset, end - offset); } catch (BadLocationException e) {}

			String prevText = "";
			try { prevText = controller.getSendPane().getText(0, offset); } catch (BadLocationException e) {}
			// The '\r' characters before the line start seed carriageReturns for both the URL scan
			// and the word scan.
			int newlines = countCarriageReturns(prevText, 0, offset - 1);

			Style linkStyle = controller.getHistoryPane().getStyle("url");
			Color linkColor = StyleConstants.getForeground(linkStyle);
			carriageReturns = newlines;

			for (k = findUrl(text, 0); k >= 0; k = findUrl(text, k + currentUrl.length())) {
				// super is called so that restyling does not re-enter this class's override and
				// trigger another updateSpelling.
				super.setCharacterAttributes(k - carriageReturns + offset, currentUrl.length(), linkStyle, true);
			}

			// Words are marked only when the user has spell checking on, this is a full pass and a
			// checker request is still pending. Words already in link colour are skipped.
			if (controller.getNode2().getSpellChecking() && checkAll && spellChecker.isPending()) {
				Style errorStyle = controller.getHistoryPane().getStyle("error");
				carriageReturns = newlines;

				for(k = findWord(text, 0); k >= 0; k = findWord(text, k + currentWord.length())) {
					if (!StyleConstants.getForeground(getCharacterElement(k + offset).getAttributes()).equals(linkColor)) {
						if (!isKnownWord(currentWord)) {
							super.setCharacterAttributes(k - carriageReturns + offset, currentWord.length(), errorStyle, false);
						}
					}
				}
			}
			// Clearing pending wakes the checker thread. An edit that was not a full pass then
			// requests a delayed full check of the same lines.
			spellChecker.clearPending();
			if (controller.getNode2().getSpellChecking() && forceRequest && !checkAll) spellChecker.requestCheck(offset, end);
			controller.spellingUpdated();
		} finally {
			textPane.getUndoListener().setIgnore(false);
			lock.releaseLock();
		}
	}

	/**
	 * Counts the '\r' characters in text from index i up to k-1. It does so only when the platform
	 * line separator has two characters and returns 0 otherwise.
	 */
	private int countCarriageReturns(String text, int i, int k) {
		int carriageReturns = 0;
		if (LINE_SEPARATOR.length() == 2) {
			for(int j = text.indexOf('\r', i); j >= i && j < k; j = text.indexOf('\r', j + 1)) {
				carriageReturns++;
			}
		}
		return carriageReturns;
	}

	/**
	 * Compares the controller's character count plus newLength with maxLength. For example, with a
	 * maximum of 100, 95 + 5 is true and 95 + 6 is false.
	 */
	public synchronized boolean documentHasRoom(int newLength) {
		int currentLength = controller.countCharacters();
		return currentLength + newLength <= maxLength;
	}

	//***********************************************************************************
	//Override Methods:
	//***********************************************************************************
	public synchronized void setCharacterAttributes(int i, int j, AttributeSet attrs, boolean flag) {
		super.setCharacterAttributes(i, j, attrs, flag);
		updateSpelling(false, false, i, (i + j));
	}

	/**
	 * After removal the lines around offs are restyled and a delayed full check is requested. The
	 * length shown is then recounted through the controller.
	 */
	public synchronized void remove(int offs, int len) throws BadLocationException {
		super.remove(offs, len);
		updateSpelling(false, true, offs, offs);

		int currentLength = controller.countCharacters();
		controller.showLength(currentLength);
	}

	/**
	 * Text beyond maxLength is cut off. For example, with 98 of 100 characters, inserting "hello"
	 * keeps "he"; when nothing fits, the insert is dropped.
	 */
	public synchronized void insertString(int offs, String str, AttributeSet a) throws BadLocationException {
		int currentLength = controller.countCharacters();

		int length = str.length();
		if (currentLength + length > maxLength) {
			str = str.substring(0, maxLength - currentLength);
			if (str.length() == 0) return;
			length = str.length();
		}

		super.insertString(offs, str, a);

		// requestCheck runs first so that pending is already true, which the full pass in
		// spellCheckRange requires before it marks words.
		boolean checkAll = str.equals(" ") || str.equals("\n");
		if (checkAll && spellChecker != null) spellChecker.requestCheck(offs, (offs + str.length()));
		updateSpelling(checkAll, true, offs, (offs + str.length()));

		// length is the possibly truncated count, so the displayed length matches what was
		// actually inserted.
		currentLength = currentLength + length;
		controller.showLength(currentLength);
	}
}
