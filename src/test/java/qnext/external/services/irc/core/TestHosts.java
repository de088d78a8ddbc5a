/*
 * Supplies the collaborators an IRC connection needs in tests, without the full client around it.
 * Params is a context backed by a map. Texts renders a message as its id and arguments, so tests
 * can assert on ids. Sockets opens plain sockets and file streams on the loopback interface.
 * session() wires these into an IrcSessionBuilder, opens the session, attaches a Recorder and
 * returns the connection.
 */
package qnext.external.services.irc.core;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.HashMap;
import java.util.Map;

import qnext.external.services.irc.core.security.SecuredProvider;

/**
 * What the tests give a connection: parameters in a map, plain sockets and files, and a text
 * table that writes a text as its id and arguments ("2049|alice|6667").
 */
final class TestHosts {
	private TestHosts() {
	}

	static final class Params implements ChannelContext {
		/**
		 * getValue() returns null for any key that was never set.
		 */
		final Map<String, String> values = new HashMap<String, String>();

		Params set(String key, String value) {
			values.put(key, value);
			return this;
		}

		public String getValue(String key) {
			return values.get(key);
		}

		public void setValue(String key, String value) {
			values.put(key, value);
		}
	}

	static final class Texts implements MessageLookup {
		public String getMessage(int id, String[] args) {
			// Id 2049 with {"alice", "6667"} gives "2049|alice|6667", and with no arguments just
			// "2049". args must not be null.
			return id + (args.length == 0 ? "" : "|" + String.join("|", args));
		}

		public String getMessageById(int id) {
			return getMessage(id, new String[0]);
		}

		public String getMessageWithArg(int id, String arg) {
			return getMessage(id, new String[] { arg });
		}

		public String getMessageWithTwoArgs(int id, String arg1, String arg2) {
			return getMessage(id, new String[] { arg1, arg2 });
		}

		public String getMessageWithThreeArgs(int id, String arg1, String arg2, String arg3) {
			return getMessage(id, new String[] { arg1, arg2, arg3 });
		}
	}

	static final class Sockets implements SecuredProvider {
		public Socket getSocket(String host, Integer port) throws IOException {
			return new Socket(host, port.intValue());
		}

		public ServerSocket getServerSocket(Integer port) throws IOException {
			// Backlog 5, bound to loopback, so only local clients can connect.
			return new ServerSocket(port.intValue(), 5, InetAddress.getLoopbackAddress());
		}

		public Boolean isServerSocketPortOccupied(Integer port) {
			// Every port is always reported as free.
			return Boolean.FALSE;
		}

		public FileInputStream getFileInputStream(File file) throws IOException {
			return new FileInputStream(file);
		}

		public FileOutputStream getFileOutputStream(File file) throws IOException {
			return new FileOutputStream(file);
		}

		public Integer getFileSize(File file) {
			// The long length is narrowed to int.
			return Integer.valueOf((int) file.length());
		}

		public InetAddress getLocalHost() {
			// The loopback address stands in for the local host, so addresses handed to peers
			// point at this machine only.
			return InetAddress.getLoopbackAddress();
		}

		public String resolve(InetAddress address) {
			return address.getHostName();
		}

		public boolean tryProvider() {
			return true;
		}

		public String getName() {
			return "test sockets";
		}
	}

	/**
	 * A session as a service builds it, with a recorder added, opened but not connected.
	 */
	static IrcConnection session(Params params, Recorder[] recorder) {
		IrcSessionBuilder builder = new IrcSessionBuilder(new Texts(), params, null, null, null);
		builder.setSecurityProvider(new Sockets());
		IrcConnection connection = builder.buildConnection();
		IrcSession session = new IrcSession(null, connection, builder.buildSettings(true));
		session.open();
		// The recorder is added after open(), so it only sees events from then on. Each call
		// overwrites recorder[0], so an array shared across two calls ends up holding only the
		// last session's recorder.
		recorder[0] = new Recorder(connection);
		session.addListener(recorder[0]);
		return connection;
	}
}
