/*
 * Reads string parameters from a ChannelContext, treating a missing context or key as "", and
 * turns them into a connection and its settings. buildConnection throws until a security provider
 * has been set. A null sound player is replaced, so the connection always gets a player object.
 */
package qnext.external.services.irc.core;

import java.util.ArrayList;
import java.util.List;

import qnext.external.services.irc.core.security.SecuredProvider;

/**
 * Builds a connection and its settings from the parameters: "host", "port", "nick",
 * "alternatenick", "name", "email", "password", "coding", "invisible", "autoconnection",
 * "defaultchannel" and "commands".
 */
public class IrcSessionBuilder {
	private final MessageLookup messages;
	private final ChannelContext params;
	private final EmoticonSource emoticons;
	private final SoundPlayback sounds;
	private SecuredProvider security;

	/**
	 * The browser, emoticons and sounds may be null: the connection then shows no emoticons and
	 * plays no sounds.
	 */
	public IrcSessionBuilder(MessageLookup messages, ChannelContext params, BrowserLauncher browser,
			EmoticonSource emoticons, SoundPlayback sounds) {
		this.messages = messages;
		this.params = params;
		this.emoticons = emoticons;
		// A null player is replaced by one that does nothing, so the connection can call playSound
		// without checking for null.
		this.sounds = sounds != null ? sounds : new SoundPlayback() {
			public void playSound(String soundId) {
			}
		};
	}

	/**
	 * The gate the connection opens its sockets and files through.
	 */
	public void setSecurityProvider(SecuredProvider security) {
		this.security = security;
	}

	public IrcConnection buildConnection() {
		// The provider has no default, so building fails at once with IllegalStateException.
		if (security == null) {
			throw new IllegalStateException("No security provider");
		}
		String host = value("host");
		// Surrounding blanks are trimmed from the host. A missing host parameter arrives as "",
		// never null.
		return new IrcConnection(params, messages, emoticons, sounds, security, host.trim(),
				IntLists.parse(value("port"), 6667));
	}

	/**
	 * The settings; with useDefaults they hold the "commands" to run once registered and the
	 * "defaultchannel" channels to join.
	 */
	public IrcSettings buildSettings(boolean useDefaults) {
		int flags = 0;
		// Boolean.parseBoolean is true only for "true" in any letter case, so "1", "yes" or an
		// empty value leave the flag unset.
		if (Boolean.parseBoolean(value("invisible"))) {
			flags |= IrcSettings.FLAG_INVISIBLE;
		}
		if (Boolean.parseBoolean(value("autoconnection"))) {
			flags |= IrcSettings.FLAG_RECONNECT;
		}
		// Without useDefaults both arrays stay empty, so the settings carry no commands and no
		// channels.
		String[] commands = new String[0];
		String[] channels = new String[0];
		if (useDefaults) {
			commands = lines(value("commands"));
			// Commas are turned into spaces first, so "#a,#b" is tokenized exactly like "#a #b".
			channels = TextUtil.tokenize(value("defaultchannel").replace(',', ' '));
		}
		return new IrcSettings(value("nick"), value("alternatenick"), value("name"), userName(), value("password"),
				charset(value("coding")), flags, commands, channels);
	}

	private String value(String key) {
		// Both a null context and a missing key give "", so callers can call trim or indexOf on
		// the result directly.
		String value = params == null ? null : params.getValue(key);
		return value == null ? "" : value;
	}

	/**
	 * The user name: the part of the e-mail address before its '@', or else the nick.
	 */
	private String userName() {
		String email = value("email");
		int at = email.indexOf('@');
		if (at > 0) {
			return email.substring(0, at);
		}
		return value("nick");
	}

	/**
	 * The character set of a "coding" value: 0 ISO-8859-1, 1 UTF-8, any other number "auto"; a
	 * name stands for itself.
	 */
	static String charset(String coding) {
		String value = coding.trim();
		// A blank or whitespace-only coding means "auto".
		if (value.length() == 0) {
			return "auto";
		}
		try {
			int number = Integer.parseInt(value);
			// For example, "0" gives ISO-8859-1, "1" gives UTF-8, and "2" or "-1" give "auto". A
			// number too large for an int throws NumberFormatException and is returned as given.
			return number == 0 ? "ISO-8859-1" : number == 1 ? "UTF-8" : "auto";
		}
		catch (NumberFormatException e) {
			return value;
		}
	}

	private static String[] lines(String text) {
		List<String> lines = new ArrayList<String>();
		// Splits on LF or CR LF, then drops blank lines and trims the rest, so "a\r\n\r\n  b  "
		// gives the two commands "a" and "b". An empty text gives an empty array.
		String[] parts = text.split("\r?\n");
		for (int i = 0; i < parts.length; i++) {
			if (parts[i].trim().length() > 0) {
				lines.add(parts[i].trim());
			}
		}
		return lines.toArray(new String[lines.size()]);
	}
}
