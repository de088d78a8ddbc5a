/*
 * Starts an IM server inside the program's process and drives the program's external account
 * through the Protocol.AIM icon's menus and dialogs. Driver reaches the server through a loopback
 * relay that delays every reply by 300 ms, and talks to a separate library session for bob, whose
 * event lines it awaits. It sets up the account, adds bob, accepts his request through the icon,
 * then disconnects and reconnects. ContactsDriver connects without the delay; it adds an external
 * contact and checks the chat window's list and its ticks across a reload. menu, popup and item
 * open the icon's popup and click an item by its text.
 */
package qnext.peernode.message;

import static qnext.client.StartTest.Driver.await;
import static qnext.client.StartTest.Driver.click;
import static qnext.client.StartTest.Driver.find;
import static qnext.client.StartTest.Driver.onEventThread;
import static qnext.client.StartTest.Driver.signIn;
import static qnext.client.StartTest.Driver.type;

import com.bravirel.jbuddy.SessionRelayTest;
import com.bravirel.jbuddy.SessionRelayTest.Gateway;
import com.bravirel.jbuddy.g_2;
import com.bravirel.jbuddy.p;

import com.zalrelix.skin.InstanceQuery;

import imserver.ImServer;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Enumeration;

import javax.swing.JCheckBox;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.MenuSelectionManager;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;

import org.junit.Test;

import qnext.client.Qnext;
import qnext.client.StartTest;
import qnext.client.server.QNextServer;
import qnext.client.user.ClientTreeNode;
import qnext.services.peernode.PeerNodeWrapper;

/**
 * An external IM account in the program as its users run it (see ChatWindowTest), on the IM
 * server stand-in started in the program's process and reached as over a network (its answers
 * arrive late); bob is a session of the IM library on his own. The driver sets up alice's AIM account with the protocol icon's Properties..., which
 * connects on the first OK; adds bob with Add Friend..., and once bob accepts the request he
 * shows online in the Friends tree; a request bob sends waits behind the icon, whose click opens
 * it, and Accept answers bob; Disconnect leaves the icon's menu offering Connect, which connects
 * the account again.
 */
public class ExternalAccountTest {

	@Test
	public void aBuddyAddedWithAuthorizationShowsOnlineAndAnswersRequests() throws Exception {
		StartTest.passes(Driver.class);
	}

	@Test
	public void theMessageWindowListsAnOfflineContactAndAnExternalOne() throws Exception {
		StartTest.passes(ContactsDriver.class);
	}

	/**
	 * alice adds daveaim to her AIM account (he never answers: an external contact, offline) and
	 * has bob, a contact of hers who is offline; the chat window with bob then lists both, and
	 * not alice herself, among the contacts to send a copy to (the list its panel loads with
	 * PeerMenuAPI.getUsers(false, false, false, true)); daveaim, ticked with Space, keeps his tick
	 * when the list reloads with new rows (carl added).
	 */
	public static class ContactsDriver {

		public static void main(String[] args) throws Exception {
			// Port 0 lets the server pick a free port; the property is set before the driver signs
			// in so the library connects there.
			System.setProperty("com.bravirel.server", "127.0.0.1:" + new ImServer(0).getPort());
			StartTest.Driver.report(ContactsDriver::drive);
		}

		private static void drive() throws Exception {
			signIn();
			QNextServer server = StartTest.Driver.console();
			Driver.menu("Properties...");
			await("the account dialog", () -> find("PROTOCOL_ACCT.username"));
			type("PROTOCOL_ACCT.username", "aliceaim");
			type("PROTOCOL_ACCT.password", "alicepw");
			click(find("PROTOCOL_ACCT.ok"));
			// find returns null once the dialog has closed, so that null is mapped to server to
			// end the wait.
			await("the account dialog closed by its first OK", () -> find("PROTOCOL_ACCT.ok") == null ? server : null);
			Driver.menu("Add Friend...");
			await("the add-contact dialog", () -> find("PROTOCOL_ADD.username"));
			type("PROTOCOL_ADD.username", "daveaim");
			click(find("PROTOCOL_ADD.add"));
			await("daveaim among alice's contacts", () -> {
				for (Object node : server.getUserAccounts().getSelectedSession().getPeers().getNodes()) {
					if ("daveaim".equals(((ClientTreeNode) node).getName())) {
						return node;
					}
				}
				return null;
			});

			int uid = server.getUserAccounts().getSelectedSession().getUid();
			// openChat adds bob (uid + 1) with the contact tree before opening his window.
			ChatWindowTest.Driver.openChat(server, uid + 1);
			// The lambda yields the alice flag only after both bob and daveaim are listed, so self
			// tells whether alice was listed too.
			boolean self = await("bob (offline) and daveaim in the chat window's contact list", () -> onEventThread(() -> {
				JList<?> contacts = (JList<?>) find("PN_INSTANT_MESSAGING.multi").getBaseComponent();
				boolean bob = false, dave = false, alice = false;
				for (int i = 0; i < contacts.getModel().getSize(); i++) {
					PeerNodeWrapper contact = (PeerNodeWrapper) contacts.getModel().getElementAt(i);
					// bob counts only while he is offline, and daveaim only as an external node.
					bob |= contact.getUID() == uid + 1 && !contact.isOnline();
					dave |= contact.isExternalNode() && "daveaim".equals(contact.getName());
					alice |= contact.getUID() == uid;
				}
				return (bob && dave) ? alice : null;
			}));
			if (self) {
				throw new IllegalStateException("alice is listed as her own contact");
			}

			// daveaim ticked with Space keeps his tick when the list reloads (carl added)
			@SuppressWarnings("unchecked")
			JList<Object> contacts = (JList<Object>) find("PN_INSTANT_MESSAGING.multi").getBaseComponent();
			onEventThread(() -> {
				for (int i = 0; i < contacts.getModel().getSize(); i++) {
					if ("daveaim".equals(contacts.getModel().getElementAt(i).toString())) {
						contacts.setSelectedIndex(i);
						// Space is dispatched to the list itself on the selected row, which is
						// what ticks it.
						contacts.dispatchEvent(new KeyEvent(contacts, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0, KeyEvent.VK_SPACE, ' '));
					}
				}
				// Adding carl (uid + 2) makes the list reload with a new row.
				return server.qnextApp.getUserTree().addContact(null, "carl", uid + 2, true);
			});
			await("carl listed, daveaim still ticked", () -> onEventThread(() -> {
				boolean carl = false, dave = false;
				for (int i = 0; i < contacts.getModel().getSize(); i++) {
					PeerNodeWrapper contact = (PeerNodeWrapper) contacts.getModel().getElementAt(i);
					// The tick is read from the box in the row the renderer draws, not from the
					// list's selection.
					Container row = (Container) contacts.getCellRenderer().getListCellRendererComponent(contacts, contact, i, false, false);
					carl |= contact.getUID() == uid + 2;
					dave |= "daveaim".equals(contact.getName()) && ((JCheckBox) ChatWindowTest.Driver.componentIn(row, JCheckBox.class)).isSelected();
				}
				return (carl && dave) ? contacts : null;
			}));
		}
	}

	/** Runs in the program's process and writes OK, or what failed, to the result file. */
	public static class Driver {

		public static void main(String[] args) throws Exception {
			ImServer server = new ImServer(0);
			// The program is given the relay's port instead of the server's own, so every answer
			// it gets is late.
			System.setProperty("com.bravirel.server", "127.0.0.1:" + delayed(server.getPort()));
			StartTest.Driver.report(Driver::drive);
		}

		private static void drive() throws Exception {
			signIn();
			Qnext console = StartTest.Driver.console().qnextApp;
			// alice's AIM account, connected by the first OK of its dialog (the program's first
			// connection to the IM server)
			menu("Properties...");
			await("the account dialog", () -> find("PROTOCOL_ACCT.username"));
			type("PROTOCOL_ACCT.username", "aliceaim");
			type("PROTOCOL_ACCT.password", "alicepw");
			click(find("PROTOCOL_ACCT.ok"));
			await("the account dialog closed by its first OK", () -> find("PROTOCOL_ACCT.ok") == null ? console : null);

			// bob added; once he accepts, he is a contact online in the Friends tree
			Gateway bobEvents = new Gateway();
			g_2 bob = SessionRelayTest.login(bobEvents, 10, "bobaim", "bobpw");
			menu("Add Friend...");
			await("the add-contact dialog", () -> find("PROTOCOL_ADD.username"));
			type("PROTOCOL_ADD.username", "bobaim");
			click(find("PROTOCOL_ADD.add"));
			// next is retried until bob's session reports the line about aliceaim.
			await("bob asked to authorize alice", () -> bobEvents.next("message 7 aliceaim"));
			bob.sendMessage(p.a(5, bob, "aliceaim", ""));
			await("bob online in alice's Friends tree", () -> onEventThread(() -> {
				Enumeration<?> nodes = ((DefaultMutableTreeNode) console.getUserTree().getModel().getRoot()).breadthFirstEnumeration();
				while (nodes.hasMoreElements()) {
					Object node = ((DefaultMutableTreeNode) nodes.nextElement()).getUserObject();
					if (node instanceof ClientTreeNode && "bobaim".equals(((ClientTreeNode) node).getName()) && ((ClientTreeNode) node).isOnline()) {
						return node;
					}
				}
				return null;
			}));

			// bob's request to alice waits behind the icon: a click opens it (before it came, the
			// click opens the account dialog), and Accept answers bob
			bob.addBuddy("aliceaim", "", "General");
			InstanceQuery accept = await("bob's request opened from the icon", () -> {
				// A click that landed before bob's request arrived opens the account dialog, so
				// that dialog is cancelled and the icon clicked again on a later try, until the
				// Accept button is showing.
				if (find("PROTOCOL_ACCT.cancel") != null) {
					click(find("PROTOCOL_ACCT.cancel"));
				}
				else if (find("PROTOCOL_AUTH_VIEW.accept") == null) {
					Component icon = find("Protocol.AIM").getBaseComponent();
					SwingUtilities.invokeLater(() -> icon.dispatchEvent(new MouseEvent(icon, MouseEvent.MOUSE_CLICKED,
							System.currentTimeMillis(), InputEvent.BUTTON1_DOWN_MASK, 5, 5, 1, false, MouseEvent.BUTTON1)));
				}
				return find("PROTOCOL_AUTH_VIEW.accept");
			});
			click(accept);
			await("alice's answer to bob", () -> bobEvents.next("message 5 aliceaim"));

			// Disconnect, after which the menu offers Connect, which connects again
			menu("Disconnect");
			menu("Connect");
			await("alice online again for bob", () -> bobEvents.next("buddy aliceaim General 1"));
		}

		/** The IM server as a network reaches it: what it sends arrives 300 ms later. */
		private static int delayed(int port) throws IOException {
			// Listens on a loopback port chosen by the system, with a backlog of 50; each accepted
			// client gets its own socket to the server and two pumps.
			ServerSocket relay = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
			Thread accept = new Thread(() -> {
				try {
					while (true) {
						Socket client = relay.accept();
						Socket server = new Socket(InetAddress.getLoopbackAddress(), port);
						pump(client.getInputStream(), server.getOutputStream(), 0);
						// Only the server-to-client direction is slowed; what the program sends
						// passes at once.
						pump(server.getInputStream(), client.getOutputStream(), 300);
					}
				}
				catch (IOException e) {
				}
			});
			accept.setDaemon(true);
			accept.start();
			return relay.getLocalPort();
		}

		private static void pump(InputStream in, OutputStream out, long delay) {
			Thread pump = new Thread(() -> {
				byte[] buffer = new byte[8192];
				try {
					// The delay is paid per chunk read, not per message: a reply read in three
					// chunks arrives 900 ms late.
					for (int n; (n = in.read(buffer)) > 0;) {
						Thread.sleep(delay);
						out.write(buffer, 0, n);
					}
				}
				catch (Exception e) {
				}
				try {
					// Closing the output passes the end of stream on to the other side once the
					// input ends or fails.
					out.close();
				}
				catch (IOException e) {
				}
			});
			// Daemon threads never keep the JVM running after the driver ends.
			pump.setDaemon(true);
			pump.start();
		}

		/** Opens the AIM icon's menu, as a right click does, and clicks its item with this text. */
		private static void menu(String text) throws Exception {
			JMenuItem item = await("the menu item " + text, () -> popup(text));
			// The click is queued rather than run with onEventThread, so the driver does not wait
			// on whatever the item opens.
			SwingUtilities.invokeLater(item::doClick);
		}

		/** The AIM icon's menu, opened anew: its item with this text, or null. */
		private static JMenuItem popup(String text) throws Exception {
			Component icon = find("Protocol.AIM").getBaseComponent();
			return onEventThread(() -> {
				// Clears any open menu so the press below opens a new popup rather than acting on
				// an old one.
				MenuSelectionManager.defaultManager().clearSelectedPath();
				// A right-button press with the popup-trigger flag set, at point 5,5 of the icon.
				icon.dispatchEvent(new MouseEvent(icon, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(),
						InputEvent.BUTTON3_DOWN_MASK, 5, 5, 1, true, MouseEvent.BUTTON3));
				// The popup may sit in a window of its own, so every window is searched.
				for (Window window : Window.getWindows()) {
					JMenuItem item = item(window, text);
					if (item != null) {
						return item;
					}
				}
				return null;
			});
		}

		private static JMenuItem item(Container in, String text) {
			for (Component c : in.getComponents()) {
				// Only showing items count, so an item left in a hidden earlier popup is not
				// clicked.
				if (c instanceof JMenuItem && c.isShowing() && text.equals(((JMenuItem) c).getText())) {
					return (JMenuItem) c;
				}
				JMenuItem found = (c instanceof Container) ? item((Container) c, text) : null;
				if (found != null) {
					return found;
				}
			}
			return null;
		}
	}
}
