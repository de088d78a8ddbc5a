/*
 * A table with one String column gets three rows, the third with no value added, and is sorted on
 * that column. The two named rows must come in alphabetical order, with the empty cell read back
 * as null after them.
 */
package qnext.external.services.common.gui.table;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Vector;

import org.junit.Test;

/**
 * A table sorted by a text column in which one row has no value in that column still sorts.
 */
public class MultiTypeTableModelTest {

	@Test
	public void sortingATextColumnWithAnEmptyCellSorts() throws Exception {
		Vector columns = new Vector();
		columns.add(new ColumnDescriptor("Name", String.class));
		MultiTypeTableModel model = new MultiTypeTableModel(columns);
		for (String name : new String[] { "Photos", "Music", null }) {
			// A row built with null and given no value makes the empty cell.
			Row row = new Row(null);
			if (null != name) {
				row.addValue(name);
			}
			model.addRow(row);
		}

		model.sortByColumn(0);

		assertEquals("Music", model.getValueAt(0, 0));
		assertEquals("Photos", model.getValueAt(1, 0));
		assertNull(model.getValueAt(2, 0));
	}
}
