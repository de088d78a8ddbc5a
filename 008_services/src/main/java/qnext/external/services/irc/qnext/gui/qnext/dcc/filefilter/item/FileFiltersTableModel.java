/*
 * Presents a FileFilterSet as table rows, with the default item fixed at row 0 and the list items
 * shifted down by one. Example: with the list [A, B], row 0 is the default, row 1 is A, row 2 is
 * B, and getRowCount returns 3. Each Row-based override routes the generic list model API through
 * these offset-aware methods; subclasses supply the column names.
 */
package qnext.external.services.irc.qnext.gui.qnext.dcc.filefilter.item;

import qnext.external.services.irc.qnext.gui.qnext.components.rows.ListTableModel;
import qnext.external.services.irc.qnext.gui.qnext.components.rows.Row;

public abstract class FileFiltersTableModel extends ListTableModel {

    /**
     * Must be set before indexOfItem, insertItem or getValueAt on row 0 are used, since they
     * dereference it.
     */
    private FileFilterItem defaultItem;

    public int indexOfItem(FileFilterItem item) {
        if (defaultItem.equals(item)) {
            return 0;
        }

        // Otherwise we ask the superclass....
        return super.indexOfRow(item) + 1;
    }

    @Override
    public int getRowCount() {
        // One extra row for the default item, so an empty list still shows one row.
        return super.getRowCount() + 1;
    }

    public FileFilterItem getItemAt(int row) {
        if (row == 0) {
            return defaultItem;
        }

        return (FileFilterItem) super.getRow(row - 1);
    }

    public void setItemAt(FileFilterItem item, int row) {
        if (row == 0) {
            defaultItem = item;
        }
        else {
            // rows holds only the list items, hence the offset of one.
            rows.set(row - 1, item);
        }
        fireTableRowsUpdated(row, row);
    }

    public void insertItem(FileFilterItem item, int row) {
        // A duplicate by equals, that is by file types ignoring case, replaces the existing row
        // instead of adding one. Only a new file-type list is inserted, at list position row - 1.
        if (defaultItem.equals(item)) {
            setItemAt(item, 0);
        }
        else if (rows.contains(item)) {
            setItemAt(item, rows.indexOf(item) + 1);
        }
        else {
            rows.add(row - 1, item);
            fireTableRowsInserted(row, row);
        }
    }

    @Override
    public void removeRowAt(int row) {
        // Row 0 is the default item and is never removed.
        if (row == 0) {
            return;
        }
        rows.remove(row - 1);
        fireTableRowsDeleted(row, row);
    }

    public void removeItem(FileFilterItem item) {
        removeRowAt(indexOfItem(item));
    }

    @Override
    public Object getValueAt(int row, int column) {
        if (row == 0) {
            return defaultItem.getValue(column);
        }

        return super.getValueAt(row, column);
    }

    /**
     * Moves the item one step closer to the top if possible.
     * @param index
     */
    public void moveUp(int index) {
        // Cannot move rows 0 and 1 up, and the selected item must exist
        if (index > 1 && index < getRowCount()) {
            // Example: index 3 swaps with row 2, while index 1 is refused so no list item can take
            // the default row's place.
            FileFilterItem firstItem = getItemAt(index);
            FileFilterItem secondItem = getItemAt(index - 1);

            // "Swap"
            setItemAt(firstItem, index - 1);
            setItemAt(secondItem, index);
        }
    }

    /**
     * Moves the item one step away from the top if possible.
     * @param index
     */
    public void moveDown(int index) {
        // Cannot move top (0), bottom (size-1) and
        // Must be a selected item
        if (index > 0 && index < getRowCount() - 1) {
            // Example: with 4 rows, index 2 swaps with row 3, while index 3 (the last) and index 0
            // (the default) stay put. Each swap fires two row-updated events through setItemAt.
            FileFilterItem firstItem = getItemAt(index);
            FileFilterItem secondItem = getItemAt(index + 1);

            // "Swap"
            setItemAt(firstItem, index + 1);
            setItemAt(secondItem, index);
        }
    }

    public FileFilterItem getDefaultItem() {
        return defaultItem;
    }

    public void setDefaultItem(FileFilterItem defaultItem) {
        this.defaultItem = defaultItem;
    }

    @Override
    public void removeRow(Row row) {
        removeItem((FileFilterItem) row);
    }

    @Override
    public void insertRow(Row row, int index) {
        insertItem((FileFilterItem) row, index);
    }

    @Override
    public int indexOfRow(Row row) {
        return indexOfItem((FileFilterItem) row);
    }

    @Override
    public Row getRow(int row) {
        return getItemAt(row);
    }

    @Override
    public void setRow(Row row, int index) {
        setItemAt((FileFilterItem) row, index);
    }
}
