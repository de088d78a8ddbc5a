/*
 * Shows an IndexedValue's label, plus an icon that MultiTypeTableModel looks up by the value's
 * index.
 */
package qnext.external.services.common.gui.table.model.renderer;

import java.awt.Component;

import javax.swing.Icon;
import javax.swing.JTable;

import qnext.external.services.common.gui.table.model.column.IndexedValue;
import qnext.external.services.common.gui.table.model.MultiTypeTableModel;

public class IndexedRenderer extends BaseRenderer {

	public IndexedRenderer() {
	}

	/* (non-Javadoc)
	 * @see javax.swing.table.TableCellRenderer#getTableCellRendererComponent(javax.swing.JTable, java.lang.Object, boolean, boolean, int, int)
	 */
	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, 
			boolean isSelected, boolean hasFocus, int row, int column) {

		super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);

		// The model is cast without a check, so any table using this renderer must have a
		// MultiTypeTableModel, even for cells that are not IndexedValue.
		MultiTypeTableModel model = (MultiTypeTableModel)table.getModel();
		if (null != value  &&  value instanceof IndexedValue) {

			IndexedValue	 	iv			= (IndexedValue)value;
			String				labelText	= iv.getLabel();

			if (null != labelText) {
				this.setText(labelText);
			} else {
				// A missing label is shown as a single space rather than empty text.
				this.setText(" ");
			}

			// The index is only passed on, and the model's getIcon decides what it selects.
			Icon icon = model.getIcon(iv.getIndex());
			if (null != icon) {
				setIcon(icon);
			}

		}

		return this;
	}

}
