package qnext.external.services.irc;

import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import javax.swing.AbstractButton;
import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Optional;
import java.util.Random;
import java.util.stream.Stream;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import sun.misc.Unsafe;

import com.zalrelix.skin.InstanceQuery;
import com.zalrelix.skin.SkinDialog;

import qnext.client.LaidOutProgram;
import qnext.client.Qnext;
import qnext.client.implement.PeerClient;
import qnext.client.server.QNextServer;
import qnext.client.user.ConnectionManager;
import qnext.client.user.PeerServiceDescriptor;
import qnext.client.user.UserAccount;
import qnext.client.user.Zone;
import qnext.client.zone.ZoneExtension;
import qnext.external.services.irc.core.Ngircd;
import qnext.services.api.ClientAPI;
import qnext.services.proxy.PeerClientHelper;

/**
 * The IRC tab of a zone: the host loads the plug-in from services/irc.jar, and its client, given
 * the zone's IRC settings (ngircd on 127.0.0.1 and a channel), connects through the engine, joins
 * the channel and shows it in a window; a message another user sends to the channel shows in that
 * window, and a line typed in the window's input (Enter) shows there and reaches the other user
 * through the server; an alias the user defines runs as a command; a file the other user offers
 * over DCC is received once the user accepts it in the transfer dialog; Find Next selects a text of
 * the window; a nick and full name the user then gives in the Options dialog (Connection page,
 * Apply) are the ones the program reconnects under, back in the zone's channel; a favourite channel
 * added in the toolbar's Favorites dialog while the Options dialog is open is still there after that
 * Apply; with logging on
 * (the zone's "log:mode"), the channel's log holds its lines once the client is closed with the
 * window still open; a double click below the channels the user lists (/list) fails in nothing. The program runs in a JVM of its own (it installs its security manager), started from a
 * laid-out base folder; its report is read here.
 */
public class IrcClientTest {

	private static final String CHANNEL = "#zone";

	private static final String TYPED = "hi from ann";

	/** The favourite channel the user adds in the Favorites dialog while the Options dialog is open. */
	private static final String FAVOURITE = "#favourite";

	/** The nick the user gives in the Options dialog. */
	private static final String NEW_NICK = "ann2";

	/** Whether the server has seen the nick given in the Options dialog. */
	private static volatile boolean newNickOnline = false;

	/** The full name the user gives with it, which only a reconnection takes. */
	private static final String NEW_NAME = "Ann Second";

	/** The channels the server lists (WHOIS) for the program's connection under that full name. */
	private static volatile String newNickChannels = null;

	/** What the alias the user defines says to the channel. */
	private static final String GREETING = "Hello bob, welcome to " + CHANNEL;

	/** The file the other user offers over DCC once greeted. */
	private static final String OFFERED_NAME = "offered.bin";

	private static final byte[] OFFERED = new byte[200000];

	static {
		new Random(27).nextBytes(OFFERED);
	}

	/** What the other user of the channel heard from ann, a line each. */
	private static final StringBuffer heard = new StringBuffer();

	private static String report = "";

	private static Ngircd ircServer;

	private static Component findText(Container in, String text) {
		for (Component c : in.getComponents()) {
			if (c instanceof JTextComponent && ((JTextComponent) c).getText().contains(text))
				return c;
			if (c instanceof Container) {
				Component found = findText((Container) c, text);
				if (null != found)
					return found;
			}
		}
		return null;
	}

	/**
	 * The editable text of the window that holds the given output text: its input line.
	 */
	private static JTextComponent findInput(Component output) {
		for (Container c = output.getParent(); null != c; c = c.getParent()) {
			JTextComponent input = findEditable(c);
			if (null != input)
				return input;
		}
		return null;
	}

	private static JTextComponent findEditable(Container in) {
		for (Component c : in.getComponents()) {
			if (c instanceof JTextComponent && ((JTextComponent) c).isEditable())
				return (JTextComponent) c;
			if (c instanceof Container) {
				JTextComponent found = findEditable((Container) c);
				if (null != found)
					return found;
			}
		}
		return null;
	}

	/**
	 * The showing skin component whose ID is the given one (child pages add their instance number).
	 */
	private static Component findSkin(Container in, String id) {
		for (Component c : in.getComponents()) {
			if (c instanceof InstanceQuery && null != ((InstanceQuery) c).getFrameComponent() && c.isShowing()) {
				String name = ((InstanceQuery) c).getFrameComponent().getID();
				if (null != name && (name.equals(id) || name.startsWith(id + ".")))
					return c;
			}
			if (c instanceof Container) {
				Component found = findSkin((Container) c, id);
				if (null != found)
					return found;
			}
		}
		return null;
	}

	private static Component findButton(Container in, String text) {
		for (Component c : in.getComponents()) {
			if (c instanceof AbstractButton && text.equals(((AbstractButton) c).getText()) && c.isShowing())
				return c;
			if (c instanceof Container) {
				Component found = findButton((Container) c, text);
				if (null != found)
					return found;
			}
		}
		return null;
	}

	/**
	 * Waits (up to 30 s) for a showing component of any window: by skin ID, or a button by its text.
	 */
	private static Component await(final String id, final boolean button) throws Exception {
		final Component[] found = new Component[1];
		long end = System.currentTimeMillis() + 30000;
		while (null == found[0] && System.currentTimeMillis() < end) {
			SwingUtilities.invokeAndWait(new Runnable() {
				public void run() {
					for (Window w : Window.getWindows()) {
						if (null == found[0] && w.isShowing())
							found[0] = button ? findButton(w, id) : findSkin(w, id);
					}
				}
			});
			if (null == found[0])
				Thread.sleep(200);
		}
		return found[0];
	}

	private static void set(Object target, String field, Object value) throws Exception {
		Field f = target.getClass().getDeclaredField(field);
		f.setAccessible(true);
		f.set(target, value);
	}

	/**
	 * The program's side: starts the program's core, loads its skin and starts the services of an
	 * account as signing in does; then opens the IRC tab of a zone whose settings name the server
	 * (args[0] its port) and the channel, and reports what the channel's window shows.
	 */
	public static void main(String[] args) throws Exception {
		try {
			run(args[0]);
		} catch (Throwable t) {
			t.printStackTrace(System.out);
		} finally {
			System.out.println("END");
			System.out.flush();
			System.exit(0);
		}
	}

	private static void run(final String port) throws Exception {
		Qnext app = new Qnext();
		final QNextServer server = LaidOutProgram.core(app);
		ConnectionManager accounts = server.getUserAccounts();
		UserAccount owner = new UserAccount(accounts);
		owner.setName("ann");
		accounts.selectSession(accounts.addSession(owner));
		server.startServices();

		// The zone the tab is opened in, as the zone's window holds it.
		PeerClient client = server.findClient("PLIRCCLNT");
		// (The window is made without its constructor, which builds the zone's progress bar from
		// skin images this test does not need; the fields the tab's API reads are set.)
		Field theUnsafe = Unsafe.class.getDeclaredField("theUnsafe");
		theUnsafe.setAccessible(true);
		ZoneExtension window = (ZoneExtension) ((Unsafe) theUnsafe.get(null)).allocateInstance(ZoneExtension.class);
		Zone zone = new Zone(server);
		zone.setName("Irc Zone");
		set(window, "context", server.getZoneManager());
		set(window, "ownerId", Integer.valueOf(1));
		set(window, "userGroup", zone);
		final ClientAPI api = new ClientAPI(window);
		api.setServer(server);
		api.setParent(zone);
		PeerClientHelper.setPeerAPI(client, api);
		PeerServiceDescriptor descriptor = new PeerServiceDescriptor();
		descriptor.setName("PLIRCSRV");
		descriptor.setClientName("PLIRCCLNT");
		descriptor.setData("<IRCProperties>"
			+ "<property name=\"host\" value=\"127.0.0.1\"/>"
			+ "<property name=\"port\" value=\"" + port + "\"/>"
			+ "<property name=\"nick\" value=\"ann\"/>"
			+ "<property name=\"defaultchannel\" value=\"" + CHANNEL + "\"/>"
			+ "<property name=\"log:mode\" value=\"7\"/>"
			+ "</IRCProperties>");

		final JPanel panel = new JPanel();
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				// The program's main window, the owner of the plug-in's windows.
				server.setMainFrame(new JFrame("Qnext"));
				SkinDialog frame = api.skin.getUtility().createSkinDialog(null, (JFrame) null, "CLOSE_LOCAL", false, new Dimension(640, 480));
				frame.getSkinContentPane().add(panel);
				panel.setSize(640, 480);
				frame.setVisible(true);
			}
		});
		boolean initialized = PeerClientHelper.initializePeerClient(client, null, panel, descriptor);
		System.out.println("INITIALIZED " + initialized);
		System.out.flush();
		if (!initialized)
			return;

		// The channel's window, once the test's other user has talked in it.
		final JTextComponent[] output = new JTextComponent[1];
		long end = System.currentTimeMillis() + 60000;
		while (null == output[0] && System.currentTimeMillis() < end) {
			SwingUtilities.invokeAndWait(new Runnable() {
				public void run() {
					for (Window w : Window.getWindows()) {
						Component text = findText(w, "hello from bob");
						if (null != text)
							output[0] = (JTextComponent) text;
					}
				}
			});
			Thread.sleep(200);
		}
		if (null == output[0]) {
			System.out.println("NO CHANNEL MESSAGE");
			return;
		}
		System.out.println("CHANNEL WINDOW " + output[0].getText().replaceAll("\\s+", " "));

		// A line typed in the window's input and sent with Enter, as the input's key binding does.
		if (!enter(output[0], TYPED, TYPED)) {
			System.out.println("TYPED LINE NOT SHOWN");
			return;
		}
		System.out.println("TYPED LINE SHOWN " + output[0].getText().replaceAll("\\s+", " "));
		findNext(output[0], "from bob");
		// An alias the user defines, then runs with a word: what it expands to is said in the
		// channel.
		enter(output[0], "/alias /greet Hello $1 $+ , welcome to #", "Alias /greet added.");
		if (enter(output[0], "/greet bob", GREETING))
			System.out.println("ALIAS SAID " + GREETING);
		System.out.flush();
		receiveFile();
		// The other user hears both before the settings change.
		Thread.sleep(2000);
		changeNick(Integer.parseInt(port));
		doubleClickBelowChannels(output[0]);
		// File > Close: the host closes the client while the channel's window is open; the window's
		// log then holds its lines.
		PeerClientHelper.startPeerClient(client);
		String log = new String(Files.readAllBytes(Paths.get("0/irc/logs/ann_" + CHANNEL + ".log")), StandardCharsets.UTF_8);
		System.out.println("CHANNEL LOG " + log.replaceAll("\\s+", " "));
	}

	/**
	 * The user lists the server's channels (/list) and double-clicks the list's table below its
	 * last row, where no channel is.
	 */
	private static void doubleClickBelowChannels(JTextComponent output) throws Exception {
		enter(output, "/list", "");
		final JTable channels = (JTable) await("PLIRCCLNTTemplateChannelsList.Table", false);
		if (null == channels) {
			System.out.println("NO CHANNEL LIST");
			return;
		}
		for (int i = 0; i < 25 && 0 == channels.getRowCount(); i++)
			Thread.sleep(200);
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				int below = channels.getRowCount() * channels.getRowHeight() + 2;
				try {
					channels.dispatchEvent(new MouseEvent(channels, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0, 5,
						below, 2, false, MouseEvent.BUTTON1));
					System.out.println("DOUBLE CLICK BELOW " + channels.getRowCount() + " CHANNELS DONE");
				} catch (RuntimeException e) {
					System.out.println("DOUBLE CLICK BELOW THE CHANNELS FAILED " + e);
				}
			}
		});
	}

	/**
	 * The other user offers a file over DCC: the transfer dialog shows the offer, the user selects
	 * it and presses Accept, and the file comes into the download folder in the base folder.
	 */
	private static void receiveFile() throws Exception {
		final JTable offers = (JTable) await("PLCOMMONFileTransferDialog.Table.Files", false);
		final AbstractButton accept = (AbstractButton) await("PLCOMMONFileTransferDialog.Button.Accept", false);
		if (null == offers || null == accept) {
			System.out.println("NO TRANSFER DIALOG");
			return;
		}
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				offers.setRowSelectionInterval(0, 0);
				accept.doClick();
			}
		});
		long end = System.currentTimeMillis() + 30000;
		while (System.currentTimeMillis() < end) {
			try (Stream<Path> found = Files.walk(Paths.get("."))) {
				Optional<Path> file = found.filter(f -> f.endsWith(OFFERED_NAME)).findFirst();
				if (file.isPresent() && Files.size(file.get()) == OFFERED.length && Arrays.equals(OFFERED, Files.readAllBytes(file.get()))) {
					System.out.println("DCC RECEIVED " + file.get());
					return;
				}
			}
			Thread.sleep(200);
		}
		System.out.println("DCC NOT RECEIVED");
	}

	/**
	 * Offers the file to ann (CTCP DCC SEND) from a port the other user listens on, and sends it
	 * to whoever connects there, reading the positions the getter answers with to the end.
	 */
	private static void offer(OutputStream out) throws Exception {
		final ServerSocket sender = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
		Thread send = new Thread() {
			public void run() {
				try (Socket getter = sender.accept()) {
					sender.close();
					getter.getOutputStream().write(OFFERED);
					getter.getOutputStream().flush();
					DataInputStream positions = new DataInputStream(getter.getInputStream());
					while ((positions.readInt() & 0xffffffffL) < OFFERED.length) {
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		send.setDaemon(true);
		send.start();
		out.write(("PRIVMSG ann :\u0001DCC SEND " + OFFERED_NAME + " 2130706433 " + sender.getLocalPort() + " "
			+ OFFERED.length + "\u0001\r\n").getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * Types a line in the input of the window that shows output and sends it with Enter, as the
	 * input's key binding does; true once the window shows what is awaited (30 s at most).
	 */
	private static boolean enter(final JTextComponent output, final String line, String awaited) throws Exception {
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				JTextComponent input = findInput(output);
				if (null == input)
					return;
				input.setText(line);
				Object enter = input.getInputMap().get(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0));
				input.getActionMap().get(enter).actionPerformed(new ActionEvent(input, ActionEvent.ACTION_PERFORMED, ""));
			}
		});
		long end = System.currentTimeMillis() + 30000;
		while (System.currentTimeMillis() < end) {
			final String[] shown = new String[1];
			SwingUtilities.invokeAndWait(new Runnable() {
				public void run() {
					shown[0] = output.getText();
				}
			});
			if (shown[0].contains(awaited))
				return true;
			Thread.sleep(200);
		}
		return false;
	}

	/**
	 * The user opens the Find dialog in the window (Ctrl+Shift+F, as the window's key binding
	 * does), gives the text and presses Find Next: the window's output selects the match, in a
	 * colour of its own. (The dialog is modal, so it is opened in an event of its own.)
	 */
	private static void findNext(final JTextComponent output, final String text) throws Exception {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				JTabbedPane tabs = (JTabbedPane) SwingUtilities.getAncestorOfClass(JTabbedPane.class, output);
				Object find = tabs.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT)
					.get(KeyStroke.getKeyStroke(KeyEvent.VK_F, InputEvent.CTRL_MASK | InputEvent.SHIFT_MASK));
				tabs.getActionMap().get(find).actionPerformed(new ActionEvent(tabs, ActionEvent.ACTION_PERFORMED, ""));
			}
		});
		final JComboBox what = (JComboBox) await("IDF_FIND_DIALOG_PANEL.TextEdit.Find", false);
		final AbstractButton next = (AbstractButton) await("IDF_FIND_DIALOG_PANEL.FindNext", false);
		if (null == what || null == next) {
			System.out.println("NO FIND DIALOG");
			return;
		}
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				what.setSelectedItem(text);
				next.doClick();
			}
		});
		Thread.sleep(500);
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				boolean shown = !output.getSelectionColor().equals(output.getBackground());
				System.out.println("FIND NEXT SELECTED " + output.getSelectedText() + (shown ? " shown" : " not shown"));
				SwingUtilities.getWindowAncestor(next).setVisible(false);
			}
		});
	}

	/**
	 * The user opens Options from the tab's toolbar, gives a new nick and full name on the
	 * Connection page and applies them, and chooses to reconnect; the program then connects under
	 * the new nick and joins the zone's channel again.
	 */
	private static void changeNick(final int port) throws Exception {
		Thread watcher = new Thread() {
			public void run() {
				try {
					watch(port);
				} catch (Exception e) {
				}
			}
		};
		watcher.setDaemon(true);
		watcher.start();
		final Component options = await("PLIRCCLNT.Button.Options", false);
		if (null == options) {
			System.out.println("NO OPTIONS BUTTON");
			return;
		}
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				((AbstractButton) options).doClick();
			}
		});
		final Component nick = await("PLIRCCFGConnection.TextField.Nickname", false);
		final Component full = await("PLIRCCFGConnection.TextField.FullName", false);
		final Component apply = await("PLIRCCFGConfigurationPanelContainer.Button.Apply", false);
		if (null == nick || null == full || null == apply) {
			System.out.println("NO OPTIONS DIALOG " + nick + " " + apply);
			return;
		}
		System.out.println("OPTIONS NICK " + ((JTextComponent) nick).getText());
		addFavourite();
		editServer(port);
		// Apply asks whether to reconnect in a modal dialog, so it is pressed in an event of its own.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				((JTextComponent) nick).setText(NEW_NICK);
				((JTextComponent) full).setText(NEW_NAME);
				((AbstractButton) apply).doClick();
			}
		});
		// The program may ask whether to reconnect now; the user says yes.
		long end = System.currentTimeMillis() + 30000;
		while (!newNickOnline && System.currentTimeMillis() < end) {
			SwingUtilities.invokeAndWait(new Runnable() {
				public void run() {
					for (Window w : Window.getWindows()) {
						Component reconnect = w.isShowing() ? findButton(w, "Reconnect") : null;
						if (null != reconnect) {
							System.out.println("RECONNECT QUESTION");
							((AbstractButton) reconnect).doClick();
						}
					}
				}
			});
			Thread.sleep(200);
		}
		System.out.println(newNickOnline ? "CONNECTED AS " + NEW_NICK : "NOT CONNECTED AS " + NEW_NICK);
		for (int i = 0; i < 150 && null == newNickChannels; i++)
			Thread.sleep(200);
		System.out.println("CHANNELS OF " + NEW_NAME + " " + newNickChannels);
		final JList favourites = (JList) openFavourites();
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				System.out.println("FAVOURITES AFTER APPLY " + favourites.getModel().getSize() + " " + favourites.getModel().getElementAt(0));
				((AbstractButton) findButton(SwingUtilities.getWindowAncestor(favourites), "Cancel")).doClick();
			}
		});
	}

	/**
	 * With the Options dialog open, the user adds a favourite channel in the toolbar's Favorites
	 * dialog (Add, the channel, OK) and closes the dialog with Join.
	 */
	private static void addFavourite() throws Exception {
		openFavourites();
		final Component add = await("PLIRCCFGFavourites.Button.AddFavorite", false);
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				((AbstractButton) add).doClick();
			}
		});
		final Component channel = await("PLIRCCFGFavouritesEdit.TextField.Channel", false);
		final Component ok = await("PLIRCCFGFavouritesEdit.Button.OK", false);
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				((JTextComponent) channel).setText(FAVOURITE);
				((AbstractButton) ok).doClick();
			}
		});
		final Component join = await("PLIRCCLNTFavouritesDialog.Button.Join", false);
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				((AbstractButton) join).doClick();
			}
		});
	}

	/** Opens the Favorites dialog from the tab's toolbar; its list of favourites once shown. */
	private static Component openFavourites() throws Exception {
		final Component favorites = await("PLIRCCLNT.Button.Favorites", false);
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				((AbstractButton) favorites).doClick();
			}
		});
		return await("PLIRCCFGFavourites.List.FavouriteChannels", false);
	}

	/**
	 * On the Connection page the user edits the selected server, gives the port of the tests'
	 * server and presses OK without changing its name or address: the server stays the one
	 * selected.
	 */
	private static void editServer(final int port) throws Exception {
		final Component edit = await("PLIRCCFGConnection.Button.ServerEdit", false);
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				((AbstractButton) edit).doClick();
			}
		});
		final Component ok = await("PLIRCCFGConnectionServerEdit.Button.OK", false);
		final Component portField = await("PLIRCCFGConnectionServerEdit.TextField.Port", false);
		final JComboBox servers = (JComboBox) await("PLIRCCFGConnection.ComboBox.IRCServers", false);
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				((JTextComponent) portField).setText(Integer.toString(port));
				((AbstractButton) ok).doClick();
			}
		});
		for (int i = 0; i < 50 && ok.isShowing(); i++)
			Thread.sleep(200);
		Thread.sleep(500);
		final Object[] selected = new Object[1];
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				selected[0] = servers.getSelectedItem();
			}
		});
		System.out.println("EDITED SERVER " + (null == selected[0] ? null : selected[0].getClass().getMethod("getHost").invoke(selected[0])));
	}

	/**
	 * Asks the server every half second whether the nick given in the Options dialog is online;
	 * in the zone's channel (and in #false), asks who each of ann's connections that joins is.
	 */
	private static void watch(int port) throws Exception {
		try (Socket socket = new Socket("127.0.0.1", port)) {
			socket.setSoTimeout(150000);
			OutputStream out = socket.getOutputStream();
			BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
			out.write("NICK watcher\r\nUSER watcher 0 * :Watcher\r\n".getBytes(StandardCharsets.UTF_8));
			out.flush();
			String line, name = null;
			while (null != (line = in.readLine())) {
				if (line.startsWith("PING"))
					out.write(("PONG" + line.substring(4) + "\r\n").getBytes(StandardCharsets.UTF_8));
				else if (line.startsWith(":ann") && line.contains(" JOIN "))
					out.write(("WHOIS " + line.substring(1, line.indexOf('!')) + "\r\n").getBytes(StandardCharsets.UTF_8));
				else if (line.contains(" 311 "))
					name = line.substring(line.lastIndexOf(':') + 1);
				else if (line.contains(" 319 ") && NEW_NAME.equals(name))
					newNickChannels = line.substring(line.lastIndexOf(':') + 1).trim();
				else if (line.contains(" 303 ") && line.endsWith(":" + NEW_NICK))
					newNickOnline = true;
				else if (line.contains(" 001 ") || line.contains(" 303 ")) {
					Thread.sleep(500);
					out.write(((line.contains(" 001 ") ? "JOIN " + CHANNEL + ",#false\r\n" : "") + "ISON " + NEW_NICK + "\r\n")
						.getBytes(StandardCharsets.UTF_8));
				}
				out.flush();
			}
		}
	}

	/**
	 * The other user of the channel: joins it, waits until ann is there, says hello and waits for
	 * ann's line.
	 */
	private static void talk(int port) throws Exception {
		try (Socket socket = new Socket("127.0.0.1", port)) {
			socket.setSoTimeout(90000);
			OutputStream out = socket.getOutputStream();
			BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
			out.write(("NICK bob\r\nUSER bob 0 * :Bob\r\nJOIN " + CHANNEL + "\r\n").getBytes(StandardCharsets.UTF_8));
			out.flush();
			String line;
			while (null != (line = in.readLine())) {
				if (line.startsWith("PING"))
					out.write(("PONG" + line.substring(4) + "\r\n").getBytes(StandardCharsets.UTF_8));
				else if (line.startsWith(":ann!") && line.contains(" JOIN ")) {
					out.write(("PRIVMSG " + CHANNEL + " :hello from bob\r\n").getBytes(StandardCharsets.UTF_8));
				}
				else if (line.startsWith(":ann!") && line.contains(" PRIVMSG ")) {
					heard.append(line.substring(line.indexOf(" PRIVMSG ") + 1)).append('\n');
					if (line.endsWith(GREETING))
						offer(out);
				}
				out.flush();
			}
		}
	}

	@BeforeClass
	public static void runTheProgram() throws Exception {
		ircServer = new Ngircd();
		final int port = ircServer.port;
		Thread bob = new Thread() {
			public void run() {
				try {
					talk(port);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		bob.setDaemon(true);
		bob.start();
		report = LaidOutProgram.run(IrcClientTest.class, Integer.toString(port));
	}

	@AfterClass
	public static void stop() throws Exception {
		report = "";
		if (null != ircServer)
			ircServer.stop();
	}

	@Test
	public void aChannelMessageShowsInTheChannelWindow() {
		assertTrue(report, report.contains("INITIALIZED true"));
		assertTrue(report, report.matches("(?s).*CHANNEL WINDOW [^\n]*hello from bob.*"));
	}

	@Test
	public void aLineTypedInTheChannelWindowShowsThereAndReachesTheChannel() {
		assertTrue(report, report.matches("(?s).*TYPED LINE SHOWN [^\n]*" + TYPED + ".*"));
		assertTrue(report + "\nheard: " + heard, heard.toString().startsWith("PRIVMSG " + CHANNEL + " :" + TYPED + "\n"));
	}

	@Test
	public void anAliasTheUserDefinesRunsAsACommand() {
		assertTrue(report, report.contains("ALIAS SAID " + GREETING + "\n"));
		assertTrue(report + "\nheard: " + heard, heard.toString().contains("PRIVMSG " + CHANNEL + " :" + GREETING + "\n"));
	}

	@Test
	public void aFileOfferedOverDccIsReceivedOnceAccepted() {
		assertTrue(report, report.contains("DCC RECEIVED ./0/services/irc/dcc/received/bob/" + OFFERED_NAME + "\n"));
	}

	@Test
	public void aNickGivenInTheOptionsIsWhatTheConnectionThenUses() {
		assertTrue(report, report.contains("EDITED SERVER 127.0.0.1\n"));
		assertTrue(report, report.contains("CONNECTED AS " + NEW_NICK + "\n"));
		assertTrue(report, report.contains("CHANNELS OF " + NEW_NAME + " " + CHANNEL + "\n"));
	}

	@Test
	public void aFavouriteAddedInTheFavoritesDialogStaysAfterAnOptionsApply() {
		assertTrue(report, report.contains("FAVOURITES AFTER APPLY 1 " + FAVOURITE + "\n"));
	}

	@Test
	public void theLogOfAWindowOpenAtCloseHoldsItsLines() {
		assertTrue(report, report.matches("(?s).*CHANNEL LOG [^\n]*<bob> hello from bob <ann> " + TYPED + ".*"));
	}

	@Test
	public void aDoubleClickBelowTheListedChannelsFailsInNothing() {
		assertTrue(report, report.matches("(?s).*DOUBLE CLICK BELOW [0-9]+ CHANNELS DONE\n.*"));
	}

	@Test
	public void findNextSelectsTheMatchInTheWindow() {
		assertTrue(report, report.contains("FIND NEXT SELECTED from bob shown\n"));
	}
}
