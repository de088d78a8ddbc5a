/*
 * Connection handlers extend this class. Constructing one stores the connection and registers the
 * handler with it, and the protected helpers look up text ids through that same connection.
 */
package qnext.external.services.irc.core;

/**
 * A handler of a connection's requests, such as DCC offers. Creating one registers it with the
 * connection, which then calls its public methods by name: onFileOffer(connection, nick,
 * nameAsSent, size, host, port), onChatRequest(connection, nick, host, port), and for the /dcc
 * command sendFile(connection, nick, file) and startChat(connection, nick).
 */
public abstract class IrcHandlerBase {
	protected final IrcConnection ircContext;

	protected IrcHandlerBase(IrcConnection context) {
		this.ircContext = context;
		// Registration happens while this constructor runs, before any subclass constructor body
		// has set its own fields.
		context.addHandler(this);
	}

	/**
	 * The file transfer dialog of this handler, if it has one (see
	 * IrcConnection.getFileTransferDialog).
	 */
	public Object getTransferDialog() {
		return null;
	}

	protected String getText(int id) {
		return ircContext.text(id);
	}

	protected String formatText(int id, String arg) {
		return ircContext.text(id, arg);
	}
}
