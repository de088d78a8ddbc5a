/*
 * Table cell value holding a byte count. toString shows it as a B, KB or MB string, and compareTo
 * orders values by count.
 */
package qnext.external.services.common.gui.table.model.column;

import com.zalrelix.utility.Toolbox;

import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.TableCellRenderer;

import qnext.external.services.common.gui.table.model.renderer.ByteSizeRenderer;

public class ByteSizeValue implements CellValue, AlignmentProvider {

	/**
	 * Shared sentinel holding -1 bytes: toString renders it as an empty string, and it sorts
	 * before any non-negative count.
	 */
	public static final ByteSizeValue EMPTY = new ByteSizeValue(-1);

	private long bytes;

	public ByteSizeValue(long bytes) {
		this.bytes = bytes;
	}

	public long getBytes() {
		return bytes;
	}

	public void setBytes(long bytes) {
		this.bytes = bytes;
	}

	public String toString() {

		if (-1 == bytes) {
			return "";
		} else {
			// Display in B, KB or MB
			return Toolbox.bytesToDisplay(bytes, " B", " KB", " MB");
		}
	}

	@Override
	public int compareTo(CellValue object) {
		// The argument is cast, so comparing against any other CellValue type throws
		// ClassCastException.
		if (this.bytes > ((ByteSizeValue)object).bytes) {
			return 1;
		} else if (this.bytes < ((ByteSizeValue)object).bytes) {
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

	/**
	 * Static factory whose name matches CellValue.RENDERER_METHOD_NAME.
	 */
	public static TableCellRenderer newRenderObject() {
		return new ByteSizeRenderer();
	}

	@Override
	public int getHorizontalAlignment(JTable table) {
		return SwingConstants.RIGHT;
	}

	@Override
	public int getVerticalAlignment(JTable table) {
		return -1;	// Not supported
	}
}
