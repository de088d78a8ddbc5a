/*
 * Renders table cells either as this word-wrapping text area or, when the cell value is itself a
 * JTextPane, as that pane, and gives whichever is returned a background chosen from focus,
 * selection and a per-instance color map. Colors are stored under "row:col" keys, where -1 stands
 * for every row or every column, and lookup falls back from cell to row to column.
 */
package qnext.external.services.tagboard;

import java.awt.Color;
import java.awt.Component;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextPane;
import javax.swing.table.TableCellRenderer;

public class CellColorRenderer extends JTextArea implements TableCellRenderer {
  
  /**
   * Raw map from "row:col" strings to Color, filled only through setCellColor and its row and
   * column shortcuts.
   */
  Map colors = new HashMap();
  
  public CellColorRenderer() {
    setLineWrap(true);
    setWrapStyleWord(true); 
  }

  public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) 
  {
    // A focused cell shows the table's own background instead of any stored color.
    if (hasFocus) 
    { 
      setBackground(table.getBackground());
      if (value instanceof JTextPane) ((JTextPane)value).setBackground(getBackground());
    } 
    else 
    {
      // When no cell, row or column color is stored, getCellColor returns null and that null
      // becomes the background.
      setBackground(getCellColor(row, column));
      if (value instanceof JTextPane) ((JTextPane)value).setBackground(getCellColor(row, column));           
    }
    // Selection is checked last, so for a cell that is both focused and selected it overrides the
    // focus and stored colors.
    if (isSelected) {
      setBackground(table.getSelectionBackground());
      if (value instanceof JTextPane) ((JTextPane)value).setBackground(table.getSelectionBackground());
    }

    if (value instanceof JTextPane) {
      return (Component) value;
    } else {
      return this;
    }
  }
  
  
  /**
   * Example: after setRowColor(2, red) and setColumnColor(1, blue), cell (2,1) is red because key
   * "2:-1" is tried before "-1:1", while cell (3,1) is blue.
   */
  public Color getCellColor(int row, int col) {
    Object color;

    //try to get the color of the cell
    color = colors.get(cellKey(row, col));
    if (color != null) return (Color) color;

    //if the row is specified then try to get that color
    color = colors.get(cellKey(row, -1));
    if (color != null) return (Color) color;

    //if the column is specified then use that color
    color = colors.get(cellKey(-1, col));
    if (color != null) return (Color) color;

    return null;
  }

  public void setCellColor(int row, int col, Color color) {
    colors.put(cellKey(row,col), color);
  }

  public void setColumnColor(int col, Color color) {
    setCellColor(-1, col, color);
  }

  public void setRowColor(int row, Color color) {
    setCellColor(row, -1, color);
  }
  
  private String cellKey(int row, int col) {
    return (row + ":" + col);
  }
}
