package qnext.external.services.irc.core.dcc;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import qnext.external.services.irc.core.IrcConnection;
import qnext.external.services.irc.core.IrcSource;
import qnext.external.services.irc.core.dcc.session.DccChatSession;

/**
 * The source of a DCC chat: a conversation with one nick over a direct connection.
 */
public class DccChat extends IrcSource {
	private final DccChatSession owner;
	private final String peer;
	private final List<DCCChatListener> chatListeners = new CopyOnWriteArrayList<DCCChatListener>();

	public DccChat(IrcConnection connection, DccChatSession owner, String peer) {
		super(connection);
		this.owner = owner;
		this.peer = peer;
	}

	@Override
	public String getName() {
		return peer;
	}

	@Override
	public String getSourceName() {
		return "DccChat";
	}

	public DccChatSession getOwner() {
		return owner;
	}

	public void addListener(DCCChatListener listener) {
		if (!chatListeners.contains(listener)) {
			chatListeners.add(listener);
		}
	}

	public void removeListener(DCCChatListener listener) {
		chatListeners.remove(listener);
	}

	/**
	 * Ends the chat and closes its source.
	 */
	@Override
	public void leave() {
		owner.close();
		connection.removeTransfer(owner);
		connection.closeSource(this);
	}

	@Override
	protected void sendText(String text) {
		if (owner.sendLine(text)) {
			fireMessage(getNick(), text);
		}
	}

	@Override
	protected void sendAction(String text) {
		if (owner.sendLine("\u0001ACTION " + text + '\u0001')) {
			fireAction(getNick(), text);
		}
	}

	/**
	 * A line the other side sent: an ACTION or a message.
	 */
	public void lineReceived(String line) {
		if (line.startsWith("\u0001ACTION ")) {
			String text = line.substring(8);
			if (text.endsWith("\u0001")) {
				text = text.substring(0, text.length() - 1);
			}
			fireAction(peer, text);
		}
		else {
			fireMessage(peer, line);
		}
	}

	public void fireWaiting() {
		for (DCCChatListener l : chatListeners) {
			try {
				l.waitingIncoming(this);
			}
			catch (RuntimeException e) {
				report(e);
			}
		}
	}

	public void fireStarted() {
		for (DCCChatListener l : chatListeners) {
			try {
				l.started(this);
			}
			catch (RuntimeException e) {
				report(e);
			}
		}
	}

	public void fireFinished() {
		for (DCCChatListener l : chatListeners) {
			try {
				l.finished(this);
			}
			catch (RuntimeException e) {
				report(e);
			}
		}
	}

	private static void report(RuntimeException e) {
		Thread thread = Thread.currentThread();
		thread.getUncaughtExceptionHandler().uncaughtException(thread, e);
	}
}
