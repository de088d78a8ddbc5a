/*
 * Base for every window of a connection. It keeps a listener list without duplicates and hands
 * each event to every listener in turn, while lines typed or issued go to the connection's
 * interpret. Subclasses supply the name and kind, and override sendText where their window can be
 * talked to; the default only reports that nobody is there.
 */
package qnext.external.services.irc.core;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A source: one window of a connection (its status, a channel, a query, a channel list, a DCC
 * chat). Its listeners receive what is shown in it; a listener that also implements the listener
 * of the source's kind (ChannelListener, QueryListener, ...) receives that kind's changes too.
 */
public abstract class IrcSource {
	protected final IrcConnection connection;
	/**
	 * With a copy-on-write list, a listener may add or remove listeners while an event is being
	 * delivered. Each loop walks the snapshot taken when it began, so a listener added during an
	 * event first hears the next one.
	 */
	private final List<SourceListener> listeners = new CopyOnWriteArrayList<SourceListener>();

	protected IrcSource(IrcConnection connection) {
		this.connection = connection;
	}

	public void addListener(SourceListener listener) {
		// Adding a listener that is already present does nothing, so each event reaches it once.
		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public void removeListener(SourceListener listener) {
		listeners.remove(listener);
	}

	/**
	 * The live list is returned, not a copy, so subclasses firing their own kinds of event reach
	 * the same listeners.
	 */
	protected List<SourceListener> getListeners() {
		return listeners;
	}

	/**
	 * The IRC connection this source belongs to.
	 */
	public IrcConnection getConnection() {
		return connection;
	}

	/**
	 * The user's own nick on the connection.
	 */
	public String getNick() {
		return connection.getNick();
	}

	public IrcUser getUser() {
		return connection.getUser();
	}

	/**
	 * The channel name, the other nick, or the host for a status.
	 */
	public abstract String getName();

	/**
	 * The kind of source: "Status", "Channel", "Query", "ChanList" or "DccChat".
	 */
	public abstract String getSourceName();

	/**
	 * Shows a line in this source.
	 */
	public void report(String text) {
		for (SourceListener l : listeners) {
			try {
				// A RuntimeException from one listener is reported through IrcCommands.report and
				// then skipped, so the remaining listeners still get the line. Errors are not
				// caught.
				l.reportReceived(text, this);
			}
			catch (RuntimeException e) {
				IrcCommands.report(e);
			}
		}
	}

	/**
	 * Asks the source's views to clear what they show.
	 */
	public void clear() {
		for (SourceListener l : listeners) {
			try {
				l.clear(this);
			}
			catch (RuntimeException e) {
				IrcCommands.report(e);
			}
		}
	}

	/**
	 * Runs a line the program issues: "/command ..." goes through the command handlers, any other
	 * line goes to the server as it is.
	 */
	public void sendString(String line) {
		// The flag is false for a line the program issues and true in sendUserString for a line
		// the user typed; interpret receives it along with the line.
		connection.interpret(this, line, false);
	}

	/**
	 * Runs a line the user typed: "/command ..." goes through the command handlers, any other line
	 * is said in this source.
	 */
	public void sendUserString(String text) {
		connection.interpret(this, text, true);
	}

	/**
	 * Leaves the source: parts a channel, closes a query or list.
	 */
	public void leave() {
		connection.closeSource(this);
	}

	/**
	 * Says a line of text in this source; a source nobody can be talked to in reports so.
	 */
	protected void sendText(String text) {
		// The notice is shown in this same source through report, so it reaches this source's own
		// listeners.
		report(connection.text(IrcCoreIds.INTERPRETOR_NOT_ON_CHANNEL));
	}

	/**
	 * Says a CTCP ACTION in this source.
	 */
	protected void sendAction(String text) {
		// By default an action goes through sendText, so a subclass that overrides only sendText
		// handles actions the same way.
		sendText(text);
	}

	protected void fireMessage(String nick, String text) {
		for (SourceListener l : listeners) {
			try {
				l.messageReceived(nick, text, this);
			}
			catch (RuntimeException e) {
				IrcCommands.report(e);
			}
		}
	}

	protected void fireNotice(String nick, String text) {
		for (SourceListener l : listeners) {
			try {
				l.noticeReceived(nick, text, this);
			}
			catch (RuntimeException e) {
				IrcCommands.report(e);
			}
		}
	}

	protected void fireAction(String nick, String text) {
		for (SourceListener l : listeners) {
			try {
				l.action(nick, text, this);
			}
			catch (RuntimeException e) {
				IrcCommands.report(e);
			}
		}
	}
}
