package qnext.external.services.sphoto;

import static qnext.client.StartTest.Driver.await;
import static qnext.client.StartTest.Driver.onEventThread;
import static qnext.client.zone.ZoneVisitTest.files;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.MouseEvent;
import java.io.File;

import javax.swing.JComboBox;
import javax.swing.JScrollPane;

import org.junit.Test;

import qnext.client.StartTest;
import qnext.client.server.QNextServer;
import qnext.client.user.PeerServiceDescriptor;
import qnext.client.zone.ZoneExtension;
import qnext.client.zone.ZoneVisitTest;

/**
 * The peer photo viewer, with two programs from their start: alice shares a zone whose photo
 * service holds an album of the three pictures of a folder; bob opens the zone's address, his
 * viewer lists the album and its thumbnails, and a click on the first thumbnail shows the photo.
 */
public class PhotoViewerTest {

	@Test
	public void bobOpensAlicesAlbumAndAPhotoInTheViewer() throws Exception {
		ZoneVisitTest.inBaseFolders((alice, bob) -> {
			// the owner's pictures, in the folder of her own files
			files(alice).mkdirs();
			PhotoWebTest.pictures(files(alice));
			ZoneVisitTest.visit(Owner.class, alice, Visitor.class, bob);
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
					File picture = new File(files(new File("")), "photo" + i + ".jpg");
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
				await("the album in the viewer", () -> onEventThread(() -> {
					JComboBox albums = (JComboBox) named(zone.getZonePanel(), "PLPHT.SharedAlbumsCombo");
					return albums != null && albums.getItemCount() == 1 && "My Album".equals(String.valueOf(albums.getItemAt(0))) ? albums : null;
				}));
				Container thumbnails = await("the album's three thumbnails", () -> onEventThread(() -> {
					JScrollPane strip = (JScrollPane) named(zone.getZonePanel(), "PLPHT.SharedThumbnailViewScrollPane");
					Container view = strip == null ? null : (Container) strip.getViewport().getView();
					return view != null && view.getComponentCount() == 3 && view.getComponent(0).isShowing() ? view : null;
				}));
				// a click on the first thumbnail shows its photo in the viewer, in a photo area that is not collapsed
				onEventThread(() -> {
					Component first = thumbnails.getComponent(0);
					for (int id : new int[] { MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED, MouseEvent.MOUSE_CLICKED })
						first.dispatchEvent(new MouseEvent(first, id, System.currentTimeMillis(), MouseEvent.BUTTON1_DOWN_MASK, 10, 10, 1, false, MouseEvent.BUTTON1));
					return null;
				});
				await("the photo in the viewer", () -> onEventThread(() -> {
					Container photo = (Container) named(zone.getZonePanel(), "PLPHT.ExpandedViewerImagePanel");
					return photo != null && photo.getComponentCount() == 1 && photo.getComponent(0).isShowing() && photo.getHeight() > 0 ? photo : null;
				}));
			});
		}

		/** The showing component of this skin id (its instance in the zone, id.N) in the container. */
		private static Component named(Container in, String name) {
			for (Component c : in.getComponents()) {
				if (c.getName() != null && c.getName().startsWith(name + ".") && c.isShowing())
					return c;
				Component inside = c instanceof Container ? named((Container) c, name) : null;
				if (inside != null)
					return inside;
			}
			return null;
		}
	}
}
