/*
 * Shows a SizeValue through its toString, so BLANK (size -1) renders empty and other sizes render
 * as byte, kilobyte or megabyte text; BaseCellRenderer supplies the styling and right alignment.
 */
package qnext.external.services.common.gui.table.renderer;

import java.awt.Component;

import javax.swing.JTable;

import qnext.external.services.common.gui.table.value.SizeValue;

public class SizeCellRenderer extends BaseCellRenderer
{

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean selected,
			boolean hadFocus, int row, int column)
	{
		super.getTableCellRendererComponent(table, value, selected, hadFocus, row, column);

		// cast to and display the text version of the size
		if ((value != null) && (value instanceof SizeValue)) {
			setText(((SizeValue) value).toString());
		}

		return this;
	}
}
