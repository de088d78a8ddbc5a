/*
 * Receives cell selection change events, such as those CellSelectionModel fires to its registered
 * listeners.
 */
package qnext.external.services.common.gui.table.cellselection;

import java.util.EventListener;

public interface KTableSelectionListener extends EventListener {

    public void valueChanged(CellSelectionEvent e);
}
