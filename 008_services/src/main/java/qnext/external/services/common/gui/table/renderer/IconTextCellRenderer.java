/*
 * Shows an IconTextValue as its text plus an icon that the table's model looks up by the value's
 * icon index, on top of BaseCellRenderer's styling.
 */
package qnext.external.services.common.gui.table.renderer;

import java.awt.Component;

import javax.swing.Icon;
import javax.swing.JTable;

import qnext.external.services.common.gui.table.MultiTypeTableModel;
import qnext.external.services.common.gui.table.value.IconTextValue;

/**
 * Adds a (small) icon and text label to a table row
 */
public class IconTextCellRenderer extends BaseCellRenderer
{

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean selected,
			boolean hadFocus, int row, int column)
	{
		super.getTableCellRendererComponent(table, value, selected, hadFocus, row, column);

		// The table's model must be a MultiTypeTableModel, or this cast throws for every cell.
		MultiTypeTableModel model = (MultiTypeTableModel) table.getModel();
		if (value != null && value instanceof IconTextValue) {
			IconTextValue iconTextValue = (IconTextValue) value;

			// the label
			String text = iconTextValue.getText();
			// A null label is shown as a single space.
			if (text != null)
				setText(text);
			else
				setText(" ");

			// the icon
			Icon icon = model.getIcon(iconTextValue.getIconIndex());
			if (icon != null)
				setIcon(icon);
		}

		return this;
	}

}
