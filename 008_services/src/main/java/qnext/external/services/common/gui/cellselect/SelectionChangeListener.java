package qnext.external.services.common.gui.cellselect;

import java.util.EventListener;

/**
 * <p>
 * Title: SelectionChangeListener
 * 
 * </p>
 * <p>
 * Description: Receives column selection change events.
 * 
 * </p>
 */
public interface SelectionChangeListener extends EventListener
{
  /**
   * Is invoked when a selection change has been made
   * 
   * @param event
   */
  void selectionChanged(ColumnSelectionEvent event);
}
