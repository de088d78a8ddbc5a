package qnext.external.services.common.gui.table.header;

/**
 * Column numbers passed to sortColumn are model indices; the header listener converts from view
 * order before calling.
 */
public interface SortableTableModel {

    /**
     * Sort the column.
     * 
     * @param column the column to be sorted.
     * @param ascending the sort direction.
     */
    public void sortColumn(int column, boolean ascending);
    
    /**
     * Clear all sorting data.
     * 
     */
    public void clearSort();
}
