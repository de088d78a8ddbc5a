/*
 * Sorts the header's table by the pressed column, or restores its natural order, while keeping the
 * same rows selected. mousePressed records the pressed column in the shared SortState and reads
 * that column's state to pick ascending, descending or unsorted. It then calls the model's
 * SortableModel methods. getSelectedItems saves the selected Row objects before the model
 * reorders, and restoreSelection reselects them by row ID afterwards. Both do nothing unless the
 * model is a MultiTypeTableModel.
 */
package qnext.external.services.common.gui.sort;

import java.awt.Cursor;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JTable;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableModel;

import qnext.external.services.common.gui.table.SortState;
import qnext.external.services.common.gui.table.MultiTypeTableModel;
import qnext.external.services.common.gui.table.Row;

public class SortHeaderListener extends MouseAdapter {

  private JTableHeader header;
  private SortState state;


  public SortHeaderListener(JTableHeader header, SortState state) {
    this.header = header;
    this.state = state;
  }


  public void resetSortState() {
    state.setPressedColumn(-1);
    state.setSortColumn(-1);
    state.reset();
  }


  @Override
  public void mousePressed(MouseEvent mouseEvent) {
    int column;
    int modelColumn;
    TableModel model;
    JTable table;
    boolean ascending;
    Row[] rows;

    // When the table is disabled, header presses change neither the sort nor the selection.
    if (!header.getTable().isEnabled()) {
      return;
    }

    // Ignore presses while the header shows a column resize cursor.
    if (header.getCursor().getType() == Cursor.E_RESIZE_CURSOR) {
      return;
    }

    table = header.getTable();
    column = header.columnAtPoint(mouseEvent.getPoint());
    // The view index keys the SortState, while the model sorts by model index; if model column 3
    // is dragged to view position 0, a press there gives column 0 and modelColumn 3.
    modelColumn = table.convertColumnIndexToModel(column);
    state.setPressedColumn(column);
    state.setSortColumn(column);
    header.repaint();

    // Stop a current cell edit in case the user is renaming a row.
    if (table.isEditing()) {
      table.getCellEditor().stopCellEditing();
    }

    // Sort states: 2 ascending, 1 descending, 0 unsorted.
    if (2 == state.getSortState(column)) {
      ascending = true;
    } else if (1 == state.getSortState(column)) {
      ascending = false;
    } else if (0 == state.getSortState(column)) {
      
      model = table.getModel();
      // Rows get new indices once the sort is cleared, so the selection is saved as Row objects
      // rather than as indices.
      if (model instanceof SortableModel) {
        // Remember the selection, restore the natural order and reselect the rows.
        rows = getSelectedItems();
        ((SortableModel)model).clearSort();
        restoreSelection(rows);
      }
      return;
      
    } else {
      // Any other state value leaves the model as it is.
      return;
    }

    model = table.getModel();
    if (model instanceof SortableModel) {
      // Remember the selection, sort and reselect the rows.
      rows = this.getSelectedItems();
      ((SortableModel)model).sortBy(modelColumn, ascending);
      restoreSelection(rows);
    }
  }


  /**
   * Returns null for a model that is not a MultiTypeTableModel, and an empty array when no row is
   * selected.
   */
  private Row[] getSelectedItems() {
    JTable table = header.getTable();
    TableModel model = table.getModel();
    int[] selection;
    Row[] rows = null;

    if (model instanceof MultiTypeTableModel) {
      MultiTypeTableModel tableModel = (MultiTypeTableModel)model;
      selection = table.getSelectedRows();
      rows = new Row[selection.length];
      for (int i = 0 ; i < rows.length ; i++) {
        rows[i] = tableModel.getRowAt(selection[i]);
      }
    }

    return rows;
  }


  private void restoreSelection(Row[] rows) {
    JTable table = header.getTable();
    TableModel model = table.getModel();
    int index;

    if (null == rows) {
      return;
    }

    if (model instanceof MultiTypeTableModel) {
      MultiTypeTableModel tableModel = (MultiTypeTableModel)model;

      for (int i = 0; i < rows.length; i++) {
        // Each saved row is found again by its row ID at its new index and added to the selection
        // one row at a time.
        index = tableModel.indexOfRowId(rows[i].getRowId());
        table.addRowSelectionInterval(index, index);
      }
    }
  }
}
