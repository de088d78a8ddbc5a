/*
 * Runs main in a laid-out child JVM and asserts on what it prints. main signs in, adds four zones
 * to the selected account and writes config.xml. It then parses that file back with ConfigHandler
 * and prints the zone names of the last account, which the test compares, in order, with the two
 * that should survive.
 */
package qnext.client;

import static org.junit.Assert.assertTrue;

import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import qnext.client.server.QNextServer;
import qnext.client.user.ConnectionManager;
import qnext.client.user.PeerServiceSession;
import qnext.client.user.UserAccount;
import qnext.client.user.Zone;

/**
 * The zones of an account at the program's start: the program writes them to config.xml and its
 * config reading (ConfigHandler, as Bootstrap reads config.xml) reads them back. A zone whose
 * services are all among the loaded plug-ins is kept, with a main service or without one (IRC
 * alone; group chat and tag board); an empty zone and one with a service no plug-in offers are
 * dropped. The program runs in a JVM of its own, started from a laid-out base folder.
 */
public class ZoneLoadTest {

	@Test
	public void zonesOfLoadedServicesAreKeptAtLoad() throws Exception {
		String output = LaidOutProgram.run(ZoneLoadTest.class);
		// The text is List's toString, so only these two names, in this order, pass.
		assertTrue(output, output.contains("KEPT [IRC Room, Chat Board]"));
	}

	/** The program's side: saves the four zones, reads config.xml back and prints the zones kept. */
	public static void main(String[] args) throws Exception {
		try {
			QNextServer server = LaidOutProgram.signedIn(new Qnext(), "alice");
			UserAccount account = server.getUserAccounts().getSelectedSession();
			zone(server, account, "IRC Room", new String[] { "PLIRCSRV" });
			zone(server, account, "Chat Board", new String[] { "PLCHTSRV", "PLTBOARDSRV" });
			zone(server, account, "Empty", new String[0]);
			zone(server, account, "Unknown", new String[] { "PLNOSUCHSRV" });
			server.writeConfig();

			new ConfigHandler().parse(server.getBaseDir() + "config.xml", server);
			ConnectionManager accounts = server.getUserAccounts();
			// The zones are read from the last session in the manager after the parse.
			Object[] zones = accounts.getSession(accounts.getSessionCount() - 1).getZones().getZones();
			List kept = new ArrayList();
			for (int i = 0; i < zones.length; i++)
				kept.add(((Zone) zones[i]).getName());
			System.out.println("KEPT " + kept);
		} catch (Throwable t) {
			// Failures go to stdout so they appear in the output that the assertion message shows.
			t.printStackTrace(System.out);
		} finally {
			System.out.flush();
			// The exit is always explicit, so run does not wait out its two minutes for a JVM that
			// other threads keep alive.
			System.exit(0);
		}
	}

	private static void zone(QNextServer server, UserAccount account, String name, String[] services) {
		Zone zone = new Zone(server);
		zone.setName(name);
		// Each zone gets a fresh id from the account's zones before it is added.
		zone.setUid(account.getZones().allocateId());
		for (int i = 0; i < services.length; i++) {
			PeerServiceSession session = new PeerServiceSession(server, zone);
			session.setName2(services[i]);
			// Local ids start at 1 within each zone, and each service has a 100 by 100 anchor at
			// the origin.
			session.setLocalId(i + 1);
			session.setAnchor(new Rectangle(0, 0, 100, 100));
			zone.addService(session);
		}
		account.getZones().addZone(zone);
	}
}
