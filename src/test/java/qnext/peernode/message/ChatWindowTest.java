package qnext.peernode.message;

import static org.junit.Assert.assertEquals;

import com.zalrelix.skin.InstanceComboBox;
import com.zalrelix.skin.InstanceQuery;
import com.zalrelix.skin.SkinFrame;

import directory.Directory;
import directory.DirectoryServer;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Window;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.DatagramSocket;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JList;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.junit.Test;

import qnext.client.Qnext;
import qnext.client.implement.PeerNodeMenu;
import qnext.client.pending.PendingEvent;
import qnext.client.server.QNextServer;

/**
 * A chat with a contact, in the program as its users run it: Qnext.main in a base folder laid out
 * by build/layout.sh (its own skin from skins/, the plug-in from services/message.jar), signed in
 * through the directory-server stand-in. A driver in the program's process adds a contact with
 * the contact tree, opens the chat window as the contact menu's Instant Message item does (the
 * window is built to its end: its contact list draws its rows with the skin's tick box), types
 * a line and presses Send; the line shows in the window's history and goes to the plug-in's
 * message handler, which keeps it for the contact, who is offline, as a pending message.
 */
public class ChatWindowTest {

	private static final String RESULT = "chat-result.txt";

	@Test
	public void aLineTypedInTheChatWindowIsSentToTheContact() throws Exception {
		File base = Files.createTempDirectory("qnext-chat").toFile();
		File data = Files.createTempDirectory("qnext-chat-directory").toFile();
		Process program = null;
		DirectoryServer directory = null;
		try {
			Process layout = new ProcessBuilder("bash", "build/layout.sh", base.getPath()).inheritIO().start();
			assertEquals("layout", 0, layout.waitFor());
			int tcp, udp;
			try (ServerSocket socket = new ServerSocket(0); DatagramSocket datagrams = new DatagramSocket(0)) {
				tcp = socket.getLocalPort();
				udp = datagrams.getLocalPort();
			}
			Files.write(new File(base, "proxy.xml").toPath(), ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<qnext><connection><configure>true</configure>"
					+ "<static><port><tcp>" + tcp + "</tcp><udp>" + udp + "</udp></port></static></connection></qnext>\n").getBytes(StandardCharsets.UTF_8));
			directory = new DirectoryServer(0, new Directory(data, base));
			directory.start();

			List<String> command = new ArrayList<String>();
			command.add(new File(System.getProperty("java.home"), "bin/java").getPath());
			for (String export : new String[] { "java.desktop/sun.awt.shell", "java.desktop/sun.awt.dnd", "java.base/sun.security.action" }) {
				command.add("--add-exports");
				command.add(export + "=ALL-UNNAMED");
			}
			command.add("-Ddevserver=http://127.0.0.1:" + directory.getPort() + "/redirect");
			command.add("-cp");
			command.add(new File(base, "qnext.jar").getPath() + File.pathSeparator + new File("target/test-classes").getAbsolutePath());
			command.add(Driver.class.getName());
			program = new ProcessBuilder(command).directory(base).redirectErrorStream(true)
					.redirectOutput(new File(base, "driver.log")).start();

			File result = new File(base, RESULT);
			long end = System.currentTimeMillis() + 180000;
			while (!result.isFile() && program.isAlive() && System.currentTimeMillis() < end) {
				Thread.sleep(250);
			}
			Thread.sleep(250);
			String outcome = result.isFile() ? new String(Files.readAllBytes(result.toPath()), StandardCharsets.UTF_8).trim()
					: (program.isAlive() ? "no result in time" : "the program ended (" + program.exitValue() + ")");
			assertEquals(outcome + "\n" + tail(new File(base, "debug/system.err.txt")) + tail(new File(base, "driver.log")), "OK", outcome);
		}
		finally {
			if (program != null) {
				program.destroyForcibly().waitFor(10, TimeUnit.SECONDS);
			}
			if (directory != null) {
				directory.stop();
			}
			delete(base);
			delete(data);
		}
	}

	private static String tail(File file) throws IOException {
		if (!file.isFile()) {
			return "";
		}
		String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
		return text.substring(Math.max(0, text.length() - 4000));
	}

	private static void delete(File folder) throws IOException {
		if (folder.exists()) {
			Files.walk(folder.toPath()).sorted(Comparator.reverseOrder()).map(p -> p.toFile()).forEach(File::delete);
		}
	}

	/**
	 * Runs in the program's process: starts Qnext.main, signs in as a new user, then chats as the
	 * user would, and writes OK, or what failed, to chat-result.txt in the base folder.
	 */
	public static class Driver {

		public static void main(String[] args) throws Exception {
			new Thread(() -> Qnext.main(new String[0]), "program").start();
			String outcome;
			try {
				drive();
				outcome = "OK";
			}
			catch (Throwable failure) {
				outcome = "FAIL " + failure;
			}
			Files.write(new File(RESULT).toPath(), outcome.getBytes(StandardCharsets.UTF_8));
		}

		private static void drive() throws Exception {
			await("the connection wizard", () -> find("automatic.0"));
			click(find("cancel"));
			click(await("the logon dialog", () -> find("LOGON.create")));
			await("the account wizard", () -> find("CREATE.username.0"));
			type("CREATE.username.0", "alice");
			type("CREATE.password.0", "secret1");
			type("CREATE.password2.0", "secret1");
			type("CREATE.email.0", "alice@example.org");
			click(find("finish"));
			await("the new account in the logon dialog", () -> onEventThread(() -> {
				InstanceQuery accounts = find("LOGON.accounts");
				return (accounts != null && find("CREATE.username.0") == null && ((InstanceComboBox) accounts).getItemCount() > 0) ? accounts : null;
			}));
			type("LOGON.password", "secret1");
			click(find("LOGON.logon"));
			Qnext console = await("the main console", () -> onEventThread(() -> {
				for (Frame frame : Frame.getFrames()) {
					if (frame instanceof Qnext && frame.isShowing() && ((Qnext) frame).getUserTree() != null) {
						return (Qnext) frame;
					}
				}
				return null;
			}));
			Field field = Qnext.class.getDeclaredField("clientContext");
			field.setAccessible(true);
			QNextServer server = (QNextServer) field.get(console);
			await("the services and plug-ins started", () -> server.isInitialized() ? server : null);
			PeerNodeMenu messages = server.findMenuByName("Instant Message");

			// a contact, added with the contact tree; then the contact menu's Instant Message item
			int bob = server.getUserAccounts().getSelectedSession().getUid() + 1;
			onEventThread(() -> console.getUserTree().addContact(null, "bob", bob, true));
			SwingUtilities.invokeLater(() -> messages.actionPerformed(bob, "perform"));
			InstanceQuery text = await("the chat window", () -> find("PN_INSTANT_MESSAGING.sendtext"));
			// the window's list of the contacts on this computer's network, to send a copy to
			// (here alice herself): its rows are drawn with the box to tick
			onEventThread(() -> {
				@SuppressWarnings("unchecked")
				JList<Object> contacts = (JList<Object>) find("PN_INSTANT_MESSAGING.multi").getBaseComponent();
				if (contacts.getModel().getSize() == 0) {
					throw new IllegalStateException("no contacts in the chat window's list");
				}
				Component row = contacts.getCellRenderer().getListCellRendererComponent(contacts, contacts.getModel().getElementAt(0), 0, false, false);
				if (find((Container) row, JCheckBox.class) == null) {
					throw new IllegalStateException("no tick box in the rows of the chat window's contact list");
				}
				return row;
			});
			onEventThread(() -> {
				((JTextComponent) text.getBaseComponent()).getDocument().insertString(0, "hello bob", null);
				return null;
			});
			click(find("PN_INSTANT_MESSAGING.send"));

			JTextComponent history = (JTextComponent) find("PN_INSTANT_MESSAGING.history").getBaseComponent();
			await("the line in the window's history", () -> onEventThread(() -> history.getText().contains("hello bob") ? history : null));
			Object sent = await("the line kept for the offline contact", () -> {
				for (Object o : (Object[]) server.pendingManager.getProxyObject()) {
					PendingEvent event = (PendingEvent) o;
					if (event.getUID() == bob && "Instant Message".equals(event.getOwner())) {
						return event.getData();
					}
				}
				return null;
			});
			Class<?> handlers = messages.getClass().getClassLoader().loadClass("qnext.peernode.message.handler.HandlerFactory");
			Object message = handlers.getMethod("deserialize", byte[].class).invoke(null, sent);
			String line = (String) message.getClass().getField("message").get(message);
			if (!line.contains("hello bob")) {
				throw new IllegalStateException("sent " + line);
			}
		}

		/** The component of that type in the container, or the container itself. */
		private static Component find(Container in, Class<?> type) {
			if (type.isInstance(in)) {
				return in;
			}
			for (Component c : in.getComponents()) {
				Component found = (c instanceof Container) ? find((Container) c, type) : null;
				if (found != null) {
					return found;
				}
			}
			return null;
		}

		/** The showing skin component with this id, in any window. */
		private static InstanceQuery find(String id) throws Exception {
			return onEventThread(() -> {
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

		private static <T> T await(String what, Callable<T> condition) throws Exception {
			long end = System.currentTimeMillis() + 60000;
			while (System.currentTimeMillis() < end) {
				T found = condition.call();
				if (found != null) {
					return found;
				}
				Thread.sleep(200);
			}
			throw new IllegalStateException("not reached: " + what);
		}

		private static void type(String id, String text) throws Exception {
			InstanceQuery field = find(id);
			if (field == null) {
				throw new IllegalStateException("no field " + id);
			}
			SwingUtilities.invokeAndWait(() -> ((JTextComponent) field.getBaseComponent()).setText(text));
		}

		/** Clicks later on the event thread: a click may open a modal dialog. */
		private static void click(InstanceQuery button) {
			if (button == null) {
				throw new IllegalStateException("no button to click");
			}
			SwingUtilities.invokeLater(() -> ((AbstractButton) button.getBaseComponent()).doClick());
		}

		private static <T> T onEventThread(Callable<T> call) throws Exception {
			if (SwingUtilities.isEventDispatchThread()) {
				return call.call();
			}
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
