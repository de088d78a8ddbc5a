/*
 * Tests a single word and names the type reported when it matches.
 */
package qnext.external.services.irc.qnext.gui.irctext.matcher;

public interface WordMatcher {

	public boolean matches(String word);

	public String getType();

}
