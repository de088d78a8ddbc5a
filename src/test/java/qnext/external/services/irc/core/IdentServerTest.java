/*
 * Runs a connection with its ident server on, against a local ServerSocket that accepts the IRC
 * connection. While the connection is still registering, the test reads NICK and USER and then
 * queries the ident port twice. Only the port pair of the connection itself gets a USERID reply,
 * and any other pair gets NO-USER.
 */
package qnext.external.services.irc.core;

import static org.junit.Assert.assertEquals;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

import org.junit.Test;

/**
 * The ident server a registering connection runs: it names the user of the connection's own
 * ports only.
 */
public class IdentServerTest {
	@Test
	public void answersForTheConnectionWhileItRegisters() throws Exception {
		int identPort;
		// Binding port 0 picks a free port, which is closed again so that the ident server can
		// bind it.
		try (ServerSocket free = new ServerSocket(0)) {
			identPort = free.getLocalPort();
		}
		try (ServerSocket ircServer = new ServerSocket(0)) {
			ircServer.setSoTimeout(20000);
			TestHosts.Params params = new TestHosts.Params().set("host", "127.0.0.1")
					.set("port", Integer.toString(ircServer.getLocalPort())).set("nick", "idented")
					.set("email", "ident@example.org").set("useidentserver", "true")
					.set("identport", Integer.toString(identPort));
			Recorder[] recorder = new Recorder[1];
			IrcConnection connection = TestHosts.session(params, recorder);
			connection.connect();
			try (Socket client = ircServer.accept()) {
				BufferedReader lines = new BufferedReader(new InputStreamReader(client.getInputStream(),
						StandardCharsets.UTF_8));
				assertEquals("NICK idented", lines.readLine());
				// The user name sent is the part of the email address before the @.
				assertEquals("USER ident 0 * :idented", lines.readLine());
				// The ident query is "connection's local port , server port". client.getPort() is
				// the connection's local port, seen from the server side.
				String mine = client.getPort() + " , " + ircServer.getLocalPort();
				assertEquals(mine + " : USERID : UNIX : ident", ask(identPort, mine));
				// Ports 1 and 2 belong to no connection. The reply repeats them in spaced form.
				assertEquals("1 , 2 : ERROR : NO-USER", ask(identPort, "1,2"));
				recorder[0].await("report " + IrcCoreIds.IDENT_REPLIED);
			}
			finally {
				connection.close();
			}
		}
	}

	/**
	 * Each query opens its own socket, sends one CRLF-ended ASCII line and reads one reply line.
	 * The 20-second timeout stops a silent server from hanging the test.
	 */
	private static String ask(int port, String request) throws Exception {
		try (Socket ident = new Socket("127.0.0.1", port)) {
			ident.setSoTimeout(20000);
			OutputStream out = ident.getOutputStream();
			out.write((request + "\r\n").getBytes(StandardCharsets.US_ASCII));
			out.flush();
			return new BufferedReader(new InputStreamReader(ident.getInputStream(), StandardCharsets.US_ASCII))
					.readLine();
		}
	}
}
