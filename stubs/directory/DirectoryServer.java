/*
 * Stand-in for the directory ("redirect") server: a small HTTP server on 127.0.0.1. Each POST
 * carries one request packet; it is decoded with the program's own codec (qnext.a.a.b.xml),
 * answered by Directory from what the server has been sent, and the answer encoded the same way.
 * A refused request gets status 500 and the protocol's error string as its body. The client
 * reaches it through its "devserver" setting (-Ddevserver=http://127.0.0.1:PORT/redirect).
 *
 * Usage: java directory.DirectoryServer PORT [DATA_FOLDER [RELEASE_FOLDER]]
 */
package directory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.zip.CRC32;

import qnext.a.a.b.xml.Codec;
import qnext.a.a.b.xml.CodecFactory;
import qnext.a.a.b.xml.XmlReadException;
import qnext.message.Response;

public class DirectoryServer implements Runnable {

	/** Answer codes for packets that cannot be read. */
	private static final int ERROR_UNKNOWN_FORMAT = -1002;
	private static final int ERROR_PROTOCOL = -1003;
	private static final int ERROR_UNHANDLED = -1007;

	private final Directory directory;
	private final ServerSocket serverSocket;
	private final Codec codec = CodecFactory.createDefault();
	private final String hostCrc;

	/**
	 * Listens on 127.0.0.1 at the port (0 for any free one).
	 */
	public DirectoryServer(int port, Directory directory) throws IOException {
		this.directory = directory;
		this.serverSocket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
		CRC32 crc = new CRC32();
		crc.update(serverSocket.getInetAddress().getHostAddress().getBytes(StandardCharsets.US_ASCII));
		this.hostCrc = String.format("%08x", crc.getValue());
	}

	public static void main(String[] args) throws IOException {
		if (args.length < 1) {
			System.err.println("usage: DirectoryServer PORT [DATA_FOLDER [RELEASE_FOLDER]]");
			System.exit(2);
		}
		File data = (args.length > 1) ? new File(args[1]) : null;
		File release = (args.length > 2) ? new File(args[2]) : null;
		DirectoryServer server = new DirectoryServer(Integer.parseInt(args[0]), new Directory(data, release));
		System.out.println("directory server stand-in listening on 127.0.0.1:" + server.getPort());
		server.run();
	}

	public int getPort() {
		return serverSocket.getLocalPort();
	}

	/** Starts serving on a daemon thread. */
	public void start() {
		Thread thread = new Thread(this, "directory server");
		thread.setDaemon(true);
		thread.start();
	}

	public void stop() throws IOException {
		serverSocket.close();
	}

	/** Accepts connections until the server socket is closed, one thread each. */
	public void run() {
		while (!serverSocket.isClosed()) {
			try {
				final Socket socket = serverSocket.accept();
				Thread thread = new Thread(new Runnable() {
					public void run() {
						serve(socket);
					}
				}, "directory request");
				thread.setDaemon(true);
				thread.start();
			}
			catch (SocketException closed) {
				return;
			}
			catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/** One HTTP request and its answer; the connection is closed after it. */
	private void serve(Socket socket) {
		try {
			InputStream in = socket.getInputStream();
			String requestLine = readLine(in);
			int contentLength = 0;
			String line;
			while ((line = readLine(in)) != null && line.length() > 0) {
				int colon = line.indexOf(':');
				if (colon > 0 && line.substring(0, colon).trim().equalsIgnoreCase("Content-Length")) {
					contentLength = Integer.parseInt(line.substring(colon + 1).trim());
				}
			}
			if (requestLine == null || !requestLine.startsWith("POST ")) {
				reply(socket, 405, "Method Not Allowed", "text/plain", "only POST is served".getBytes(StandardCharsets.US_ASCII));
				return;
			}
			byte[] body = in.readNBytes(contentLength);
			
			int errorCode;
			try {
				Response request = codec.decode(body);
				Response answer = directory.answer(request, socket.getInetAddress().getHostAddress());
				reply(socket, 200, "OK", "application/octet-stream", codec.serialize(answer));
				return;
			}
			catch (Directory.Refused refused) {
				errorCode = refused.code;
			}
			catch (XmlReadException unreadable) {
				errorCode = unreadable.getMessage() != null && unreadable.getMessage().startsWith("Unknown packet")
						? Directory.ERROR_UNKNOWN_MESSAGE : ERROR_UNKNOWN_FORMAT;
			}
			catch (ClassCastException wrongType) {
				errorCode = ERROR_PROTOCOL;
			}
			catch (Exception e) {
				e.printStackTrace();
				errorCode = ERROR_UNHANDLED;
			}
			reply(socket, 500, "Server Error", "text/plain", errorString(errorCode).getBytes(StandardCharsets.US_ASCII));
		}
		catch (IOException e) {
			e.printStackTrace();
		}
		finally {
			try {
				socket.close();
			}
			catch (IOException e) {
			}
		}
	}

	/**
	 * The protocol's 38-character error string: the code without its sign in six digits, the
	 * host CRC, the time to the millisecond and a four-digit detail.
	 */
	private String errorString(int code) {
		String time = new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.ROOT).format(new Date());
		return String.format("%06d-%s-%s-%04d", -code, hostCrc, time, 0);
	}

	private static void reply(Socket socket, int status, String reason, String type, byte[] body) throws IOException {
		String header = "HTTP/1.0 " + status + " " + reason + "\r\n"
				+ "Content-Type: " + type + "\r\n"
				+ "Content-Length: " + body.length + "\r\n"
				+ "Connection: close\r\n\r\n";
		OutputStream out = socket.getOutputStream();
		out.write(header.getBytes(StandardCharsets.US_ASCII));
		out.write(body);
		out.flush();
	}

	private static String readLine(InputStream in) throws IOException {
		ByteArrayOutputStream line = new ByteArrayOutputStream();
		int b;
		while ((b = in.read()) >= 0 && b != '\n') {
			if (b != '\r') {
				line.write(b);
			}
		}
		return (b < 0 && line.size() == 0) ? null : line.toString(StandardCharsets.US_ASCII);
	}
}
