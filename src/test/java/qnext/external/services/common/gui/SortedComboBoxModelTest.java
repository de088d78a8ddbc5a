/*
 * An entry that sorts before the selected one is added. The sorted model must put it at index 0,
 * while the JList selection follows the old entry to index 1.
 */
package qnext.external.services.common.gui;

import static org.junit.Assert.assertEquals;

import javax.swing.JList;
import javax.swing.ListSelectionModel;

import org.junit.Test;

/**
 * A sorted list keeps the entry the user selected when an entry that sorts before it is added.
 */
public class SortedComboBoxModelTest {

	@Test
	public void addingAnEarlierEntryKeepsTheSelectedEntry() {
		SortedComboBoxModel model = new SortedComboBoxModel();
		JList list = new JList(model);
		list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		model.addElement("#qnext");
		list.setSelectedIndex(0);

		model.addElement("#java");

		assertEquals("#java", model.getElementAt(0));
		assertEquals("#qnext", list.getSelectedValue());
	}
}
