package qnext.external.services.gtc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Window;
import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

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
import com.zalrelix.utility.Toolbox;

import qnext.client.LaidOutProgram;
import qnext.client.Qnext;
import qnext.client.implement.PeerClient;
import qnext.client.server.PeerRegistry;
import qnext.client.server.PeerThread;
import qnext.client.server.QNextServer;
import qnext.client.user.ClientTreeNode;
import qnext.client.user.NetworkTreeModel;
import qnext.client.user.PeerServiceSession;
import qnext.client.user.Zone;
import qnext.client.zone.ServiceConnector;
import qnext.client.zone.ZoneExtension;
import qnext.external.services.core.broadcast.BroadcastConnection;
import qnext.external.services.gtc.common.protocol.KGTCSerializable;
import qnext.services.api.ClientAPI;
import qnext.services.proxy.PeerClientHelper;

/**
 * The group chat of a zone, with the plug-in from services/native.jar: the zone's chat room
 * (PLCHTSRV) is connected as the owner's program connects it, and the zone member's client
 * (PLCHTCLNT) is joined to it over a peer link as ZoneConnection joins it; the client opens its
 * window in the program's skin, a line typed in it reaches the room and comes back into the
 * history after the room's welcome and join notice. The settings dialog opened from the window
 * shows the chat's settings, and closing the client stores what was changed in the zone's data.
 * The program runs in a JVM of its own (it installs its security manager), started from a
 * laid-out base folder; its report is read here.
 */
public class ChatWindowTest {

	private static String report = "";

	private static Component find(Container in, String name) {
		for (Component c : in.getComponents()) {
			if (null != c.getName() && (name.equals(c.getName()) || c.getName().startsWith(name + ".")))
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
	 * account as signing in does; then joins the zone's chat client to its room, types a line in
	 * the client's window, opens its settings and prints what it sees.
	 */
	public static void main(String[] args) throws Exception {
		try {
			run();
		} catch (Throwable t) {
			t.printStackTrace(System.out);
		} finally {
			System.out.println("END");
			System.out.flush();
			System.exit(0);
		}
	}

	private static void run() throws Exception {
		final QNextServer server = LaidOutProgram.signedIn(new Qnext(), "ann");

		// The zone's chat room, connected as the zone owner's program connects its services.
		Zone group = new Zone(server);
		group.setName("Chat Zone");
		PeerServiceSession room = new PeerServiceSession(server, group);
		room.setName2("PLCHTSRV");
		room.setService(server.findService("PLCHTSRV"));
		room.connect();

		// The zone view as the program opens it; with no peer here it has no profile, but its
		// user group and settings stand.
		ZoneExtension zone = new ZoneExtension(server.getZoneManager(), 7, 1, "chat-zone");
		zone.initialize(true, null);
		zone.getUserGroup().setName("Chat Zone");

		// The peer link: both ends of one loopback connection, each a peer thread of the program.
		ServerSocket listener = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		Socket near = new Socket(InetAddress.getLoopbackAddress(), listener.getLocalPort());
		Socket far = listener.accept();
		listener.close();
		PeerRegistry peers = new PeerRegistry(server.connectionManager.getGroupTree().addEntry("Chat", 4));
		PeerThread clientEnd = new PeerThread(peers, near, false, 0, null, false, 0, null);
		PeerThread roomEnd = new PeerThread(peers, far, false, 0, null, false, 0, null);

		// The zone member: the chat client, joined to its end as ZoneConnection joins it.
		PeerClient client = server.findClient("PLCHTCLNT");
		ServiceConnector connector = new ServiceConnector(client, null);
		clientEnd.setCService(true);
		clientEnd.setClassLoader(client.getClass().getClassLoader());
		clientEnd.setDataParser(connector);
		clientEnd.start();
		final ClientAPI api = new ClientAPI(zone);
		api.setParent(zone.getUserGroup());
		api.setServer(server);
		PeerClientHelper.setPeerAPI(client, api);
		connector.setClientAPI(api);
		PeerServiceSession member = new PeerServiceSession(server, group);
		member.setClientName("PLCHTCLNT");
		// The member's panel, in a skin window as in the zone view.
		final JPanel panel = new JPanel(new BorderLayout());
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				SkinDialog frame = api.skin.getUtility().createSkinDialog(null, (JFrame) null, "CLOSE_LOCAL", false, new Dimension(480, 320));
				frame.getSkinContentPane().add(panel);
				panel.setSize(480, 320);
				frame.setVisible(true);
			}
		});
		System.out.println("INIT " + PeerClientHelper.initializePeerClient(client, connector.getBroadcastNode(), panel, member.createDescriptor()));
		// The room names the member by the peer node of its thread's id: bob, one of ann's friends.
		NetworkTreeModel friends = server.getUserAccounts().getSelectedSession().getPeers();
		ClientTreeNode bob = friends.getOrCreateNode("bob", roomEnd.getUid(), 0, true);
		bob.setDescription("bob");
		friends.linkNodes(friends.getFriendsNode(), bob);
		roomEnd.start();
		room.addThread(roomEnd);

		// A line typed in the window is sent.
		final Component[] typed = new Component[2];
		for (int i = 0; i < 100 && null == typed[1]; i++) {
			Thread.sleep(100);
			SwingUtilities.invokeAndWait(new Runnable() {
				public void run() {
					typed[0] = find(panel, "PLCHTCLNT.TextEdit.Command");
					typed[1] = find(panel, "PLCHTCLNT.Button.Send");
				}
			});
		}
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				try {
					((JTextComponent) typed[0]).getDocument().insertString(0, "hello room", null);
					((AbstractButton) typed[1]).doClick();
				} catch (Throwable t) {
					t.printStackTrace(System.out);
				}
			}
		});

		// The room relays it back.
		final String[] shown = new String[1];
		for (int i = 0; i < 100 && (null == shown[0] || !shown[0].contains("hello room")); i++) {
			Thread.sleep(100);
			SwingUtilities.invokeAndWait(new Runnable() {
				public void run() {
					try {
						JTextComponent history = (JTextComponent) find(panel, "PLCHTCLNT.TextEdit.History");
						shown[0] = history.getText(0, history.getDocument().getLength()).replaceAll("\\s+", " ");
					} catch (Throwable t) {
						t.printStackTrace(System.out);
					}
				}
			});
		}
		System.out.println("HISTORY " + shown[0]);
		JList<?> members = (JList<?>) findType(panel, JList.class);
		for (int i = 0; i < members.getModel().getSize(); i++) {
			System.out.println("MEMBER " + members.getModel().getElementAt(i));
		}

		// The settings: opened from the window, shown as stored, changed and confirmed.
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				((AbstractButton) find(panel, "PLCHTCLNT.Button.Properties")).doClick();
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
		// Closing the zone closes the client, which stores its settings in the zone's data.
		PeerClientHelper.startPeerClient(client);
		System.out.println("STORED " + String.valueOf(api.getInstanceData(member.createDescriptor())).replaceAll("\\s+", " "));
	}

	@BeforeClass
	public static void runTheProgram() throws Exception {
		report = LaidOutProgram.run(ChatWindowTest.class);
	}

	@AfterClass
	public static void forget() {
		report = "";
	}

	@Test
	public void aLineTypedInTheWindowGoesThroughTheRoomIntoTheHistory() {
		assertTrue(report, report.contains("INIT true"));
		assertTrue(report, report.matches("(?s).*HISTORY [^\n]*Welcome to the \"Chat Zone\"[^\n]*bob has joined[^\n]*bob: hello room.*"));
		assertTrue(report, report.matches("(?s).*MEMBER bob\\b.*"));
	}

	@Test
	public void theSettingsDialogShowsAndStoresTheChatsSettings() {
		assertTrue(report, report.contains("SETTINGS wrap=true times=None"));
		assertTrue(report, report.contains("SETTINGS closed=true"));
		assertTrue(report, report.matches("(?s).*STORED [^\n]*<GTCCookie [^\n]*HistoryWrap=\"false\"[^\n]*TimestampsFormat=\"HH:mm:ss\".*"));
	}

	/** A peer's chat data is read only in the classes peers exchange: a chat line is, a file is not. */
	@Test
	public void peerDataOfAClassOutsideThePeerClassesIsNotRead() {
		BroadcastConnection link = new BroadcastConnection(true, null, 0) {
			// the node's decryption: here the bytes as they came
			protected byte[] decryptBytes(byte[] in) {
				return in;
			}
		};
		assertEquals("hello room", ((KGTCSerializable) link.decrypt(Toolbox.objectToBytes(new KGTCSerializable("hello room")))).getString());
		assertNull(link.decrypt(Toolbox.objectToBytes(new File("notes.txt"))));
	}
}
