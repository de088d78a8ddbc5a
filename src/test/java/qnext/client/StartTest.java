/*
 * Runs an end-to-end start of the program. On the test side, passes calls run, which starts a
 * DirectoryServer on a data folder. start then lays out the base folder, writes proxy.xml with
 * free peer ports and launches a child JVM whose main is the driver, with the devserver property
 * pointing at that directory. result polls for the driver's result file. In the child,
 * Driver.report starts Qnext.main on its own thread, runs the user's steps and writes OK or FAIL.
 * The find, type, click, await and onEventThread helpers act on showing skin components on the
 * event thread. Other tests reuse passes, signIn and console with drivers of their own.
 */
package qnext.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zalrelix.skin.InstanceComboBox;
import com.zalrelix.skin.InstanceQuery;
import com.zalrelix.skin.SkinFrame;

import directory.Directory;
import directory.DirectoryServer;

import java.awt.Component;
import java.awt.Frame;
import java.awt.Window;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.DatagramSocket;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import javax.swing.AbstractButton;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.junit.Test;

import qnext.client.server.QNextServer;
import qnext.client.settings.ClientSettings;
import qnext.client.user.UserAccount;

/**
 * The program starts the way its users start it: Qnext.main in a fresh base folder laid out like
 * target/app (build/layout.sh), with the directory-server stand-in reached through the devserver
 * setting and free peer ports in its connection settings (proxy.xml). A driver in the program's process goes through the first run as a user would: it
 * cancels the connection wizard, creates an account with the account wizard, signs in with the
 * logon dialog, and finds the main console showing its contact, service and zone trees, the
 * services started and the peer port listening.
 */
public class StartTest {

	/**
	 * A relative name: the driver writes it in its working directory, which start sets to base,
	 * and result looks for it in base, so both meet there.
	 */
	private static final String RESULT = "start-result.txt";

	@Test
	public void startsSignedInToTheMainConsole() throws Exception {
		// null accounts leaves the directory's data folder empty.
		passes(Driver.class, null, base -> {
			assertTrue("config.xml written on the first run", new File(base, "config.xml").isFile());
			assertTrue("capture devices detected into formats.xml", new File(base, "formats.xml").isFile());
		});
	}

	/** What a test looks at in the base folder once its driver ended with OK. */
	public interface BaseCheck {
		void check(File base) throws Exception;
	}

	/** Runs the driver as passes(driver, null, check) does, with nothing more to check. */
	public static void passes(Class<?> driver) throws Exception {
		// The empty check means only the OK outcome is asserted.
		passes(driver, null, base -> {
		});
	}

	/**
	 * Runs the driver as run() does, in a fresh base folder and directory data folder (the
	 * directory's accounts.properties holding the given lines, when given), and asserts that it
	 * ended with OK; then the check looks at the base folder, before both folders are deleted.
	 */
	public static void passes(Class<?> driver, String accounts, BaseCheck check) throws Exception {
		File base = Files.createTempDirectory("qnext-app").toFile();
		File data = Files.createTempDirectory("qnext-directory").toFile();
		try {
			if (accounts != null) {
				// Written as ISO-8859-1, the encoding Properties.load uses for byte streams.
				Files.write(new File(data, "accounts.properties").toPath(), accounts.getBytes(StandardCharsets.ISO_8859_1));
			}
			String outcome = run(driver, base, data);
			// On failure, the message holds the outcome plus the last 4000 characters each of the
			// program's stderr log and driver.log.
			assertEquals(outcome + "\n" + tail(new File(base, "debug/system.err.txt")) + tail(new File(base, "driver.log")), "OK", outcome);
			// The check runs only after the OK assertion has passed.
			check.check(base);
		}
		finally {
			delete(base);
			delete(data);
		}
	}

	/**
	 * Lays the program out in base, with the directory-server stand-in (its data in data) and free
	 * peer ports, runs the driver's main in the program's process (its output in driver.log) and
	 * returns what the driver wrote to its result file: OK, or what failed.
	 */
	public static String run(Class<?> driver, File base, File data) throws Exception {
		Process program = null;
		DirectoryServer directory = null;
		try {
			// The program is pointed at whatever port getPort reports.
			directory = new DirectoryServer(0, new Directory(data, base));
			directory.start();
			program = start(driver, base, directory.getPort());
			return result(program, base);
		}
		finally {
			if (program != null) {
				// The program is killed whether or not a result came, with at most 10 seconds to
				// end; the directory server stops after it.
				program.destroyForcibly().waitFor(10, TimeUnit.SECONDS);
			}
			if (directory != null) {
				directory.stop();
			}
		}
	}

	/**
	 * Lays the program out in base with free peer ports and runs the driver's main in the
	 * program's process (its output in driver.log), reaching the directory server on the given
	 * port.
	 */
	public static Process start(Class<?> driver, File base, int directoryPort) throws Exception {
		// inheritIO sends the layout script's output to the test's console; a non-zero exit fails
		// the test here.
		Process layout = new ProcessBuilder("bash", "build/layout.sh", base.getPath()).inheritIO().start();
		assertEquals("layout", 0, layout.waitFor());
		// the peer ports: free ones, in the program's own connection settings, which still ask
		// for the connection set-up (a taken peer port ends the program)
		int tcp, udp;
		// Both sockets close before the child starts, so it can bind the TCP and UDP ports it is
		// given.
		try (ServerSocket socket = new ServerSocket(0); DatagramSocket datagrams = new DatagramSocket(0)) {
			tcp = socket.getLocalPort();
			udp = datagrams.getLocalPort();
		}
		Files.write(new File(base, "proxy.xml").toPath(), ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<qnext><connection><configure>true</configure>"
				+ "<static><port><tcp>" + tcp + "</tcp><udp>" + udp + "</udp></port></static></connection></qnext>\n").getBytes(StandardCharsets.UTF_8));
		List<String> command = new ArrayList<String>();
		// The child runs on the same Java home as the test.
		command.add(new File(System.getProperty("java.home"), "bin/java").getPath());
		for (String export : new String[] { "java.desktop/sun.awt.shell", "java.desktop/sun.awt.dnd", "java.base/sun.security.action" }) {
			command.add("--add-exports");
			command.add(export + "=ALL-UNNAMED");
		}
		// The program reaches the directory server at its redirect path on the port that run
		// passes in.
		command.add("-Ddevserver=http://127.0.0.1:" + directoryPort + "/redirect");
		command.add("-cp");
		// The test classes path is made absolute because the child's working directory is base.
		command.add(new File(base, "qnext.jar").getPath() + File.pathSeparator + new File("target/test-classes").getAbsolutePath());
		command.add(driver.getName());
		// stdout and stderr both go to driver.log in base, which passes shows the tail of on
		// failure.
		return new ProcessBuilder(command).directory(base).redirectErrorStream(true)
				.redirectOutput(new File(base, "driver.log")).start();
	}

	/** What the driver wrote to its result file in base (OK, or what failed), once it is there. */
	public static String result(Process program, File base) throws Exception {
		File result = new File(base, RESULT);
		// Waits at most 180 seconds, stopping early once the file appears or the process has
		// ended.
		long end = System.currentTimeMillis() + 180000;
		while (!result.isFile() && program.isAlive() && System.currentTimeMillis() < end) {
			Thread.sleep(250);
		}
		// The file can appear before Files.write has finished, so a short pause comes before it is
		// read.
		Thread.sleep(250);
		return result.isFile() ? new String(Files.readAllBytes(result.toPath()), StandardCharsets.UTF_8).trim()
				: (program.isAlive() ? "no result in time" : "the program ended (" + program.exitValue() + ")");
	}

	public static String tail(File file) throws IOException {
		if (!file.isFile()) {
			return "";
		}
		String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
		// Keeps only the last 4000 characters: a 10000-character log is returned from index 6000.
		return text.substring(Math.max(0, text.length() - 4000));
	}

	public static void delete(File folder) throws IOException {
		if (folder.exists()) {
			// Reverse order deletes children before their folders; failed deletions are ignored.
			Files.walk(folder.toPath()).sorted(Comparator.reverseOrder()).map(p -> p.toFile()).forEach(File::delete);
		}
	}

	/**
	 * Runs in the program's process: starts Qnext.main and acts as the user, then writes OK, or
	 * what failed, to start-result.txt in the base folder.
	 */
	public static class Driver {

		public static void main(String[] args) throws Exception {
			// The whole first-run check runs as the User inside report.
			report(Driver::drive);
		}

		/** What a driver does as the user in the program. */
		public interface User {
			void act() throws Exception;
		}

		/** Starts Qnext.main, acts as the user and writes OK, or what failed, to the result file. */
		public static void report(User user) throws Exception {
			// Qnext.main runs on a thread of its own, named program, and is never joined, so this
			// thread stays free to act as the user.
			new Thread(() -> Qnext.main(new String[0]), "program").start();
			String outcome;
			try {
				user.act();
				outcome = "OK";
			}
			catch (Throwable failure) {
				// Throwable also catches assertion errors; the outcome is "FAIL " plus the
				// failure's toString.
				outcome = "FAIL " + failure;
			}
			// Written only once act returns or fails; each await inside gives up after 60 seconds.
			Files.write(new File(RESULT).toPath(), outcome.getBytes(StandardCharsets.UTF_8));
		}

		private static void drive() throws Exception {
			signIn();

			// the main console, signed in
			Qnext console = await("the main console with its trees", () -> onEventThread(() -> {
				for (Frame frame : Frame.getFrames()) {
					if (frame instanceof Qnext && frame.isShowing()) {
						Qnext qnext = (Qnext) frame;
						if (qnext.getWidth() > 0 && shown(qnext.getUserTree()) && shown(qnext.getServiceTree()) && shown(qnext.getLocalZoneTree())) {
							return qnext;
						}
					}
				}
				return null;
			}));
			Field field = Qnext.class.getDeclaredField("clientContext");
			field.setAccessible(true);
			QNextServer server = (QNextServer) field.get(console);
			UserAccount account = server.getUserAccounts().getSelectedSession();
			// The signed-in account must be the one signIn created, with a positive uid, and
			// validated.
			if (!"alice".equals(account.getName()) || account.getUid() <= 0 || !account.isValidated()) {
				throw new IllegalStateException("signed in as " + account.getName() + " (" + account.getUid() + ")");
			}
			// A non-null cacheManager is taken as the sign that the services have started.
			await("the services started", () -> server.cacheManager);
			int port = ClientSettings.getInstance().getTcpPort();
			// A connection that succeeds returns a non-null socket, which ends the wait;
			// try-with-resources closes it. A refused connection gives null and the wait
			// continues.
			await("the peer port " + port + " listening", () -> {
				try (Socket socket = new Socket("127.0.0.1", port)) {
					return socket;
				}
				catch (IOException notYet) {
					return null;
				}
			});
		}

		/**
		 * The first run as a user goes through it: closes the connection wizard, creates an account
		 * (alice) with the account wizard and signs in with it in the logon dialog.
		 */
		public static void signIn() throws Exception {
			signIn("alice");
		}

		/** The first run as signIn() goes through it, with an account of the given name. */
		public static void signIn(String user) throws Exception {
			// first run: the connection wizard, which the user closes
			await("the connection wizard", () -> find("automatic.0"));
			click(find("cancel"));

			// no account yet: the logon dialog's New Account opens the account wizard
			click(await("the logon dialog", () -> find("LOGON.create")));
			await("the account wizard", () -> find("CREATE.username.0"));
			// setText fills the fields directly, without key events.
			type("CREATE.username.0", user);
			type("CREATE.password.0", "secret1");
			type("CREATE.password2.0", "secret1");
			type("CREATE.email.0", user + "@example.org");
			click(find("finish"));

			// the new account is offered in the logon dialog: sign in with it
			await("the new account in the logon dialog", () -> onEventThread(() -> {
				InstanceQuery accounts = find("LOGON.accounts");
				return (accounts != null && find("CREATE.username.0") == null && ((InstanceComboBox) accounts).getItemCount() > 0) ? accounts : null;
			}));
			type("LOGON.password", "secret1");
			// The click runs later on the event thread, so signIn returns before the sign-in has
			// happened; callers await its effects.
			click(find("LOGON.logon"));
		}

		/**
		 * The core of the main console, once it shows with its menu and trees and the services
		 * have started.
		 */
		public static QNextServer console() throws Exception {
			// Unlike drive, this wait needs the menu and trees only to exist, not to have a size,
			// and it also waits for isInitialized.
			Qnext console = await("the main console", () -> onEventThread(() -> {
				for (Frame frame : Frame.getFrames()) {
					if (frame instanceof Qnext && frame.isShowing() && ((Qnext) frame).getMainMenu() != null
							&& ((Qnext) frame).getUserTree() != null && ((Qnext) frame).getLocalZoneTree() != null) {
						return (Qnext) frame;
					}
				}
				return null;
			}));
			Field field = Qnext.class.getDeclaredField("clientContext");
			field.setAccessible(true);
			QNextServer server = (QNextServer) field.get(console);
			await("the services started", () -> server.isInitialized() ? server : null);
			return server;
		}

		private static boolean shown(Component tree) {
			// Shown means non-null, showing and of positive width and height.
			return tree != null && tree.isShowing() && tree.getWidth() > 0 && tree.getHeight() > 0;
		}

		/** The showing skin component with this id, in any window. */
		public static InstanceQuery find(String id) throws Exception {
			return onEventThread(() -> {
				// Gives the first match, in Window.getWindows order, whose base component is
				// showing; windows without a skin content pane are skipped.
				for (Window window : Window.getWindows()) {
					if (window.isShowing() && window instanceof SkinFrame && ((SkinFrame) window).getSkinContentPane() != null) {
						InstanceQuery found = ((SkinFrame) window).getSkinContentPane().findComponent(id, true);
						if (found != null && found.getBaseComponent().isShowing()) {
							return found;
						}
					}
				}
				return null;
			});
		}

		public static <T> T await(String what, Callable<T> condition) throws Exception {
			long end = System.currentTimeMillis() + 60000;
			// Polls every 200 ms for up to 60 seconds; null means not yet, and an exception from
			// the condition ends the wait at once.
			while (System.currentTimeMillis() < end) {
				T found = condition.call();
				if (found != null) {
					return found;
				}
				Thread.sleep(200);
			}
			throw new IllegalStateException("not reached: " + what);
		}

		public static void type(String id, String text) throws Exception {
			InstanceQuery field = find(id);
			if (field == null) {
				throw new IllegalStateException("no field " + id);
			}
			// A non-text component fails inside invokeAndWait, which rethrows the failure as an
			// InvocationTargetException.
			SwingUtilities.invokeAndWait(() -> ((JTextComponent) field.getBaseComponent()).setText(text));
		}

		/** Clicks later on the event thread: a click may open a modal dialog. */
		public static void click(InstanceQuery button) {
			if (button == null) {
				throw new IllegalStateException("no button to click");
			}
			// invokeLater lets a modal dialog opened by the click block the event thread without
			// blocking this one.
			SwingUtilities.invokeLater(() -> ((AbstractButton) button.getBaseComponent()).doClick());
		}

		public static <T> T onEventThread(Callable<T> call) throws Exception {
			// Already on the event thread, the call runs directly, because invokeAndWait cannot be
			// used from that thread.
			if (SwingUtilities.isEventDispatchThread()) {
				return call.call();
			}
			// The arrays carry the result and any exception out of the lambda; an exception is
			// rethrown on the caller's thread.
			Object[] result = new Object[1];
			Exception[] failure = new Exception[1];
			SwingUtilities.invokeAndWait(() -> {
				try {
					result[0] = call.call();
				}
				catch (Exception e) {
					failure[0] = e;
				}
			});
			if (failure[0] != null) {
				throw failure[0];
			}
			@SuppressWarnings("unchecked")
			T value = (T) result[0];
			return value;
		}
	}
}
