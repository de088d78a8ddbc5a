package qnext.client;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import qnext.client.implement.PeerService;
import qnext.client.internal.PeerDataParser;
import qnext.client.server.BaseParser;
import qnext.client.server.PeerRegistry;
import qnext.client.server.PeerThread;
import qnext.client.server.QNextServer;
import qnext.client.server.Zone;
import qnext.client.server.parser.PeerData;
import qnext.client.user.ConnectionManager;
import qnext.client.user.PeerServiceDescriptor;
import qnext.client.user.PeerServiceSession;
import qnext.client.user.UserAccount;

/**
 * The program as the tests run it: laid out in a base folder by build/layout.sh, and started
 * there in a JVM of its own (it installs its security manager) with a test's class as its main,
 * on qnext.jar's class path.
 */
public final class LaidOutProgram {

	private LaidOutProgram() {
	}

	public static void layOut(File base) throws Exception {
		Process layout = new ProcessBuilder("bash", "build/layout.sh", base.getAbsolutePath())
			.redirectErrorStream(true).start();
		String laidOut = new String(layout.getInputStream().readAllBytes());
		assertTrue(laidOut, layout.waitFor() == 0);
	}

	public static Process start(File base, Class main, String... args) throws IOException {
		String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
		String classPath = new File(base, "qnext.jar").getAbsolutePath() + File.pathSeparator
			+ new File("target/test-classes").getAbsolutePath();
		String[] options = { java,
			"--add-exports", "java.desktop/sun.awt.shell=ALL-UNNAMED",
			"--add-exports", "java.desktop/sun.awt.dnd=ALL-UNNAMED",
			"--add-exports", "java.base/sun.security.action=ALL-UNNAMED",
			"-cp", classPath };
		String[] command = new String[options.length + 1 + args.length];
		System.arraycopy(options, 0, command, 0, options.length);
		command[options.length] = main.getName();
		System.arraycopy(args, 0, command, options.length + 1, args.length);
		return new ProcessBuilder(command).directory(base).redirectErrorStream(true).start();
	}

	/**
	 * Lays the program out in a fresh base folder, runs it there with the given main (for two
	 * minutes at most) and returns what it printed.
	 */
	public static String run(Class main, String... args) throws Exception {
		File base = Files.createTempDirectory("qnext-app").toFile();
		try {
			layOut(base);
			final Process program = start(base, main, args);
			final StringBuffer output = new StringBuffer();
			Thread reader = new Thread() {
				public void run() {
					try {
						output.append(new String(program.getInputStream().readAllBytes()));
					} catch (Exception e) {
					}
				}
			};
			reader.start();
			if (!program.waitFor(120, TimeUnit.SECONDS))
				program.destroyForcibly().waitFor();
			reader.join(10000);
			return output.toString();
		} finally {
			delete(base);
		}
	}

	/**
	 * In the program's process: the core of the given program window as Qnext makes it, with its
	 * skin loaded as Bootstrap loads it.
	 */
	public static QNextServer core(Qnext app) throws Exception {
		Field context = Qnext.class.getDeclaredField("clientContext");
		context.setAccessible(true);
		QNextServer server = (QNextServer)context.get(app);
		Method loadSkin = Bootstrap.class.getDeclaredMethod("loadSkin", QNextServer.class);
		loadSkin.setAccessible(true);
		if (!((Boolean)loadSkin.invoke(new Bootstrap(), server)).booleanValue())
			throw new Exception("skin not loaded");
		return server;
	}

	/** The other end of a peer link (the contact's side): keeps what the program sends. */
	public static class Contact extends BaseParser {
		public final LinkedBlockingQueue received = new LinkedBlockingQueue();

		public String getName() {
			return "contact";
		}

		public void sendPing() {
		}

		public void close() {
		}

		public boolean isParseable(Object o) {
			return true;
		}

		public boolean parseData(Object o) {
			received.add(o);
			return true;
		}
	}

	/**
	 * In the program's process: a peer link as the host holds it once the peer is identified
	 * (PeerData's identify): the program's end reads with its peer data parser and is the peer's
	 * main link; the other end reads with the given parser. Returns the other end.
	 */
	public static PeerThread connect(QNextServer server, int uid, String name, PeerDataParser other) throws Exception {
		ServerSocket listener = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		Socket otherSocket = new Socket(InetAddress.getLoopbackAddress(), listener.getLocalPort());
		Socket programSocket = listener.accept();
		listener.close();
		Zone zone = new Zone(server.connectionManager.getGroupTree(), "peers", 0);
		PeerRegistry registry = new PeerRegistry(zone);
		PeerThread link = new PeerThread(registry, programSocket, false, uid, zone, false, uid, null);
		PeerThread otherEnd = new PeerThread(registry, otherSocket, false, uid, zone, false, uid, null);
		link.setDataParser(new PeerData());
		otherEnd.setDataParser(other);
		link.start();
		otherEnd.start();
		Field pipe = PeerThread.class.getDeclaredField("pipe");
		pipe.setAccessible(true);
		while (pipe.get(link) == null || pipe.get(otherEnd) == null)
			Thread.sleep(20);
		link.connectAs(uid, name, "127.0.0.1-5235:127.0.0.1-5235", 0, 0, "", false, 1);
		link.promoteToMain();
		link.updateNodeNames(name);
		return otherEnd;
	}

	/**
	 * In the program's process: the core of the given program window (core), with an account of
	 * that name selected and its services started, as signing in does.
	 */
	public static QNextServer signedIn(Qnext app, String user) throws Exception {
		QNextServer server = core(app);
		ConnectionManager accounts = server.getUserAccounts();
		UserAccount owner = new UserAccount(accounts);
		owner.setName(user);
		accounts.selectSession(accounts.addSession(owner));
		server.startServices();
		return server;
	}

	/** The started service of that name. */
	public static PeerService service(QNextServer server, String name) throws Exception {
		PeerService service = server.findService(name);
		if (null == service)
			throw new Exception("no " + name + " service");
		return service;
	}

	/**
	 * The program's side of a web test: connects the service in a zone of that name as the zone
	 * does, with the configuration (name, data and server data) given, listens on the peer port and
	 * prints READY, the session's hash and the class loader that defined the service; then keeps
	 * the program up.
	 */
	public static void serve(QNextServer server, String zoneName, PeerService service, PeerServiceDescriptor configuration, int port) throws Exception {
		qnext.client.user.Zone zone = new qnext.client.user.Zone(server);
		zone.setName(zoneName);
		PeerServiceSession session = new PeerServiceSession(server, zone);
		session.setName2(configuration.getName());
		session.setData(configuration.getData());
		session.setServerData(configuration.getServerData());
		session.setService(service);
		session.connect();
		if (!server.connectionManager.connectPeer(port, false))
			throw new Exception("peer port not open");
		System.out.println("READY " + session.getHash() + " " + service.getClass().getClassLoader().getClass().getSimpleName());
		System.out.flush();
		Thread.sleep(Long.MAX_VALUE);
	}

	/**
	 * The program's side of a web test of the service named args[1] (serve), signed in as the
	 * owner, the service's configuration holding the data args[2], if given, on the peer port
	 * args[0].
	 */
	public static void main(String[] args) throws Exception {
		QNextServer server = signedIn(new Qnext(), "owner");
		PeerServiceDescriptor configuration = new PeerServiceDescriptor();
		configuration.setName(args[1]);
		if (args.length > 2)
			configuration.setData(args[2]);
		serve(server, "Web Zone", service(server, args[1]), configuration, Integer.parseInt(args[0]));
	}

	/** What a web test does with the program once it serves: its peer port and the words of its READY line. */
	public interface Browser {
		void browse(int port, String[] ready) throws Exception;
	}

	/**
	 * Lays the program out in a fresh base folder and starts it there with the given main, the
	 * peer port and the given arguments as its arguments; once it is READY, the browser's test
	 * runs on its peer port; then the program ends and its folder is deleted.
	 */
	public static void serving(Class main, Browser browser, String... args) throws Exception {
		serving(base -> {}, main, browser, args);
	}

	/** What a web test changes in the laid-out base folder before the program starts. */
	public interface Layout {
		void change(File base) throws Exception;
	}

	/** As above, with the laid-out folder changed by the layout before the program starts. */
	public static void serving(Layout layout, Class main, Browser browser, String... args) throws Exception {
		File base = Files.createTempDirectory("qnext-app").toFile();
		Process program = null;
		try {
			layOut(base);
			layout.change(base);
			int port = freePort();
			String[] arguments = new String[args.length + 1];
			arguments[0] = Integer.toString(port);
			System.arraycopy(args, 0, arguments, 1, args.length);
			program = start(base, main, arguments);
			browser.browse(port, ready(program));
		} finally {
			if (program != null)
				program.destroyForcibly().waitFor();
			delete(base);
		}
	}

	/**
	 * Waits for the READY line of a program started with this class's main and drains what it
	 * prints after it: the words of that line.
	 */
	public static String[] ready(Process program) throws IOException {
		BufferedReader output = new BufferedReader(new InputStreamReader(program.getInputStream()));
		StringBuilder log = new StringBuilder();
		String line;
		while ((line = output.readLine()) != null && !line.startsWith("READY ")) {
			log.append(line).append('\n');
		}
		assertTrue("the program did not start:\n" + log, null != line);
		drain(program);
		return line.split(" ");
	}

	/** Reads away what the program prints from now on, so it never blocks on a full pipe. */
	public static void drain(final Process program) {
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
	}

	public static int freePort() throws IOException {
		ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		int port = socket.getLocalPort();
		socket.close();
		return port;
	}

	/**
	 * One browser GET on the program's peer port, on a connection the browser closes once the
	 * reply is in (it asks the program to close it when close is set): the reply as it came.
	 */
	public static byte[] get(int port, String path, boolean close) throws IOException {
		return send(port, "GET " + path + " HTTP/1.1\r\nHost: 127.0.0.1\r\n"
			+ (close ? "Connection: close\r\n" : "") + "\r\n");
	}

	/** One browser POST of a form of the given type on the program's peer port: the reply as it came. */
	public static byte[] post(int port, String path, String type, String form) throws IOException {
		byte[] body = form.getBytes("utf-8");
		return send(port, "POST " + path + " HTTP/1.1\r\nHost: 127.0.0.1\r\nConnection: close\r\n"
			+ "Content-Type: " + type + "\r\nContent-Length: " + body.length + "\r\n\r\n"
			+ new String(body, "iso-8859-1"));
	}

	private static byte[] send(int port, String request) throws IOException {
		Socket browser = new Socket(InetAddress.getLoopbackAddress(), port);
		try {
			browser.setSoTimeout(60000);
			browser.getOutputStream().write(request.getBytes("iso-8859-1"));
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
			return reply.toByteArray();
		} finally {
			browser.close();
		}
	}

	public static void delete(File file) {
		File[] children = file.listFiles();
		if (children != null) {
			for (int i = 0; i < children.length; i++)
				delete(children[i]);
		}
		file.delete();
	}
}
