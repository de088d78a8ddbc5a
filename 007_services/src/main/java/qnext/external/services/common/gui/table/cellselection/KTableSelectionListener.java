/*
 * Listener interface for cell selection changes, receiving events that also carry the changed
 * column.
 */
package qnext.external.services.common.gui.table.cellselection;

import java.util.EventListener;

public interface KTableSelectionListener extends EventListener
{
    void selectionChanged(CellSelectionEvent event);

}
