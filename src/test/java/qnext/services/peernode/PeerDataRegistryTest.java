package qnext.services.peernode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InvalidClassException;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.net.URL;
import java.net.URLClassLoader;

import org.junit.Test;

import qnext.client.server.PeerObjectInputStream;
import qnext.client.server.parser.PeerData;
import qnext.services.api.BroadcastNode;

/**
 * Peer data of a plug-in's own classes: the peer link reads the object with the class loader of
 * the plug-in that registered the class, and PeerData hands it to that plug-in's callback.
 */
public class PeerDataRegistryTest {

	/** A plug-in's peer data class; the plug-in copy is loaded by a loader of its own. */
	public static class Note implements Serializable {
		public String text;
	}

	/** A second class that no plug-in registers. */
	public static class Unregistered implements Serializable {
	}

	private static class Receiver implements PeerDataCallback {
		Object received;

		public boolean parseData(BroadcastNode node, Object data) {
			received = data;
			return true;
		}
	}

	private static Class pluginNote = null;

	/**
	 * The plug-in's copy of Note, loaded once (as a plug-in jar is) through a loader that does
	 * not see the test's copy.
	 */
	private static synchronized Class pluginNote() throws Exception {
		if (pluginNote == null) {
			URL classes = Note.class.getProtectionDomain().getCodeSource().getLocation();
			ClassLoader plugin = new URLClassLoader(new URL[] { classes }, ClassLoader.getPlatformClassLoader());
			pluginNote = plugin.loadClass(Note.class.getName());
			assertNotSame(Note.class, pluginNote);
		}
		return pluginNote;
	}

	private static Object sendAndRead(Object sent) throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ObjectOutputStream out = new ObjectOutputStream(bytes);
		out.writeObject(sent);
		out.close();
		return new PeerObjectInputStream(null, new ByteArrayInputStream(bytes.toByteArray())).readObject();
	}

	@Test
	public void peerDataOfARegisteredClassReachesTheCallback() throws Exception {
		Class noteClass = pluginNote();
		Receiver receiver = new Receiver();
		PeerDataRegistry.addPeerDataRegistryEntry(new PeerDataRegistryEntry(receiver, new Class[] { noteClass }));

		Object note = noteClass.getDeclaredConstructor().newInstance();
		noteClass.getField("text").set(note, "hello");
		Object read = sendAndRead(note);
		assertSame(noteClass, read.getClass());

		PeerData parser = new PeerData();
		assertTrue(parser.isParseable(read));
		assertTrue(parser.parseData(read));
		assertSame(read, receiver.received);
		assertEquals("hello", noteClass.getField("text").get(receiver.received));
	}

	@Test
	public void peerDataOfAClassNoPlugInRegisteredIsLeftToTheHost() throws Exception {
		Object read = sendAndRead(new Unregistered());
		assertSame(Unregistered.class, read.getClass());
		assertNull(PeerDataRegistry.findPeerDataRegistryEntry(Unregistered.class.getName()));
		assertNull(PeerDataRegistry.findPeerDataRegistryEntry(read.getClass()));
		assertFalse(new PeerData().isParseable(read));
	}

	@Test(expected = InvalidClassException.class)
	public void peerDataOfAClassOutsideThePeerClassesIsNotRead() throws Exception {
		sendAndRead(new File("notes.txt"));
	}
}
