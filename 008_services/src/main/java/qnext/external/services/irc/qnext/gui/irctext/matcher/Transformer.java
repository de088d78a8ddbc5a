package qnext.external.services.irc.qnext.gui.irctext.matcher;

/**
 * Maps a word to a type string such as "smiley", or null when nothing matches.
 */
public interface Transformer {

	/**
	 * If the word is matched by the Matcher, a String representing its type
	 * (eg: "smiley") is returned.
	 * 
	 * @param word
	 *            the word that will be matched by the Matcher
	 * @return a String representing the type of the word (eg: "smiley") or null
	 *         if word is not matched.
	 */
	public String transform(String word);

}
