/*
 * Turns mouse presses on a table header into column sorting. A press on an enabled table, when the
 * header is not showing the resize cursor, updates the header renderer's sort state for the
 * clicked column, repaints the header, stops any cell edit, then reads that state back: 2 calls
 * sortColumn with true, 1 calls it with false, 0 clears the model's sort and any other value does
 * nothing more. Around the model call the selected rows are captured as RowData objects and
 * reselected afterwards by id.
 */
package qnext.external.services.common.gui.table.header;

import java.awt.Cursor;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JTable;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableModel;

import qnext.external.services.common.gui.table2.SortHeaderRenderer;
import qnext.external.services.common.gui.table.model.RowData;
import qnext.external.services.common.gui.table.model.MultiTypeTableModel;

public class HeaderClickListener extends MouseAdapter {

    private JTableHeader       header;
    private SortHeaderRenderer sorter;
    
    /**
     * 
     * @param sorter The sorted header that handles change of sort state.   
     */
    public HeaderClickListener(JTableHeader header, SortHeaderRenderer sorter) {
        this.header = header;
        this.sorter = sorter;
    }

    public void reset()
    {
        sorter.resetSortState();
    }

    @Override
    public void mousePressed(MouseEvent e) {
        
        // Ignore when table is disabled.
        if(header.getTable().isEnabled() == false)
            return;

        // Ignore during resize.
        if(header.getCursor().getType() == Cursor.E_RESIZE_CURSOR)
            return;
        
        JTable table = header.getTable();
        // vc is the view column under the mouse and mc its model index; they differ once columns
        // are reordered, so the renderer is given vc while the model sort uses mc.
        int vc = header.columnAtPoint(e.getPoint());
        int mc = table.convertColumnIndexToModel(vc);
        sorter.setSortedColumn(vc);
        sorter.cycleSortState(vc);
        header.repaint();

        if (table.isEditing()) 
            table.getCellEditor().stopCellEditing();

        boolean isDescending;
        // The state is read after the renderer was updated, so the branch follows the new state,
        // not the one shown before the click.
        if(2 == sorter.getSortState(vc)) {
            isDescending = true;
        } else if(1 == sorter.getSortState(vc)) {
            isDescending = false;
        } else {
            // If the column was in the initial state restore the table to an
            // unsorted state.
            if(0 == sorter.getSortState(vc)) {
                // Double check that its a sortable table.
                TableModel tm = table.getModel();            
                if(tm instanceof SortableTableModel) {
                    SortableTableModel sortModel = (SortableTableModel) tm;
                    // Selection is captured before clearSort because row positions change with the
                    // order; restoreSelection then finds each row again by its id.
                    RowData[] oldRows = selectedCells();
                    sortModel.clearSort();
                    restoreSelection(oldRows);                
                }
            }
            // Returning here keeps states other than 1 and 2 from reaching the sort call below.
            return;
        }

        // Double check that its a sortable table.
        TableModel tm = table.getModel();            
        if(tm instanceof SortableTableModel) {
            SortableTableModel sortModel = (SortableTableModel) tm;
            RowData[] oldRows = selectedCells();
            sortModel.sortColumn(mc, isDescending);
            restoreSelection(oldRows);
        }
    }

    /**
     * Returns null when the model is not a MultiTypeTableModel, which restoreSelection reads as
     * nothing to restore; otherwise it holds one RowData per selected row, fetched with getRow
     * using the indices from getSelectedRows.
     */
    private RowData[] selectedCells() {
        JTable table = header.getTable();
        TableModel tm = table.getModel();   
        RowData[] oldRows = null; 
        if(tm instanceof MultiTypeTableModel) {
            MultiTypeTableModel rowSortModel = (MultiTypeTableModel) tm;
            int[] vrows = table.getSelectedRows();
            
            oldRows = new RowData[vrows.length]; 
            for(int i = 0; i < oldRows.length; i++) 
               oldRows [i] = rowSortModel.getRow(vrows[i]);            
        }
        return oldRows;
    }

    /**
     * Restore the selected rows.
     * 
     * @param oldRows
     */
    private void restoreSelection(RowData[] oldRows) {
        JTable table = header.getTable();
        TableModel tm = table.getModel();   
        
        if(null == oldRows)
            return;
        
        if(tm instanceof MultiTypeTableModel) {
            MultiTypeTableModel rowSortModel = (MultiTypeTableModel) tm;
            for(int i = 0; i < oldRows.length; i++) {
                // A negative index means the row id is no longer in the model, so that row is
                // skipped; found rows are added to whatever selection the table already holds.
                int row = rowSortModel.indexOfRowId(oldRows[i].getId());
                if (0 <= row) {
                    table.addRowSelectionInterval(row, row);
                }
            }
        }        
    }

}
