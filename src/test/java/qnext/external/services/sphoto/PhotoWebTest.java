package qnext.external.services.sphoto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import org.junit.Test;

import qnext.client.Bootstrap;
import qnext.client.Qnext;
import qnext.client.implement.PeerService;
import qnext.client.server.QNextServer;
import qnext.client.user.ConnectionManager;
import qnext.client.user.PeerServiceSession;
import qnext.client.user.UserAccount;
import qnext.client.user.Zone;

/**
 * The web view of a zone's shared photos: the host loads the photo plug-in from
 * services/photo.jar, a zone connects its PLPHTSRV service with an album of three local pictures
 * as the zone keeps it, and a browser on the peer port gets the page, the album list, the album's
 * photos and a photo reduced to a requested size, made by the plug-in's tile pipeline from the
 * picture file. The program runs in a JVM of its own (it installs its security manager), started
 * from a laid-out base folder.
 */
public class PhotoWebTest {

	/**
	 * The program's side: starts the program's core as Qnext does, loads its skin, selects an
	 * account and starts its services, connects the photo service of a zone with the stored album
	 * (args[1], a file) and listens on the given peer port.
	 */
	public static void main(String[] args) throws Exception {
		Qnext app = new Qnext();
		Field context = Qnext.class.getDeclaredField("clientContext");
		context.setAccessible(true);
		QNextServer server = (QNextServer)context.get(app);
		Method loadSkin = Bootstrap.class.getDeclaredMethod("loadSkin", QNextServer.class);
		loadSkin.setAccessible(true);
		if (!((Boolean)loadSkin.invoke(new Bootstrap(), server)).booleanValue())
			throw new Exception("skin not loaded");
		ConnectionManager accounts = server.getUserAccounts();
		UserAccount owner = new UserAccount(accounts);
		owner.setName("owner");
		accounts.selectSession(accounts.addSession(owner));
		server.startServices();
		Zone zone = new Zone(server);
		zone.setName("Holiday Zone");
		PeerService service = server.findService("PLPHTSRV");
		if (null == service)
			throw new Exception("no PLPHTSRV service");
		PeerServiceSession session = new PeerServiceSession(server, zone);
		session.setName2("PLPHTSRV");
		session.setService(service);
		session.setServerData(new String(Files.readAllBytes(new File(args[1]).toPath()), "utf-8"));
		session.connect();
		if (!server.connectionManager.connectPeer(Integer.parseInt(args[0]), false))
			throw new Exception("peer port not open");
		System.out.println("READY " + session.getHash() + " " + service.getClass().getClassLoader().getClass().getSimpleName());
		System.out.flush();
		Thread.sleep(Long.MAX_VALUE);
	}

	private static int freePort() throws Exception {
		ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		int port = socket.getLocalPort();
		socket.close();
		return port;
	}

	/**
	 * One browser request on a kept-alive connection (the browser closes it once the reply is in):
	 * the reply's head (status line and headers) and its body.
	 */
	private static String[] get(int port, String path, ByteArrayOutputStream body) throws Exception {
		Socket browser = new Socket(InetAddress.getLoopbackAddress(), port);
		try {
			browser.setSoTimeout(60000);
			browser.getOutputStream().write(("GET " + path + " HTTP/1.1\r\nHost: 127.0.0.1\r\n\r\n")
				.getBytes("iso-8859-1"));
			browser.getOutputStream().flush();
			InputStream in = browser.getInputStream();
			ByteArrayOutputStream reply = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int read;
			while ((read = in.read(buffer)) > 0) {
				reply.write(buffer, 0, read);
				String text = reply.toString("iso-8859-1");
				int end = text.indexOf("\r\n\r\n");
				Matcher length = Pattern.compile("(?i)content-length: *(\\d+)").matcher(text);
				if (end > 0 && length.find() && reply.size() >= end + 4 + Integer.parseInt(length.group(1)))
					break;
			}
			byte[] bytes = reply.toByteArray();
			String text = reply.toString("iso-8859-1");
			int end = text.indexOf("\r\n\r\n");
			assertTrue("no reply to " + path + ": " + text, end > 0);
			body.write(bytes, end + 4, bytes.length - end - 4);
			return new String[] { text.substring(0, end), body.toString("utf-8") };
		} finally {
			browser.close();
		}
	}

	@Test
	public void theAlbumAndAReducedPhotoAreServedToTheBrowser() throws Exception {
		final File base = Files.createTempDirectory("photo-app").toFile();
		final File pictures = Files.createTempDirectory("photo-pictures").toFile();
		Process layout = new ProcessBuilder("bash", "build/layout.sh", base.getAbsolutePath())
			.redirectErrorStream(true).start();
		String laidOut = new String(layout.getInputStream().readAllBytes());
		assertTrue(laidOut, layout.waitFor() == 0);

		// the album as the zone stores it: three pictures of this computer
		Color[] colors = { Color.RED, Color.GREEN, Color.BLUE };
		StringBuilder album = new StringBuilder("<Configuration><Album DUID=\"1\" name=\"NOT AVAILABLE\" version=\"0\">"
			+ "<Album DUID=\"3381200000000000100\" current=\"true\" name=\"Holiday\" version=\"0\">");
		for (int i = 0; i < colors.length; i++) {
			BufferedImage image = new BufferedImage(320, 240, BufferedImage.TYPE_INT_RGB);
			Graphics2D g = image.createGraphics();
			g.setColor(colors[i]);
			g.fillRect(0, 0, 320, 240);
			g.dispose();
			File file = new File(pictures, "photo" + i + ".jpg");
			ImageIO.write(image, "jpg", file);
			album.append("<Image DUID=\"338120000000000010" + (i + 1) + "\" modified=\"" + file.lastModified() + "\" name=\""
				+ file.getName() + "\" size=\"" + file.length() + "\" url=\"" + file.getAbsolutePath() + "\" version=\"0\"/>");
		}
		album.append("</Album></Album><GuiConfiguration/></Configuration>");
		File stored = new File(pictures, "zone.xml");
		Files.write(stored.toPath(), album.toString().getBytes("utf-8"));

		int port = freePort();
		String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
		String classPath = new File(base, "qnext.jar").getAbsolutePath() + File.pathSeparator
			+ new File("target/test-classes").getAbsolutePath();
		final Process program = new ProcessBuilder(java,
			"--add-exports", "java.desktop/sun.awt.shell=ALL-UNNAMED",
			"--add-exports", "java.desktop/sun.awt.dnd=ALL-UNNAMED",
			"--add-exports", "java.base/sun.security.action=ALL-UNNAMED",
			"-cp", classPath, PhotoWebTest.class.getName(), Integer.toString(port), stored.getAbsolutePath())
			.directory(base).redirectErrorStream(true).start();
		try {
			BufferedReader output = new BufferedReader(new InputStreamReader(program.getInputStream()));
			StringBuilder log = new StringBuilder();
			String line;
			while ((line = output.readLine()) != null && !line.startsWith("READY ")) {
				log.append(line).append('\n');
			}
			assertTrue("the program did not start:\n" + log, null != line);
			Thread drain = new Thread() {
				public void run() {
					try {
						program.getInputStream().transferTo(OutputStream.nullOutputStream());
					} catch (Exception e) {
					}
				}
			};
			drain.setDaemon(true);
			drain.start();
			String[] ready = line.split(" ");
			assertEquals("the service is not the plug-in's: " + line, "ExternalClassLoader", ready[2]);
			String path = "/0/" + ready[1] + "/";

			String[] page = get(port, path, new ByteArrayOutputStream());
			assertTrue(page[0], page[0].startsWith("HTTP/1.1 200"));
			assertTrue(page[1], page[1].contains("<title>") && page[1].contains("Holiday&nbsp;Zone"));

			String[] albums = get(port, path + "?init=true", new ByteArrayOutputStream());
			assertTrue(albums[1], albums[1].contains("<album name=\"Holiday\" size=\"3\"/>"));

			String[] photos = get(port, path + "?album=Holiday", new ByteArrayOutputStream());
			Matcher duids = Pattern.compile("<photo duid=\"(\\d+)\" name=\"photo\\d\\.jpg\"/>").matcher(photos[1]);
			List<String> ids = new ArrayList<String>();
			while (duids.find())
				ids.add(duids.group(1));
			assertEquals(photos[1], 3, ids.size());

			ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
			String[] reduced = get(port, path + "?photoId=" + ids.get(0) + "&sizeX=80&sizeY=60", jpeg);
			assertTrue(reduced[0], reduced[0].startsWith("HTTP/1.1 200") && reduced[0].contains("image/jpeg"));
			BufferedImage photo = ImageIO.read(new ByteArrayInputStream(jpeg.toByteArray()));
			assertNotNull("not a picture: " + reduced[0], photo);
			assertTrue(photo.getWidth() + "x" + photo.getHeight(), photo.getWidth() <= 80 && photo.getHeight() <= 60 && photo.getWidth() >= 40);
			Color middle = new Color(photo.getRGB(photo.getWidth() / 2, photo.getHeight() / 2));
			assertTrue("the first photo is red: " + middle, middle.getRed() > 200 && middle.getGreen() < 60 && middle.getBlue() < 60);
		} finally {
			program.destroyForcibly().waitFor();
			delete(base);
			delete(pictures);
		}
	}

	private static void delete(File file) {
		File[] children = file.listFiles();
		if (children != null) {
			for (int i = 0; i < children.length; i++)
				delete(children[i]);
		}
		file.delete();
	}
}
