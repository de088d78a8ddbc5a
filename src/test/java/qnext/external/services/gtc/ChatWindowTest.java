package qnext.external.services.gtc;

import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Window;
import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.Enumeration;
import java.util.concurrent.TimeUnit;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.zalrelix.skin.SkinDialog;

import qnext.client.Bootstrap;
import qnext.client.Qnext;
import qnext.client.server.QNextServer;
import qnext.client.user.ConnectionManager;
import qnext.client.user.UserAccount;
import qnext.client.user.Zone;
import qnext.services.api.ClientAPI;
import qnext.services.api.SkinAPI;

/**
 * The group chat window of a zone, built from the plug-in's skin as KGTCClient builds it, with
 * the plug-in's classes from services/native.jar: a line typed and sent goes to the room as a
 * message packet, the room's welcome, join notice and message show in the history and the member
 * list; and the settings dialog opened from the window shows the chat's settings and stores what
 * is changed in it. The program runs in a JVM of its own (it installs its security manager),
 * started from a laid-out base folder; its report is read here.
 */
public class ChatWindowTest {

	private static String report = "";

	private static ClassLoader plugin;

	private static Class<?> gtc(String name) throws Exception {
		return plugin.loadClass("qnext.external.services.gtc." + name);
	}

	/** Calls the public method of that name and number of arguments. */
	private static Object call(Object target, String name, Object... args) throws Exception {
		Class<?> type = (target instanceof Class) ? (Class<?>) target : target.getClass();
		for (Method m : type.getMethods()) {
			if (m.getName().equals(name) && m.getParameterCount() == args.length) {
				return m.invoke((target instanceof Class) ? null : target, args);
			}
		}
		throw new NoSuchMethodException(name);
	}

	private static Component find(Container in, String name) {
		for (Component c : in.getComponents()) {
			if (name.equals(c.getName()))
				return c;
			if (c instanceof Container) {
				Component found = find((Container) c, name);
				if (null != found)
					return found;
			}
		}
		return null;
	}

	private static Component findType(Container in, Class<?> type) {
		for (Component c : in.getComponents()) {
			if (type.isInstance(c))
				return c;
			if (c instanceof Container) {
				Component found = findType((Container) c, type);
				if (null != found)
					return found;
			}
		}
		return null;
	}

	private static void flush() throws Exception {
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
			}
		});
	}

	/**
	 * The program's side: starts the program's core, loads its skin and starts the services of an
	 * account as signing in does; then opens the chat window and its settings and prints what it
	 * sees.
	 */
	public static void main(String[] args) throws Exception {
		try {
			run();
		} finally {
			System.out.println("END");
			System.out.flush();
			System.exit(0);
		}
	}

	private static void run() throws Exception {
		Qnext app = new Qnext();
		Field context = Qnext.class.getDeclaredField("clientContext");
		context.setAccessible(true);
		final QNextServer server = (QNextServer) context.get(app);
		Method loadSkin = Bootstrap.class.getDeclaredMethod("loadSkin", QNextServer.class);
		loadSkin.setAccessible(true);
		loadSkin.invoke(new Bootstrap(), server);
		ConnectionManager accounts = server.getUserAccounts();
		UserAccount owner = new UserAccount(accounts);
		owner.setName("ann");
		accounts.selectSession(accounts.addSession(owner));
		server.startServices();
		plugin = server.findClient("PLCHTCLNT").getClass().getClassLoader();

		final ClientAPI api = new ClientAPI(server);
		api.setServer(server);
		Zone zone = new Zone(server);
		zone.setName("Chat Zone");
		api.setParent(zone);
		final JPanel panel = new JPanel();
		final Object[] window = new Object[2];
		final Object user = gtc("common.chat.ChatUser").getConstructor(int.class, String.class).newInstance(1, "ann");
		final Object client = gtc("client.users.ClientHandler").getConstructor(user.getClass()).newInstance(user);
		final Object properties = gtc("client.gui.properties.KGTCProperties").getConstructor().newInstance();
		final Class<?> packetList = gtc("common.protocol.PacketList");
		Object toRoom = Proxy.newProxyInstance(plugin, new Class[] { gtc("common.protocol.PacketSender") }, new InvocationHandler() {
			public Object invoke(Object proxy, Method m, Object[] a) throws Throwable {
				if (m.getName().equals("sendPackets")) {
					Object list = packetList.getConstructor(a[1].getClass(), int.class).newInstance(a[1], 0);
					Object wire = call(gtc("common.protocol.PacketSerializer"), "serialize", list);
					System.out.println("TO ROOM " + ((String) call(wire, "getString")).replaceAll("\\s+", " "));
				}
				return null;
			}
		});
		call(client, "setPacketSender", toRoom);
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				try {
					SkinDialog frame = api.skin.getUtility().createSkinDialog(null, (JFrame) null, "CLOSE_LOCAL", false, new Dimension(480, 320));
					frame.getSkinContentPane().add(panel);
					panel.setSize(480, 320);
					window[0] = gtc("client.gui.GroupChatPanel").getConstructor(SkinAPI.class, ClientAPI.class, JPanel.class, boolean.class,
						gtc("client.ClientCallback"), user.getClass(), properties.getClass())
						.newInstance(api.skin, api, panel, true, client, user, properties);
					call(client, "setListener", window[0]);
					frame.setVisible(true);
				} catch (Throwable t) {
					t.printStackTrace(System.out);
				}
			}
		});

		// A typed line is sent.
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				try {
					((JTextComponent) find(panel, "PLCHTCLNT.TextEdit.Command.100")).getDocument().insertString(0, "hello room", null);
					((AbstractButton) find(panel, "PLCHTCLNT.Button.Send.100")).doClick();
				} catch (Throwable t) {
					t.printStackTrace(System.out);
				}
			}
		});

		// The room's welcome, bob's joining and his message arrive.
		String fromRoom = "<gtcserializable><listpacket present=\"3\" remaining=\"0\">"
			+ "<packetserver private=\"true\" timepacket=\"1\" timeserver=\"1\" uid=\"1\" uidfrom=\"1\"><init commands=\"/help:\" text=\"Welcome to the zone\" usid=\"77\" version=\"03.00.000.0000\"/></packetserver>"
			+ "<packetserver private=\"false\" timepacket=\"1\" timeserver=\"1\" uid=\"2\" uidfrom=\"5\"><notify action=\"1\" isowner=\"false\" text=\"bob has joined\" userid=\"5\" username=\"bob\"/></packetserver>"
			+ "<packetserver private=\"false\" timepacket=\"1\" timeserver=\"1\" uid=\"3\" uidfrom=\"5\"><message text=\"hi from bob\"/></packetserver>"
			+ "</listpacket></gtcserializable>";
		Object wire = gtc("common.protocol.KGTCSerializable").getConstructor(String.class).newInstance(fromRoom);
		Object list = call(gtc("common.protocol.PacketSerializer"), "deserialize", wire);
		for (Enumeration<?> e = (Enumeration<?>) call(list, "elements"); e.hasMoreElements();) {
			call(client, "dispatch", 1, e.nextElement());
		}
		flush();
		flush();
		JTextComponent history = (JTextComponent) find(panel, "PLCHTCLNT.TextEdit.History.100");
		System.out.println("HISTORY " + history.getText(0, history.getDocument().getLength()).replaceAll("\\s+", " "));
		JList<?> members = (JList<?>) findType(panel, JList.class);
		for (int i = 0; i < members.getModel().getSize(); i++) {
			System.out.println("MEMBER " + members.getModel().getElementAt(i));
		}

		// The settings: opened from the window, shown as stored, changed and confirmed.
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				((AbstractButton) find(panel, "PLCHTCLNT.Button.Properties.100")).doClick();
			}
		});
		flush();
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				for (Window w : Window.getWindows()) {
					Component wrap = find(w, "PLCHTCLNTProperties.HistoryWrap");
					if (w.isVisible() && null != wrap) {
						System.out.println("SETTINGS wrap=" + ((AbstractButton) wrap).isSelected() + " times="
							+ ((JComboBox<?>) find(w, "PLCHTCLNTProperties.ComboBox.Timestamp")).getSelectedItem());
						((AbstractButton) wrap).doClick();
						((JComboBox<?>) find(w, "PLCHTCLNTProperties.ComboBox.Timestamp")).setSelectedIndex(2);
						((AbstractButton) find(w, "PLCHTCLNTProperties.CloseOk")).doClick();
						System.out.println("SETTINGS closed=" + !w.isVisible());
					}
				}
			}
		});
		flush();
		System.out.println("STORED wrap=" + call(properties, "getBoolean", "HistoryWrap") + " times=" + call(properties, "getString", "TimestampsFormat"));
	}

	@BeforeClass
	public static void runTheProgram() throws Exception {
		File base = Files.createTempDirectory("gtc-window").toFile();
		try {
			Process layout = new ProcessBuilder("bash", "build/layout.sh", base.getAbsolutePath()).redirectErrorStream(true).start();
			String laidOut = new String(layout.getInputStream().readAllBytes());
			assertTrue(laidOut, layout.waitFor() == 0);
			String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
			String classPath = new File(base, "qnext.jar").getAbsolutePath() + File.pathSeparator
				+ new File("target/test-classes").getAbsolutePath();
			Process program = new ProcessBuilder(java,
				"--add-exports", "java.desktop/sun.awt.shell=ALL-UNNAMED",
				"--add-exports", "java.desktop/sun.awt.dnd=ALL-UNNAMED",
				"--add-exports", "java.base/sun.security.action=ALL-UNNAMED",
				"-cp", classPath, ChatWindowTest.class.getName())
				.directory(base).redirectErrorStream(true).start();
			final Process running = program;
			final StringBuffer output = new StringBuffer();
			Thread reader = new Thread() {
				public void run() {
					try {
						output.append(new String(running.getInputStream().readAllBytes()));
					} catch (Exception e) {
					}
				}
			};
			reader.start();
			if (!program.waitFor(120, TimeUnit.SECONDS))
				program.destroyForcibly().waitFor();
			reader.join(10000);
			report = output.toString();
		} finally {
			delete(base);
		}
	}

	@AfterClass
	public static void forget() {
		report = "";
	}

	@Test
	public void aSentLineGoesToTheRoomAndTheRoomsMessagesShowInTheWindow() {
		assertTrue(report, report.matches("(?s).*TO ROOM .*<packetclient [^>]*uidfrom=\"1\"[^>]*> <message text=\"hello room\"/>.*"));
		assertTrue(report, report.matches("(?s).*HISTORY [^\n]*Welcome to the zone[^\n]*bob has joined[^\n]*bob: hi from bob.*"));
		assertTrue(report, report.matches("(?s).*MEMBER bob\\b.*"));
	}

	@Test
	public void theSettingsDialogShowsAndStoresTheChatsSettings() {
		assertTrue(report, report.contains("SETTINGS wrap=true times=None"));
		assertTrue(report, report.contains("SETTINGS closed=true"));
		assertTrue(report, report.contains("STORED wrap=false times=HH:mm:ss"));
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
