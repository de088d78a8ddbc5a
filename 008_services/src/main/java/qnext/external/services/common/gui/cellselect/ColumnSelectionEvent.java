/*
 * List selection event that also carries a column index; ColumnSelectionModel fires it with rows
 * and column -1 when only the adjusting flag changes.
 */
package qnext.external.services.common.gui.cellselect;

import javax.swing.event.ListSelectionEvent;

public class ColumnSelectionEvent extends ListSelectionEvent
{
  protected int column;

  public ColumnSelectionEvent(Object source, int firstRow, int lastRow, int column, boolean b)
  {
    super(source, firstRow, lastRow, b);
    this.column = column;
  }

  public int getColumn()
  {
    return column;
  }
}
