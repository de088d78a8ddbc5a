/*
 * Checks IrcServerList.replaceServer() when an edited copy replaces a listed server;
 * replaceServer(null, s) simply adds s. The first test moves a server to another group. The second
 * renames a server inside a group that also holds two others. Both assert that the original object
 * is still listed afterwards, so the edit must land in the existing entry.
 */
package qnext.external.services.irc.qnext.config.server;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * A server edited into another network (the Options' server edit, as ServerManagerDialog
 * replaces it) leaves the old network's list for the new one's.
 */
public class ServerGroupMoveTest {

	@Test
	public void anEditedServerMovesToItsNewNetwork() {
		IrcServerList servers = new IrcServerList();
		IrcServerList.IrcServer server = servers.createUnique("Local", "127.0.0.1", "6667", "Old", "");
		servers.replaceServer(null, server);

		// The replacement keeps host and port but has a new name and the group "New". The old
		// object must leave "Old" and appear in "New".
		servers.replaceServer(server, servers.createUnique("Renamed", "127.0.0.1", "6667", "New", ""));

		assertFalse(servers.getGroup("Old").getServers().contains(server));
		assertTrue(servers.getGroup("New").getServers().contains(server));
	}

	@Test
	public void aRenamedServerIsStillFoundInItsNetwork() {
		IrcServerList servers = new IrcServerList();
		IrcServerList.IrcServer server = servers.createUnique("A", "127.0.0.1", "6667", "Net", "");
		servers.replaceServer(null, server);
		servers.replaceServer(null, servers.createUnique("B", "127.0.0.2", "6667", "Net", ""));
		servers.replaceServer(null, servers.createUnique("C", "127.0.0.3", "6667", "Net", ""));

		// With B and C in the same group, the rename from A to Z changes the name's order among
		// its neighbours while the host stays 127.0.0.1.
		servers.replaceServer(server, servers.createUnique("Z", "127.0.0.1", "6667", "Net", ""));

		assertTrue(servers.containsServer(server));
		assertTrue(servers.getGroup("Net").getServers().contains(server));
	}
}
