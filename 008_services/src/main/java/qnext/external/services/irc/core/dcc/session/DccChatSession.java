/*
 * Runs one DCC chat over a socket and feeds its DccChat source. getLocalAddress opens a listening
 * socket and a thread that waits for the peer, while connect starts a thread that dials the peer;
 * both end in talk, which reads lines until the stream ends. Messages and listener calls from the
 * socket threads are posted through IrcCommands.post. close marks the session closed and shuts
 * both sockets, after which errors show as a plain close or not at all.
 */
package qnext.external.services.irc.core.dcc.session;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

import qnext.external.services.irc.core.IrcCommands;
import qnext.external.services.irc.core.IrcConnection;
import qnext.external.services.irc.core.IrcCoreIds;
import qnext.external.services.irc.core.IrcLink;
import qnext.external.services.irc.core.IrcSource;
import qnext.external.services.irc.core.dcc.DccChat;

/**
 * A DCC chat: lines of text over a direct connection. Either side listens (getLocalAddress, whose
 * answer goes into the CTCP "DCC CHAT chat" offer) and the other connects (connect).
 */
public class DccChatSession extends DccSession {
	private final DccChat chat;
	private final String peer;
	private volatile IrcConnection link;
	private volatile ServerSocket server;
	private volatile Socket socket;
	private volatile Writer out;
	private volatile boolean closed;

	public DccChatSession(IrcConnection context, String ownNick, String peerNick) {
		super(context);
		this.peer = peerNick;
		this.link = context;
		this.chat = new DccChat(context, this, peerNick);
	}

	public DccChat getChat() {
		return chat;
	}

	@Override
	public IrcSource getSource() {
		return chat;
	}

	/**
	 * The IRC connection the chat was set up on.
	 */
	public void setConnection(IrcConnection connection) {
		link = connection;
	}

	public IrcLink getLink() {
		IrcConnection connection = link;
		// A new IrcLink on the status source is built on each call; null when no connection is
		// set.
		return connection == null ? null : new IrcLink(connection.getStatusSource());
	}

	/**
	 * Listens for the other side and gives the address to offer: "address port", or "" when there
	 * is no local address or no port to listen on.
	 */
	public String getLocalAddress() {
		String address = localAddress();
		// Without a local address no offer can be made, so nothing listens.
		if (address == null) {
			return "";
		}
		try {
			server = listen();
			// Only a positive timeout is set; accept then throws after waiting that long and the
			// failure message is shown.
			if (getTimeout() > 0) {
				server.setSoTimeout(getTimeout());
			}
		}
		catch (IOException e) {
			showMessage(context.text(IrcCoreIds.DCC_UNABLE_PASSIVE_MODE));
			return "";
		}
		// A local copy, so the waiting thread keeps its own socket even if a later call replaces
		// the field.
		final ServerSocket listening = server;
		post(new Runnable() {
			public void run() {
				showMessage(context.text(IrcCoreIds.DCC_WAITING_INCOMING, peer));
				chat.fireWaiting();
			}
		});
		Thread thread = new Thread("DCC chat with " + peer) {
			@Override
			public void run() {
				try {
					Socket accepted = listening.accept();
					// The listener is closed right after the first peer arrives, so no second
					// connection is taken.
					closeQuietly(listening);
					talk(accepted);
				}
				catch (IOException e) {
					closeQuietly(listening);
					failed(IrcCoreIds.DCC_UNABLE_TO_OPEN_CONNECTION);
				}
			}
		};
		thread.setDaemon(true);
		thread.start();
		return address + ' ' + server.getLocalPort();
	}

	/**
	 * Connects to the other side, which listens on that address ("2130706433" or "127.0.0.1")
	 * and port.
	 */
	public void connect(final String host, final String port) {
		Thread thread = new Thread("DCC chat with " + peer) {
			@Override
			public void run() {
				Socket connected;
				try {
					// A port that is not a number ends in the same failure as a refused
					// connection.
					connected = security().getSocket(decodeAddress(host), Integer.valueOf(port.trim()));
				}
				catch (IOException e) {
					failed(IrcCoreIds.DCC_UNABLE_TO_OPEN_CONNECTION);
					return;
				}
				catch (NumberFormatException e) {
					failed(IrcCoreIds.DCC_UNABLE_TO_OPEN_CONNECTION);
					return;
				}
				talk(connected);
			}
		};
		thread.setDaemon(true);
		thread.start();
	}

	private void talk(Socket connected) {
		// socket is stored before closed is checked: a close before this point is caught by the
		// check, and a close after it finds the socket to shut.
		socket = connected;
		if (closed) {
			closeQuietly(connected);
			return;
		}
		try {
			out = new OutputStreamWriter(connected.getOutputStream(), StandardCharsets.UTF_8);
			BufferedReader in = new BufferedReader(new InputStreamReader(connected.getInputStream(),
					StandardCharsets.UTF_8));
			post(new Runnable() {
				public void run() {
					showMessage(context.text(IrcCoreIds.DCC_CONNECTION_ESTABLISHED, peer));
					chat.fireStarted();
				}
			});
			String line;
			// Blocks for each line and posts it on; null at stream end falls through to the closed
			// message.
			while ((line = in.readLine()) != null) {
				final String received = line;
				post(new Runnable() {
					public void run() {
						chat.lineReceived(received);
					}
				});
			}
			ended(IrcCoreIds.DCC_CONNECTION_CLOSED);
		}
		catch (IOException e) {
			// After close() the read fails, and that is shown as a plain close rather than a
			// stream error.
			ended(closed ? IrcCoreIds.DCC_CONNECTION_CLOSED : IrcCoreIds.DCC_STREAM_CLOSED);
		}
	}

	private void failed(int messageId) {
		// Connect and accept failures are not shown once the session was closed.
		if (closed) {
			return;
		}
		ended(messageId);
	}

	private void ended(final int messageId) {
		// Clearing out first makes sendLine report not connected from here on.
		out = null;
		closeQuietly(socket);
		post(new Runnable() {
			public void run() {
				showMessage(context.text(messageId, peer));
				chat.fireFinished();
			}
		});
	}

	/**
	 * Sends a line to the other side; false when the chat is not connected or the line could not
	 * be sent.
	 */
	public boolean sendLine(String line) {
		Writer writer = out;
		if (writer == null) {
			showMessage(context.text(IrcCoreIds.DCC_NOT_CONNECTED, peer));
			return false;
		}
		try {
			// Locks the writer so lines sent from different threads are not mixed.
			synchronized (writer) {
				writer.write(line);
				writer.write('\n');
				writer.flush();
			}
			return true;
		}
		catch (IOException e) {
			showMessage(context.text(IrcCoreIds.DCC_ERROR, peer));
			return false;
		}
	}

	/**
	 * Shows a line in the chat.
	 */
	public void showMessage(String text) {
		chat.report(text);
	}

	@Override
	public void close() {
		// closed is set before the sockets are shut, so the threads that fail next already see it.
		closed = true;
		closeQuietly(server);
		closeQuietly(socket);
	}

	private static void post(Runnable task) {
		IrcCommands.post(task);
	}
}
