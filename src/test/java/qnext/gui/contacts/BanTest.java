/*
 * The JUnit test only hands Driver to StartTest.passes, and Driver runs inside the program's
 * process. It signs in and adds bob, whose uid is one above the account's, as a contact. It
 * selects his friend row and performs "ban", then waits until he shows as a PeerList.Peer under
 * Banned and is on the ban list. It then selects that row, performs "movetofriends", and waits for
 * all of this to reverse. shown searches the tree on the event thread, and select sets the
 * selection the actions follow.
 */
package qnext.gui.contacts;

import static qnext.client.StartTest.Driver.await;
import static qnext.client.StartTest.Driver.onEventThread;
import static qnext.client.StartTest.Driver.signIn;

import java.util.Enumeration;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import org.junit.Test;

import qnext.client.Qnext;
import qnext.client.StartTest;
import qnext.client.server.QNextServer;
import qnext.client.user.ClientTreeNode;
import qnext.client.user.PeerList;
import qnext.client.user.PeerNodeClient;
import qnext.client.user.UserAccount;

/**
 * Ban and unban in the program as its users run it (Qnext.main in a base folder laid out by
 * build/layout.sh, signed in through the directory-server stand-in): the user bans a friend from
 * the contact tree; he leaves the friends for the Banned heading and the ban list. Move to
 * Friends on the banned entry unbans him and makes him a friend again.
 */
public class BanTest {

	@Test
	public void aBannedFriendIsUnderBannedUntilMovedBackToTheFriends() throws Exception {
		StartTest.passes(Driver.class);
	}

	/** Runs in the program's process: signs in as alice, bans her friend bob and unbans him. */
	public static class Driver {

		public static void main(String[] args) throws Exception {
			StartTest.Driver.report(Driver::drive);
		}

		private static void drive() throws Exception {
			signIn();
			QNextServer server = StartTest.Driver.console();
			Qnext console = server.qnextApp;
			ContactTree tree = console.getUserTree();
			UserAccount account = server.getUserAccounts().getSelectedSession();
			int bob = account.getUid() + 1;
			onEventThread(() -> tree.addContact(null, "bob", bob, true));

			// the friend selected in the contact tree, then Ban
			select(tree, await("bob among the friends", () -> shown(tree, bob, PeerNodeClient.class)));
			onEventThread(() -> {
				tree.performAction("ban");
				return null;
			});
			DefaultMutableTreeNode banned = await("bob under Banned", () -> shown(tree, bob, PeerList.Peer.class));
			// Besides the row's kind, its parent must be labelled Banned and the account's ban
			// list must hold bob.
			if (!"Banned".equals(((DefaultMutableTreeNode) banned.getParent()).getUserObject().toString())
					|| account.getBanList().findPeerById(bob) == null) {
				throw new IllegalStateException("bob is not banned");
			}
			// await stops only on a non-null value, so the row's absence is mapped to tree to end
			// the wait.
			await("bob no longer a friend", () -> onEventThread(() -> shown(tree, bob, PeerNodeClient.class) == null ? tree : null));

			// the banned entry selected, then Move to Friends
			select(tree, banned);
			onEventThread(() -> {
				tree.performAction("movetofriends");
				return null;
			});
			await("bob a friend again", () -> shown(tree, bob, PeerNodeClient.class));
			await("bob off the ban list", () -> onEventThread(() -> shown(tree, bob, PeerList.Peer.class) == null
					&& account.getBanList().findPeerById(bob) == null ? tree : null));
			// Beyond the tree's row, the account's own peers must hold bob as a known node.
			ClientTreeNode friend = account.getPeers().findNodeByType(bob);
			if (friend == null || !friend.isKnown()) {
				throw new IllegalStateException("bob is not among the friends");
			}
		}

		/** The contact tree's row of that kind (a friend or a banned entry) for the account. */
		private static DefaultMutableTreeNode shown(ContactTree tree, int uid, Class<?> kind) throws Exception {
			return onEventThread(() -> {
				// Depth-first over every row from the root, returning the first match; banned
				// entries are matched by getId and friends by getNodeId, and kind keeps the two
				// apart for the same uid.
				Enumeration<?> rows = ((DefaultMutableTreeNode) tree.getModel().getRoot()).depthFirstEnumeration();
				while (rows.hasMoreElements()) {
					DefaultMutableTreeNode row = (DefaultMutableTreeNode) rows.nextElement();
					Object shown = row.getUserObject();
					if (kind.isInstance(shown) && ((shown instanceof PeerList.Peer) ? ((PeerList.Peer) shown).getId()
							: ((PeerNodeClient) shown).getNodeId()) == uid) {
						return row;
					}
				}
				return null;
			});
		}

		private static void select(ContactTree tree, DefaultMutableTreeNode row) throws Exception {
			onEventThread(() -> {
				// row.getPath runs from the root down to the row, which is the path
				// setSelectionPath needs.
				tree.setSelectionPath(new TreePath(row.getPath()));
				return null;
			});
		}
	}
}
