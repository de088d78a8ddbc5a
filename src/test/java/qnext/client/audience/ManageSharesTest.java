/*
 * Drives the running program's Swing windows, from inside its own process, to build a zone in the
 * zone wizard and then give it to the friends group in Manage Shares. The JUnit method only hands
 * the Driver class to StartTest.passes, and Driver.main runs drive under StartTest.Driver.report.
 * drive moves through the wizard pages in order, and each await waits for a named component of the
 * next page before anything is clicked. Swing state is only touched on the event thread. The zone
 * looked up by name in the account's zone list links the wizard step to the Manage Shares step and
 * to the final config.xml check.
 */
package qnext.client.audience;

import static qnext.client.StartTest.Driver.await;
import static qnext.client.StartTest.Driver.click;
import static qnext.client.StartTest.Driver.find;
import static qnext.client.StartTest.Driver.onEventThread;
import static qnext.client.StartTest.Driver.type;

import com.zalrelix.skin.InstanceLabel;

import java.awt.Point;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.swing.AbstractButton;
import javax.swing.JList;
import javax.swing.SwingUtilities;

import org.junit.Test;

import qnext.client.MainMenuBar;
import qnext.client.Qnext;
import qnext.client.StartTest;
import qnext.client.server.QNextServer;
import qnext.client.user.ClientTreeNode;
import qnext.client.user.UserAccount;
import qnext.client.user.Zone;

/**
 * Making a zone and sharing it, from the program's start: File > Manage Shares, New Zone opens the
 * zone wizard; the user picks file sharing as the main service and the tag board beside it, shares
 * a folder on the file-sharing service's own page inside the wizard, is refused an empty name and
 * finishes with one; back in Manage Shares the user puts the friends forward for the new zone (a
 * double click) and invites them. The zone with both services and the friends' access to it are
 * in the saved configuration.
 */
public class ManageSharesTest {

	@Test
	public void aZoneMadeInTheWizardIsGivenToTheFriends() throws Exception {
		StartTest.passes(Driver.class);
	}

	public static class Driver {

		public static void main(String[] args) throws Exception {
			StartTest.Driver.report(Driver::drive);
		}

		private static void drive() throws Exception {
			StartTest.Driver.signIn();
			QNextServer server = StartTest.Driver.console();
			Qnext console = server.qnextApp;
			UserAccount account = server.getUserAccounts().getSelectedSession();

			// The menu action is queued on the event thread instead of being run here, so this
			// thread is free to wait for the dialog's create button.
			SwingUtilities.invokeLater(() -> console.getMainMenu().performAction(MainMenuBar.ACTION_MANAGE_SHARES, null));
			click(await("Manage Shares", () -> find("create")));

			// the wizard's first page: file sharing as the main service, the tag board beside it
			JList main = (JList) await("the services page", () -> find("main.services.0")).getBaseComponent();
			// Plain find, without await, is enough here because the support list sits on the same
			// page as the main list, which has already been found.
			JList support = (JList) find("support.services.0").getBaseComponent();
			onEventThread(() -> {
				select(main, "Files");
				select(support, "Tagboard");
				// After both selections are set, a typed space is sent to the support list as a
				// user's key press; select by itself only changes the list's selected index.
				support.dispatchEvent(new KeyEvent(support, KeyEvent.KEY_TYPED, System.currentTimeMillis(), 0, KeyEvent.VK_UNDEFINED, ' '));
				return null;
			});
			// the file-sharing page offers the folder chosen last
			File docs = Files.createTempDirectory("zone-docs").toFile();
			// The share panel's class is loaded through the file-sharing service's own class
			// loader, not the test's. Its static lastSelectedFolder is set with a null target, so
			// the file-sharing page offers the new temporary folder.
			Field chosen = server.findService("PLFTSRV").getClass().getClassLoader()
				.loadClass("qnext.external.services.file.configurator.sharing.ShareConfigPanel").getDeclaredField("lastSelectedFolder");
			chosen.setAccessible(true);
			chosen.set(null, docs);
			click(find("next"));
			click(await("the file-sharing page in the wizard", () -> find("PLFTCFG_WIZARD.ShareButton.100")));
			// There is no condition to wait for after the share click, so a fixed half second
			// passes before Next is pressed.
			Thread.sleep(500);
			click(find("next"));

			// the details page refuses an empty name
			await("the details page", () -> find("name.0"));
			// Finish is pressed while the name field is still empty. await keeps polling until its
			// supplier gives a non-null value, so the empty string returned below only marks that
			// the refusal text is showing.
			click(find("finish"));
			await("the empty name refused", () -> onEventThread(() ->
				"Give the zone a name.".equals(((InstanceLabel) find("Status").getBaseComponent()).getText()) ? "" : null));
			type("name.0", "Alice Place");
			click(find("finish"));
			// The zone exists only after Finish with a name. It is looked up by that name and then
			// used for every later step.
			Zone zone = await("the zone made", () -> account.getZones().findZoneByName("Alice Place"));
			// The service ids are joined with trailing spaces, for example "PLFTSRV PLTBOARDSRV ".
			// Each contains check then finds its id whatever the order.
			String services = "";
			for (int i = 0; i < zone.getServiceCount(); i++)
				services += zone.getService(i).getName2() + " ";
			if (!services.contains("PLFTSRV") || !services.contains("PLTBOARDSRV"))
				throw new IllegalStateException("the zone's services: " + services);

			// Manage Shares: the friends put forward for the zone and invited
			ClientTreeNode friends = account.getPeers().getFriendsNode();
			onEventThread(() -> {
				((JList) find("qcasts").getBaseComponent()).setSelectedValue(zone, true);
				JList contacts = (JList) find("contacts").getBaseComponent();
				contacts.setSelectedValue(friends, true);
				// indexToLocation gives the top-left corner of the friends row. The synthetic
				// click lands 4 pixels inside that corner.
				Point row = contacts.indexToLocation(contacts.getSelectedIndex());
				// A click count of 2 makes this a double click, which puts the selected friends
				// node forward for the zone selected in the qcasts list.
				contacts.dispatchEvent(new MouseEvent(contacts, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0, row.x + 4, row.y + 4, 2, false));
				return null;
			});
			// The update button is clicked only once its text reads Invite, which shows the
			// friends have been put forward. Until then the supplier gives null and await keeps
			// polling.
			click(await("the invitation", () -> onEventThread(() ->
				"Invite".equals(((AbstractButton) find("update").getBaseComponent()).getText()) ? find("update") : null)));
			// Three things must all hold: the friends node lists the zone's uid, the update button
			// is gone, and config.xml holds the known zone entry. Whitespace is removed from the
			// file first, so line breaks and indentation do not matter to the match.
			await("the friends given the zone, saved", () -> friends.nodeOptions.containsId(zone.getUid()) && find("update") == null
				&& new String(Files.readAllBytes(new File("config.xml").toPath()), StandardCharsets.UTF_8)
					.replaceAll("\\s", "").contains("<known><zone><uid>" + zone.getUid() + "</uid></zone>") ? "" : null);
			// The temporary folder is deleted only when every step above has passed.
			StartTest.delete(docs);
		}

		/**
		 * Selects each row whose toString equals name, so the last match wins when names repeat.
		 * When nothing matches, the list's selection stays as it was.
		 */
		private static void select(JList list, String name) {
			for (int i = 0; i < list.getModel().getSize(); i++) {
				if (name.equals(list.getModel().getElementAt(i).toString()))
					list.setSelectedIndex(i);
			}
		}
	}
}
