/*
 * Answers ident queries for one connection. start opens a listening socket from the connection's
 * security provider and runs a daemon thread that takes askers one at a time. For each asker it
 * reads one line and writes back the answer that reply computes from the connection's current
 * local and server ports. stop closes the socket, which ends the accept loop. Status lines are
 * posted to the IRC thread, not written from the listener thread.
 */
package qnext.external.services.irc.core;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

/**
 * The ident server (RFC 1413) a connection runs while it registers, when the "useidentserver"
 * parameter asks for it, on the "identport" port. To "port-on-server , port-on-client" it answers
 * with the user name of the connection on those ports.
 */
final class IdentServer {
	private final IrcConnection connection;
	private final String userName;
	/**
	 * Volatile because stop runs on a different thread from the one that set it. The listener
	 * thread keeps its own copy in listening, so setting this to null does not end the loop;
	 * closing the socket does.
	 */
	private volatile ServerSocket server;

	IdentServer(IrcConnection connection, String userName) {
		this.connection = connection;
		this.userName = userName;
	}

	/**
	 * Starts listening; a port that cannot be had is reported and the server does not run.
	 */
	void start(int port) {
		try {
			server = connection.getSecurity().getServerSocket(Integer.valueOf(port));
		}
		catch (IOException e) {
			report(connection.text(IrcCoreIds.IDENT_FAILED_LAUNCH, Integer.toString(port)));
			return;
		}
		report(connection.text(IrcCoreIds.IDENT_RUNNING_ON_PORT, Integer.toString(port)));
		final ServerSocket listening = server;
		Thread thread = new Thread("IRC ident server") {
			@Override
			public void run() {
				while (!listening.isClosed()) {
					try (Socket asker = listening.accept()) {
						answer(asker);
					}
					catch (IOException e) {
						// closed, or the asker went away
					}
				}
			}
		};
		thread.setDaemon(true);
		thread.start();
	}

	void stop() {
		ServerSocket listening = server;
		server = null;
		if (listening != null) {
			try {
				listening.close();
			}
			catch (IOException e) {
				// already closed
			}
			report(connection.text(IrcCoreIds.IDENT_LEAVING));
		}
	}

	private void answer(Socket asker) throws IOException {
		// Ten seconds without a line makes readLine throw, so a silent asker cannot hold up the
		// single accept loop.
		asker.setSoTimeout(10000);
		BufferedReader in = new BufferedReader(new InputStreamReader(asker.getInputStream(), StandardCharsets.US_ASCII));
		String request = in.readLine();
		if (request == null) {
			return;
		}
		report(connection.text(IrcCoreIds.IDENT_REQUEST, request));
		String reply = reply(request, connection.localPorts(), userName);
		OutputStream out = asker.getOutputStream();
		out.write((reply + "\r\n").getBytes(StandardCharsets.US_ASCII));
		out.flush();
		report(connection.text(reply.indexOf(": ERROR :") >= 0 ? IrcCoreIds.IDENT_ERROR : IrcCoreIds.IDENT_REPLIED,
				reply));
	}

	/**
	 * The answer to a request: the user name when the ports are those of the connection
	 * ({ local port, server port }), else NO-USER; INVALID-PORT for a request that names no ports.
	 */
	static String reply(String request, int[] ports, String userName) {
		// Example: "6193, 23" with ports {6193, 23} gives "6193 , 23 : USERID : UNIX : name". A
		// request with no comma makes substring(0, -1) throw, and the catch turns that into
		// INVALID-PORT.
		int comma = request.indexOf(',');
		int local;
		int remote;
		try {
			local = Integer.parseInt(request.substring(0, comma).trim());
			remote = Integer.parseInt(request.substring(comma + 1).trim());
		}
		catch (RuntimeException e) {
			return request.trim() + " : ERROR : INVALID-PORT";
		}
		String ask = local + " , " + remote;
		if (ports != null && ports[0] == local && ports[1] == remote) {
			return ask + " : USERID : UNIX : " + userName;
		}
		return ask + " : ERROR : NO-USER";
	}

	private void report(final String text) {
		IrcCommands.post(new Runnable() {
			public void run() {
				connection.getStatusSource().report(text);
			}
		});
	}
}
