/*
 * Swing table model that keeps RowData rows in two lists: allRows in master order and rows, the
 * view that JTable reads and that every index bound check uses. Rows stored through the add,
 * insert and replace methods get ids from a static counter shared by all instances, and cells are
 * type-checked against the column descriptors. When comparator sorting is switched on by
 * sortColumn, new rows are placed into the view by binary search and removals find the master copy
 * by object, so the two lists may differ in order; clearSort copies master order back.
 * sortByColumn is a separate bubble sort that does not use the comparator. Renderers come from a
 * static factory method looked up by reflection on each column type.
 */
package qnext.external.services.common.gui.table.model;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Collections;
import java.util.Vector;

import javax.swing.Icon;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellRenderer;

import qnext.external.services.common.gui.table.header.ColumnComparator;
import qnext.external.services.common.gui.table.header.SortableTableModel;
import qnext.external.services.common.gui.table.model.column.CellValue;
import qnext.external.services.debuglog.DebugLog;
import qnext.external.services.lib.f.a.util.Destroyable;
import qnext.external.services.lib.f.a.util.MemoryUtil;

/**
 * TableModel implementation to contain multiple column classes.
 *
 */
public class MultiTypeTableModel extends AbstractTableModel implements Destroyable, SortableTableModel {
    
    /**
     * ColumnDescriptor entries; entry i gives the name and required value class of column i, and
     * the list size is the column count.
     */
    protected Vector              columns;
    /**
     * rows for view. Sorted by the comparator while sorting is enabled.
     */
    protected Vector              rows;
    /**
     * Icons looked up by position through getIcon; the constructor and setIcons copy the caller's
     * elements, so later changes to the given Vector are not seen here.
     */
    protected Vector              icons;
    /**
     * all rows. Table stores them without comparator sorting.
     */
    protected Vector              allRows;
    /**
     * Consulted only while sortEnabled is true; sortColumn throws before enabling sorting if it is
     * null.
     */
    protected ColumnComparator    comparator;

    /**
     * Direction used by sortByColumn: reset to true for a new column and flipped when the same
     * column is sorted again.
     */
    protected boolean             sortAscending = false;

    /**
     * Last column passed to sortByColumn; -1 means none yet, so the first call on any column sorts
     * ascending.
     */
    private int                   sortColumn = -1;

    /** Controls full sorting operations. **/
    private boolean               sortEnabled = false;
    
    /**
     * Static, so ids increase from 0 across every instance of this model rather than per table.
     */
    private static long           nextRowId  = 0;
    
    /**
     * Copies both Vectors so the caller keeps its own lists; a null argument gives an empty list.
     */
    public MultiTypeTableModel(Vector columnDescriptors, Vector icons) {
        if (null != columnDescriptors) {
            this.columns = new Vector(columnDescriptors);
        } else {
            this.columns = new Vector();
        }
        if (null != icons) {
            this.icons = new Vector(icons);
        } else {
            this.icons = new Vector();
        }
        this.rows = new Vector();
        this.allRows = new Vector();
    }
    
    public MultiTypeTableModel(Vector columnDescriptors) {
        this(columnDescriptors, null);
    }
    
    protected MultiTypeTableModel() {
        this(null, null);
    }
    
    /**
     * For each column, looks up a public no-argument newRenderObject on the column type and
     * invokes it with a null target, so it has to be static; the returned renderer becomes the
     * table's default for that class. A type without the method is logged and skipped.
     */
    public void installRenderers(JTable table) {
        for (int i = 0; i < columns.size(); i++) {
            ColumnDescriptor col = (ColumnDescriptor) columns.get(i);
            try {
                
                Method m = col.getType().getMethod("newRenderObject", (Class[]) null);
                
                if (m != null) {
                    TableCellRenderer rend = (TableCellRenderer) m.invoke(null, (Object[]) null);
                    table.setDefaultRenderer(col.getType(), rend);
                }
            } catch (NoSuchMethodException e) {
                DebugLog.log("NoSuchMethodException in MultiTypeTableModel", DebugLog.LogLevel.ERROR, false);
            } catch (SecurityException e) {
                DebugLog.log("SecurityException in MultiTypeTableModel", DebugLog.LogLevel.ERROR, false);
            } catch (IllegalAccessException e) {
                DebugLog.log("IllegalAccessException in MultiTypeTableModel", DebugLog.LogLevel.ERROR, false);
            } catch (InvocationTargetException e) {
                DebugLog.log("InvocationTargetException in MultiTypeTableModel", DebugLog.LogLevel.ERROR, false);
                e.printStackTrace();
            }
        }
    }
    
    /**
     * Replaces the table's default renderer for each column type with null, undoing
     * installRenderers.
     */
    public void uninstallRenderers(JTable table) {
        for (int i = 0; i < columns.size(); i++) {
            ColumnDescriptor col = (ColumnDescriptor) columns.get(i);
            if (null != col) {
                TableCellRenderer rend = table.getDefaultRenderer(col.getType());
                TableCellRenderer nullRend = rend;
                nullRend = null;
                table.setDefaultRenderer(col.getType(), nullRend);
            }
        }
    }
    
    /**
     * Refills the existing list in place; a null argument throws from addAll after the old icons
     * have already been removed.
     */
    public void setIcons(Vector icons) {
        this.icons.removeAllElements();
        this.icons.addAll(icons);
    }
    
    public Icon getIcon(int i) {
        return (Icon) icons.get(i);
    }
    
    /**
     * The descriptor is fetched first, so columnIndex must be a valid column. A row outside the
     * view, or a column the row has no cell for, is ignored silently; a value that is not an
     * instance of the column type, null included, throws ColumnTypeException and leaves the cell
     * unchanged. No table event fires here.
     */
    public void setCellValue(Object val, int rowIndex, int columnIndex) throws ColumnTypeException {
        ColumnDescriptor col = (ColumnDescriptor) columns.get(columnIndex);
        if (rowIndex >= 0 && rowIndex < getRowCount()) {
            RowData obj = (RowData) rows.get(rowIndex);
            if (obj != null && obj.size() > columnIndex) {
                if (!col.getType().isInstance(val)) {
                    throw new ColumnTypeException(col.getType().getName(), rowIndex, columnIndex);
                }
                
                obj.set(columnIndex, val);
            }
        }
    }
    
    /**
     * Returns null for a row outside the view or a column past the row's length, so a short row
     * reads as empty cells.
     */
    public Object getCellValue(int rowIndex, int columnIndex) {
        Object val = null;
        if (rowIndex >= 0 && rowIndex < getRowCount()) {
            RowData obj = (RowData) rows.get(rowIndex);
            if (obj != null && obj.size() > columnIndex) {
                val = obj.get(columnIndex);
            }
        }
        return val;
    }
    
    /**
     * Writes cell by cell, so row needs at least getColumnCount values; a type mismatch throws
     * part way, leaving earlier cells written and no update event fired.
     */
    public void updateRow(RowData row, int rowIndex) throws ColumnTypeException {
        int i;
        for (i = 0; i < getColumnCount(); i++) {
            setCellValue(row.get(i), rowIndex, i);
        }
        fireTableRowsUpdated(rowIndex, rowIndex);
    }
    
    /**
     * Returns a copy of the specified row
     */
    public RowData getRowCopy(int rowIndex) {
        // The copy has one cell per column holding the same object references, id 0 and no user
        // object.
        if (rowIndex >= 0 && rowIndex < getRowCount()) {
            RowData row = new RowData(null);
            for (int i = 0; i < getColumnCount(); i++) {
                row.add(getCellValue(rowIndex, i));
            }
            return row;
        }
        return null;
    }
    
    /**
     * Gives the replacement a fresh id; returns -1 and changes nothing when rowIndex is outside
     * the view.
     */
    public long replaceRow(RowData rowData, int rowIndex) {
        
        if (rowIndex >= 0 && rowIndex < getRowCount()) {
            long id = nextId();
            replaceRowWithId(id, rowData, rowIndex);
            return id;
        }
        
        return -1;
    }
    
    /**
     * rowIndex is bounded by the view size but used as a master index, and the row it replaces is
     * then located in the view by reference. Example: master [A,B,C], view [C,A,B], rowIndex 0
     * replaces A with X: master becomes [X,B,C], A is found at view 1, view becomes [C,X,B]. If
     * the old row is not in the view, the view slot at rowIndex is overwritten.
     */
    public void replaceRowWithId(long rowId, RowData obj, int rowIndex) {
        if (rowIndex >= 0 && rowIndex < getRowCount()) {
            obj.setId(rowId);
            RowData realObj = (RowData) allRows.get(rowIndex);
            allRows.set(rowIndex, obj);
            int realIndex = rowIndex;
            // Find out where this is in the viewable rows as well
            for (int i = 0; i < rows.size(); i++) {
                if (rows.elementAt(i) == realObj) {
                    realIndex = i;
                    break;
                }
            }
            rows.set(realIndex, obj);
            
            // Re-sorting fires a data-changed event; the row-updated event below then reports the
            // position from before the sort.
            if (null != comparator && true == sortEnabled) {
                sortRows();
            }
            
            fireTableRowsUpdated(realIndex, realIndex);
        } else {
            DebugLog.log("Try to set invalid row: " + rowIndex, DebugLog.LogLevel.ERROR, true);
        }
    }
    
    /**
     * Returns the stored view row itself, so changes made through it bypass type checks and
     * events.
     */
    public RowData getRow(int rowIndex) {
        if (rowIndex >= 0 && rowIndex < getRowCount()) {
            return (RowData) rows.get(rowIndex);
        }
        return null;
    }
    
    /**
     * Linear search of the view; the first match wins if ids repeat, which the *WithId methods
     * allow.
     */
    public RowData findRow(long id) {
        
        for (int i = 0; i < rows.size(); i++) {
            RowData obj = (RowData) rows.get(i);
            if (obj != null) {
                if (obj.getId() == id) {
                    return obj;
                }
            }
        }
        
        return null;
    }
    
    /**
     * Returns -1 for an index outside the view.
     */
    public synchronized long getRowId(int row) {
        RowData obj = getRow(row);
        if (obj != null) {
            return obj.getId();
        } else {
            return -1;
        }
    }
    
    public synchronized int indexOfRowId(long id) {
        for (int i = 0; i < rows.size(); i++) {
            RowData obj = (RowData) rows.get(i);
            if (obj != null && obj.getId() == id) {
                return i;
            }
        }
        
        return -1;
    }
    
    /**
     * Maps each view index on its own; an invalid index yields -1 in the same slot.
     */
    public synchronized long[] getRowIds(int[] indexList) {
        long[] rowIds = new long[indexList.length];
        for (int i = 0; i < indexList.length; i++) {
            rowIds[i] = getRowId(indexList[i]);
        }
        return rowIds;
    }
    
    /**
     * Stops at the first id match; null when no row has the id or the row is shorter than column.
     */
    public synchronized Object getCellValueById(long id, int column) {
        Object val = null;
        for (int i = 0; i < rows.size(); i++) {
            RowData obj = (RowData) rows.get(i);
            if (obj != null && obj.getId() == id) {
                if (obj.size() > column) {
                    val = obj.get(column);
                }
                break;
            }
        }
        return val;
      }
    
    /**
     * Builds the copy from the matched view index through getCellValue, so like getRowCopy it has
     * id 0 and no user object.
     */
    public synchronized RowData getRowCopyById(long id) {
        for (int i = 0; i < rows.size(); i++) {
            RowData obj = (RowData) rows.get(i);
            if (obj != null && obj.getId() == id) {
                
                RowData row = new RowData(null);
                
                for (int j = 0; j < getColumnCount(); j++) {
                    row.add(getCellValue(i, j));
                }
                
                return row;
            }
        }
        
        return null;
    }
    
    public synchronized RowData getRowById(long id) {
        for (int i = 0; i < rows.size(); i++) {
            RowData obj = (RowData) rows.get(i);
            if (obj != null && obj.getId() == id) {
                return obj;
            }
        }
        
        return null;
    }
    
    /**
     * The id is taken from the counter even if the type check in addRowWithId later throws.
     */
    public long addRow(RowData row) throws ColumnTypeException {
        long id = nextId();
        addRowWithId(id, row);
        return id;
    }
    
    /**
     * The row goes into the master list first, then into the view by binary search when comparator
     * sorting is on, or at the end otherwise, and the insert event fires before checkRow runs. So
     * a ColumnTypeException leaves the row stored in both lists; checkRow uses the last view index
     * only for its range test and exception message.
     */
    public void addRowWithId(long id, RowData row) throws ColumnTypeException {
        row.setId(id);
        allRows.add(row);

        if (null != comparator && true == sortEnabled) {
            insertSorted(row);
        } else {
            rows.add(row);
            int rowIndex = rows.size() - 1;
            fireTableRowsInserted(rowIndex, rowIndex);
        }
        checkRow(row, rows.size() - 1);
    }
    
    public long insertRow(RowData row, int rowIndex) throws ColumnTypeException {
        long id = nextId();
        insertRowWithId(id, row, rowIndex);
        return id;
    }
    
    /**
     * With comparator sorting, rowIndex only places the row in the master list (a negative index
     * or one equal to the view size appends), the view position comes from insertSorted, and no
     * type check runs. Otherwise a negative index delegates to addRowWithId, and any other index
     * inserts at the same place in both lists, which relies on them being aligned; an index past
     * the view size throws from Vector.add.
     */
    public void insertRowWithId(long id, RowData row, int rowIndex) throws ColumnTypeException {
        if (null != comparator && true == sortEnabled) {
            // the view position is chosen by the comparator
            if (rowIndex == getRowCount() || rowIndex < 0) {
                allRows.add(row);
            } else {
                allRows.add(rowIndex, row);
            }
            row.setId(id);
            insertSorted(row);
        } else {
            if (rowIndex < 0) {
                addRowWithId(id, row);
                return;
            }
            
            row.setId(id);
            
            if (rowIndex == getRowCount()) {
                rows.add(row);
                allRows.add(row);
            } else {
                rows.add(rowIndex, row);
                allRows.add(rowIndex, row);
            }
            
            checkRow(row, rowIndex);
            fireTableRowsInserted(rowIndex, rowIndex);
        }
    }
    
    /**
     * binarySearch returns a match index or -(insertion point)-1, e.g. -3 becomes insertion point
     * 2; on a match the new row goes before that equal element. The view must already be in
     * comparator order for the search to be valid.
     */
    private long insertSorted(RowData rowData) {
        int index = Collections.binarySearch(rows, rowData, comparator);
        if (index < 0) {
            index = Math.abs(index) - 1;
        }
        rows.add(index, rowData);
        fireTableRowsInserted(index, index);
        return rowData.getId();
    }
    
    /**
     * Truncates both lists to the same length; rows past count are deleted through deleteRows,
     * which fires the event. A larger count pads with null entries.
     */
    public void trimRows(int count) {
        if (count < getRowCount()) {
            deleteRows(count, getRowCount() - count);
        }
        // A negative count throws from setSize, after deleteRows has removed every row.
        rows.setSize(count);
        allRows.setSize(count);
    }
    
    /**
     * Removes up to count view rows from rowIndex, clamped to the rows that exist: with 10 rows,
     * rowIndex 8 and count 5, two rows go and one event reports 8..9. A count of zero or less
     * removes nothing and fires nothing. While sorted, the master copy is removed by object
     * because the two orders differ.
     */
    public void deleteRows(int rowIndex, int count) {
        int toRemove = Math.min(count, getRowCount() - rowIndex);

        for (int i = 0; i < toRemove; i++) {
            Object removed = rows.remove(rowIndex);
            if (true == sortEnabled) {
                allRows.remove(removed);
            } else {
                allRows.remove(rowIndex);
            }
        }
        if (toRemove > 0) {
            int endRow = rowIndex + toRemove - 1;
            fireTableRowsDeleted(rowIndex, endRow);
        }
    }
    
    /**
     * Expects indexList in ascending order: each removal shifts later rows up by one, so entry i
     * is reduced by i. Example: [2,5] removes view row 2, then view row 4, which was row 5 before.
     * Ids are read before removal and returned in input order, and one event fires per row.
     */
    public long[] removeRowsByIndex(int[] indexList) {
        long[] rowIds = new long[indexList.length];
        for (int i = 0; i < indexList.length; i++) {
            int realIdx = indexList[i] - i;
            rowIds[i] = getRowId(realIdx);
            Object removed = rows.remove(realIdx);
            /*
             * index in rows and allRows
             * depends on sortEnabled. If table is not sorted
             * index in rows is same as index in allRows.
             */
            if (true == sortEnabled) {
                allRows.remove(removed);
            } else {
                allRows.remove(realIdx);
            }
            fireTableRowsDeleted(indexList[i] - i, indexList[i] - i);
        }
        return rowIds;
    }
    
    /**
     * index addresses the view; the master copy is removed by object when the orders can differ
     * and by the same index otherwise. Returns the removed row.
     */
    public Object removeRowAt(int index) {
        Object deletedRow;
        
        if (null != comparator && true == sortEnabled) {
            deletedRow = rows.remove(index);
            allRows.remove(deletedRow);
            fireTableRowsDeleted(index, index);
        } else {
            /*
             * index in rows and allRows
             * depends on sortEnabled. If table is not sorted
             * index in rows is same as index in allRows.
             */
            deletedRow = rows.remove(index);
            allRows.remove(index);
            fireTableRowsDeleted(index, index);
        }

        return deletedRow;
    }
    
    /**
     * Without comparator sorting the lists are aligned, so the master index is also the view index
     * and removeRowAt handles it.
     */
    public Object removeMasterRowAt(int index) {
        Object deletedMasterRow;

        if (null != comparator && true == sortEnabled) {
            // Here the index addresses allRows; the event reports the row's view position.
            deletedMasterRow = allRows.remove(index);
            int viewIndex = rows.indexOf(deletedMasterRow);
            rows.remove(viewIndex);
            fireTableRowsDeleted(viewIndex, viewIndex);
        } else {
            deletedMasterRow = removeRowAt(index);
        }
        return deletedMasterRow;
    }
    
    /**
     * Full re-sort of the view followed by a data-changed event; does nothing unless comparator
     * sorting is on.
     */
    private void sortRows() {
        if (null != comparator && true == sortEnabled) {
            Collections.sort(rows, comparator);
            fireTableDataChanged();
        }
    }
    
    /**
     * Removes count view rows from rowIndex, firing one deletion event per row at the same index,
     * since each removal moves the next row there. Unlike deleteRows the count is not clamped, so
     * a range past the end throws from Vector.remove after the earlier rows are already gone.
     */
    public Object[] takeRows(int rowIndex, int count) {
        Object[] takenRows = new Object[count];
        
        int i;
        for (i = rowIndex; i < rowIndex + count; i++) {
            /**
             * Depends on sortEnabled remove rows and allRows by same or different index
             */
            Object removed = rows.remove(rowIndex);
            if ( true == sortEnabled) {
                allRows.remove(removed);
            } else {
                allRows.remove(rowIndex);
            }
            // The returned array keeps the removed rows in their former view order.
            takenRows[i - rowIndex] = removed;
            fireTableRowsDeleted(rowIndex, rowIndex);
        }
        
        return takenRows;
    }
    
    public void clearRows() {
        // A single deletion event covers 0..rowCount-1; an empty view fires nothing.
        int rowCount = rows.size();
        
        if (rowCount > 0) {
            rows.removeAllElements();
            allRows.removeAllElements();
            fireTableRowsDeleted(0, rowCount - 1);
        }
    }
    
    /**
     * Returns without checking when rowIndex is outside the view. Otherwise each cell the row has
     * must be an instance of its column type, so null cells fail; cells missing from a short row
     * are not checked.
     */
    public void checkRow(RowData row, int rowIndex) throws ColumnTypeException {
        if (!(rowIndex >= 0 && rowIndex < getRowCount())) {
            return;
        }
        for (int i = 0; i < getColumnCount(); i++) {
            ColumnDescriptor col = (ColumnDescriptor) columns.get(i);
            if (row.size() > i && !col.getType().isInstance(row.get(i))) {
                throw new ColumnTypeException(col.getType().getName(), rowIndex, i);
            }
        }
    }
    
    /**
     * Bubble sort on the view through compareRows, repeated until a whole pass makes no swap;
     * adjacent rows swap only when strictly out of order, so equal values keep their order.
     * Calling twice with the same column sorts ascending, then descending.
     */
    public void sortByColumn(int columnIndex) {
        
        // Check if we're ascending or descending on this column
        if (columnIndex != sortColumn) {
            sortAscending = true;
        } else {
            sortAscending = !sortAscending;
        }
        sortColumn = columnIndex;
        
        boolean sorted = true;
        
        while (sorted) {
            sorted = false;
            
            int numRows = 0;
            if (rows != null) {
                numRows = rows.size();
            }
            
            for (int i = 0; i < numRows - 1; i++) {
                int result = compareRows(i, columnIndex);
                if ((sortAscending && result > 0) || (!sortAscending && result < 0)) {
                    Object obj = rows.remove(i);
                    rows.insertElementAt(obj, i + 1);
                    sorted = true;
                }
            }
        }

        // Without comparator sorting the view and master lists share indices, so keep them aligned
        if (!sortEnabled) {
            allRows.clear();
            allRows.addAll(rows);
        }

        // Update the table
        fireTableDataChanged();
    }
    
    
    /**
     * Compares view rows row and row+1 in column col by the first cell's runtime type: CellValue
     * by compareTo, String ignoring case when the second is non-null, Number by compareNumbers,
     * and Boolean with true before false. Any other type, or a null first cell, compares as 0. The
     * second cell is cast to the first one's type, so mixed types in a column throw
     * ClassCastException.
     */
    private int compareRows(int row, int col) {
        Object first = getCellValue(row, col);
        Object second = getCellValue(row + 1, col);
        int result = 0;
        
        if (first instanceof CellValue) {
            result = (((CellValue) first).compareTo((CellValue) second));
        } else if (first instanceof String && null != second) {
            result = (((String) first).compareToIgnoreCase((String) second));
        } else if (first instanceof Number) {
            result = compareNumbers((Number) first, (Number) second);
        } else if (first instanceof Boolean) {
            if (((Boolean) first).booleanValue() != ((Boolean) second).booleanValue()) {
                result = (((Boolean) first).booleanValue() ? -1 : 1);
            }
        }
        
        return result;
    }
    
    /**
     * Picks the comparison width from the first value's class alone: Long, Integer or Float; any
     * other Number gives 0, so the pair stays unswapped. Failures of the value calls are caught
     * and leave that side at 0, e.g. Long 5 against null compares 5 with 0 and returns 1.
     */
    protected int compareNumbers(Number first, Number second) {
        int result = 0;
        
        if (first instanceof Long) {
            long val1 = 0, val2 = 0;
            try {
                val1 = first.longValue();
            } catch (Exception e) {
            }
            try {
                val2 = second.longValue();
            } catch (Exception e) {
            }
            if (val1 > val2) {
                result = 1;
            } else if (val1 == val2) {
                result = 0;
            } else {
                result = -1;
            }
            
        } else if (first instanceof Integer) {
            int val1 = 0, val2 = 0;
            try {
                val1 = first.intValue();
            } catch (Exception e) {
            }
            try {
                val2 = second.intValue();
            } catch (Exception e) {
            }
            if (val1 > val2) {
                result = 1;
            } else if (val1 == val2) {
                result = 0;
            } else {
                result = -1;
            }
            
        } else if (first instanceof Float) {
            float val1 = 0, val2 = 0;
            try {
                val1 = first.floatValue();
            } catch (Exception e) {
            }
            try {
                val2 = second.floatValue();
            } catch (Exception e) {
            }
            if (val1 > val2) {
                result = 1;
            } else if (val1 == val2) {
                result = 0;
            } else {
                result = -1;
            }
        }
        return result;
    }
    
    /*
     * (non-Javadoc)
     * @see javax.swing.table.TableModel#getColumnCount()
     */
    public int getColumnCount() {
        return columns.size();
    }
    
    /*
     * (non-Javadoc)
     * @see javax.swing.table.TableModel#getRowCount()
     */
    public int getRowCount() {
        // Counts the view list, which is the bound for every row index check in this class.
        return rows.size();
    }
    
    /*
     * (non-Javadoc)
     * @see javax.swing.table.TableModel#getValueAt(int, int)
     */
    public Object getValueAt(int rowIndex, int columnIndex) {
        return getCellValue(rowIndex, columnIndex);
    }
    
    /*
     * (non-Javadoc)
     * @see javax.swing.table.AbstractTableModel#getColumnName(int)
     */
    @Override
    public String getColumnName(int column) {
        // Returns null past the last column; a negative index throws from Vector.get.
        if (column >= getColumnCount()) {
            return null;
        }
        return ((ColumnDescriptor) columns.get(column)).getName();
    }
    
    /*
     * (non-Javadoc)
     * @see javax.swing.table.AbstractTableModel#getColumnClass(int)
     */
    @Override
    public Class getColumnClass(int columnIndex) {
        return ((ColumnDescriptor) columns.get(columnIndex)).getType();
    }
    
    protected synchronized long nextId() {
        // Post-increment returns the current value, so the first id handed out is 0.
        return nextRowId++;
    }
    
    public void destroy() {
        MemoryUtil.release(columns);
        MemoryUtil.release(rows);
        MemoryUtil.release(allRows);
        MemoryUtil.release(icons);
    }

    /**
     * Throws before changing any state when no comparator is set. Otherwise switches comparator
     * sorting on, so later adds, inserts and replacements keep the view in comparator order; the
     * master list is left as is for clearSort to restore.
     */
    public void sortColumn(int column, boolean ascending) {
        if (comparator == null) {
            throw new NullPointerException("Comparator not set for table model.");
        }

        sortEnabled = true;
        comparator.setColumn(column);
        comparator.setAscending(ascending);
        Collections.sort(rows, comparator);
        fireTableDataChanged();
    }

    /**
     * Removals made while sorted updated allRows by object, so the restored view holds exactly the
     * surviving rows in master order.
     */
    public void clearSort() {
        sortEnabled = false;
        // Restores the view to master order; an order applied by sortByColumn while comparator
        // sorting was on is lost too.
        rows.clear();
        rows.addAll(allRows);
        fireTableDataChanged();
    }

    public boolean isSortEnabled() {
        return sortEnabled;
    }
}
