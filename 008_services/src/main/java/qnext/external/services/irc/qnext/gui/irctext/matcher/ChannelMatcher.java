/*
 * Reports a word as type "channel" when it starts with '#' and has another character, so a lone
 * "#" is not matched.
 */
package qnext.external.services.irc.qnext.gui.irctext.matcher;

public class ChannelMatcher implements WordMatcher {

	public static final String TYPE_CHANNEL = "channel";

	public boolean matches(String word) {
		return word.length() > 1 && word.charAt(0) == '#';
	}

	public String getType() {
		return TYPE_CHANNEL;
	}

}
