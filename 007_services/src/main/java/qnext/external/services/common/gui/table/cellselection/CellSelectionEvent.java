package qnext.external.services.common.gui.table.cellselection;

import javax.swing.event.ListSelectionEvent;

/**
 * List selection event which also carries the column of the change.
 */
public class CellSelectionEvent extends ListSelectionEvent
{
    /**
     * The column is -1 for events that only report a change of the adjusting state.
     */
    protected int column;

    public CellSelectionEvent(Object source, int firstRow, int lastRow,
            int column, boolean isAdjusting)
    {
        super(source, firstRow, lastRow, isAdjusting);
        this.column = column;
    }

    public int getColumn()
    {
        return column;
    }
}
