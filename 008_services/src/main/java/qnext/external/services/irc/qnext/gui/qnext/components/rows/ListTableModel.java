/*
 * Holds table rows in a list and reads each cell through Row.getValue by column index, with column
 * titles taken once from the subclass. Each change to the list fires the matching table event so
 * attached views refresh. getRows returns a copy, so edits to that list never reach the model.
 */
package qnext.external.services.irc.qnext.gui.qnext.components.rows;

import java.util.List;
import java.util.Vector;

import javax.swing.table.AbstractTableModel;

public abstract class ListTableModel extends AbstractTableModel {
  protected final List rows = createRows();
  /**
   * This runs during construction, before subclass fields are set, so getColumnNames must not
   * depend on subclass instance state. The column count stays fixed from then on.
   */
  private final String[] columnNames = getColumnNames();

  public abstract String[] getColumnNames();

  private List createRows() {
    return new Vector();
  }

  private List copyRows(List source) {
    return new Vector(source);
  }

  public List getRows() {
    return copyRows(rows);
  }

  public void setRows(List rows) {
    this.rows.clear();
    if (null != rows) {
      this.rows.addAll(rows);
    }
    fireTableStructureChanged();
  }

  public void setRow(Row row, int rowIndex) {
    rows.set(rowIndex, row);
    fireTableRowsUpdated(rowIndex, rowIndex);
  }

  public Row getRow(int rowIndex) {
    return (Row) rows.get(rowIndex);
  }

  public int indexOfRow(Row row) {
    return rows.indexOf(row);
  }

  public void addRow(Row row) {
    insertRow(row, getRowCount());
  }

  public void insertRow(Row row, int rowIndex) {
    // A row already present, by equals, is replaced at its existing index with an update event,
    // and rowIndex is ignored. Adding the same row twice leaves one copy.
    if (rows.contains(row)) {
      // in this case we try to overwrite the row
      setRow(row, rows.indexOf(row));
    } else {
      rows.add(rowIndex, row);
      fireTableRowsInserted(rowIndex, rowIndex);
    }
  }

  public void removeRowAt(int rowIndex) {
    rows.remove(rowIndex);
    fireTableRowsDeleted(rowIndex, rowIndex);
  }

  public void removeRow(Row row) {
    // An absent row gives index -1, and removing at -1 makes the list throw.
    removeRowAt(indexOfRow(row));

  }

  public int getColumnCount() {
    return columnNames.length;
  }

  public String getColumnName(int column) {
    return columnNames[column];
  }

  public int getRowCount() {
    return rows.size();
  }

  public boolean isEmpty() {
    return (0 == getRowCount());
  }

  public Object getValueAt(int rowIndex, int columnIndex) {
    if (columnIndex >= columnNames.length) {
      throw new IllegalArgumentException("Trying to access a not valid column :" + columnIndex);
    }
    if (rowIndex >= rows.size()) {
      throw new IllegalArgumentException("Trying to access a not valid row : " + rowIndex);
    }
    return getRow(rowIndex).getValue(columnIndex);
  }
}
