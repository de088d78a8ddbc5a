/*
 * Stand-in for the probe host that the connection check asks (the program's "probe_host" setting,
 * HOST:PORT): an HTTP server on 127.0.0.1. GET /contest/ answers that the web is reached; with
 * ?port=N&type=tcp it connects to port N of the asking address, with type=udp it sends a datagram
 * there, and answers "open" or "closed" (udp: "sent") once done, so the program's listener on that
 * port learns whether it can be reached.
 *
 * Usage: java probe.ProbeServer PORT
 */
package probe;

import java.io.IOException;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class ProbeServer {

	private static final int TIMEOUT_MS = 5000;

	public static void main(String[] args) throws IOException {
		if (args.length < 1) {
			System.err.println("usage: ProbeServer PORT");
			System.exit(2);
		}
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), Integer.parseInt(args[0])), 50);
		server.createContext("/contest", ProbeServer::handle);
		server.start();
		System.out.println("probe host stand-in listening on 127.0.0.1:" + server.getAddress().getPort());
	}

	private static void handle(HttpExchange exchange) throws IOException {
		String query = exchange.getRequestURI().getQuery();
		String port = parameter(query, "port");
		String answer = "ok";
		if (port != null) {
			InetAddress asker = exchange.getRemoteAddress().getAddress();
			answer = "udp".equals(parameter(query, "type")) ? sendDatagram(asker, Integer.parseInt(port))
					: connect(asker, Integer.parseInt(port));
			System.out.println("probe " + asker.getHostAddress() + ":" + port + " " + answer);
		}
		byte[] body = (answer + "\n").getBytes(StandardCharsets.US_ASCII);
		exchange.sendResponseHeaders(200, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	private static String connect(InetAddress address, int port) {
		try (Socket socket = new Socket()) {
			socket.connect(new InetSocketAddress(address, port), TIMEOUT_MS);
			return "open";
		} catch (IOException e) {
			return "closed";
		}
	}

	private static String sendDatagram(InetAddress address, int port) {
		try (DatagramSocket socket = new DatagramSocket()) {
			byte[] data = "probe".getBytes(StandardCharsets.US_ASCII);
			socket.send(new DatagramPacket(data, data.length, address, port));
			return "sent";
		} catch (IOException e) {
			return "closed";
		}
	}

	private static String parameter(String query, String name) {
		if (query == null)
			return null;
		for (String pair : query.split("&"))
			if (pair.startsWith(name + "="))
				return pair.substring(name.length() + 1);
		return null;
	}
}
