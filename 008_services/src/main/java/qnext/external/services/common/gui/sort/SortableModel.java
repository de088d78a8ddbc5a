package qnext.external.services.common.gui.sort;

/**
 * Implemented by table models that can reorder their rows on request and return to their natural
 * order.
 */
public interface SortableModel {

  /**
   * Sorts a table model.
   * @param column int Column to sort by.
   * @param ascending boolean Sort in ascending order (true) or descending order (false).
   */
  public void sortBy(int column, boolean ascending);

  /**
   * Clears the sort, restoring the natural order of the table model.
   */
  public void clearSort();
}
