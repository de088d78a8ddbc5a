/*
 * Holds the matching shared by table and text search: subclasses keep their own position and pass
 * it to match, while the caller sets searchText and direction beforehand. find records a match
 * that selectMatch and moveCaret then act on, and resetPosition forgets it.
 */
package qnext.external.services.irc.qnext.support.search;

import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

/**
 * Finds a text in a view, from the last match on, down (direction 0) or up (1), and selects it.
 */
public abstract class Searcher {

	protected String searchText = "";
	/**
	 * Zero searches down; any other value searches up.
	 */
	protected int direction;

	public void setSearchText(String text) {
		searchText = text;
	}

	public void setDirection(int direction) {
		this.direction = direction;
	}

	/**
	 * Looks for the next match; returns whether there is one.
	 */
	public abstract boolean find(boolean wholeWords, boolean caseSensitive, boolean regularExpression);

	/**
	 * Selects the match found last.
	 */
	public abstract void selectMatch();

	/**
	 * Moves the view to the place the next search starts from.
	 */
	public abstract void moveCaret();

	/**
	 * Starts the next search from the beginning (or the end, searching up).
	 */
	public abstract void resetPosition();

	/**
	 * The start and end of the first match in text at or after from (down), or the last one
	 * ending at or before from (up); null when there is none.
	 */
	protected int[] match(String text, int from, boolean wholeWords, boolean caseSensitive, boolean regularExpression) {
		Pattern pattern;
		try {
			// Plain text is quoted, so a '.' matches only itself.
			String expression = regularExpression ? searchText : Pattern.quote(searchText);
			if (wholeWords)
				expression = "\\b" + expression + "\\b";
			pattern = Pattern.compile(expression, caseSensitive ? 0 : Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE);
		} catch (PatternSyntaxException e) {
			// An invalid expression counts as no match.
			return null;
		}
		Matcher matcher = pattern.matcher(text);
		int[] found = null;
		if (0 == direction) {
			// A negative from starts at 0; a from past the end finds nothing, since Matcher.find
			// would throw there.
			if (from <= text.length() && matcher.find(Math.max(0, from)))
				found = new int[] { matcher.start(), matcher.end() };
		} else {
			// Up keeps the last match ending at or before from: in abab for ab with from 3, [0,2]
			// is kept and [2,4], ending at 4, stops the loop.
			while (matcher.find() && matcher.end() <= from)
				found = new int[] { matcher.start(), matcher.end() };
		}
		return found;
	}
}
