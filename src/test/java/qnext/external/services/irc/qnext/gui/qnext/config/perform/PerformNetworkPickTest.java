/*
 * Reaches the panel's private listModel and addNetworks() by reflection to simulate the networks
 * dialog returning "Local" while the list already holds a "Local" entry. It then asserts that the
 * selected item is that existing entry with its command.
 */
package qnext.external.services.irc.qnext.gui.qnext.config.perform;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.junit.Test;

import qnext.external.services.common.gui.SortedComboBoxModel;

/**
 * Picking a network in the networks dialog that the perform list already holds selects the
 * listed entry, so its commands are the ones shown and edited.
 */
public class PerformNetworkPickTest {

	@Test
	public void pickingAListedNetworkSelectsItsEntry() throws Exception {
		PerformConfigPanel panel = new PerformConfigPanel(null);
		Field field = PerformConfigPanel.class.getDeclaredField("listModel");
		field.setAccessible(true);
		SortedComboBoxModel list = (SortedComboBoxModel) field.get(panel);
		list.addElement(new PerformItem("Local", new String[] {"/join #zone"}));
		list.addElement(new PerformItem("Other"));

		Method addNetworks = PerformConfigPanel.class.getDeclaredMethod("addNetworks", Object[].class);
		addNetworks.setAccessible(true);
		// Casting to Object makes the array the single varargs argument of addNetworks, instead of
		// being spread into invoke's own argument list.
		addNetworks.invoke(panel, (Object) new Object[] {"Local"});

		// Only the existing "Local" entry carries "/join #zone", so this text shows which entry
		// was selected.
		assertEquals("/join #zone", ((PerformItem) list.getSelectedItem()).getCommandsText());
	}
}
