/*
 * Runs two separately started programs, alice's and bob's, each in its own base folder, with
 * Sender and Receiver as their drivers. The two pass their account numbers to each other through
 * files, drive the transfer window through its skin parts and wait on its status line. The outer
 * test then compares the bytes in bob's received folder with the bytes written into alice's files
 * folder.
 */
package qnext.peernode.transfer;

import static org.junit.Assert.assertArrayEquals;

import static qnext.client.StartTest.Driver.await;
import static qnext.client.StartTest.Driver.click;
import static qnext.client.StartTest.Driver.find;
import static qnext.client.StartTest.Driver.onEventThread;

import com.zalrelix.skin.InstanceLabel;

import java.awt.Window;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Random;

import javax.swing.JFileChooser;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.Test;

import qnext.client.implement.PeerNodeMenu;
import qnext.client.server.QNextServer;
import qnext.client.user.ClientTreeNode;
import qnext.client.zone.ZoneVisitTest;

/**
 * A file sent between two friends, with two programs from their start: bob signs up; alice signs
 * up, adds bob as a friend, opens her transfer window for him from his contact menu's File
 * Transfer item, presses Add and picks a file of her own in the open-file dialog; bob opens his
 * transfer window for her, selects the offered file and presses Accept; the file arrives whole in
 * his received folder, and both windows count it finished.
 */
public class TransferWindowTest {

	@Test
	public void aFileAddedInAlicesTransferWindowArrivesWholeAtBob() throws Exception {
		ZoneVisitTest.inBaseFolders((alice, bob) -> {
			byte[] sent = new byte[300000];
			// A fixed seed gives the same 300000 bytes on every run.
			new Random(7).nextBytes(sent);
			File files = ZoneVisitTest.files(alice);
			files.mkdirs();
			Files.write(new File(files, "report.bin").toPath(), sent);
			ZoneVisitTest.visit(Sender.class, alice, Receiver.class, bob);
			// The received file lies under bob's account number, then File Transfer/received, then
			// a folder named alice with her number in brackets.
			File received = new File(bob, number(bob) + "/File Transfer/received/alice[" + number(alice) + "]/report.bin");
			assertArrayEquals(sent, Files.readAllBytes(received.toPath()));
		});
	}

	private static String number(File base) throws Exception {
		// Reads the account number stored in number.txt of a base folder, without surrounding
		// whitespace.
		return new String(Files.readAllBytes(new File(base, "number.txt").toPath()), StandardCharsets.UTF_8).trim();
	}

	/** In a program: the transfer window for the friend, opened as his contact menu's item does. */
	private static void openWindow(QNextServer server, int friend) throws Exception {
		// Waits until the friend's node is in the contact tree and its presence has an idle
		// thread, which is taken here as the sign of a live link to the friend.
		await("the friend's link", () -> {
			ClientTreeNode node = server.getUserAccounts().getSelectedSession().getPeers().findNodeByType(friend);
			return (node != null) ? node.presence.getIdleThread() : null;
		});
		PeerNodeMenu transfers = server.findMenuByName("File Transfer");
		// The menu action runs later on the event thread, which leaves the driver thread free to
		// await the window it opens.
		SwingUtilities.invokeLater(() -> transfers.actionPerformed(friend, "perform"));
		await("the transfer window", () -> find("PN_FILE_TRANSFER.add"));
	}

	/** In a program: waits until the transfer window counts one file finished. */
	private static void finished() throws Exception {
		InstanceLabel status = (InstanceLabel) find("PN_FILE_TRANSFER.status");
		await("the file finished", () -> onEventThread(() -> status.getText().contains("Finished: 1") ? status : null));
	}

	/** alice: adds bob, passes her number to him and sends him her file from the transfer window. */
	public static class Sender {

		public static void main(String[] args) throws Exception {
			qnext.client.StartTest.Driver.report(Sender::send);
		}

		private static void send() throws Exception {
			QNextServer server = ZoneVisitTest.console("alice");
			// bob's number arrives through the FRIEND file; alice answers with her own uid in the
			// ADDRESS file, which Receiver reads before it opens its window.
			int bob = Integer.parseInt(ZoneVisitTest.passed(ZoneVisitTest.FRIEND).trim());
			ZoneVisitTest.addFriend(server, Integer.toString(bob));
			Files.write(new File(ZoneVisitTest.ADDRESS).toPath(),
				Integer.toString(server.getUserAccounts().getSelectedSession().getUid()).getBytes(StandardCharsets.UTF_8));

			openWindow(server, bob);
			click(find("PN_FILE_TRANSFER.add"));
			// Searches every showing window, depth first through its components, for the open-file
			// chooser that the Add button raised.
			JFileChooser chooser = await("the open-file dialog", () -> onEventThread(() -> {
				for (Window window : Window.getWindows()) {
					JFileChooser found = window.isShowing() ? chooserIn(window) : null;
					if (found != null)
						return found;
				}
				return null;
			}));
			File file = new File(ZoneVisitTest.files(new File(System.getProperty("user.dir"))), "report.bin");
			SwingUtilities.invokeLater(() -> {
				// Both the file list and the single file are set, so the chooser yields report.bin
				// whether or not it allows several files; approveSelection then acts as the Open
				// button.
				chooser.setSelectedFiles(new File[] { file });
				chooser.setSelectedFile(file);
				chooser.approveSelection();
			});
			finished();
		}

		private static JFileChooser chooserIn(java.awt.Container in) {
			for (java.awt.Component c : in.getComponents()) {
				if (c instanceof JFileChooser)
					return (JFileChooser) c;
				JFileChooser found = (c instanceof java.awt.Container) ? chooserIn((java.awt.Container) c) : null;
				if (found != null)
					return found;
			}
			return null;
		}
	}

	/** bob: opens his transfer window for alice and accepts the file she offers. */
	public static class Receiver {

		public static void main(String[] args) throws Exception {
			qnext.client.StartTest.Driver.report(Receiver::receive);
		}

		private static void receive() throws Exception {
			QNextServer server = ZoneVisitTest.console("bob");
			int alice = Integer.parseInt(ZoneVisitTest.passed(ZoneVisitTest.ADDRESS).trim());
			openWindow(server, alice);
			JTable table = (JTable) find("PN_FILE_TRANSFER.table").getBaseComponent();
			// Retries until the offered file appears as a row, then selects the first row so that
			// Accept applies to it.
			await("alice's file offered", () -> onEventThread(() -> {
				if (table.getRowCount() == 0)
					return null;
				table.setRowSelectionInterval(0, 0);
				return table;
			}));
			click(find("PN_FILE_TRANSFER.accept"));
			finished();
		}
	}
}
