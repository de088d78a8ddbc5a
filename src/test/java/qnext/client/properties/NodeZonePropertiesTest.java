package qnext.client.properties;

import static qnext.client.StartTest.Driver.await;
import static qnext.client.StartTest.Driver.find;
import static qnext.client.StartTest.Driver.onEventThread;

import javax.swing.JTable;

import org.junit.Test;

import qnext.client.StartTest;
import qnext.client.events.ZoneEvent;
import qnext.client.server.QNextServer;
import qnext.client.user.NodeEntry;
import qnext.client.user.PeerNodeClient;
import qnext.client.user.Zone;
import qnext.client.zone.ZoneVisitTest;

/**
 * The properties of one of the user's own zones, from the program's start: alice shares a zone
 * holding the group text chat and opens its properties, whose table lists the chat; the zone is
 * then reported gone on a peer link's thread, and the table loses its row on the event thread it
 * paints on, told so by the table's change event.
 */
public class NodeZonePropertiesTest {

	@Test
	public void aZoneGoneOnAPeerThreadEmptiesTheTableOnTheEventThread() throws Exception {
		StartTest.passes(Driver.class);
	}

	public static class Driver {

		public static void main(String[] args) throws Exception {
			StartTest.Driver.report(Driver::drive);
		}

		private static void drive() throws Exception {
			StartTest.Driver.signIn();
			QNextServer server = StartTest.Driver.console();
			Zone zone = ZoneVisitTest.shareZone(server, "Chat Zone", server.findService("PLCHTSRV"), null);
			PeerNodeClient local = server.getLocalNode();
			server.showNodeProperties(local, new NodeEntry(local, zone.getName(), "", zone.getUid(), null), null);
			JTable table = (JTable) await("the zone's properties listing the chat", () -> onEventThread(() -> {
				JTable shown = find("ZONE_PROPERTIES.table") == null ? null : (JTable) find("ZONE_PROPERTIES.table").getBaseComponent();
				return shown != null && shown.getRowCount() == 1 ? shown : null;
			}));
			int[] changes = new int[1];
			onEventThread(() -> {
				table.getModel().addTableModelListener(e -> changes[0]++);
				// the zone reported gone on another thread while the event thread is busy here
				Thread link = new Thread(() -> server.eventHandler.postEvent(new ZoneEvent(local.getNodeId(), zone.getUid(), 1)));
				link.start();
				link.join();
				if (table.getRowCount() != 1)
					throw new IllegalStateException("the table's rows changed off the event thread: " + table.getRowCount());
				return null;
			});
			await("the table emptied, with its change event", () -> onEventThread(() -> table.getRowCount() == 0 && changes[0] > 0 ? "" : null));
		}
	}
}
