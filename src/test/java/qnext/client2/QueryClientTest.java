/*
 * Before each test, a DirectoryServer is started on port 0 over a Directory built from nulls, and
 * a QueryClient is pointed at the /redirect path on the port the server reports. The server is
 * stopped after each test. The test forces the HTTP connector, fetches a user by login through
 * fetchTriple, then fetches that uid through fetchBatch and expects exactly that login back.
 */
package qnext.client2;

import static org.junit.Assert.assertEquals;

import java.net.URL;
import java.util.Arrays;
import java.util.Collection;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import directory.Directory;
import directory.DirectoryServer;
import qnext.core.protocol.message.to.UserTo;

/**
 * The client's other connector, HTTP (the start uses HTTPSOCKET, see RedirectTest), carrying
 * requests to the directory-server stand-in on 127.0.0.1 and their answers back.
 */
public class QueryClientTest {

	private DirectoryServer server;
	private QueryClient client;

	@Before
	public void startServer() throws Exception {
		server = new DirectoryServer(0, new Directory(null, null));
		server.start();
		client = new QueryClient(new URL("http://127.0.0.1:" + server.getPort() + "/redirect"), 1000, false, null, null, null, null);
	}

	@After
	public void stopServer() throws Exception {
		server.stop();
	}

	@Test
	public void theHttpConnectorCarriesRequestsAndAnswers() throws Exception {
		// The public field is set before any request, so both calls below go through the HTTP
		// connector.
		client.connectorName = "HTTP";
		// The uid comes from the server's answer to the login, so the batch asks for exactly the
		// user just fetched; a batch of one uid must give one user.
		Integer uid = client.fetchTriple("bob", "pw", "127.0.0.1").getUid();
		Collection users = client.fetchBatch(Arrays.asList(uid)).getUsers();
		assertEquals(1, users.size());
		assertEquals("bob", ((UserTo) users.iterator().next()).getLogin());
	}
}
