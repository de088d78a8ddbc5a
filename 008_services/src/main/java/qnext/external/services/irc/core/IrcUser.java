/*
 * Answers about the connection's own user by asking the IrcConnection on each call, so the nick
 * and the ignore answers always follow the connection's current state.
 */
package qnext.external.services.irc.core;

/**
 * The user on a connection: the own nick, and the nicks the user ignores.
 */
public class IrcUser implements IgnoreListOwner {
	private final IrcConnection connection;

	IrcUser(IrcConnection connection) {
		this.connection = connection;
	}

	public String getNick() {
		return connection.getNick();
	}

	public boolean isIgnoreEnabled() {
		return connection.isIgnoreEnabled();
	}

	public boolean isIgnored(String nick) {
		return connection.isIgnored(nick);
	}
}
