/*
 * Status window of a connection, named after the connection's host. It holds two flags that hide
 * the replies to ISON and USERHOST requests the program sent itself, disconnects when left, and
 * passes own nick, mode and invitation changes on to StatusListener instances.
 */
package qnext.external.services.irc.core;

/**
 * The status window of a connection: server messages, replies and reports land here.
 */
public class StatusSource extends IrcSource {
	/**
	 * Both flags stay set until setIsonPending or setUserhostPending clears them; nothing in this
	 * class clears them when a reply arrives.
	 */
	private volatile boolean isonPending;
	private volatile boolean userhostPending;

	StatusSource(IrcConnection connection) {
		super(connection);
	}

	@Override
	public String getName() {
		return connection.getHost();
	}

	@Override
	public String getSourceName() {
		return "Status";
	}

	/**
	 * While an ISON asked for by the program is pending, its reply (303) is not shown.
	 */
	public void setIsonPending(boolean pending) {
		isonPending = pending;
	}

	boolean isIsonPending() {
		return isonPending;
	}

	/**
	 * While a USERHOST asked for by the program is pending, its reply (302) is not shown.
	 */
	public void setUserhostPending(boolean pending) {
		userhostPending = pending;
	}

	boolean isUserhostPending() {
		return userhostPending;
	}

	/**
	 * Leaving the status disconnects from the server.
	 */
	@Override
	public void leave() {
		connection.disconnect();
	}

	void fireNickChanged(String newNick) {
		// Listeners that are not StatusListener are skipped; a throwing listener is reported
		// without stopping the rest.
		for (SourceListener l : getListeners()) {
			if (l instanceof StatusListener) {
				try {
					((StatusListener) l).nickChanged(newNick, this);
				}
				catch (RuntimeException e) {
					IrcCommands.report(e);
				}
			}
		}
	}

	void fireModeChanged(String mode) {
		for (SourceListener l : getListeners()) {
			if (l instanceof StatusListener) {
				try {
					((StatusListener) l).modeChanged(mode, this);
				}
				catch (RuntimeException e) {
					IrcCommands.report(e);
				}
			}
		}
	}

	void fireInvited(String nick, String channel) {
		for (SourceListener l : getListeners()) {
			if (l instanceof StatusListener) {
				try {
					((StatusListener) l).invited(nick, channel, this);
				}
				catch (RuntimeException e) {
					IrcCommands.report(e);
				}
			}
		}
	}
}
