/*
 * Table cell value wrapping plain text, which the renderer centres. Sorting is case-sensitive and
 * lexicographic.
 */
package qnext.external.services.common.gui.table.model.column;

import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.TableCellRenderer;

import qnext.external.services.common.gui.table.model.renderer.BaseRenderer;

public class StringValue implements CellValue, AlignmentProvider {

	private String text;

	public StringValue(String text) {
		this.text = text;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}
	
	@Override
	public String toString() {
		// DefaultTableCellRenderer uses toString to get the cell string, so this raw text is what
		// appears.
		return this.text;
	}

	@Override
	public int compareTo(CellValue object) {
		// Case-sensitive, so "B" sorts before "a". A null text on either side throws
		// NullPointerException.
		return this.text.compareTo(((StringValue) object).text);
	}

	@Override
	public void setData(Object obj) {
	}

	@Override
	public Object getData() {
		return null;
	}

	public static TableCellRenderer newRenderObject() {
		return new BaseRenderer();
	}

	@Override
	public int getHorizontalAlignment(JTable table) {
		return SwingConstants.CENTER;
	}

	@Override
	public int getVerticalAlignment(JTable table) {
		return -1;
	}

}
