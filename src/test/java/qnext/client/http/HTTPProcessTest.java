package qnext.client.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.Socket;
import java.nio.file.Files;

import org.junit.Test;

import qnext.client.Bootstrap;
import qnext.client.LaidOutProgram;
import qnext.client.Qnext;
import qnext.client.implement.HTTPService;
import qnext.client.query.QueryStore;
import qnext.client.server.QNextServer;

/**
 * A browser's GET on the peer port: the program's own listener takes the connection, the peer
 * thread picks the HTTP parser for the request line, and HTTPProcess hands the request to the
 * service registered under the path's hash, whose processGet writes the page. The program runs
 * in a JVM of its own (it installs its security manager), started from a laid-out base folder.
 */
public class HTTPProcessTest {

	/** The service the request is for: its page names the resource it was asked for. */
	public static class Probe implements HTTPService {
		public String getIdentification() { return "PROBE"; }
		public boolean processResourceRequest(HTTPConnect connect) { return false; }
		public boolean processPost(HTTPConnect connect) { return false; }
		public boolean processGet(HTTPConnect connect) {
			connect.response.out("probe page for " + connect.getResource());
			connect.response.commit();
			return true;
		}
		public boolean sendingResource(HTTPConnect connect, String resourceUrl) { return true; }
		public void processChildConnection(HTTPConnect parent, int streamId, Socket connection) { }
		public int getSupportLevel() { return SUPPORT_HTML; }
	}

	/**
	 * The program's side: starts the program's core as Qnext does and loads its skin as Bootstrap
	 * does (the peer threads name themselves from its strings), registers the probe service and
	 * listens on the given peer port.
	 */
	public static void main(String[] args) throws Exception {
		Qnext app = new Qnext();
		QNextServer server = LaidOutProgram.core(app);
		server.getHttpClient().register("probe", new Probe());
		if (!server.connectionManager.connectPeer(Integer.parseInt(args[0]), false))
			throw new Exception("peer port not open");
		System.out.println("READY");
		System.out.flush();
		Thread.sleep(Long.MAX_VALUE);
	}

	@Test
	public void getOnThePeerPortReachesTheServicesProcessGet() throws Exception {
		final File base = Files.createTempDirectory("http-app").toFile();
		LaidOutProgram.layOut(base);

		int port = LaidOutProgram.freePort();
		final Process program = LaidOutProgram.start(base, HTTPProcessTest.class, Integer.toString(port));
		try {
			BufferedReader output = new BufferedReader(new InputStreamReader(program.getInputStream()));
			String line;
			while ((line = output.readLine()) != null && !line.equals("READY")) { }
			assertTrue("the program did not start", "READY".equals(line));
			LaidOutProgram.drain(program);

			Socket browser = new Socket(InetAddress.getLoopbackAddress(), port);
			browser.setSoTimeout(20000);
			browser.getOutputStream().write(
				"GET /0/probe/ HTTP/1.1\r\nHost: 127.0.0.1\r\nConnection: close\r\n\r\n".getBytes("iso-8859-1"));
			browser.getOutputStream().flush();
			InputStream in = browser.getInputStream();
			ByteArrayOutputStream reply = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int read;
			while (!reply.toString("utf-8").contains("probe page for") && (read = in.read(buffer)) > 0)
				reply.write(buffer, 0, read);
			browser.close();

			String page = reply.toString("utf-8");
			assertTrue(page, page.startsWith("HTTP/1.1 200"));
			assertTrue(page, page.contains("probe page for /"));
		} finally {
			program.destroyForcibly().waitFor();
			LaidOutProgram.delete(base);
		}
	}

	/** A binary query's store gives back what was put in it: an empty password and one with '='. */
	@Test
	public void queryStoreReadsBackEmptyValuesAndValuesWithEquals() throws Exception {
		QueryStore store = new QueryStore();
		store.putParameter("auth", "user", "");
		store.putParameter("auth", "pass", "a=b=");
		QueryStore read = new QueryStore();
		read.parseQueryString(store.toQueryString());
		assertEquals("", read.getParameter("auth", "user"));
		assertEquals("a=b=", read.getParameter("auth", "pass"));
	}
}
