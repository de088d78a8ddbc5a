package qnext.external.services.irc.qnext.gui.irctext.matcher;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Like a chain of responsibility. If a Matcher in the list returns true when
 * its matches(word) method is called, the other matchers are ignored. The order
 * of the matchers in the chain is decided with addMatcher().
 */
public class MatcherChain implements Transformer {

	/** List of Matchers chained together */
	private List matchers;

	/**
	 * Constructs an empty MatcherChain.
	 */
	public MatcherChain() {
		matchers = new ArrayList();
	}

	/**
	 * Appends a Matcher to the chain.
	 * 
	 * @param matcher
	 *            the Matcher to be appended to the chain
	 */
	public void addMatcher(WordMatcher matcher) {
		matchers.add(matcher);
	}

	/**
	 * Removes the first occurrence of the specified Matcher from the chain.
	 * 
	 * @param matcher
	 *            Matcher to be removed from this chain, if present.
	 */
	public void removeMatcher(WordMatcher matcher) {
		// Removal compares identity, not equals(), and the loop returns straight after the remove,
		// so the cached size cannot go stale.
		for (int i = 0, size = matchers.size(); i < size; i++) {
			if (matchers.get(i) == matcher) {
				matchers.remove(i);
				return;
			}
		}
	}

	/**
	 * If the word is matched by the Matcher, a String representing its type
	 * (eg: "smiley") is returned.
	 * 
	 * @param word
	 *            the word that will be matched by the Matchers in the chain
	 * @return a String representing the type of the word (eg: "smiley") or null
	 *         if word is not matched.
	 */
	public String transform(String word) {
		// Null and empty words return null before any matcher runs, so matchers never see them.
		if (word == null || word.length() == 0) {
			return null;
		}
		// The first match wins, so a broad matcher added before a narrower one hides it.
		for (Iterator it = matchers.iterator(); it.hasNext();) {
			WordMatcher matcher = (WordMatcher) it.next();
			if (matcher.matches(word)) {
				return matcher.getType();
			}
		}
		return null;
	}
}
