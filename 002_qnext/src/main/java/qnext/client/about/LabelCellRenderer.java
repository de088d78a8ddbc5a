/*
 * Renders table cells whose values are JLabel objects by styling the label itself with the font,
 * colors and opacity the default renderer would use. Any other value gets the default component.
 */
package qnext.client.about;

import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

public class LabelCellRenderer extends DefaultTableCellRenderer
{
    private JPanel panel = null;

    public Component getTableCellRendererComponent(JTable table, Object value,
            boolean isSelected, boolean hasFocus, int row, int column)
    {
        // Selection and focus are passed as false, so cells never take the selected or focused
        // colors.
        Component cellValue = super.getTableCellRendererComponent(table, value, false, false, row, column);
        if (value instanceof JLabel) {
            JLabel label = (JLabel)value;
            label.setFont(cellValue.getFont());
            label.setBackground(cellValue.getBackground());
            label.setForeground(cellValue.getForeground());
            label.setOpaque(cellValue.isOpaque());
            return label;
        }
        return cellValue;
    }
}
