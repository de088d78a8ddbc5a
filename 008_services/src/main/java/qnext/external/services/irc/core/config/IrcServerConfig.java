/*
 * Holds one server's settings exactly as passed to the constructor; the fields are final and
 * nothing here checks or changes them.
 */
package qnext.external.services.irc.core.config;

/**
 * One server of the multi-server list: where it is and who the user is on it.
 */
public class IrcServerConfig {
	private final String host;
	private final String alias;
	/**
	 * getPorts returns this same array, so a caller that writes into it changes the config.
	 */
	private final int[] ports;
	private final String password;
	private final String username;
	private final String nick;
	private final String altNick;
	private final boolean invisible;

	/**
	 * Values are stored as given; a null or empty ports array is not rejected here.
	 */
	public IrcServerConfig(String host, String alias, int[] ports, String password, String username,
			String nick, String altNick, boolean invisible) {
		this.host = host;
		this.alias = alias;
		this.ports = ports;
		this.password = password;
		this.username = username;
		this.nick = nick;
		this.altNick = altNick;
		this.invisible = invisible;
	}

	public String getHost() {
		return host;
	}

	public String getAlias() {
		return alias;
	}

	public int[] getPorts() {
		return ports;
	}

	public String getPassword() {
		return password;
	}

	public String getUsername() {
		return username;
	}

	public String getNick() {
		return nick;
	}

	public String getAltNick() {
		return altNick;
	}

	public boolean isInvisible() {
		return invisible;
	}
}
