/*
 * Holds one pending DCC SEND offer in immutable public fields, kept exactly as given: nothing here
 * checks the port, the size or nulls.
 */
package qnext.external.services.irc.core.dcc.session;

/**
 * A file offered to the user (CTCP DCC SEND), kept until a session takes it.
 */
public final class DccOffer {
	public final String nick;
	public final String name;
	public final String host;
	public final int port;
	public final long size;

	public DccOffer(String nick, String name, String host, int port, long size) {
		this.nick = nick;
		this.name = name;
		this.host = host;
		this.port = port;
		this.size = size;
	}
}
