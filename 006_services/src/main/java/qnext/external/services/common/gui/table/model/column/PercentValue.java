/*
 * Table cell value holding an integer percentage and an optional label. PercentRenderer draws a
 * bar with the number when the label is null, and plain label text otherwise.
 */
package qnext.external.services.common.gui.table.model.column;

import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.TableCellRenderer;

public class PercentValue implements CellValue, AlignmentProvider {

	protected int 				value;
	protected String			label;

	public PercentValue(int value, String label) {
		this.value	= value;
		this.label	= label;
	}

	public PercentValue(int value) {
		this.value	= value;
		// A null label is what hasNoLabel tests, and it makes PercentRenderer draw the bar.
		this.label	= null;
	}

	public PercentValue(PercentValue pv) {
		this.value	= pv.value;
		this.label	= pv.label;
	}

	public int getValue() {
		return value;
	}

	/**
	 * Only exactly 100 counts as complete; 101 or more does not.
	 */
	public boolean isComplete() {
		return 100 == this.value;
	}

	public boolean hasNoLabel() {
		return null == this.label;
	}

	public String getLabel() {
		return label;
	}

	public void setValue(int value) {
		this.value = value;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public void setValueAndLabel(int value, String label) {
		this.value = value;
		this.label = label;
	}

	@Override
	public int compareTo(CellValue object) {
		// Orders by value alone and ignores labels.
		if (this.value > ((PercentValue)object).value) {
			return 1;
		} else if (this.value < ((PercentValue)object).value) {
			return -1;
		} else {
			return 0;
		}
	}

	@Override
	public void setData(Object obj) {
	}

	@Override
	public Object getData() {
		return null;
	}

	@Override
	public int getHorizontalAlignment(JTable table) {
		return SwingConstants.RIGHT;
	}

	@Override
	public int getVerticalAlignment(JTable table) {
		return -1;
	}
	
	@Override
	public String toString() {
		// Without a label the bare number is returned, so 42 gives "42"; PercentRenderer appends
		// the percent sign.
		if (null == label) {
			return Integer.toString(this.value);
		} else {
			return this.label;
		}
	}

	public static TableCellRenderer newRenderObject() {
		return new qnext.external.services.common.gui.table.model.renderer.PercentRenderer();
	}
}
