/*
 * Draws table cells: an Integer in column 4 becomes a percentage label over a bar whose width
 * follows the value, a JLabel value is restyled to match the default renderer's output, and
 * anything else uses the default rendering. The progress panel, label and bar are built once and
 * reused for every progress cell, with their bounds and colors set again on each call.
 */
package qnext.peernode.transfer;

import java.awt.Component;
import java.awt.Rectangle;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

public class ProgressCellRenderer extends DefaultTableCellRenderer {
	private JPanel panel = null;
	private JLabel label = null;
	private JPanel bar = null;
	
	@Override
	public Component getTableCellRendererComponent(JTable table,
		Object value, boolean isSelected, boolean hasFocus, int row, int column) {
		// Forcing the unselected state keeps the progress cell's normal background; the bar itself
		// takes the table's selection color instead.
		if (value instanceof Integer && column == 4) {
			isSelected = false;
		}
		
		Component comp = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
		
		if (value instanceof Integer && column == 4) {
			
			if (panel == null) {
				panel = new JPanel();
				label = new JLabel("", JLabel.CENTER);
				bar = new JPanel();
				
				// With no layout manager, every bound must be set by hand on each call.
				panel.setLayout(null);
				
				panel.add(label);
				panel.add(bar);
				
			}
			
			Rectangle r = table.getCellRect(row, column, false);
			
			panel.setBounds(0, 0, r.width, r.height);
			
			label.setText(((Integer) value).toString()+"%");
			label.setBounds(0, 0, r.width, r.height);
			label.setFont(comp.getFont());
			label.setForeground(comp.getForeground());
			
			panel.setBackground(comp.getBackground());
			panel.setOpaque(comp.isOpaque());
			
			
			// The bar is inset 2 pixels on each side; multiplying before dividing keeps small
			// values from truncating to zero, e.g. width 104 shrinks to 100 and 37% gives a
			// 37-pixel bar.
			r.grow(-2, -2);
			int progress = ((Integer) value).intValue();
			int l = (r.width * progress) / 100;
			
			
			bar.setBackground(table.getSelectionBackground());
			bar.setBounds(2, 2, l, r.height);
			
			return panel;
			
		} else
		if (value instanceof JLabel) {
			// The value's own label is returned, so it takes the border, font and colors of the
			// default component to match the row.
			JLabel label = (JLabel) value;
			label.setBorder(((JComponent) comp).getBorder());
			label.setFont(comp.getFont());
			label.setBackground(comp.getBackground());
			label.setForeground(comp.getForeground());
			label.setOpaque(comp.isOpaque());
			
			return label;
			
		} else {
			return comp;
		}
	
	}
}
