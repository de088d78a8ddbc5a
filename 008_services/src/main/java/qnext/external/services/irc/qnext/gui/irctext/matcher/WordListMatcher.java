/*
 * Matches a word against a stored list, ignoring case, and reports it as type "wordlist". setWords
 * copies the given array element by element, so later changes to the caller's array don't change
 * matching, while getWords returns the internal array itself.
 */
package qnext.external.services.irc.qnext.gui.irctext.matcher;

public class WordListMatcher implements WordMatcher {

	public static final String TYPE_WORDLIST = "wordlist";

	private String[] words;

	/** Words are compared ignoring case */
	private static final boolean CASE_INSENSITIVE = true;

	public WordListMatcher() {
		setWords(new String[0]);
	}

	public void setWords(String[] words) {
		this.words = new String[words.length];
		for (int i = 0; i < words.length; i++) {
			this.words[i] = words[i];
		}
	}

	public String[] getWords() {
		return this.words;
	}

	/**
	 * An empty list matches nothing; once the list has entries, a null word throws in sameWord.
	 */
	public boolean matches(String word) {
		for (int i = 0; i < this.words.length; i++) {
			if (sameWord(word, this.words[i])) {
				return true;
			}
		}
		return false;
	}

	private static boolean sameWord(String word1, String word2) {
		return word1.equalsIgnoreCase(word2);
	}

	public String getType() {
		return TYPE_WORDLIST;
	}

}
