/*
 * Receives selection changes for transfer items named by long IDs, and saves or restores a
 * selection.
 */
package qnext.external.services.common.gui.transfer;

public interface TransferSelectionListener {

  public void setSelected(long[] itemIds, boolean selected);

  public void saveSelection(long[] itemIds);

  public void restoreSelection(long[] itemIds);

  public void clearSelection();
}
