/*
 * Two tests run on the multitypetablemodel table with one String column. In the first, removing
 * the first row shown after sortByColumn, then calling refresh, must leave the remaining two rows
 * in sorted order. In the second, sorting when one row holds no value must still order the named
 * rows, with the empty cell last.
 */
package qnext.external.services.common.gui.table.multitypetablemodel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Vector;

import org.junit.Test;

/**
 * A file-sharing table sorted by clicking a column header keeps its rows straight: removing the
 * row the user picked removes that row, also once the table is shown in its stored order again.
 */
public class MultiTypeTableModelTest {

	@Test
	public void removingARowAfterAHeaderSortRemovesThatRow() throws Exception {
		Vector columns = new Vector();
		columns.add(new ColumnInfo("Name", String.class));
		MultiTypeTableModel model = new MultiTypeTableModel(columns);
		for (String name : new String[] { "Photos", "Music", "Documents" }) {
			Row row = new Row(null);
			row.addValue(name);
			model.addRow(row);
		}

		// Rows were added as Photos, Music, Documents and are shown as Documents, Music, Photos
		// after the sort. Shown index 0 is therefore added index 2, the row the removal must hit.
		model.sortByColumn(0);
		assertEquals("Documents", model.getValueAt(0, 0));

		// the user removes the first row shown, "Documents"
		model.removeRow(0);
		// The row count and values are read only after refresh, so the checks cover the table as
		// shown after it is rebuilt.
		model.refresh();

		assertEquals(2, model.getRowCount());
		assertEquals("Music", model.getValueAt(0, 0));
		assertEquals("Photos", model.getValueAt(1, 0));
	}

	@Test
	public void sortingATextColumnWithAnEmptyCellSorts() throws Exception {
		Vector columns = new Vector();
		columns.add(new ColumnInfo("Name", String.class));
		MultiTypeTableModel model = new MultiTypeTableModel(columns);
		for (String name : new String[] { "Photos", "Music", null }) {
			Row row = new Row(null);
			// The third row gets no value, so its cell reads as null and must end up after the
			// named rows.
			if (null != name) {
				row.addValue(name);
			}
			model.addRow(row);
		}

		// the user sorts by a column in which the last row has no value
		model.sortByColumn(0);

		assertEquals("Music", model.getValueAt(0, 0));
		assertEquals("Photos", model.getValueAt(1, 0));
		assertNull(model.getValueAt(2, 0));
	}
}
