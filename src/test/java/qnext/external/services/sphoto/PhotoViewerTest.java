/*
 * Runs an owner and a visitor program through ZoneVisitTest and drives the visitor's Swing
 * interface. Owner builds the photo service's album configuration for three pictures and shares it
 * in a zone. Visitor or Downloader opens that zone, waits for the album and its thumbnails, and
 * then clicks a photo or downloads the originals. Each test prepares the users' files folders
 * before visit() starts the programs. Every UI check runs on the event thread inside await(),
 * which retries until the check returns a non-null value.
 */
package qnext.external.services.sphoto;

import static org.junit.Assert.assertArrayEquals;
import static qnext.client.StartTest.Driver.await;
import static qnext.client.StartTest.Driver.onEventThread;
import static qnext.client.zone.ZoneVisitTest.files;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.MouseEvent;
import java.awt.Window;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.function.Predicate;

import javax.swing.JComboBox;
import javax.swing.JMenuItem;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.TableModel;

import org.junit.Test;

import com.zalrelix.skin.InstanceQuery;

import qnext.client.StartTest;
import qnext.client.server.QNextServer;
import qnext.client.user.PeerServiceDescriptor;
import qnext.client.zone.ZoneExtension;
import qnext.client.zone.ZoneVisitTest;

/**
 * The peer photo viewer, with two programs from their start: alice shares a zone whose photo
 * service holds an album of the three pictures of a folder; bob opens the zone's address, his
 * viewer lists the album and its thumbnails, and a click on the first thumbnail shows the photo;
 * his Download Originals saves the album's pictures whole in the folder he chooses.
 */
public class PhotoViewerTest {

	@Test
	public void bobOpensAlicesAlbumAndAPhotoInTheViewer() throws Exception {
		// The lambda receives each user's base folder.
		ZoneVisitTest.inBaseFolders((alice, bob) -> {
			// the owner's pictures, in the folder of her own files
			files(alice).mkdirs();
			// Later steps read photo0.jpg to photo2.jpg from this folder, so pictures() must have
			// written those names.
			PhotoWebTest.pictures(files(alice));
			ZoneVisitTest.visit(Owner.class, alice, Visitor.class, bob);
		});
	}

	/**
	 * Download Originals, from the thumbnails' popup with no photo selected (the whole album), into
	 * a folder bob chooses: the album's three pictures arrive there whole.
	 */
	@Test
	public void bobDownloadsTheAlbumsOriginalsIntoAFolder() throws Exception {
		ZoneVisitTest.inBaseFolders((alice, bob) -> {
			files(alice).mkdirs();
			PhotoWebTest.pictures(files(alice));
			// The target folder must exist before the program starts, because the folder chooser
			// is pointed at it.
			new File(files(bob), "originals").mkdirs();
			ZoneVisitTest.visit(Owner.class, alice, Downloader.class, bob);
			// Byte-for-byte equality shows whole originals arrived, not thumbnails or re-encoded
			// copies.
			for (int i = 0; i < 3; i++) {
				String name = "photo" + i + ".jpg";
				assertArrayEquals(name, Files.readAllBytes(new File(files(alice), name).toPath()),
					Files.readAllBytes(new File(new File(files(bob), "originals"), name).toPath()));
			}
		});
	}

	/** The zone's owner: shares the album of her pictures in a zone. */
	public static class Owner {

		public static void main(String[] args) throws Exception {
			StartTest.Driver.report(() -> {
				QNextServer server = ZoneVisitTest.console("alice");
				// the album as the photo service's properties save it
				StringBuilder album = new StringBuilder("<Configuration><Album DUID=\"1\" name=\"NOT AVAILABLE\" version=\"0\">"
					+ "<Album DUID=\"3381272952929517695\" current=\"true\" name=\"My Album\" version=\"0\">");
				for (int i = 0; i < 3; i++) {
					// new File("") is a relative path, so the pictures are looked up under this
					// program's working directory.
					File picture = new File(files(new File("")), "photo" + i + ".jpg");
					// Each image id is a fixed prefix plus its index, so the three ids are
					// distinct. The modified time, size and path are taken from the file on disk.
					album.append("<Image DUID=\"338127367448402333" + i + "\" modified=\"" + picture.lastModified() + "\" name=\"" + picture.getName()
						+ "\" size=\"" + picture.length() + "\" url=\"" + picture.getPath() + "\" version=\"0\"/>");
				}
				album.append("</Album></Album><GuiConfiguration local-thumb-size=\"4\" virtual-thumb-size=\"4\"/></Configuration>");
				PeerServiceDescriptor photos = new PeerServiceDescriptor();
				photos.setServerData(album.toString());
				// the service started with the album, as the program starts the zones it has
				ZoneVisitTest.shareZone(server, "Photo Zone", server.findService("PLPHTSRV"), photos).getService(0).connect();
			});
		}
	}

	/** The visitor: opens the zone, finds the album and its thumbnails, and views a photo. */
	public static class Visitor {

		public static void main(String[] args) throws Exception {
			StartTest.Driver.report(() -> {
				ZoneExtension zone = ZoneVisitTest.open(ZoneVisitTest.console("bob"));
				Container thumbnails = thumbnails(zone);
				// a click on the first thumbnail shows its photo in the viewer, in a photo area that is not collapsed
				onEventThread(() -> {
					Component first = thumbnails.getComponent(0);
					// Press, release and click are dispatched in turn with button 1 at (10,10)
					// inside the thumbnail, so a listener on any of the three reacts.
					for (int id : new int[] { MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED, MouseEvent.MOUSE_CLICKED })
						first.dispatchEvent(new MouseEvent(first, id, System.currentTimeMillis(), MouseEvent.BUTTON1_DOWN_MASK, 10, 10, 1, false, MouseEvent.BUTTON1));
					return null;
				});
				await("the photo in the viewer", () -> onEventThread(() -> {
					Container photo = (Container) named(zone.getZonePanel(), "PLPHT.ExpandedViewerImagePanel");
					// A nonzero height is what tells a showing but collapsed photo area apart from
					// an expanded one.
					return photo != null && photo.getComponentCount() == 1 && photo.getComponent(0).isShowing() && photo.getHeight() > 0 ? photo : null;
				}));
			});
		}

		/** The album in the zone's viewer: the view holding its three thumbnails, once they show. */
		static Container thumbnails(ZoneExtension zone) throws Exception {
			// The album combo must hold exactly one item, "My Album", before the thumbnails are
			// counted.
			await("the album in the viewer", () -> onEventThread(() -> {
				JComboBox albums = (JComboBox) named(zone.getZonePanel(), "PLPHT.SharedAlbumsCombo");
				return albums != null && albums.getItemCount() == 1 && "My Album".equals(String.valueOf(albums.getItemAt(0))) ? albums : null;
			}));
			return await("the album's three thumbnails", () -> onEventThread(() -> {
				JScrollPane strip = (JScrollPane) named(zone.getZonePanel(), "PLPHT.SharedThumbnailViewScrollPane");
				Container view = strip == null ? null : (Container) strip.getViewport().getView();
				// Exactly three thumbnails, with the first one showing, count as loaded.
				return view != null && view.getComponentCount() == 3 && view.getComponent(0).isShowing() ? view : null;
			}));
		}

		/** The showing component of this skin id (its instance in the zone, id.N) in the container. */
		private static Component named(Container in, String name) {
			// Matching the prefix "name." finds instance id.N for any N. It still rejects an id
			// that merely starts with the same text, such as "PLPHT.SharedAlbumsComboX.1".
			return showing(in, c -> c.getName() != null && c.getName().startsWith(name + "."));
		}
	}

	/**
	 * The visitor who downloads: opens the zone, chooses the thumbnails' popup's Download Originals
	 * and the folder "originals" of his files in the folder chooser, and waits for the transfers.
	 */
	public static class Downloader {

		public static void main(String[] args) throws Exception {
			StartTest.Driver.report(() -> {
				QNextServer server = ZoneVisitTest.console("bob");
				ZoneExtension zone = ZoneVisitTest.open(server);
				Container thumbnails = Visitor.thumbnails(zone);
				// the folder chooser offers the folder chosen last: the originals' folder
				Field chosen = server.findService("PLPHTSRV").getClass().getClassLoader()
					.loadClass("qnext.external.services.common.gui.FileTransferController").getDeclaredField("defaultDirectory");
				chosen.setAccessible(true);
				// null is the receiver because the field is static. The path is made absolute
				// against this program's working directory.
				chosen.set(null, new File(files(new File("")), "originals").getAbsoluteFile());
				// the popup of the thumbnails' view, beside the thumbnails: its Download Originals
				onEventThread(() -> {
					// A right-button press near the view's bottom-right corner, away from the
					// thumbnails, leaves no photo selected, so the command covers the whole album.
					// The true argument marks it as a popup trigger.
					thumbnails.dispatchEvent(new MouseEvent(thumbnails, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(), MouseEvent.BUTTON3_DOWN_MASK,
						thumbnails.getWidth() - 2, thumbnails.getHeight() - 2, 1, true, MouseEvent.BUTTON3));
					return null;
				});
				JMenuItem download = await("the popup's Download Originals", () -> onEventThread(() -> {
					// Every window is searched, because the popup menu can appear in a window of
					// its own.
					for (Window window : Window.getWindows()) {
						Component item = showing(window, c -> c instanceof JMenuItem && "Download Originals...".equals(((JMenuItem) c).getText()));
						if (item != null)
							return (JMenuItem) item;
					}
					return null;
				}));
				// doClick() runs later on the event thread without this thread waiting for it.
				// This thread can therefore go on to find and press the chooser's Ok while that
				// dialog is open.
				SwingUtilities.invokeLater(download::doClick);
				StartTest.Driver.click(await("the folder chooser", () -> StartTest.Driver.find("IDF_CHOOSER_DIALOG.Button.Ok")));
				// the transfer window's three rows, each done
				await("the three originals received", () -> onEventThread(() -> {
					InstanceQuery table = StartTest.Driver.find("PLCOMMONFileTransferDialog.Table.Files");
					TableModel rows = table == null ? null : ((JTable) table.getBaseComponent()).getModel();
					// Thanks to the && chain, allComplete is only invoked once there are three
					// rows. It is looked up by name on the model's runtime class and must return
					// true for rows 0, 1 and 2.
					return rows != null && rows.getRowCount() == 3
						&& (Boolean) rows.getClass().getMethod("allComplete", int[].class).invoke(rows, new int[] { 0, 1, 2 }) ? rows : null;
				}));
			});
		}
	}

	/** The showing component that passes the test, in the container. */
	private static Component showing(Container in, Predicate<Component> test) {
		// Searches depth-first in component order and returns the first showing match. A container
		// that matches is returned before its children.
		for (Component c : in.getComponents()) {
			if (c.isShowing() && test.test(c))
				return c;
			Component inside = c instanceof Container ? showing((Container) c, test) : null;
			if (inside != null)
				return inside;
		}
		return null;
	}
}
