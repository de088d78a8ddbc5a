package qnext.external.services.common.gui.table.cellselection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

import org.junit.Test;

/**
 * A cell table that gets a new table model (a folder's listing replaced by another) starts with
 * no cell selected.
 */
public class CellSelectionModelTest {

	@Test
	public void newTableModelDropsTheOldSelection() {
		JTable table = new JTable(new DefaultTableModel(3, 2));
		CellSelectionModel cells = new CellSelectionModel();
		cells.setTableModel(table.getModel());
		table.addPropertyChangeListener(cells);

		cells.setCellSelection(1, 0);
		assertTrue(cells.isCellSelected(1, 0));

		table.setModel(new DefaultTableModel(3, 2));
		assertFalse("the old model's selection still shows", cells.isCellSelected(1, 0));
	}

	/** A column added to the listing's model gives one selection model a column, no more. */
	@Test
	public void aChangedModelKeepsOneSelectionModelAColumn() {
		DefaultTableModel model = new DefaultTableModel(3, 2);
		CellSelectionModel cells = new CellSelectionModel();
		cells.setTableModel(model);

		model.addColumn("third");
		assertEquals(3, cells.selectionModels.size());
	}
}
