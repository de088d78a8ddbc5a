/*
 * Runs the program in a JVM of its own through LaidOutProgram.serving, passing a temporary Docs
 * folder that holds one file, and then talks to it over HTTP on the peer port. Inside that JVM,
 * run signs in an owner, takes the PLFTSRV service, sets up the main window's skin and calls
 * share. share drives the service's properties window: it plants the folder as the sharing page's
 * last choice, builds the page, clicks Share and Finish, and unloads the binding so the
 * configuration lands in the returned descriptor. The test then lists the root, lists Docs and
 * downloads notes.txt, checking status lines and bodies.
 */
package qnext.external.services.file;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.io.File;
import java.lang.reflect.Field;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.AbstractButton;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.junit.Test;

import qnext.client.LaidOutProgram;
import qnext.client.Qnext;
import qnext.client.implement.PeerConfiguration;
import qnext.client.implement.PeerService;
import qnext.client.layout.ServiceConfiguration;
import qnext.client.layout.ServicePanelList;
import qnext.client.server.QNextServer;
import qnext.client.user.PeerServiceDescriptor;
import qnext.client.user.Zone;

/**
 * Sharing a folder and browsing it from the web: the host loads the file-sharing plug-in from
 * services/filetransfer.jar; the zone's owner opens the properties of its PLFTSRV service, shares
 * a folder on the sharing page and finishes; the zone connects the service with what the
 * configuration saved, and a browser on the peer port lists the share and downloads a file of it
 * as the service's web page asks for them. The program runs in a JVM of its own (it
 * installs its security manager), started from a laid-out base folder.
 */
public class FileShareWebTest {

	/**
	 * The program's side: starts the program's core as Qnext does, loads its skin, selects an
	 * account and starts its services; the zone's owner shares the folder args[1] through the
	 * file-sharing service's properties, the zone connects its service with the saved
	 * configuration and listens on the peer port args[0].
	 */
	public static void main(String[] args) {
		try {
			run(args);
		} catch (Throwable e) {
			// the program's windows and threads would keep this JVM up
			e.printStackTrace();
			System.exit(1);
		}
	}

	private static void run(String[] args) throws Exception {
		final Qnext app = new Qnext();
		// The service is looked up on the server the sign-in returns, so sign-in comes first.
		final QNextServer server = LaidOutProgram.signedIn(app, "owner");
		PeerService service = LaidOutProgram.service(server, "PLFTSRV");

		// the owner puts the service in the zone's layout, in the program's main window
		server.setMainFrame(app);
		// The skin is set up on the main frame first so that getSkinContentPane has a pane to add
		// box to; share later requires the Finish button to be showing.
		app.initializeSkin(server.skin, app, "MAIN", false, false);
		final JPanel box = new JPanel();
		app.getSkinContentPane().add(box);
		PeerServiceDescriptor descriptor = share(server, service, box, new File(args[1]));
		// args[0] is the peer port and args[1] above is the folder to share, so main needs both
		// arguments.
		LaidOutProgram.serve(server, "Share Zone", service, descriptor, Integer.parseInt(args[0]));
	}

	/**
	 * The owner opens the properties of the file-sharing service put in box, as the zone layout tab
	 * does: the sharing page's folder tree shows the folder chosen last, which the owner shares;
	 * Finish, and the layout's save, keep the configuration in the returned descriptor.
	 */
	static PeerServiceDescriptor share(final QNextServer server, PeerService service, JPanel box, File folder) throws Exception {
		final PeerServiceDescriptor descriptor = new PeerServiceDescriptor();
		descriptor.setName("PLFTSRV");
		// The anonymous ServicePanelList answers getClient with this server. addPanel places the
		// service in box and returns the binding that loads, initialises and later saves the
		// descriptor's configuration.
		final ServiceConfiguration binding = new ServicePanelList(null) {
			public QNextServer getClient() {
				return server;
			}
		}.addPanel(box, service, descriptor);
		// The panel class is loaded through the service's own class loader, where the plug-in
		// classes are defined. Setting the static field with a null target plants the folder
		// before loadData and init build the page.
		Field chosen = service.getClass().getClassLoader()
			.loadClass("qnext.external.services.file.configurator.sharing.ShareConfigPanel")
			.getDeclaredField("lastSelectedFolder");
		chosen.setAccessible(true);
		chosen.set(null, folder);
		binding.loadData();
		binding.init();
		// configuration and frameLayout are private members reached through field, which also
		// searches superclasses.
		PeerConfiguration config = (PeerConfiguration)field(binding, "configuration");
		final AbstractButton finish = (AbstractButton)field(field(config, "frameLayout"), "finishButton");
		if (!finish.isShowing())
			throw new Exception("the file-sharing properties window did not open");
		// the owner shares the folder and presses Finish; saving the zone's layout then unloads
		// the binding, which saves the configuration
		onScreen(new Callable() {
			public Object call() throws Exception {
				button(SwingUtilities.getWindowAncestor(finish), "Share").doClick();
				finish.doClick();
				return null;
			}
		});
		// Unloading is a separate invokeAndWait, so it runs after the events the clicks queued
		// have been handled.
		onScreen(new Callable() {
			public Object call() throws Exception {
				binding.unload();
				return null;
			}
		});
		return descriptor;
	}

	/** A member of a plug-in object, which the plug-in's own class loader defines. */
	private static Object field(Object object, String name) throws Exception {
		// Walks from the object's class up through its superclasses and returns the first field of
		// that name, made accessible. A name found in no class ends in NoSuchFieldException.
		for (Class c = object.getClass(); c != null; c = c.getSuperclass()) {
			try {
				Field field = c.getDeclaredField(name);
				field.setAccessible(true);
				return field.get(object);
			} catch (NoSuchFieldException e) {
			}
		}
		throw new NoSuchFieldException(name);
	}

	/** The button of a window that shows the given text. */
	private static AbstractButton button(Container parent, String text) throws Exception {
		// Depth-first search. A subtree without the text throws NoSuchFieldException, which is
		// caught so the search moves on to the next sibling; only a miss in the whole tree reaches
		// the caller.
		for (Component child : parent.getComponents()) {
			if (child instanceof AbstractButton && text.equals(((AbstractButton)child).getText()))
				return (AbstractButton)child;
			if (child instanceof Container) {
				try {
					return button((Container)child, text);
				} catch (NoSuchFieldException e) {
				}
			}
		}
		throw new NoSuchFieldException(text);
	}

	/** Runs a step of the owner on the event thread, after the events queued before it. */
	private static void onScreen(final Callable step) throws Exception {
		// A one-element array carries the step's exception out of the Runnable, which cannot throw
		// checked exceptions. It is rethrown on the calling thread once invokeAndWait returns.
		final Exception[] failure = new Exception[1];
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				try {
					step.call();
				} catch (Exception e) {
					failure[0] = e;
				}
			}
		});
		if (null != failure[0])
			throw failure[0];
	}

	/** One browser request: the reply's head (status line and headers) and its body. */
	private static String[] get(int port, String path) throws Exception {
		// The reply is split at its first blank line (CR LF CR LF): index 0 holds the status line
		// and headers, index 1 the body. A reply without that separator fails the assertion.
		String text = new String(LaidOutProgram.get(port, path, true), "utf-8");
		int end = text.indexOf("\r\n\r\n");
		assertTrue("no reply to " + path + ": " + text, end > 0);
		return new String[] { text.substring(0, end), text.substring(end + 4) };
	}

	@Test
	public void aSharedFolderIsListedAndItsFileDownloaded() throws Exception {
		// The shared folder sits inside a temporary directory that the finally block deletes
		// whether the run passes or fails.
		final File folders = Files.createTempDirectory("share-docs").toFile();
		final File shared = new File(folders, "Docs");
		try {
			shared.mkdir();
			Files.write(new File(shared, "notes.txt").toPath(), "the shared notes\n".getBytes("utf-8"));
			LaidOutProgram.serving(FileShareWebTest.class, (port, ready) -> {
				// ready[2] is expected to be ExternalClassLoader, and ready[1] becomes the path
				// segment after /0/ for every request below.
				assertEquals("the service is not the plug-in's: " + String.join(" ", ready), "ExternalClassLoader", ready[2]);
				String path = "/0/" + ready[1] + "/";

				// the shares are the folders of the root: the one the owner shared, named after the folder
				String[] shares = get(port, path + "?op=list&path=" + URLEncoder.encode("$/", "utf-8"));
				// The first folder entry of the root listing must be named Docs, and that name
				// builds the share's path $/Docs.
				Matcher share = Pattern.compile("<file isFolder=\"true\" name=\"([^\"]*)\"").matcher(shares[1]);
				assertTrue(shares[1], share.find());
				assertEquals("Docs", share.group(1));
				String docs = "$/" + share.group(1);

				String[] listing = get(port, path + "?op=list&path=" + URLEncoder.encode(docs, "utf-8"));
				assertTrue(listing[0], listing[0].startsWith("HTTP/1.1 200"));
				// notes.txt must be listed with permissions bd and size 17, the byte count of the
				// text written: 16 characters plus the newline.
				Matcher entry = Pattern.compile("<file [^>]*name=\"notes.txt\"[^>]*>").matcher(listing[1]);
				assertTrue(listing[1], entry.find());
				assertTrue(listing[1], entry.group().contains("permissions=\"bd\"") && entry.group().contains("size=\"17\""));

				// A request with a path and no op fetches the file itself, and its body must be
				// exactly the text written, decoded as UTF-8.
				String[] file = get(port, path + "?path=" + URLEncoder.encode(docs + "/notes.txt", "utf-8"));
				assertTrue(file[0], file[0].startsWith("HTTP/1.1 200"));
				assertEquals("the shared notes\n", file[1]);
			}, shared.getAbsolutePath());
		} finally {
			LaidOutProgram.delete(folders);
		}
	}
}
