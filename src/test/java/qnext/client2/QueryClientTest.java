package qnext.client2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.jar.Attributes;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import directory.Directory;
import directory.DirectoryServer;
import qnext.core.protocol.message.to.JarTo;
import qnext.core.protocol.message.to.UrlTo;
import qnext.core.protocol.message.to.UserTo;
import qnext.core.protocol.message.to.UserValueTo;
import qnext.error.CodedException;
import qnext.message.response.LoginAccountResponse;
import qnext.message.response.UrlListResponse;

/**
 * The start's requests to the directory server, encoded by the XML codec, carried by each
 * connector to the stand-in on 127.0.0.1 and decoded back.
 */
public class QueryClientTest {

	private File folder;
	private DirectoryServer server;
	private QueryClient client;

	@Before
	public void startServer() throws Exception {
		folder = Files.createTempDirectory("directory").toFile();
		File data = new File(folder, "data");
		File release = new File(folder, "release");
		new File(release, "services").mkdirs();
		data.mkdirs();
		Manifest manifest = new Manifest();
		manifest.getMainAttributes().put(Attributes.Name.MANIFEST_VERSION, "1.0");
		manifest.getMainAttributes().putValue("Jar-Version", "2.0.1.4");
		new JarOutputStream(new FileOutputStream(new File(release, "services/chess.jar")), manifest).close();
		FileWriter urls = new FileWriter(new File(data, "urls.properties"));
		urls.write("URLWL=http://127.0.0.1/welcome.html\nUPDATE_SERVERS=http://127.0.0.1:8081/;http://127.0.0.1:8082/\n");
		urls.close();

		server = new DirectoryServer(0, new Directory(data, release));
		server.start();
		client = new QueryClient(new URL("http://127.0.0.1:" + server.getPort() + "/redirect"), 1000, false, null, null, null, null);
	}

	@After
	public void stopServer() throws Exception {
		server.stop();
		delete(folder);
	}

	private static void delete(File file) {
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				delete(child);
			}
		}
		file.delete();
	}

	@Test
	public void startRequestsGoToTheServerAndBack() throws Exception {
		JarTo jar = (JarTo) client.fetchByName("Linux").getJars().iterator().next();
		assertEquals("services/chess.jar", jar.getJarPath());
		assertEquals("2.0.1.4", jar.getJarVersion());

		UrlListResponse urls = client.fetchInfo();
		UrlTo url = (UrlTo) urls.getUrlList().iterator().next();
		assertEquals("URLWL", url.getCode());
		assertEquals("http://127.0.0.1/welcome.html", url.getDestination());
		assertEquals(Arrays.asList("http://127.0.0.1:8081/", "http://127.0.0.1:8082/"), new ArrayList(urls.getUpdateServers()));

		Integer uid = client.fetchTriple("ann", "secret", "127.0.0.1").getUid();
		assertNotNull(uid);

		LoginAccountResponse login = client.fetchRecords(uid, "secret", 5235, "CONNECT_IN_FULL", "CONNECT_OUT_FULL", "127.0.0.1", "Linux", new ArrayList(Arrays.asList("status")));
		assertNotNull(login.getSessionId());
		assertEquals(0, login.getUserValues().size());

		UserValueTo value = new UserValueTo();
		value.setDataKey("status");
		value.setDataValue("away".getBytes(StandardCharsets.UTF_8));
		client.fetchUserValues(uid, login.getSessionId(), login.getPrivateId(), Arrays.asList(value));

		login = client.fetchRecords(uid, "secret", 5235, "CONNECT_IN_FULL", "CONNECT_OUT_FULL", "127.0.0.1", "Linux", new ArrayList(Arrays.asList("status")));
		UserValueTo stored = (UserValueTo) login.getUserValues().iterator().next();
		assertEquals("status", stored.getDataKey());
		assertEquals("away", new String(stored.getDataValue(), StandardCharsets.UTF_8));
	}

	@Test
	public void theHttpConnectorCarriesTheSameRequests() throws Exception {
		client.connectorName = "HTTP";
		Integer uid = client.fetchTriple("bob", "pw", "127.0.0.1").getUid();
		Collection users = client.fetchBatch(Arrays.asList(uid)).getUsers();
		assertEquals(1, users.size());
		assertEquals("bob", ((UserTo) users.iterator().next()).getLogin());
	}

	@Test
	public void aRefusedRequestComesBackAsTheServersErrorCode() throws Exception {
		Integer uid = client.fetchTriple("carl", "right", "127.0.0.1").getUid();
		try {
			client.fetchRecords(uid, "wrong", 5235, "CONNECT_IN_FULL", "CONNECT_OUT_FULL", "127.0.0.1", "Linux", new ArrayList());
			fail("logged in with a wrong password");
		} catch (CodedException refused) {
			assertEquals(-2003, refused.getCode());
		}
	}
}
