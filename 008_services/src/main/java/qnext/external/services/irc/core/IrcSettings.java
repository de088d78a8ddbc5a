/*
 * Holds settings that are filled once by the constructor and only read afterwards. Only the two
 * arrays get a default, an empty array in place of null, so getCommands and getChannels never
 * return null; every other value is kept as given, null included.
 */
package qnext.external.services.irc.core;

/**
 * The identity and start-up work of a connection: nicks, names, password, character set, flags,
 * the commands to run once registered and the channels to join.
 */
public class IrcSettings {
	/** The user is invisible (user mode +i). */
	public static final int FLAG_INVISIBLE = 1;
	/** A lost connection is connected again. */
	public static final int FLAG_RECONNECT = 2;

	private final String nick;
	private final String altNick;
	private final String realName;
	private final String userName;
	private final String password;
	private final String charset;
	/**
	 * A bit set of the FLAG_ constants. Both flags can be set at once (value 3), so test each one
	 * with a mask, for example flags & FLAG_RECONNECT.
	 */
	private final int flags;
	private final String[] commands;
	private final String[] channels;

	public IrcSettings(String nick, String altNick, String realName, String userName, String password,
			String charset, int flags, String[] commands, String[] channels) {
		this.nick = nick;
		this.altNick = altNick;
		this.realName = realName;
		this.userName = userName;
		this.password = password;
		this.charset = charset;
		this.flags = flags;
		this.commands = commands == null ? new String[0] : commands;
		this.channels = channels == null ? new String[0] : channels;
	}

	public String getNick() {
		return nick;
	}

	public String getAltNick() {
		return altNick;
	}

	public String getRealName() {
		return realName;
	}

	public String getUserName() {
		return userName;
	}

	public String getPassword() {
		return password;
	}

	/**
	 * The character set of the lines: a charset name, or "auto" to send UTF-8 and read lines that
	 * are no UTF-8 as ISO-8859-1.
	 */
	public String getCharset() {
		return charset;
	}

	public int getFlags() {
		return flags;
	}

	String[] getCommands() {
		// The array itself is returned, not a copy, so a caller that writes into it changes these
		// settings.
		return commands;
	}

	String[] getChannels() {
		return channels;
	}
}
