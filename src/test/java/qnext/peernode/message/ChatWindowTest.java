/*
 * The JUnit test hands Driver to StartTest.passes, and Driver runs inside the program's process.
 * It opens a chat with bob (uid one above the account's) and checks that the contact list's rows
 * render with a tick box. It types and sends a line, sees it in the history, and finds it kept for
 * bob in the pending manager. The kept bytes are decoded through the plug-in's HandlerFactory. An
 * unread event is saved to cookies, cleared and restored to mimic a restart. A peer link for bob
 * is then connected and the test checks that exactly one TransferTransport carrying the line
 * arrives, despite repeated pending processing. openChat and componentIn are shared with
 * ExternalAccountTest.
 */
package qnext.peernode.message;

import static qnext.client.StartTest.Driver.await;
import static qnext.client.StartTest.Driver.click;
import static qnext.client.StartTest.Driver.find;
import static qnext.client.StartTest.Driver.onEventThread;
import static qnext.client.StartTest.Driver.signIn;

import com.zalrelix.skin.InstanceQuery;

import java.awt.Component;
import java.awt.Container;
import java.util.concurrent.TimeUnit;

import javax.swing.JCheckBox;
import javax.swing.JList;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.junit.Test;

import qnext.client.LaidOutProgram;
import qnext.client.Qnext;
import qnext.client.StartTest;
import qnext.client.implement.PeerNodeMenu;
import qnext.client.pending.PeerNodeEventPersist;
import qnext.client.pending.PendingEvent;
import qnext.client.server.PeerThread;
import qnext.client.server.QNextServer;
import qnext.client.user.NodeEvent;
import qnext.services.api.BroadcastNode;
import qnext.services.api.PeerMenuAPI;

/**
 * A chat with a contact, in the program as its users run it: Qnext.main in a base folder laid out
 * by build/layout.sh (its own skin from skins/, the plug-in from services/message.jar), signed in
 * through the directory-server stand-in. A driver in the program's process adds a contact with
 * the contact tree, opens the chat window as the contact menu's Instant Message item does (the
 * window is built to its end: its contact list draws its rows with the skin's tick box), types
 * a line and presses Send; the line shows in the window's history and goes to the plug-in's
 * message handler, which keeps it for the contact, who is offline, as a pending message; when the
 * contact signs in (his peer link comes up), the kept line goes to him over the link, once however
 * many online updates of him come. A line from him left unread outlives a restart.
 */
public class ChatWindowTest {

	@Test
	public void aLineTypedInTheChatWindowIsSentToTheContact() throws Exception {
		StartTest.passes(Driver.class);
	}

	/**
	 * Runs in the program's process: starts Qnext.main, signs in as a new user, then chats as the
	 * user would, and writes OK, or what failed, to the result file in the base folder.
	 */
	public static class Driver {

		public static void main(String[] args) throws Exception {
			StartTest.Driver.report(Driver::drive);
		}

		private static void drive() throws Exception {
			signIn();
			QNextServer server = StartTest.Driver.console();
			PeerNodeMenu messages = server.findMenuByName("Instant Message");
			int bob = server.getUserAccounts().getSelectedSession().getUid() + 1;
			InstanceQuery text = openChat(server, bob);
			// the window's list of the user's contacts, to send a copy to (here bob): its rows
			// are drawn with the box to tick
			onEventThread(() -> {
				@SuppressWarnings("unchecked")
				JList<Object> contacts = (JList<Object>) find("PN_INSTANT_MESSAGING.multi").getBaseComponent();
				if (contacts.getModel().getSize() == 0) {
					throw new IllegalStateException("no contacts in the chat window's list");
				}
				Component row = contacts.getCellRenderer().getListCellRendererComponent(contacts, contacts.getModel().getElementAt(0), 0, false, false);
				if (componentIn((Container) row, JCheckBox.class) == null) {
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
				// The pending manager's entries are scanned for one with bob's uid and the
				// "Instant Message" owner; its data are the serialized message bytes.
				for (Object o : (Object[]) server.pendingManager.getProxyObject()) {
					PendingEvent event = (PendingEvent) o;
					if (event.getUID() == bob && "Instant Message".equals(event.getOwner())) {
						return event.getData();
					}
				}
				return null;
			});
			// HandlerFactory and the message class live in the plug-in, so they are reached
			// through the menu's class loader and by reflection; deserialize is static, hence
			// invoke(null, ...).
			Class<?> handlers = messages.getClass().getClassLoader().loadClass("qnext.peernode.message.handler.HandlerFactory");
			Object message = handlers.getMethod("deserialize", byte[].class).invoke(null, sent);
			String line = (String) message.getClass().getField("message").get(message);
			if (!line.contains("hello bob")) {
				throw new IllegalStateException("sent " + line);
			}

			// a line from bob that came while his window was closed outlives a restart: kept in
			// the account's cookies and read back from them, it stands beside bob again
			PeerMenuAPI api = new PeerMenuAPI(server);
			// readNodeEvent records an unread event for bob, and getHandlerEvents returns those
			// kept under this handler class.
			messages.readNodeEvent(bob, message);
			NodeEvent[] unread = api.getHandlerEvents(bob, messages.getClass());
			// Save to cookies, remove from memory, then start loading and re-add from the
			// "PeerNodeEventPersist" cookie: the count after must equal the non-zero count before.
			server.getSkinAccess().save();
			api.removeEvent(unread);
			server.getSkinAccess().startLoading();
			new PeerNodeEventPersist().add((Object[]) server.getSkinAccess().getCookieData("PeerNodeEventPersist"));
			if (unread.length == 0 || api.getHandlerEventCount(bob, messages.getClass()) != unread.length) {
				throw new IllegalStateException("the unread line was not beside bob after the restart");
			}

			// bob signs in: once his link stands, the kept line goes to him over it
			LaidOutProgram.Contact bobSide = new LaidOutProgram.Contact();
			// connect brings up bob's end of the link, and what reaches him is queued in
			// bobSide.received.
			PeerThread bobEnd = LaidOutProgram.connect(server, bob, "bob", bobSide);
			// more online updates of bob close after the first: the kept line still goes once
			for (int i = 0; i < 4; i++) {
				// Four further processing passes for bob, after the link came up, must not send
				// the kept line again.
				server.pendingManager.process(bob);
			}
			Class<?> transport = handlers.getClassLoader().loadClass("qnext.peernode.message.TransferTransport");
			Object arrived;
			// Waits up to 30 seconds for each object and skips anything that is not a
			// TransferTransport; null means the wait ran out.
			do {
				arrived = bobSide.received.poll(30, TimeUnit.SECONDS);
			} while (arrived != null && !transport.isInstance(arrived));
			if (arrived == null) {
				throw new IllegalStateException("the kept line did not reach bob when he signed in");
			}
			// decodeMessage is a static method of the plug-in's EmailQnextHandler, given the
			// transport and a BroadcastNode over bob's end of the link.
			Object delivered = handlers.getClassLoader().loadClass("qnext.peernode.message.handler.EmailQnextHandler")
				.getMethod("decodeMessage", transport, BroadcastNode.class).invoke(null, arrived, new BroadcastNode(bobEnd));
			if (!((String) delivered.getClass().getField("message").get(delivered)).contains("hello bob")) {
				throw new IllegalStateException("bob got " + delivered.getClass().getField("message").get(delivered));
			}
			// Eight quiet seconds are required: any second TransferTransport means the line was
			// sent twice.
			do {
				arrived = bobSide.received.poll(8, TimeUnit.SECONDS);
			} while (arrived != null && !transport.isInstance(arrived));
			if (arrived != null) {
				throw new IllegalStateException("the kept line reached bob twice");
			}
		}

		/**
		 * Adds bob with the contact tree, then opens the chat window with him as the contact
		 * menu's Instant Message item does; returns the window's text to send.
		 */
		static InstanceQuery openChat(QNextServer server, int bob) throws Exception {
			Qnext console = server.qnextApp;
			PeerNodeMenu messages = server.findMenuByName("Instant Message");
			onEventThread(() -> console.getUserTree().addContact(null, "bob", bob, true));
			// The menu action is queued without waiting, and the window is then found by its
			// component name.
			SwingUtilities.invokeLater(() -> messages.actionPerformed(bob, "perform"));
			return await("the chat window", () -> find("PN_INSTANT_MESSAGING.sendtext"));
		}

		/** The component of that type in the container, or the container itself. */
		static Component componentIn(Container in, Class<?> type) {
			// Depth-first search that returns the container itself when it is of the type, the
			// first match below it otherwise, and null when there is none.
			if (type.isInstance(in)) {
				return in;
			}
			for (Component c : in.getComponents()) {
				Component found = (c instanceof Container) ? componentIn((Container) c, type) : null;
				if (found != null) {
					return found;
				}
			}
			return null;
		}
	}
}
