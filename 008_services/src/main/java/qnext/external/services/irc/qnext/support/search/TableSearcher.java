/*
 * Searches a JTable row by row, joining each row's cells into one tab-separated line for match.
 * row remembers the last matching row so the next find starts just after it, or before it going
 * up; foundRow marks what selectMatch selects.
 */
package qnext.external.services.irc.qnext.support.search;

import javax.swing.JTable;

/**
 * Searches the cells of a table, row by row, and selects the row of a match.
 */
public class TableSearcher extends Searcher {

	private final JTable table;
	private int row = -1;
	private int foundRow = -1;

	public TableSearcher(JTable table) {
		this.table = table;
	}

	public boolean find(boolean wholeWords, boolean caseSensitive, boolean regularExpression) {
		int rows = table.getRowCount();
		int step = 0 == direction ? 1 : -1;
		// With no earlier match, down starts at row 0 and up at the last row; a failed find leaves
		// row unchanged and never wraps.
		int start = row < 0 ? (0 == direction ? 0 : rows - 1) : row + step;
		foundRow = -1;
		for (int r = start; r >= 0 && r < rows; r += step) {
			StringBuilder line = new StringBuilder();
			for (int c = 0; c < table.getColumnCount(); c++) {
				Object value = table.getValueAt(r, c);
				line.append(null == value ? "" : value.toString()).append('\t');
			}
			// Up passes the line's length, so a match anywhere in the row counts.
			if (null != match(line.toString(), 0 == direction ? 0 : line.length(), wholeWords, caseSensitive, regularExpression)) {
				foundRow = r;
				row = r;
				return true;
			}
		}
		return false;
	}

	public void selectMatch() {
		if (foundRow >= 0)
			table.setRowSelectionInterval(foundRow, foundRow);
	}

	public void moveCaret() {
		if (row >= 0 && row < table.getRowCount())
			table.scrollRectToVisible(table.getCellRect(row, 0, true));
	}

	public void resetPosition() {
		row = -1;
		foundRow = -1;
	}
}
