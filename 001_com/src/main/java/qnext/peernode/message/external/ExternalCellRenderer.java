package qnext.peernode.message.external;

import java.awt.Component;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Lets cells hold JLabel values such as icons with text, while keeping the table's selection
 * colours.
 */
public class ExternalCellRenderer extends DefaultTableCellRenderer {
    /**
     * Renders JLabel values directly, styled like the default cell;
     * other values use the default renderer
     */
    public Component getTableCellRendererComponent(JTable table,
            Object value, boolean isSelected, boolean hasFocus, int row, int column) {

        // The default renderer is called first so that its font, colours and border for this
        // cell's state can be copied.
        JComponent comp = (JComponent) super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);

        if (value instanceof JLabel) {
            // Get label and make it function like a cell
            JLabel label = (JLabel) value;
            label.setFont(comp.getFont());
            label.setBackground(comp.getBackground());
            label.setForeground(comp.getForeground());
            label.setBorder(comp.getBorder());
            // Copied opacity lets the background show, matching the other cells.
            label.setOpaque(comp.isOpaque());
            return label;
        }
        return comp;
    }
}
