package qnext.client;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;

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

	public static void delete(File file) {
		File[] children = file.listFiles();
		if (children != null) {
			for (int i = 0; i < children.length; i++)
				delete(children[i]);
		}
		file.delete();
	}
}
