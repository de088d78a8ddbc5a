/*
 * Applies BaseRenderer's styling and alignment, then sets the cell text from
 * ByteSizeValue.toString, which leaves the EMPTY sentinel blank.
 */
package qnext.external.services.common.gui.table.model.renderer;

import java.awt.Component;

import javax.swing.JTable;

import qnext.external.services.common.gui.table.model.column.ByteSizeValue;

public class ByteSizeRenderer extends BaseRenderer {

	@Override
	public Component getTableCellRendererComponent(JTable table, Object obj, boolean isSelected,
			boolean hasFocus, int row, int column) {

		super.getTableCellRendererComponent(table, obj, isSelected, hasFocus, row, column);

		if (null != obj  &&  obj instanceof ByteSizeValue) {
			setText(((ByteSizeValue)obj).toString());
		}		

		return this;
	}

}
