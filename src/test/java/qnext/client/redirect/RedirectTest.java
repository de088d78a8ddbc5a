/*
 * Sends the client's start-up requests through Redirect to a DirectoryServer started on a free
 * local port, and checks the decoded replies. startServer installs an allow-all security manager
 * and loads the base language strings into a static field of Qnext. It also builds a directory
 * folder holding one versioned service jar and a urls.properties file, starts the server and
 * points the devserver property at it. The tests then share the single Redirect instance and the
 * server's account store. stopServer undoes each piece of global state.
 */
package qnext.client.redirect;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.security.Permission;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.jar.Attributes;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.w3c.dom.NodeList;

import directory.Directory;
import directory.DirectoryServer;
import qnext.client.Qnext;
import qnext.client.internal.QNextServerLayer;

/**
 * The start's calls to the directory server: through Redirect, QueryClient, the socket connector
 * and the XML codec to the stand-in on 127.0.0.1, which the client finds through its devserver
 * setting.
 */
public class RedirectTest {

	private static File folder;
	private static File jar;
	private static DirectoryServer server;
	private static Redirect redirect;

	@BeforeClass
	public static void startServer() throws Exception {
		// the program runs under its own security manager, which the settings ask
		System.setSecurityManager(new SecurityManager() {
			public void checkPermission(Permission permission) {
			}
		});
		// the error texts come from the base language strings Qnext loads at start from the
		// program's folder (entries "key=text")
		Hashtable table = new Hashtable();
		NodeList entries = DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new File("002_qnext/src/main/app/language/base.default.xml")).getElementsByTagName("entry");
		for (int i = 0; i < entries.getLength(); i++) {
			String entry = entries.item(i).getTextContent();
			table.put(entry.substring(0, entry.indexOf('=')), entry.substring(entry.indexOf('=') + 1));
		}
		// languageStrings is a static field, so set is given null for the target.
		Field strings = Qnext.class.getDeclaredField("languageStrings");
		strings.setAccessible(true);
		strings.set(null, table);

		folder = Files.createTempDirectory("directory").toFile();
		File data = new File(folder, "data");
		File release = new File(folder, "release");
		new File(release, "services").mkdirs();
		data.mkdirs();
		Manifest manifest = new Manifest();
		manifest.getMainAttributes().put(Attributes.Name.MANIFEST_VERSION, "1.0");
		manifest.getMainAttributes().putValue("Jar-Version", "2.0.1.4");
		jar = new File(release, "services/chess.jar");
		// The jar has no entries, only a manifest. Its Jar-Version and its file length are what
		// versionList is expected to report.
		new JarOutputStream(new FileOutputStream(jar), manifest).close();
		FileWriter urls = new FileWriter(new File(data, "urls.properties"));
		urls.write("URLWL=http://127.0.0.1/welcome.html\nUPDATE_SERVERS=http://127.0.0.1:8081/;http://127.0.0.1:8082/\n");
		urls.close();

		// Port 0 lets the server take a free port, and getPort gives the real one for the
		// devserver URL.
		server = new DirectoryServer(0, new Directory(data, release));
		server.start();
		System.setProperty("devserver", "http://127.0.0.1:" + server.getPort() + "/redirect");
		redirect = new Redirect();
		// setServer is given a different address, yet the requests must reach the local server
		// through the devserver property.
		redirect.setServer("https://redirect.service.example/app/redirect");
	}

	@AfterClass
	public static void stopServer() throws Exception {
		server.stop();
		System.clearProperty("devserver");
		System.setSecurityManager(null);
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
		QNextServerLayer.ServerResponse response = redirect.versionList();
		// An error code of 1 is what every successful call below is checked for.
		assertEquals(1, response.getErrorCode());
		assertEquals(Arrays.asList("services/chess.jar", String.valueOf(jar.length()), "2.0.1.4", "0"), response.getServerData());

		response = redirect.urlList();
		assertEquals(1, response.getErrorCode());
		// The file's UPDATE_SERVERS line comes back under the key URLUP, while URLWL comes back
		// unchanged.
		assertEquals(Arrays.asList("URLWL=http://127.0.0.1/welcome.html", "URLUP=http://127.0.0.1:8081/;http://127.0.0.1:8082/"), response.getServerData());

		response = redirect.accountRegister("ann", "secret");
		assertEquals(1, response.getErrorCode());
		int uid = ((Integer) response.getServerData()).intValue();

		// The login asks for the status value. It is null the first time, because nothing has set
		// it yet.
		ArrayList keys = new ArrayList(Arrays.asList("status"));
		response = redirect.accountLogin(uid, "secret", 0, keys, 5235);
		assertEquals(1, response.getErrorCode());
		QNextServerLayer.LoginResponse login = (QNextServerLayer.LoginResponse) response.getServerData();
		assertEquals(Arrays.asList((Object) null), login.values);

		response = redirect.setUserValues(uid, login.sessionID, login.privateID, keys, new ArrayList(Arrays.asList("away")));
		assertEquals(1, response.getErrorCode());

		// A second login reads back "away", which shows that setUserValues stored the value on the
		// server.
		login = (QNextServerLayer.LoginResponse) redirect.accountLogin(uid, "secret", 0, keys, 5235).getServerData();
		assertEquals(Arrays.asList("away"), login.values);
	}

	@Test
	public void aRefusedLoginGivesTheServersErrorCode() {
		int uid = ((Integer) redirect.accountRegister("carl", "right").getServerData()).intValue();
		QNextServerLayer.ServerResponse response = redirect.accountLogin(uid, "wrong", 0, new ArrayList(), 5235);
		// A wrong password must return the server's own error code, not a generic failure.
		assertEquals(-2003, response.getErrorCode());
	}
}
