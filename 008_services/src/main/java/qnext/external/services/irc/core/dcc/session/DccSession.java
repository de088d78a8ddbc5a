/*
 * Base of direct connections: keeps the IRC connection, the allowed listening ports and the
 * connect timeout, and opens every socket through the connection's SecuredProvider. Subclasses
 * listen on the first usable port, then write their own address with encodeAddress and read a
 * peer's with decodeAddress.
 */
package qnext.external.services.irc.core.dcc.session;

import java.io.Closeable;
import java.io.IOException;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.ServerSocket;

import qnext.external.services.irc.core.IrcConnection;
import qnext.external.services.irc.core.IrcSource;
import qnext.external.services.irc.core.security.SecuredProvider;

/**
 * A direct connection with another user, set up over an IRC connection (its context). Sockets
 * and files come from the context's SecuredProvider.
 */
public abstract class DccSession {
	protected final IrcConnection context;
	/**
	 * Defaults to a single 0, so listen asks the system for any free port until setLimits narrows
	 * the choice.
	 */
	private volatile int[] ports = { 0 };
	private volatile int timeout;

	protected DccSession(IrcConnection context) {
		this.context = context;
	}

	public IrcConnection getContext() {
		return context;
	}

	/**
	 * The local ports this session may listen on; 0 lets the system choose.
	 */
	public void setLimits(int[] ports) {
		// The array is cloned, so later changes to the caller's array do not reach listen; null or
		// empty falls back to the system-chosen port.
		this.ports = (ports == null || ports.length == 0) ? new int[] { 0 } : ports.clone();
	}

	/**
	 * How long, in milliseconds, to wait for the other side to connect; 0 waits without end.
	 */
	public void setTimeout(int millis) {
		// A negative value is clamped to 0.
		timeout = Math.max(0, millis);
	}

	protected int getTimeout() {
		return timeout;
	}

	/**
	 * The source of the session, if it has one (a chat has).
	 */
	public IrcSource getSource() {
		return null;
	}

	public abstract void close();

	protected SecuredProvider security() {
		return context.getSecurity();
	}

	/**
	 * Listens on the first allowed port that is free.
	 */
	protected ServerSocket listen() throws IOException {
		SecuredProvider security = security();
		IOException failure = null;
		int[] allowed = ports;
		for (int i = 0; i < allowed.length; i++) {
			Integer port = Integer.valueOf(allowed[i]);
			// Occupied non-zero ports are skipped; port 0 is always tried, and a null answer
			// counts as free.
			if (allowed[i] != 0 && Boolean.TRUE.equals(security.isServerSocketPortOccupied(port))) {
				continue;
			}
			try {
				return security.getServerSocket(port);
			}
			catch (IOException e) {
				failure = e;
			}
		}
		// Rethrows the last failure; if every port was skipped as occupied, a generic IOException
		// is thrown instead.
		throw failure != null ? failure : new IOException("no free port");
	}

	/**
	 * The local address as DCC writes it, or null when there is none.
	 */
	protected String localAddress() {
		try {
			InetAddress address = security().getLocalHost();
			return address == null ? null : encodeAddress(address);
		}
		catch (IOException e) {
			return null;
		}
	}

	/**
	 * An IPv4 address as the unsigned number DCC uses (127.0.0.1 is 2130706433); other addresses as
	 * their text.
	 */
	public static String encodeAddress(InetAddress address) {
		if (address instanceof Inet4Address) {
			byte[] b = address.getAddress();
			long value = ((b[0] & 0xffL) << 24) | ((b[1] & 0xffL) << 16) | ((b[2] & 0xffL) << 8) | (b[3] & 0xffL);
			return Long.toString(value);
		}
		return address.getHostAddress();
	}

	/**
	 * A DCC address as a host name: a number becomes a dotted IPv4 address, any other text stays.
	 */
	public static String decodeAddress(String address) {
		try {
			// Only the low 32 bits are used, one byte per dotted part, so 3232235521 decodes back
			// to 192.168.0.1.
			long value = Long.parseLong(address.trim());
			return ((value >> 24) & 0xff) + "." + ((value >> 16) & 0xff) + "." + ((value >> 8) & 0xff) + "."
					+ (value & 0xff);
		}
		catch (NumberFormatException e) {
			return address.trim();
		}
	}

	protected static void closeQuietly(Closeable closeable) {
		if (closeable == null) {
			return;
		}
		try {
			closeable.close();
		}
		catch (IOException e) {
			// already closed
		}
	}
}
