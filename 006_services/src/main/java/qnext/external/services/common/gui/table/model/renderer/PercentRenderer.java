package qnext.external.services.common.gui.table.model.renderer;

import java.awt.Component;
import java.awt.Rectangle;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.TableCellRenderer;

import qnext.external.services.common.gui.table.model.column.PercentValue;

/**
 * Without a label, draws a bar whose width follows the percentage behind centred "N%" text.
 */
public class PercentRenderer extends BaseRenderer implements TableCellRenderer {

	public PercentRenderer() {
	}

	/* (non-Javadoc)
	 * @see javax.swing.table.TableCellRenderer#getTableCellRendererComponent(javax.swing.JTable, java.lang.Object, boolean, boolean, int, int)
	 */
	@Override
	public Component getTableCellRendererComponent(JTable table, Object obj, boolean isSelected, boolean hasFocus, int row, int column) {

		if (null != obj && obj instanceof PercentValue) {

			PercentValue 	pv		= (PercentValue)obj;
			Component		comp	= super.getTableCellRendererComponent(table, obj, isSelected, hasFocus, row, column);

			if (pv.hasNoLabel()) {

				// Create a panel based on the value
				setOpaque(false);

				JPanel panel = new JPanel();
				panel.setLayout(null);
				// Sizes are taken from the cell rectangle because the panel uses no layout
				// manager.
				Rectangle rc = table.getCellRect(row, column, false);
				panel.setBounds(0, 0, rc.width, rc.height);

				// The value shall be a number between 0 and 100. Add % after the value

				JLabel label = new JLabel(pv.toString() + "%", SwingConstants.CENTER);
				label.setBounds(0, 0, rc.width, rc.height);
				label.setFont(comp.getFont());

				label.setForeground(comp.getForeground());

				// Create the panel background
				panel.setBackground(comp.getBackground());
				panel.setOpaque(comp.isOpaque());

				JPanel bar = new JPanel();
				// Leaves a 2 pixel margin; for a 104 pixel wide cell at 50 the bar is (100 * 50) /
				// 100 = 50 pixels.
				rc.grow(-2, -2);
				int percent = pv.getValue();
				int barWidth = (rc.width * percent) / 100;
				bar.setBackground(table.getSelectionBackground());
				bar.setBounds(2, 2, barWidth, rc.height);

				// The label is added first so it paints above the bar.
				panel.add(label);
				panel.add(bar);

				return panel;

			} else {

				// Just display the text
				setText(pv.getLabel());

				// Match the font of the comp component
				setFont(comp.getFont());

				setOpaque(true);

				return this;
			}
		}

		// Non-percent values keep whatever the base renderer set.
		return this;
	}

}
