package qnext.external.services.common.gui.table.renderer;

import java.awt.Component;
import java.awt.Font;
import java.awt.Rectangle;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

import qnext.external.services.common.gui.table.value.ProgressValue;

public class ProgressCellRenderer extends BaseCellRenderer implements TableCellRenderer
{

	/**
	 * This is like a progress panel where we have a panel with a label and then on another panel
	 * draw a status bar behind that.
	 * @see javax.swing.table.TableCellRenderer#getTableCellRendererComponent(javax.swing.JTable,
	 *      java.lang.Object, boolean, boolean, int, int)
	 */
	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
			boolean hadFocus, int row, int column)
	{

		// Any other value gets this renderer reset through super, so no text or colors of the
		// previous cell remain.
		if (value == null || !(value instanceof ProgressValue)) {
			// not a progress value, return this renderer reset for the value
			super.getTableCellRendererComponent(table, value, isSelected, hadFocus, row, column);
			setOpaque(true);
			return this;
		}

		ProgressValue progress = (ProgressValue) value;

		// Called first so that c carries the skin font, foreground, and stripe or selection
		// background that the panel copies.
		Component c = super.getTableCellRendererComponent(table, value, isSelected, hadFocus,
				row, column);
		// With no text the percent is drawn as a label over a filled bar instead of as plain text.
		if (progress.isTextless()) {
			setOpaque(false);
			// return a separate panel holding the label and the progress bar
			JPanel topPanel = new JPanel();
			// Null layout: children are placed only through setBounds, so every child needs
			// explicit bounds.
			topPanel.setLayout(null);
			// The panel is built fresh on every paint and sized to the cell without intercell
			// spacing.
			Rectangle cellRectangle = table.getCellRect(row, column, false);
			topPanel.setBounds(0, 0, cellRectangle.width, cellRectangle.height);
			
			// add label to top panel
			JLabel label = new JLabel(progress.toString() + "%", JLabel.CENTER);
			label.setBounds(0, 0, cellRectangle.width, cellRectangle.height);
			Font defaultFont = c.getFont();
			label.setFont(defaultFont);
			label.setForeground(c.getForeground());

			// now add in a progress panel that will fill with color for current progress size
			topPanel.setBackground(c.getBackground());
			topPanel.setOpaque(c.isOpaque());

			JPanel progressPanel = new JPanel();
			// Insets the bar by 2 px on each side; the bounds below start at 2,2 to match.
			cellRectangle.grow(-2, -2); // don't cover table walls
			// Example: an inner width of 96 at 50% gives a bar 48 px wide. Multiplying before
			// dividing keeps the precision.
			int width = (cellRectangle.width * progress.getPercent()) / 100;
			progressPanel.setBackground(table.getSelectionBackground());
			progressPanel.setBounds(2, 2, width, cellRectangle.height);
			// Label is added first, so it is at z-order 0 and paints above the bar.
			topPanel.add(label);
			topPanel.add(progressPanel);
			return topPanel;

		} else {
			setText(progress.getText());
			setFont(c.getFont());
			setOpaque(true);
		}

		return this;
	}
}
