/*
 * Cell value for the checkbox column, with one shared instance for each state and a renderer that
 * draws the state as a centered, skinned checkbox. It carries no data: setData ignores its
 * argument and getData returns null.
 */
package qnext.external.services.sphoto.image.table.value;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

import qnext.external.services.common.gui.table.header.SortableSelectionTable;
import qnext.external.services.common.gui.table.model.column.CellValue;
import qnext.external.services.common.gui.table.model.renderer.BaseRenderer;
import qnext.services.api.SkinAPI;

public class BoolValue implements CellValue
{
	/**
	 * The constructor is private, so these two instances are the only ones, and all rows share
	 * them.
	 */
	public static final BoolValue TRUE_VALUE= new BoolValue(true);
	public static final BoolValue FALSE_VALUE = new BoolValue(false);
	private final boolean checked;
	
	private BoolValue(boolean checked) {
		this.checked=checked;
	}

	public int compareTo(CellValue other) {
		// Equal states give 0; otherwise the checked value is greater, so unchecked rows come
		// first in ascending order.
		return ((BoolValue)other).checked == checked ? 0 : checked ? 1 : -1;
	}

	public void setData(Object data) {
		;
		
	}

	public Object getData() {
		return null;
	}

	 static public TableCellRenderer newRenderObject() {
		return new BaseRenderer() {
			private JCheckBox checkBox;
			private JPanel panel;
			@Override
			public Component getTableCellRendererComponent(JTable table, Object value,
					boolean isSelected, boolean hasFocus, int row, int column) {
				// Created lazily, the skin is only reachable through the table
				if (null ==checkBox) {
					// One checkbox and one panel are built on the first call and reused for every
					// cell this renderer draws. The table must be a SortableSelectionTable for
					// this cast to succeed.
					SkinAPI skinApi = ((SortableSelectionTable)table).getSkin2().getSkinApi();
					checkBox = skinApi.getUtility().createTemplateCheckBox();
					panel =  new JPanel(new GridBagLayout());
					GridBagConstraints constraints = new GridBagConstraints();
					constraints.anchor = GridBagConstraints.CENTER;
				    panel.add(checkBox , constraints);
				}
				// The base renderer's component is used only as a source of border and colours for
				// the panel, so the checkbox cell matches the selection and focus styling of the
				// other cells.
				JComponent bean = (JComponent)super.getTableCellRendererComponent(table, value,
						isSelected, hasFocus, row, column);
				 panel.setBorder( bean.getBorder());
				 panel.setBackground( bean.getBackground());
				 panel.setForeground( bean.getForeground());
				
				// The value must be a BoolValue. The same shared panel is returned each time, with
				// the checkbox set to this cell's state.
				BoolValue boolValue=	(BoolValue ) value;
				checkBox.setSelected(boolValue.checked);
				return panel;
			}
		};
	}
	
	
}
