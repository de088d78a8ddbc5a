/*
 * Saves a server list with one password through a DesCipher keyed 4711, checks the file's raw
 * text, and loads it back twice. The same key must return the password, and key 42 must not.
 */
package qnext.external.services.irc.qnext.config.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;

import qnext.external.services.irc.qnext.support.DesCipher;

/**
 * A server's password is stored encrypted with the user's DES key in irc_servers.xml and read
 * back with the same key; another user's key does not reveal it.
 */
public class StoredServerPasswordTest {

	@Test
	public void passwordRoundTripsThroughTheUsersKey() throws Exception {
		File file = File.createTempFile("irc_servers", ".xml");
		// The temporary file is removed when the JVM exits.
		file.deleteOnExit();

		IrcServerList saved = new IrcServerList(new DesCipher(4711));
		saved.replaceServer(null, saved.createUnique("Local", "127.0.0.1", "6667", "Test", "s3cret"));
		saved.saveFile(file);

		String xml = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
		assertTrue(xml.contains("127.0.0.1"));
		// Only the absence of the plain password is asserted, not any particular encrypted form.
		assertFalse(xml.contains("s3cret"));

		IrcServerList read = new IrcServerList(new DesCipher(4711));
		read.loadFile(file);
		assertEquals("s3cret", read.findByHost("127.0.0.1").getPassword());

		IrcServerList other = new IrcServerList(new DesCipher(42));
		other.loadFile(file);
		// Comparing through equals() also passes if the wrong key yields null or an empty
		// password.
		assertFalse("s3cret".equals(other.findByHost("127.0.0.1").getPassword()));
	}
}
