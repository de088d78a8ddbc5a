/*
 * Runs two programs in separate processes against one DirectoryServer, one as the zone's owner and
 * one as its visitor. They exchange small files in their base folders: the visitor's account
 * number, the zone's address, and the visitor's result. visit starts the visitor first, copies its
 * NUMBER file to the owner as FRIEND, then starts the owner and copies its ADDRESS file to the
 * visitor. When the visitor ends, its result is written as VISITED so the owner can finish its own
 * checks. The Owner, Visitor and Befriender classes are each process's entry point. The static
 * helpers run inside those processes, using files relative to their working folder.
 */
package qnext.client.zone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static qnext.client.StartTest.Driver.await;
import static qnext.client.StartTest.Driver.click;
import static qnext.client.StartTest.Driver.find;
import static qnext.client.StartTest.Driver.onEventThread;
import static qnext.client.StartTest.Driver.type;

import directory.Directory;
import directory.DirectoryServer;

import java.awt.Component;
import java.awt.Container;
import java.awt.Rectangle;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.Test;

import qnext.client.MainMenuBar;
import qnext.client.StartTest;
import qnext.client.implement.PeerService;
import qnext.client.server.QNextServer;
import qnext.client.user.ClientTreeNode;
import qnext.client.user.PeerNodeClient;
import qnext.client.user.PeerServiceDescriptor;
import qnext.client.user.PeerServiceSession;
import qnext.client.user.UserAccount;
import qnext.client.user.Zone;
import qnext.services.proxy.PeerServiceCalls;

/**
 * Visiting a zone, with two programs from their start: bob signs up; alice signs up, shares a
 * zone holding the group text chat with everyone (the anonymous group, as Manage Shares gives
 * it) and adds bob as a friend (he does not add her, so her link stands in his holding area);
 * bob opens the zone's address with File > Open Address, and the chat's client starts in the
 * zone's view of his main window, on its own link to alice's chat room; in alice's tree her friend
 * keeps his status line, with no copy of him among her visitors.
 */
public class ZoneVisitTest {

	/**
	 * File names used to pass data between the processes. NUMBER goes from the visitor to the
	 * owner as FRIEND, ADDRESS goes from the owner to the visitor, and VISITED carries the
	 * visitor's result back to the owner.
	 */
	public static final String ADDRESS = "address.txt";
	private static final String NUMBER = "number.txt";
	public static final String FRIEND = "friend.txt";
	private static final String VISITED = "visited.txt";

	@Test
	public void bobVisitsAlicesZoneAndItsChatClientStarts() throws Exception {
		// The visitor opens the address directly and never adds the owner as a friend.
		inBaseFolders((alice, bob) -> visit(Owner.class, alice, Visitor.class, bob));
	}

	@Test
	public void aFriendAddedAfterHisLinkCameUpShowsHisZone() throws Exception {
		// Here the visitor adds the owner as a friend after her link is up, and only then opens
		// the zone.
		inBaseFolders((alice, bob) -> visit(Owner.class, alice, Befriender.class, bob));
	}

	/** What a test does with the base folders of alice and bob. */
	public interface Users {
		void in(File alice, File bob) throws Exception;
	}

	/**
	 * Runs the test with fresh base folders for alice and bob, and deletes them afterwards with
	 * the folders of their own files beside them.
	 */
	public static void inBaseFolders(Users test) throws Exception {
		File alice = Files.createTempDirectory("qnext-alice").toFile();
		File bob = Files.createTempDirectory("qnext-bob").toFile();
		try {
			test.in(alice, bob);
		}
		finally {
			// Each base folder and its "-files" sibling are deleted even when the test fails.
			for (File base : new File[] { alice, bob }) {
				StartTest.delete(base);
				StartTest.delete(files(base));
			}
		}
	}

	/**
	 * The folder of a user's own files beside the program's base folder: the program lets no
	 * plug-in list its base folder, where its settings are.
	 */
	public static File files(File base) {
		// For example, /tmp/qnext-alice42 gives /tmp/qnext-alice42-files.
		return new File(base.getAbsolutePath() + "-files");
	}

	/**
	 * Runs the visitor's program in the base folder bob and, once it has signed in (its account
	 * number goes to the owner as her friend's), the owner's in alice, whose zone's address goes
	 * to the visitor once written, against one directory server: both must end with OK. The
	 * visitor signs in first, so the owner is no local user his logon names.
	 */
	public static void visit(Class<?> owner, File alice, Class<?> visitor, File bob) throws Exception {
		File data = Files.createTempDirectory("qnext-directory").toFile();
		DirectoryServer directory = new DirectoryServer(0, new Directory(data, alice));
		Process sharing = null, visiting = null;
		try {
			directory.start();
			visiting = StartTest.start(visitor, bob, directory.getPort());
			// The owner needs the visitor's number before it starts, so the visitor's NUMBER file
			// is copied into the owner's folder first.
			pass(NUMBER, visiting, bob, new File(alice, FRIEND));
			sharing = StartTest.start(owner, alice, directory.getPort());
			pass(ADDRESS, sharing, alice, new File(bob, ADDRESS));
			// The visitor's result is written to the owner's folder before either result is
			// checked, because the owner blocks on VISITED before it ends.
			String visited = StartTest.result(visiting, bob);
			Files.write(new File(alice, VISITED).toPath(), visited.getBytes(StandardCharsets.UTF_8));
			// The failure message carries the tail of the visitor's error log.
			assertEquals(visited + "\n" + StartTest.tail(new File(bob, "debug/system.err.txt")), "OK", visited);
			String shared = StartTest.result(sharing, alice);
			assertEquals(shared + "\n" + StartTest.tail(new File(alice, "debug/system.err.txt")), "OK", shared);
		}
		finally {
			// Both processes are killed, waiting up to 10 seconds for each, whether or not the
			// test passed. A process that never started is null and is skipped.
			for (Process program : new Process[] { sharing, visiting }) {
				if (program != null)
					program.destroyForcibly().waitFor(10, TimeUnit.SECONDS);
			}
			directory.stop();
			StartTest.delete(data);
		}
	}

	/** Copies the file the program writes in its base folder to the given one, once it is there. */
	private static void pass(String name, Process program, File from, File to) throws Exception {
		File file = new File(from, name);
		long end = System.currentTimeMillis() + 180000;
		// Polls every 250 ms until the file exists, the process dies, or 180 seconds pass. The
		// extra 250 ms after the file appears gives the writer time to finish.
		while (!file.isFile() && program.isAlive() && System.currentTimeMillis() < end)
			Thread.sleep(250);
		Thread.sleep(250);
		assertTrue("no " + name + ":\n" + StartTest.tail(new File(from, "driver.log")), file.isFile());
		// Files.copy throws if the target already exists, so each name can be passed only once
		// into a folder.
		Files.copy(file.toPath(), to.toPath());
	}

	/** In a program: the text of the file passed to its base folder, once it is there. */
	public static String passed(String name) throws Exception {
		// The name is relative, so it resolves against the program's working folder. This loop has
		// no process to watch, so it throws only after its 180-second limit.
		File file = new File(name);
		long end = System.currentTimeMillis() + 180000;
		while (!file.isFile()) {
			if (System.currentTimeMillis() > end)
				throw new IllegalStateException("no " + name);
			Thread.sleep(250);
		}
		Thread.sleep(250);
		return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
	}

	/**
	 * In a program: signs in as the user on the first run and, once the main console's services
	 * have started, writes the account's number for the other program; the console's core.
	 */
	public static QNextServer console(String user) throws Exception {
		StartTest.Driver.signIn(user);
		QNextServer server = StartTest.Driver.console();
		// The number is written only after the console has started, so the other side's wait for
		// NUMBER also waits for this program to be ready.
		Files.write(new File(NUMBER).toPath(),
			Integer.toString(server.getUserAccounts().getSelectedSession().getUid()).getBytes(StandardCharsets.UTF_8));
		return server;
	}

	/** In a program: adds the account of the given number as a friend through File > Add Friend. */
	public static void addFriend(QNextServer server, String number) throws Exception {
		onEventThread(() -> {
			server.qnextApp.getUserTree().showProperties((ClientTreeNode) null, null);
			return null;
		});
		await("the Add Friend dialog", () -> find("ADD_PEER.account"));
		type("ADD_PEER.account", number);
		click(find("ADD_PEER.add"));
	}

	/**
	 * In the owner's program: the zone as the zone wizard makes it, with the service filling it (and
	 * its configuration, when one is given), given to everyone as Manage Shares gives a zone to a
	 * group; its address is written for the visitor.
	 */
	public static Zone shareZone(QNextServer server, String name, PeerService service, PeerServiceDescriptor configuration) throws Exception {
		UserAccount account = server.getUserAccounts().getSelectedSession();
		Zone zone = onEventThread(() -> {
			Zone made = new Zone(server);
			made.setName(name);
			// The zone's uid comes from the account's zone list before the zone is added to it.
			made.setUid(account.getZones().allocateId());
			PeerServiceSession session = new PeerServiceSession(server, made);
			session.setName2(PeerServiceCalls.getServiceIdentification(service));
			session.setClientName(PeerServiceCalls.getServiceClientIdentification(service));
			session.setClientVersion(PeerServiceCalls.getServiceClientVersion(service));
			// The single service gets local id 1 and a 100 by 100 anchor at the origin.
			session.setLocalId(1);
			session.setAnchor(new Rectangle(0, 0, 100, 100));
			if (configuration != null) {
				session.setData(configuration.getData());
				session.setServerData(configuration.getServerData());
			}
			session.setService(service);
			made.addService(session);
			// The zone is entered in the group tree, added to the account and registered before
			// the anonymous node gets its id. The access update then gives everyone access to the
			// now-registered zone.
			server.connectionManager.getGroupTree().addEntry(made.getName(), made.getUid());
			account.getZones().addZone(made);
			made.register();
			account.getPeers().getAnonymousNode().nodeOptions.addIdToNodes(made.getUid(), true);
			server.updateZoneAccess(account.getPeers().getAnonymousNode(), made, true, false);
			return made;
		});
		// The address is written only after the event-thread block has returned, so the visitor
		// cannot learn it before the zone is shared.
		Files.write(new File(ADDRESS).toPath(),
			ZoneExtension.buildUrl(account.getUid(), zone.getName()).getBytes(StandardCharsets.UTF_8));
		return zone;
	}

	/**
	 * In the visitor's program: opens the zone's address, once passed, with File > Open Address;
	 * the zone's view.
	 */
	public static ZoneExtension open(QNextServer server) throws Exception {
		String address = passed(ADDRESS);
		SwingUtilities.invokeLater(() -> server.qnextApp.getMainMenu().performAction(MainMenuBar.ACTION_OPEN, null));
		await("Open Address", () -> find("OPEN_URL.url"));
		type("OPEN_URL.url", address);
		SwingUtilities.invokeLater(() -> {
			try {
				((JTextField) find("OPEN_URL.url").getBaseComponent()).postActionEvent();
			}
			catch (Exception e) {
				throw new IllegalStateException(e);
			}
		});
		return await("the zone opened", () -> onEventThread(() -> {
			// Returns the first ZoneExtension in the zone manager that already has a zone panel.
			// Views still loading, which have no panel yet, are passed over.
			for (int i = 0; i < server.getZoneManager().size(); i++) {
				if (server.getZoneManager().getPanel(i) instanceof ZoneExtension && ((ZoneExtension) server.getZoneManager().getPanel(i)).getZonePanel() != null)
					return (ZoneExtension) server.getZoneManager().getPanel(i);
			}
			return null;
		}));
	}

	/**
	 * The zone's owner: shares the zone, writes its address, adds bob, and once he has visited,
	 * his row keeps its status.
	 */
	public static class Owner {

		public static void main(String[] args) throws Exception {
			StartTest.Driver.report(Owner::share);
		}

		private static void share() throws Exception {
			QNextServer server = console("alice");
			UserAccount account = server.getUserAccounts().getSelectedSession();
			// The chat service is shared with no configuration, so the session keeps its default
			// data.
			shareZone(server, "Chat Zone", server.findService("PLCHTSRV"), null);

			// File > Add Friend with bob's number: her link to him stands before he visits
			addFriend(server, passed(FRIEND));

			// bob, her friend, came in by the zone's address: no copy of him in the anonymous
			// group, whose linking would blank the status his rows share
			passed(VISITED);
			// The number text is trimmed before parsing, so a trailing newline or space does not
			// break parseInt.
			PeerNodeClient bob = (PeerNodeClient) account.getPeers().findNodeByType(Integer.parseInt(passed(FRIEND).trim()));
			// Passes only when no child of the anonymous group is named bob and his friend node
			// has a non-empty status line.
			await("bob's status line after his visit", () -> visitor(account, "bob") == null && bob.getName3().length() > 0 ? bob : null);
		}

		private static PeerNodeClient visitor(UserAccount account, String name) {
			for (Object child : account.getPeers().getAnonymousNode().getChildren()) {
				if (child instanceof PeerNodeClient && name.equals(((PeerNodeClient) child).getName()))
					return (PeerNodeClient) child;
			}
			return null;
		}
	}

	/** The visitor: opens the zone's address and waits for the chat's client in the zone. */
	public static class Visitor {

		public static void main(String[] args) throws Exception {
			StartTest.Driver.report(Visitor::visit);
		}

		private static void visit() throws Exception {
			QNextServer server = console("bob");
			// The visitor waits for the owner's link before opening the address.
			linked(server);
			// the zone's view, and in it the chat's client on its link to the owner's room
			ZoneExtension zone = open(server);
			await("the chat's client in the zone", () -> onEventThread(() -> {
				// Throwing from inside the poll ends the wait at once, with the zone's error code
				// in the message.
				if (zone.hasError())
					throw new IllegalStateException("the zone failed: " + zone.getErrorCode());
				// Exactly one member must exist, and it must be connected with a running thread.
				// The chat's command field must also be showing in the zone panel.
				ZoneConnection member = zone.getMembers().size() == 1 ? zone.getMembers().getMember(0) : null;
				return member != null && member.getState() == ZoneConnection.STATE_CONNECTED && member.getThread() != null
					&& showing(zone.getZonePanel(), "PLCHTCLNT.TextEdit.Command") ? member : null;
			}));
		}

		/**
		 * alice's link, from her adding him (its main pipe), without an entry of his own for her;
		 * her account number.
		 */
		static int linked(QNextServer server) throws Exception {
			String address = passed(ADDRESS);
			int owner = Integer.parseInt(address.substring("qn://".length(), address.lastIndexOf('/')));
			await("alice's link", () -> {
				ClientTreeNode alice = server.getUserAccounts().getSelectedSession().getPeers().findNodeByType(owner);
				// A non-null idle thread on the node's presence marks the owner's link as up.
				return (alice != null) ? alice.presence.getIdleThread() : null;
			});
			return owner;
		}

		private static boolean showing(Container in, String name) {
			for (Component c : in.getComponents()) {
				// Matches the exact name or the name followed by a '.', and only counts components
				// that are actually showing.
				if (c.getName() != null && (name.equals(c.getName()) || c.getName().startsWith(name + ".")) && c.isShowing())
					return true;
				if (c instanceof Container && showing((Container) c, name))
					return true;
			}
			return false;
		}
	}

	/**
	 * A visitor who adds alice with File > Add Friend once her link stands in his holding area: the
	 * zone list that link brought and he ignored is taken (her zone stands under her node), and he
	 * opens the zone.
	 */
	public static class Befriender {

		public static void main(String[] args) throws Exception {
			StartTest.Driver.report(Befriender::visit);
		}

		private static void visit() throws Exception {
			QNextServer server = console("bob");
			int owner = Visitor.linked(server);
			// The visitor adds the owner only after her link is up. The zone list that link
			// brought must then appear under her number before the zone is opened.
			addFriend(server, Integer.toString(owner));
			await("alice's zone under her node", () -> {
				ArrayList<?> zones = server.getUserAccounts().getSelectedSession().getPeers().getZoneList(owner);
				return (zones != null && !zones.isEmpty()) ? zones : null;
			});
			open(server);
		}
	}
}
