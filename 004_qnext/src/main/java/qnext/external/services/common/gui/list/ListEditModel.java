/*
 * A ListModel that also stores edited row values and says which rows are editable.
 */
package qnext.external.services.common.gui.list;

import javax.swing.ListModel;

public interface ListEditModel extends ListModel
{
    void setValueAt(final Object aValue, final int rowIndex);

    boolean isRowEditable(final int rowIndex);
}
