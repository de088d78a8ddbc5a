/*
 * Drives the layout editor in the running program: it makes a new zone, opens it, drops the
 * file-sharing service onto its grid and selects it with a synthetic click. It then opens
 * Properties and saves. Each step waits for the state the previous one leaves: one zone, then a
 * showing ZoneLayoutTab, then the service box. Grid and selection changes run on the event thread.
 * The save runs through invokeAndWait, so config.xml is only read after it has finished.
 */
package qnext.client.layout;

import static qnext.client.StartTest.Driver.await;
import static qnext.client.StartTest.Driver.onEventThread;

import java.awt.Component;
import java.awt.Container;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.swing.SwingUtilities;

import org.junit.Test;

import qnext.client.Qnext;
import qnext.client.StartTest;
import qnext.client.server.QNextServer;
import qnext.client.user.UserAccount;
import qnext.client.user.Zone;
import qnext.gui.LocalZoneTree;

/**
 * Editing a zone's layout, from the program's start: a new zone from the Zones tree is opened in
 * the layout editor of the main window, the file-sharing service is dropped on it and, once no
 * longer selected, a click on it selects it; Properties shows the service's own page
 * and Save keeps the service in the saved configuration.
 */
public class ZoneLayoutTest {

	@Test
	public void aServiceDroppedOnALayoutIsSelectedConfiguredAndSaved() throws Exception {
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

			// a new zone from the Zones tree, opened in the layout editor
			console.getLocalZoneTree().performToolAction("new");
			// Waits until the account holds exactly one zone, which is the one just made. A fresh
			// account has none.
			Zone zone = await("the new zone", () -> account.getZones().getZones().length == 1 ? (Zone) account.getZones().getZones()[0] : null);
			console.getLocalZoneTree().runZoneAction(zone, LocalZoneTree.ACTION_OPEN);
			ZoneLayoutTab tab = await("the layout editor", () -> onEventThread(() -> {
				ZoneLayoutTab open = server.getMemberManager().findByUid(zone.getUid());
				// The tab is found through the member manager by the zone's uid. It counts only
				// once its grid panel is showing.
				return open != null && open.getGraphPanel().isShowing() ? open : null;
			}));

			// the service dropped on the layout, no longer selected; a click on it
			ServiceBoxPanel panel = onEventThread(() -> {
				GridPanel grid = tab.getGraphPanel();
				// The drop point is the grid's centre in its parent's coordinates, because getX
				// and getY give the grid's position there. For example, a grid at (10, 20) sized
				// 400 by 300 gives (210, 170).
				if (!tab.addService("PLFTSRV", new Point(grid.getX() + grid.getWidth() / 2, grid.getY() + grid.getHeight() / 2)))
					throw new IllegalStateException("the service was not added");
				grid.validate();
				// The new service box is read as the grid's second child after validate. Any other
				// kind of component there makes the cast fail.
				return (ServiceBoxPanel) grid.getComponent(1);
			});
			onEventThread(() -> {
				// Clearing every selection first means the press below must do the selecting
				// itself. A box left selected by the drop would otherwise pass the check.
				tab.getGraphPanel().deselectOthers(null, new Rectangle());
				press(tab, panel, new Point(panel.getWidth() / 2, panel.getHeight() / 2));
				if (tab.getSelectedPanel() != panel)
					throw new IllegalStateException("a click on the service did not select it");
				return null;
			});

			// Properties (the menu's command 14) shows the file-sharing page
			tab.performAction(14);
			await("the file-sharing properties", () -> onEventThread(() -> {
				for (Window window : Window.getWindows()) {
					if (window.isShowing() && named(window, "PLFTCFG_WIZARD.ShareButton"))
						return window;
				}
				return null;
			}));

			// Save (command 0): the zone keeps the service in config.xml
			SwingUtilities.invokeAndWait(() -> tab.performAction(0));
			String config = new String(Files.readAllBytes(new File("config.xml").toPath()), StandardCharsets.UTF_8).replaceAll("\\s", "");
			// Whitespace is removed from both the file and the zone name before matching. For
			// example, a zone named "New Zone" is looked for as <name>NewZone</name>.
			if (!config.contains("<name>" + zone.getName().replaceAll("\\s", "") + "</name>") || !config.contains("<name>PLFTSRV</name>"))
				throw new IllegalStateException("the layout was not saved");
		}

		/** A press of the first button at a point of a component, as the background receives it. */
		private static void press(ZoneLayoutTab tab, Component on, Point at) {
			// The point is converted from the box's own coordinates into the background panel's
			// coordinates, because the events are dispatched to the background panel.
			Point p = SwingUtilities.convertPoint(on, at, tab.backgroundPanel);
			// The press carries BUTTON1_DOWN_MASK and the release carries no modifiers, matching
			// what a real click of the first button produces.
			MouseEvent press = new MouseEvent(tab.backgroundPanel, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(),
				MouseEvent.BUTTON1_DOWN_MASK, p.x, p.y, 1, false, MouseEvent.BUTTON1);
			tab.backgroundPanel.dispatchEvent(press);
			tab.backgroundPanel.dispatchEvent(new MouseEvent(tab.backgroundPanel, MouseEvent.MOUSE_RELEASED, System.currentTimeMillis(),
				0, p.x, p.y, 1, false, MouseEvent.BUTTON1));
		}

		/**
		 * Searches the component tree depth first and stops at the first component whose name
		 * begins with prefix, so numbered names such as "PLFTCFG_WIZARD.ShareButton.100" match.
		 */
		private static boolean named(Container in, String prefix) {
			for (Component c : in.getComponents()) {
				if (c.getName() != null && c.getName().startsWith(prefix))
					return true;
				if (c instanceof Container && named((Container) c, prefix))
					return true;
			}
			return false;
		}
	}
}
