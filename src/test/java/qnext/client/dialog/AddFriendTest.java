/*
 * Drives the Add Friend and Search dialogs in the running program, then reads back the friend
 * list, the saved config.xml and the search results. The JUnit method starts the Driver through
 * StartTest.passes, together with a directory settings text. Driver.drive signs in, opens the
 * dialog through the user tree, adds account 1001 and waits for the dialog's status text. It then
 * checks the peer node and the file, and finally searches by e-mail. Every read of a Swing
 * component's state is done on the event thread.
 */
package qnext.client.dialog;

import static qnext.client.StartTest.Driver.await;
import static qnext.client.StartTest.Driver.click;
import static qnext.client.StartTest.Driver.find;
import static qnext.client.StartTest.Driver.onEventThread;
import static qnext.client.StartTest.Driver.signIn;
import static qnext.client.StartTest.Driver.type;

import com.zalrelix.skin.InstanceComboBox;
import com.zalrelix.skin.InstanceLabel;
import com.zalrelix.skin.InstanceTable;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.swing.JLabel;

import org.junit.Test;

import qnext.client.Qnext;
import qnext.client.StartTest;
import qnext.client.server.QNextServer;
import qnext.client.user.ClientTreeNode;

/**
 * Add Friend in the program as its users run it (Qnext.main in a base folder laid out by
 * build/layout.sh, signed in through the directory-server stand-in, which already holds bob's
 * account 1001): File > Add Friend opens the dialog, the user types bob's account number and
 * presses Add; the dialog looks bob up on the directory server, bob is a friend (a known contact),
 * is written to config.xml, and the dialog says so. Its Search... then finds alice by her e-mail.
 */
public class AddFriendTest {

	@Test
	public void addFriendFindsTheAccountAndAddsIt() throws Exception {
		// The settings text gives the directory account 1001 named bob, plus a next.uid value. The
		// check run after the program ends is empty, because every check is made inside the
		// driver.
		StartTest.passes(Driver.class, "next.uid=1002\naccount.1001.name=bob\naccount.1001.password=secret2\n", base -> {
		});
	}

	/** Runs in the program's process: signs in as alice, adds bob as a friend and searches. */
	public static class Driver {

		public static void main(String[] args) throws Exception {
			StartTest.Driver.report(Driver::drive);
		}

		private static void drive() throws Exception {
			signIn();
			QNextServer server = StartTest.Driver.console();
			Qnext console = server.qnextApp;

			// File > Add Friend (the menu item's call), bob's number, Add
			onEventThread(() -> {
				// Calling showProperties with a null node is the menu item's own call, and it
				// opens the Add Friend dialog rather than a node's properties.
				console.getUserTree().showProperties((ClientTreeNode) null, null);
				return null;
			});
			await("the Add Friend dialog", () -> find("ADD_PEER.account"));
			type("ADD_PEER.account", "1001");
			click(find("ADD_PEER.add"));

			// The status label is found once and then polled. Its text is read on the event thread
			// on each try.
			InstanceLabel status = (InstanceLabel) find("Status");
			await("the dialog's report", () -> onEventThread(() -> "bob (1001) is now your friend.".equals(status.getText()) ? status : null));
			// findNodeByType is given the account number. The found node must carry the expected
			// name and be marked known, not just be present.
			ClientTreeNode bob = server.getUserAccounts().getSelectedSession().getPeers().findNodeByType(1001);
			if (bob == null || !"bob".equals(bob.getName()) || !bob.isKnown()) {
				throw new IllegalStateException("bob is not among the friends");
			}
			// config.xml is polled rather than read once, because the file can be written after
			// the dialog reports success.
			await("bob in config.xml", () -> new String(Files.readAllBytes(new File("config.xml").toPath()), StandardCharsets.UTF_8).contains("<name>bob</name>") ? bob : null);

			// Search..., criterion E-mail (the third), alice's address: alice's row shows it
			click(find("ADD_PEER.search"));
			InstanceComboBox criterion = (InstanceComboBox) await("the search dialog", () -> find("SEARCH.criteria1"));
			onEventThread(() -> {
				criterion.setSelectedIndex(2);
				return null;
			});
			type("SEARCH.data1", "alice@example.org");
			click(find("SEARCH.search"));
			InstanceTable results = (InstanceTable) find("SEARCH.results");
			// Passes only when there is exactly one result row and the renderer's text for column
			// 2 matches. That text has a leading space, and it is the rendered label that is
			// compared, not the model value.
			await("alice found by her e-mail", () -> onEventThread(() -> results.getRowCount() == 1
					&& " alice@example.org".equals(((JLabel) results.prepareRenderer(results.getCellRenderer(0, 2), 0, 2)).getText()) ? results : null));
		}
	}
}
