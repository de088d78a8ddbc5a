/*
 * Owns one server socket for a peer port. startListening binds it and starts this thread, and run
 * accepts connections, giving each its own setup thread. stopListening closes the socket and
 * removes the listener from its group. Setup reads one byte to choose between a TLS server socket
 * and a plain socket that hands that byte back, then attaches the result to a new entry in the
 * group tree. The TLS context and its key file are made once and shared by all listeners.
 */
package qnext.client.server;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.SequenceInputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.SocketException;
import java.security.KeyStore;
import java.security.cert.X509Certificate;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import qnext.client.user.HostAddress;

/**
 * Listens on one peer port. Each connection that comes in is looked at first: a TLS handshake
 * makes it a peer link (SSL, as PeerThread requires for peer data), anything else stays a plain
 * connection (a web browser). The socket then becomes a peer thread under the group's entry 0.
 * The running state tells whether the listener is live: it is set off while the client connects
 * to its own node and on again once that is done.
 */
public class TcpPortListener extends Thread
{
	private static final String KEYSTORE = "peer.p12";
	private static final char[] KEYSTORE_PASSWORD = "qnext-peer".toCharArray();
	/**
	 * Shared by every listener and built on first use; later calls return it whatever server they
	 * pass.
	 */
	private static SSLContext sslContext = null;

	private PeerGroup group;
	private int port;
	private boolean primary;
	private ServerSocket serverSocket = null;
	/**
	 * Only setRunning and isAccepting use this flag; the accept loop reads listening alone.
	 */
	private volatile boolean running = true;
	/**
	 * Set true only after a successful bind and false when listening stops or fails; it drives the
	 * accept loop.
	 */
	private volatile boolean listening = false;

	public TcpPortListener(PeerGroup group, int port, boolean primary)
	{
		super(group.getServer().socketThreads, "Peer port listener: " + port);
		setDaemon(true);
		this.group = group;
		this.port = port;
		this.primary = primary;
	}

	public int getPort()
	{
		return port;
	}

	public boolean isPrimary()
	{
		return primary;
	}

	public void setRunning(boolean running)
	{
		this.running = running;
	}

	/**
	 * True while the listener is live.
	 */
	public boolean isAccepting()
	{
		return running;
	}

	/**
	 * True once the port is no longer (or could not be) listened on.
	 */
	public boolean isStopped()
	{
		return !listening;
	}

	/**
	 * Opens the port and starts listening; false when the port cannot be opened.
	 */
	public synchronized boolean startListening()
	{
		try
		{
			serverSocket = new ServerSocket();
			// Address reuse must be set before bind to take effect, so the port can be opened
			// again soon after it was closed.
			serverSocket.setReuseAddress(true);
			serverSocket.bind(new InetSocketAddress(port));
			listening = true;
			// A thread can be started only once, so a second startListening call throws
			// IllegalThreadStateException, which is not caught here.
			start();
			return true;
		}
		catch (IOException e)
		{
			System.err.println("Unable to listen on peer port " + port + ": " + e.getMessage());
			listening = false;
			return false;
		}
	}

	/**
	 * Closes the port and leaves the group.
	 */
	public void stopListening()
	{
		// Cleared before closing, so the accept failure that the close causes ends run without an
		// error message.
		listening = false;
		try
		{
			if (serverSocket != null) serverSocket.close();
		}
		catch (IOException e)
		{
		}
		group.removePeer(this);
	}

	public void run()
	{
		while (listening)
		{
			final Socket socket;
			try
			{
				socket = serverSocket.accept();
			}
			catch (IOException e)
			{
				if (listening) System.err.println("Peer port " + port + " accept failed: " + e.getMessage());
				break;
			}
			// A separate thread per connection keeps a slow handshake from holding up further
			// accepts.
			new Thread(group.getServer().socketThreads, "Peer connection setup: " + port)
			{
				public void run()
				{
					attach(socket);
				}
			}.start();
		}
		listening = false;
	}

	private void attach(Socket socket)
	{
		try
		{
			// The first byte and the TLS handshake must each come within 15 seconds; otherwise the
			// read times out and the catch below closes the socket.
			socket.setSoTimeout(15000);
			InputStream raw = socket.getInputStream();
			int first = raw.read();
			if (first < 0)
			{
				socket.close();
				return;
			}
			byte[] consumed = new byte[] { (byte)first };
			Socket link;
			// 0x16 is the TLS handshake record type, the first byte a TLS client sends.
			if (first == 0x16)
			{
				SSLSocket ssl = (SSLSocket)getSslContext(group.getServer()).getSocketFactory().createSocket(
					socket, new ByteArrayInputStream(consumed), true);
				ssl.setUseClientMode(false);
				ssl.startHandshake();
				link = ssl;
			}
			else link = new PeekedSocket(socket, consumed);
			HostAddress remote = new HostAddress(socket.getInetAddress().getHostAddress() + "-" + socket.getPort());
			Zone entry = group.getGroupTree().addEntry("Limbo", 0);
			entry.attachSocket(link, false, 0, false, 0, remote);
		}
		catch (Exception e)
		{
			if (group.getServer().isDebugEnabled("connect"))
				System.out.println("Incoming connection on port " + port + " failed: " + e.getMessage());
			// Any failure closes the accepted socket, so a half set-up connection is not left
			// open.
			try { socket.close(); } catch (IOException ioe) { }
		}
	}

	/**
	 * The TLS context of peer links. This client's key is kept in peer.p12 in the base folder,
	 * made with the JDK's keytool the first time. Peers are known by their identify message and
	 * the directory server, not by certificate, so any peer certificate is taken.
	 */
	public static synchronized SSLContext getSslContext(QNextServer server) throws Exception
	{
		// Synchronized, so concurrent setups build a single context; a failed build leaves it null
		// and the next call tries again.
		if (sslContext != null) return sslContext;
		File file = new File(server.getBaseDir() + KEYSTORE);
		if (!file.exists())
		{
			String keytool = System.getProperty("java.home") + File.separator + "bin" + File.separator + "keytool";
			Process process = new ProcessBuilder(keytool, "-genkeypair", "-alias", "peer", "-keyalg", "RSA",
				"-keysize", "2048", "-validity", "3650", "-dname", "CN=Qnext peer", "-storetype", "PKCS12",
				"-keystore", file.getAbsolutePath(), "-storepass", new String(KEYSTORE_PASSWORD),
				"-keypass", new String(KEYSTORE_PASSWORD)).redirectErrorStream(true).start();
			// Draining the merged output keeps keytool from blocking on a full pipe before
			// waitFor.
			process.getInputStream().readAllBytes();
			// Both a nonzero exit code and a missing file count as failure.
			if (process.waitFor() != 0 || !file.exists()) throw new IOException("Unable to create " + file);
		}
		KeyStore store = KeyStore.getInstance("PKCS12");
		FileInputStream in = new FileInputStream(file);
		try
		{
			store.load(in, KEYSTORE_PASSWORD);
		}
		finally
		{
			in.close();
		}
		KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		keys.init(store, KEYSTORE_PASSWORD);
		TrustManager[] trust = new TrustManager[] { new X509TrustManager()
		{
			public void checkClientTrusted(X509Certificate[] chain, String authType)
			{
			}

			public void checkServerTrusted(X509Certificate[] chain, String authType)
			{
			}

			public X509Certificate[] getAcceptedIssuers()
			{
				return new X509Certificate[0];
			}
		} };
		SSLContext context = SSLContext.getInstance("TLS");
		// Null lets the platform choose the random source.
		context.init(keys.getKeyManagers(), trust, null);
		sslContext = context;
		return sslContext;
	}

	/**
	 * A plain connection whose first byte was already read to tell it from a TLS one: the byte is
	 * given back at the front of its input.
	 */
	private static final class PeekedSocket extends Socket
	{
		/**
		 * Only the overridden methods reach the accepted socket; any other Socket method acts on
		 * this unconnected base object.
		 */
		private final Socket socket;
		private final InputStream input;

		PeekedSocket(Socket socket, byte[] consumed) throws IOException
		{
			this.socket = socket;
			// The byte already read comes first, then the socket's own stream, so a reader sees
			// the connection from its first byte.
			this.input = new SequenceInputStream(new ByteArrayInputStream(consumed), socket.getInputStream());
		}

		public InputStream getInputStream()
		{
			return input;
		}

		public OutputStream getOutputStream() throws IOException
		{
			return socket.getOutputStream();
		}

		public void close() throws IOException
		{
			socket.close();
		}

		public boolean isClosed()
		{
			return socket.isClosed();
		}

		public boolean isConnected()
		{
			return socket.isConnected();
		}

		public InetAddress getInetAddress()
		{
			return socket.getInetAddress();
		}

		public int getPort()
		{
			return socket.getPort();
		}

		public int getLocalPort()
		{
			return socket.getLocalPort();
		}

		public SocketAddress getRemoteSocketAddress()
		{
			return socket.getRemoteSocketAddress();
		}

		public void setSoTimeout(int timeout) throws SocketException
		{
			socket.setSoTimeout(timeout);
		}

		public int getSoTimeout() throws SocketException
		{
			return socket.getSoTimeout();
		}

		public void setSendBufferSize(int size) throws SocketException
		{
			socket.setSendBufferSize(size);
		}

		public int getSendBufferSize() throws SocketException
		{
			return socket.getSendBufferSize();
		}

		public void setReceiveBufferSize(int size) throws SocketException
		{
			socket.setReceiveBufferSize(size);
		}

		public int getReceiveBufferSize() throws SocketException
		{
			return socket.getReceiveBufferSize();
		}

		public void setTrafficClass(int tc) throws SocketException
		{
			socket.setTrafficClass(tc);
		}

		public int getTrafficClass() throws SocketException
		{
			return socket.getTrafficClass();
		}
	}
}
