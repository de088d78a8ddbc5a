/*
 * Starts a real ngircd IRC server for a test and removes it afterwards. The constructor reserves a
 * free port and writes the bundled configuration, with that port filled in, into a new temporary
 * folder. It then launches the program in the foreground with its output logged to that folder and
 * polls the port until a connection succeeds. Tests connect to port and must call stop() when
 * done; a failed start has already stopped the process.
 */
package qnext.external.services.irc.core;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * An ngircd of the tests: started without daemonizing (-n) on a free port of 127.0.0.1 with the
 * configuration in the test resources, and stopped after.
 */
public final class Ngircd {
	public final int port;
	private final Process process;
	private final File folder;

	public Ngircd() throws Exception {
		// Binding port 0 lets the operating system pick a free port. The socket is closed again
		// before ngircd binds the same number.
		try (ServerSocket free = new ServerSocket(0)) {
			port = free.getLocalPort();
		}
		folder = Files.createTempDirectory("ngircd").toFile();
		String config;
		try (InputStream in = Ngircd.class.getResourceAsStream("/irc/ngircd.conf")) {
			config = new String(in.readAllBytes(), StandardCharsets.UTF_8).replace("@PORT@", Integer.toString(port));
		}
		File file = new File(folder, "ngircd.conf");
		Files.write(file.toPath(), config.getBytes(StandardCharsets.UTF_8));
		// Makes the file and folder readable by every user, not only the owner, and lets every
		// user enter the folder.
		file.setReadable(true, false);
		folder.setReadable(true, false);
		folder.setExecutable(true, false);
		// Uses the /usr/sbin binary when it is executable; otherwise the bare name is looked up on
		// the PATH.
		String program = new File("/usr/sbin/ngircd").canExecute() ? "/usr/sbin/ngircd" : "ngircd";
		process = new ProcessBuilder(program, "-n", "-f", file.getPath()).redirectErrorStream(true)
				.redirectOutput(new File(folder, "ngircd.log")).start();
		// The server counts as up once any connection to its port succeeds. Polling every 50 ms
		// gives up after ten seconds, or as soon as the process has exited, and cleans up through
		// stop() before throwing.
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			try (Socket probe = new Socket("127.0.0.1", port)) {
				break;
			}
			catch (IOException e) {
				if (System.currentTimeMillis() > end || !process.isAlive()) {
					stop();
					throw new IllegalStateException("ngircd did not start", e);
				}
				Thread.sleep(50);
			}
		}
	}

	public void stop() throws InterruptedException {
		process.destroy();
		process.waitFor();
		// folder.delete() only removes an empty folder, so the files go first. listFiles() returns
		// null if the folder cannot be listed, and only files at the top level are deleted.
		File[] files = folder.listFiles();
		if (files != null) {
			for (File each : files) {
				each.delete();
			}
		}
		folder.delete();
	}
}
