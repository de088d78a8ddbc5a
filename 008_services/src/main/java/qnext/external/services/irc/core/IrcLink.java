/*
 * Wraps one source, fixed at construction and handed back by getConnection; nothing here can
 * replace it.
 */
package qnext.external.services.irc.core;

/**
 * The link from a DCC chat back to the IRC connection it was set up on: that connection's status
 * source, where commands about the server go.
 */
public class IrcLink {
	private final IrcSource source;

	public IrcLink(IrcSource source) {
		this.source = source;
	}

	public IrcSource getConnection() {
		return source;
	}
}
