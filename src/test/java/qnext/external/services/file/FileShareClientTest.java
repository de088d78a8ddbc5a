/*
 * Runs the owner's and the visitor's programs through ZoneVisitTest.visit in base folders made by
 * inBaseFolders. Before that, two text files are written into the owner's Docs folder and the
 * visitor's Downloads folder is created. Owner.main shares Docs through FileShareWebTest.share and
 * offers the service in a shared zone. Visitor.main finds its own file table and the share table
 * inside the zone panel by their skin panel ids. It walks its table to Downloads and the share
 * table into Docs, and downloads one file with Enter and the other by exporting from one transfer
 * handler and importing into the other, each time polling until the file reaches full length.
 */
package qnext.external.services.file;

import static org.junit.Assert.assertEquals;

import static qnext.client.StartTest.Driver.await;
import static qnext.client.StartTest.Driver.onEventThread;
import static qnext.client.zone.ZoneVisitTest.files;

import java.awt.Component;
import java.awt.Container;
import java.awt.datatransfer.Clipboard;
import java.awt.event.KeyEvent;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.TransferHandler;

import org.junit.Test;

import qnext.client.StartTest;
import qnext.client.server.QNextServer;
import qnext.client.zone.ZoneExtension;
import qnext.client.zone.ZoneVisitTest;

/**
 * Downloading from a friend's share, with two programs from their start: alice shares her folder
 * Docs in the file-sharing service's properties and gives a zone holding the service to everyone;
 * bob opens the zone's address, and in the file-sharing window of the zone he goes to his folder
 * Downloads in his own explorer, opens alice's share Docs and downloads notes.txt from it with
 * Enter, and more.txt by dragging it onto his own list.
 */
public class FileShareClientTest {

	private static final String NOTES = "the shared notes\n";
	private static final String MORE = "more shared notes\n";

	@Test
	public void bobDownloadsAFileFromAlicesShare() throws Exception {
		ZoneVisitTest.inBaseFolders((alice, bob) -> {
			new File(files(alice), "Docs").mkdirs();
			// Both texts are plain ASCII written as UTF-8, so a file's byte length equals the
			// String length, the value the visitor polls for.
			Files.write(new File(files(alice), "Docs/notes.txt").toPath(), NOTES.getBytes("utf-8"));
			Files.write(new File(files(alice), "Docs/more.txt").toPath(), MORE.getBytes("utf-8"));
			new File(files(bob), "Downloads").mkdirs();
			// The reads below follow visit, so both downloaded files must be complete by the time
			// it returns.
			ZoneVisitTest.visit(Owner.class, alice, Visitor.class, bob);
			assertEquals(NOTES, new String(Files.readAllBytes(new File(files(bob), "Downloads/notes.txt").toPath()), "utf-8"));
			assertEquals(MORE, new String(Files.readAllBytes(new File(files(bob), "Downloads/more.txt").toPath()), "utf-8"));
		});
	}

	/** The share's owner: shares the folder Docs and a zone holding the file-sharing service. */
	public static class Owner {

		public static void main(String[] args) throws Exception {
			StartTest.Driver.report(() -> {
				QNextServer server = ZoneVisitTest.console("alice");
				// The panel is created and added to the skin's content pane on the event thread,
				// then handed out of that call to share as the box the service goes in.
				JPanel box = onEventThread(() -> {
					JPanel panel = new JPanel();
					server.qnextApp.getSkinContentPane().add(panel);
					return panel;
				});
				// The descriptor returned by share, holding the saved sharing configuration, is
				// what the zone named Share Zone offers along with the PLFTSRV service.
				ZoneVisitTest.shareZone(server, "Share Zone", server.findService("PLFTSRV"),
					FileShareWebTest.share(server, server.findService("PLFTSRV"), box, new File(files(new File("")), "Docs")));
			});
		}
	}

	/** The visitor: downloads notes.txt of the share Docs into his folder Downloads. */
	public static class Visitor {

		public static void main(String[] args) throws Exception {
			StartTest.Driver.report(() -> {
				ZoneExtension zone = ZoneVisitTest.open(ZoneVisitTest.console("bob"));
				// Each table is found under its own titlebar panel id, and the lookup is repeated
				// through await while it still returns null.
				JTable local = await("his own explorer", () -> onEventThread(() -> table(zone.getZonePanel(), "PLFTCLNT_LIVE.PanelLocalTitlebar")));
				JTable shares = await("her shares", () -> onEventThread(() -> table(zone.getZonePanel(), "PLFTCLNT_LIVE.PanelRemoteTitlebar")));
				File downloads = new File(files(new File("")), "Downloads");
				// Iterating a Path yields its name elements one by one, so Enter is pressed on
				// each folder name in turn, from the top of the path down to Downloads.
				for (Path folder : downloads.toPath())
					enter(local, folder.toString());
				// Entering Docs opens the share; entering notes.txt inside it downloads the file
				// into the folder the local table now shows, which the poll below expects to be
				// Downloads.
				enter(shares, "Docs");
				enter(shares, "notes.txt");
				File notes = new File(downloads, "notes.txt");
				// File.length is 0 for a file that does not exist yet, so the poll keeps returning
				// null until the whole text has arrived.
				await("notes.txt downloaded", () -> notes.length() == NOTES.length() ? notes : null);
				select(shares, "more.txt");
				// The drag is played through a private Clipboard: the share table exports its
				// selected row as a copy, and the local table imports the clipboard's contents as
				// a drop would.
				onEventThread(() -> {
					Clipboard drag = new Clipboard("drag");
					shares.getTransferHandler().exportToClipboard(shares, drag, TransferHandler.COPY);
					return local.getTransferHandler().importData(local, drag.getContents(null));
				});
				File more = new File(downloads, "more.txt");
				await("more.txt downloaded", () -> more.length() == MORE.length() ? more : null);
			});
		}

		/** The showing table inside the skin panel of that id (its instance, id.N). */
		private static JTable table(Container in, String panel) {
			// Depth-first search: while panel is non-null it only descends. Once it enters a
			// container named panel plus a dot, for example PLFTCLNT_LIVE.PanelLocalTitlebar.1,
			// panel becomes null, and the first showing JTable below that container is returned.
			for (Component c : in.getComponents()) {
				if (c instanceof JTable && c.isShowing() && panel == null)
					return (JTable) c;
				if (c instanceof Container) {
					boolean inside = panel != null && c.getName() != null && c.getName().startsWith(panel + ".");
					JTable found = table((Container) c, inside ? null : panel);
					if (found != null)
						return found;
				}
			}
			return null;
		}

		/** Selects the item of that name, once the table lists it, and presses Enter on it. */
		private static void enter(JTable table, String name) throws Exception {
			select(table, name);
			onEventThread(() -> {
				// The key press goes straight to the table on the event thread with no modifiers.
				// The callable returns null only because onEventThread needs a result.
				table.dispatchEvent(new KeyEvent(table, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0, KeyEvent.VK_ENTER, '\n'));
				return null;
			});
		}

		/** Selects the item of that name, once the table lists it. */
		private static void select(JTable table, String name) throws Exception {
			// The search yields the row index, or null while no row carries that label, which lets
			// await retry until the table lists the name.
			await(name + " selected", () -> onEventThread(() -> {
				for (int row = 0; row < table.getRowCount(); row++) {
					Object item = table.getValueAt(row, 0);
					// Only first-column cells holding a JLabel are compared, by their text; a row
					// whose value is anything else is never selected.
					if (item instanceof JLabel && name.equals(((JLabel) item).getText())) {
						table.setRowSelectionInterval(row, row);
						return row;
					}
				}
				return null;
			}));
		}
	}
}
