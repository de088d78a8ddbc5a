/*
 * Writes three solid-colour JPEGs into a temporary folder and has LaidOutProgram start main in a
 * JVM of its own, passing that folder's path. main signs in, builds the photo service's
 * configuration panel, and points the plug-in's static folder choice at that folder. It then waits
 * for the three photos to appear, clicks the album controls and Finish on the event thread, and
 * unloads the binding to save the configuration. Finally it serves the zone on the port given as
 * args[0]. The test's callback then fetches the page, the album list and the photo list, and twice
 * a reduced photo, checking its size and colour. field and call reach members of plug-in objects
 * whose classes the test cannot name at compile time. The second test serves a PLPHTSRV service
 * with no saved album.
 */
package qnext.external.services.sphoto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;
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
 * Sharing photos and their web view: the host loads the photo plug-in from services/photo.jar;
 * the zone's owner opens the properties of its PLPHTSRV service, adds the three pictures of a
 * folder to the album and finishes; the zone connects the service with what the configuration
 * saved, and a browser on the peer port gets the page, the album list, the album's photos and a
 * photo reduced to a requested size, asked for by its id and by its path, made by the plug-in's tile pipeline from the picture file. The program runs in a JVM of its own (it installs its security manager), started
 * from a laid-out base folder.
 */
public class PhotoWebTest {

	/**
	 * The program's side: starts the program's core as Qnext does, loads its skin, selects an
	 * account and starts its services; shares the pictures of a folder (args[1]) through the photo
	 * service's properties, connects the service of a zone with the saved configuration and listens
	 * on the given peer port.
	 */
	public static void main(String[] args) {
		// Any Throwable, including an Error raised inside the plug-in, ends this JVM with status 1
		// instead of leaving it running.
		try {
			run(args);
		} catch (Throwable e) {
			// the program's windows and threads would keep this JVM up
			e.printStackTrace();
			System.exit(1);
		}
	}

	private static void run(String[] args) throws Exception {
		// The service's class is defined by the plug-in's loader, which is why the folder class
		// below is loaded through that loader rather than by the test's own.
		final QNextServer server = LaidOutProgram.signedIn(new Qnext(), "owner");
		final PeerService service = LaidOutProgram.service(server, "PLPHTSRV");

		// the owner puts the service in the zone's layout and opens its properties, as the zone
		// layout tab does: the configuration shows the folder chosen last (args[1])
		final JPanel box = new JPanel();
		final PeerServiceDescriptor descriptor = new PeerServiceDescriptor();
		descriptor.setName("PLPHTSRV");
		// getClient is overridden so the binding that addPanel returns works against this server;
		// the list itself is built with a null argument.
		final ServiceConfiguration binding = new ServicePanelList(null) {
			public QNextServer getClient() {
				return server;
			}
		}.addPanel(box, service, descriptor);
		// A class loaded by name from the test's loader would not be the class the plug-in uses;
		// set(null, ...) writes a static field, and it is done before loadData and init so the
		// configuration opens on this folder.
		service.getClass().getClassLoader().loadClass("qnext.external.services.sphoto.album.tree.AlbumView")
			.getField("selectedFolder").set(null, new File(args[1]));
		binding.loadData();
		binding.init();
		// The chain runs binding.configuration, then backup.getGuiConfiguration().host as the
		// view, its toolbar as the album, and the album's photo panel as the folder.
		final PeerConfiguration config = (PeerConfiguration)field(binding, "configuration");
		Object view = field(call(field(config, "backup"), "getGuiConfiguration"), "host");
		final Object album = field(view, "toolbar");
		final Object folder = call(album, "getPhotoPanel");
		// Polls at most 300 times at 100 ms, about 30 seconds, until the folder panel lists three
		// photos; if the count never gets there the loop simply ends.
		for (int i = 0; i < 300 && ((List)call(folder, "getPhotos")).size() < 3; i++)
			Thread.sleep(100);
		// the owner selects the folder's photos, adds them to the album and presses Finish; saving
		// the zone's layout then unloads the binding, which saves the configuration
		final Object layout = call(view, "getLayout");
		final AbstractButton finish = (AbstractButton)field(field(config, "dialog"), "finishButton");
		// isShowing is true only when the button sits in a displayed window, so a dialog that
		// never opened fails here with a readable message.
		if (!finish.isShowing())
			throw new Exception("the photo properties window did not open");
		// The four steps run in one event-thread task, in this order, so no other queued event
		// runs between the focus, the two buttons and Finish.
		onScreen(new Callable() {
			public Object call() throws Exception {
				PhotoWebTest.call(folder, "onFocusGained");
				((AbstractButton)PhotoWebTest.call(layout, "getSlideshowButton")).doClick();
				((AbstractButton)PhotoWebTest.call(layout, "getIncreaseThumbsButton")).doClick();
				finish.doClick();
				return null;
			}
		});
		// A separate invokeAndWait makes unload run after whatever events Finish queued, so the
		// saved configuration includes the album.
		onScreen(new Callable() {
			public Object call() throws Exception {
				binding.unload();
				return null;
			}
		});
		// The zone name is what the page later shows as Holiday&nbsp;Zone, and args[0] is the peer
		// port the test connects to.
		LaidOutProgram.serve(server, "Holiday Zone", service, descriptor, Integer.parseInt(args[0]));
	}

	/** A member of a plug-in object, which the plug-in's own class loader defines. */
	private static Object field(Object object, String name) throws Exception {
		// Walks from the runtime class up to Object, so private fields declared in a superclass
		// are found; the first class that declares the name wins, and NoSuchFieldException is
		// thrown only after every class has been tried.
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

	/**
	 * Same walk as field, but getDeclaredMethod with no parameter types matches only parameterless
	 * methods; an exception thrown by the method comes back wrapped in InvocationTargetException.
	 */
	private static Object call(Object object, String name) throws Exception {
		for (Class c = object.getClass(); c != null; c = c.getSuperclass()) {
			try {
				Method method = c.getDeclaredMethod(name);
				method.setAccessible(true);
				return method.invoke(object);
			} catch (NoSuchMethodException e) {
			}
		}
		throw new NoSuchMethodException(name);
	}

	/** Runs a step of the owner on the event thread, after the events queued before it. */
	private static void onScreen(final Callable step) throws Exception {
		// The one-element array carries the step's exception out of the Runnable so it is rethrown
		// on the calling thread; an Error is not caught here and reaches the caller wrapped by
		// invokeAndWait.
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

	/**
	 * One browser request on a kept-alive connection (the browser closes it once the reply is in):
	 * the reply's head (status line and headers) and its body.
	 */
	private static String[] get(int port, String path, ByteArrayOutputStream body) throws Exception {
		// Decoding as ISO-8859-1 maps every byte to one char, so the index of the blank line in
		// the text is also its byte offset; a 100-char head puts the body at byte 104.
		byte[] bytes = LaidOutProgram.get(port, path, false);
		String text = new String(bytes, "iso-8859-1");
		int end = text.indexOf("\r\n\r\n");
		// indexOf gives -1 when there is no blank line, and 0 when the head is empty; both fail
		// the check.
		assertTrue("no reply to " + path + ": " + text, end > 0);
		body.write(bytes, end + 4, bytes.length - end - 4);
		// The caller's stream gets the raw body bytes (needed for the JPEG), while the returned
		// copy is decoded as UTF-8 for text checks.
		return new String[] { text.substring(0, end), body.toString("utf-8") };
	}

	/** Three pictures in a folder of the owner's computer: photo0.jpg red, photo1 green, photo2 blue. */
	static void pictures(File folder) throws Exception {
		// Each picture is 320x240, the same 4:3 shape as the 80x60 request, and fully filled so
		// its centre keeps the colour after JPEG compression.
		Color[] colors = { Color.RED, Color.GREEN, Color.BLUE };
		for (int i = 0; i < colors.length; i++) {
			BufferedImage image = new BufferedImage(320, 240, BufferedImage.TYPE_INT_RGB);
			Graphics2D g = image.createGraphics();
			g.setColor(colors[i]);
			g.fillRect(0, 0, 320, 240);
			g.dispose();
			// The names photo0 to photo2 are what the photo-list pattern below captures as the
			// digit after "photo".
			ImageIO.write(image, "jpg", new File(folder, "photo" + i + ".jpg"));
		}
	}

	@Test
	public void theAlbumAndAReducedPhotoAreServedToTheBrowser() throws Exception {
		final File pictures = Files.createTempDirectory("photo-pictures").toFile();
		try {
			pictures(pictures);
			LaidOutProgram.serving(PhotoWebTest.class, (port, ready) -> {
				// ready[2] must be "ExternalClassLoader", and ready[1] becomes the zone's segment
				// of every request path.
				assertEquals("the service is not the plug-in's: " + String.join(" ", ready), "ExternalClassLoader", ready[2]);
				String path = "/0/" + ready[1] + "/";

				String[] page = get(port, path, new ByteArrayOutputStream());
				assertTrue(page[0], page[0].startsWith("HTTP/1.1 200"));
				assertTrue(page[1], page[1].contains("<title>") && page[1].contains("Holiday&nbsp;Zone"));

				String[] albums = get(port, path + "?init=true", new ByteArrayOutputStream());
				// Inside the XML reply the name's &nbsp; is escaped once more as &amp;nbsp;, and
				// size="3" means all three pictures went into the album.
				assertTrue(albums[1], albums[1].contains("<album name=\"My&amp;nbsp;Album\" size=\"3\"/>"));

				String[] photos = get(port, path + "?album=My%20Album", new ByteArrayOutputStream());
				// Group 1 is the duid and group 2 the file's digit; red keeps the duid of photo0,
				// and if photo0 is missing it stays null.
				Matcher duids = Pattern.compile("<photo duid=\"(\\d+)\" name=\"photo(\\d)\\.jpg\"/>").matcher(photos[1]);
				List<String> ids = new ArrayList<String>();
				String red = null;
				while (duids.find()) {
					ids.add(duids.group(1));
					if ("0".equals(duids.group(2)))
						red = duids.group(1);
				}
				assertEquals(photos[1], 3, ids.size());

				// the photo reduced, asked for by its id and by its path (/<duid>/reduced.jpg)
				for (String reducedPath : new String[] { "?photoId=" + red + "&sizeX=80&sizeY=60", red + "/reduced.jpg?sizeX=80&sizeY=60" }) {
					ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
					String[] reduced = get(port, path + reducedPath, jpeg);
					assertTrue(reduced[0], reduced[0].startsWith("HTTP/1.1 200") && reduced[0].contains("image/jpeg"));
					BufferedImage photo = ImageIO.read(new ByteArrayInputStream(jpeg.toByteArray()));
					assertNotNull("not a picture: " + reduced[0], photo);
					// A 320x240 picture reduced to fit 80x60 while keeping its shape comes out as
					// 80x60; the lower bound of 40 on the width rejects a much smaller reduction.
					assertTrue(photo.getWidth() + "x" + photo.getHeight(), photo.getWidth() <= 80 && photo.getHeight() <= 60 && photo.getWidth() >= 40);
					Color middle = new Color(photo.getRGB(photo.getWidth() / 2, photo.getHeight() / 2));
					// JPEG shifts colours slightly, so the centre pixel is checked against
					// thresholds rather than for exact red.
					assertTrue("photo0 is red: " + middle, middle.getRed() > 200 && middle.getGreen() < 60 && middle.getBlue() < 60);
				}

				// a photo the album no longer holds (a link kept from before it was removed)
				String[] gone = get(port, path + "?photoId=1", new ByteArrayOutputStream());
				// The request names photoId=1 and is expected to get 404.
				assertTrue(gone[0], gone[0].startsWith("HTTP/1.1 404"));
			}, pictures.getAbsolutePath());
		} finally {
			// Deletes the temporary folder even when serving or an assertion fails.
			LaidOutProgram.delete(pictures);
		}
	}

	/** A photo service no album was made for yet (as the zone wizard or layout editor adds it) still serves its page. */
	@Test
	public void aPhotoServiceWithNoAlbumYetServesItsPage() throws Exception {
		// LaidOutProgram serves PLPHTSRV with no saved configuration, so the album list must come
		// back as 200 with no album element.
		LaidOutProgram.serving(LaidOutProgram.class, (port, ready) -> {
			String path = "/0/" + ready[1] + "/";
			String[] page = get(port, path, new ByteArrayOutputStream());
			assertTrue(page[0], page[0].startsWith("HTTP/1.1 200"));
			String[] albums = get(port, path + "?init=true", new ByteArrayOutputStream());
			assertTrue(albums[0] + albums[1], albums[0].startsWith("HTTP/1.1 200") && !albums[1].contains("<album "));
		}, "PLPHTSRV");
	}
}
