/*
 * Table cell value pairing an index with a text label. IndexedRenderer passes the index to the
 * table model to look up an icon, and shows the label; sorting uses the label.
 */
package qnext.external.services.common.gui.table.model.column;

import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.TableCellRenderer;

import qnext.external.services.common.gui.table.model.renderer.IndexedRenderer;

public class IndexedValue implements CellValue, AlignmentProvider {

	protected int index;
	protected String label;

	/**
	 * Leaves the label null, and compareTo then throws NullPointerException until setLabel is
	 * called.
	 */
	public IndexedValue() {
	}

	public IndexedValue(int index, String label) {
		this.index = index;
		this.label = label;
	}

	public IndexedValue(IndexedValue source) {
		this.index = source.index;
		this.label = source.label;
	}
	
	public int getIndex() {
		return index;
	}

	public String getLabel() {
		return label;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	@Override
	public int compareTo(CellValue object) {
		// Case-insensitive ordering by label only, so "apple" and "Apple" compare as 0 whatever
		// their indexes. A null label on either side throws NullPointerException.
		return this.label.compareToIgnoreCase(((IndexedValue)object).label);
	}

	@Override
	public void setData(Object obj) {
	}

	@Override
	public Object getData() {
		return null;
	}

	public static TableCellRenderer newRenderObject() {
		return new IndexedRenderer();
	}

	@Override
	public int getHorizontalAlignment(JTable table) {
		return SwingConstants.LEFT;
	}

	@Override
	public int getVerticalAlignment(JTable table) {
		return -1;	// Not supported
	}
	
	@Override
	public String toString() {
		// Returns null while the label is unset; IndexedRenderer shows a single space in that
		// case.
		return this.label;
	}
	
}
