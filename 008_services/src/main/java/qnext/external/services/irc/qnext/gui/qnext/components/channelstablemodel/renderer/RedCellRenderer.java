/*
 * Draws a table cell with the base renderer's settings, then paints its text red.
 */
package qnext.external.services.irc.qnext.gui.qnext.components.channelstablemodel.renderer;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JTable;

import qnext.external.services.common.gui.table.renderer.BaseCellRenderer;

public class RedCellRenderer extends BaseCellRenderer
{
  public Component getTableCellRendererComponent(JTable table,
      Object value, boolean isSelected, boolean hasFocus, int row, int column)
  {
    super.getTableCellRendererComponent(table, value, isSelected, hasFocus,
        row, column);
    
    // Set after the super call so red replaces any foreground the base renderer chose.
    setForeground(Color.RED);
    return this;
  }
}
