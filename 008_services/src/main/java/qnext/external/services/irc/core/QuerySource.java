/*
 * Holds the other nick and its last WHOIS text for a private conversation. Sending goes through
 * the connection to that nick. rename and setWhois store the new value first and then tell every
 * QueryListener among the source's listeners.
 */
package qnext.external.services.irc.core;

/**
 * A private conversation with one nick.
 */
public class QuerySource extends IrcSource {
	private volatile String nick;
	private volatile String whois = "";

	QuerySource(IrcConnection connection, String nick) {
		super(connection);
		this.nick = nick;
	}

	@Override
	public String getName() {
		return nick;
	}

	@Override
	public String getSourceName() {
		return "Query";
	}

	/**
	 * What WHOIS told about the other nick: "user@host (real name)", or "" before any WHOIS.
	 */
	public String getWhois() {
		return whois;
	}

	@Override
	protected void sendText(String text) {
		// The last argument false sends plain text; sendAction passes true for an action.
		connection.say(this, nick, text, false);
	}

	@Override
	protected void sendAction(String text) {
		connection.say(this, nick, text, true);
	}

	void rename(String newNick) {
		String old = nick;
		nick = newNick;
		for (SourceListener l : getListeners()) {
			if (l instanceof QueryListener) {
				// A listener that throws is reported and skipped, so the remaining listeners are
				// still told.
				try {
					((QueryListener) l).nickChanged(old, this);
				}
				catch (RuntimeException e) {
					IrcCommands.report(e);
				}
			}
		}
	}

	void setWhois(String text) {
		whois = text;
		for (SourceListener l : getListeners()) {
			if (l instanceof QueryListener) {
				try {
					((QueryListener) l).whoisChanged(text, this);
				}
				catch (RuntimeException e) {
					IrcCommands.report(e);
				}
			}
		}
	}
}
