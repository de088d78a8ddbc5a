/*
 * Renders the file chooser's cells. A delegate renderer supplies a JLabel, and modify rewrites its
 * icon, text, alignment and padding according to the type of the cell value. The first table
 * render also fixes the table's row height from the icon height.
 */
package com.zalrelix.common.dialog.choosers.file;

import com.zalrelix.common.dialog.util.FileInfo;
import com.zalrelix.common.dialog.util.ModifiedListCellRenderer;
import com.zalrelix.utility.Toolbox;

import java.awt.Component;
import java.text.DateFormat;
import java.util.Date;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.ListCellRenderer;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.table.TableCellRenderer;

/**
 * <p>
 * The cell renderer used to display file list items in lists and tables. It
 * places icons next to file names and formats sizes and modification dates.
 * </p>
 */
class FileCellRenderer extends ModifiedListCellRenderer implements TableCellRenderer {

	/**
	 * Table renderer that builds the base label; the list delegate passed to the constructor goes
	 * to the superclass instead.
	 */
	private final TableCellRenderer delegate;

	/**
	 * True until the first table cell is rendered, so the row height is set only once per renderer
	 * instance.
	 */
	private boolean firstRender;

	public FileCellRenderer(ListCellRenderer delegate, TableCellRenderer tableDelegate) {
		super(delegate);
		this.delegate = tableDelegate;
		firstRender = true;
	}

	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
		// The cast requires the table delegate to return a JLabel.
		JLabel component = (JLabel) delegate.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
		modify(component, value);
		// Example: a 16-pixel icon gives rows 20 pixels high, leaving room for the 1-pixel top and
		// bottom padding added in modify.
		if (firstRender && component instanceof JLabel) {
			/* Adjust the height of the rows accordingly */
			table.setRowHeight(component.getIcon().getIconHeight() + 4);
			firstRender = false;
		}
		return component;
	}

	@Override
	protected void modify(Component modComponent, Object value) {
		if (null != modComponent) {
			JLabel c = (JLabel) modComponent;
			// Icon and text are cleared first, so a value of an unhandled type, a negative size or
			// a non-positive date leaves the cell blank.
			c.setIcon(null);
			c.setText(null);
			c.setHorizontalAlignment(JLabel.LEFT);
			// Each call wraps whatever border the delegate supplied with 1 pixel of vertical and 5
			// pixels of horizontal padding.
			c.setBorder(new CompoundBorder(c.getBorder(), new EmptyBorder(1, 5, 1, 5)));
			if (value instanceof FileInfo) {
				FileInfo fileInfo = (FileInfo) value;
				c.setText(fileInfo.toString());
				c.setIcon(fileInfo.getIcon());
			} else if (value instanceof Long) {
				Long fileSize = (Long) value;
				// Non-negative sizes are right-aligned so their digits line up down the column.
				if (0L <= fileSize) {
					c.setText(Toolbox.bytesToDisplay(fileSize, " B", " KB", " MB"));
					c.setHorizontalAlignment(JLabel.RIGHT);
				}
			} else if (value instanceof String) {
				c.setText((String) value);
			} else if (value instanceof Date) {
				/* Handle modification date */
				Date date = (Date) value;
				// Dates at or before the epoch (time 0 or less) stay blank; others show the
				// default locale's short date and short time, separated by a space.
				if ((null != date) && 0L < date.getTime()) {
					DateFormat formatter1 = DateFormat.getDateInstance(DateFormat.SHORT);
					DateFormat formatter2 = DateFormat.getTimeInstance(DateFormat.SHORT);
					String dateStr = formatter1.format(date);
					String timeStr = formatter2.format(date);
					c.setText(dateStr + " " + timeStr);
				}
			}
		}
	}
}
