package qnext.external.services.common.gui.table.sorting;

/**
 * Listener for sorting requests of table columns.
 */
public interface ColumnListener
{
    /**
     * Handle callback to sort the table by the given column and direction.
     */
    public void sortChanged(int column, boolean ascending);

    /**
     * Reset the state of the column.
     */
    public void refresh();
}
