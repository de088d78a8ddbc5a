package qnext.external.services.common.gui.sort;

import java.util.Comparator;

/**
 * Base for column-aware comparators; the column and direction are read by subclasses in compare.
 */
public abstract class SortComparator implements Comparator {

  /**
   * Column index used by compare; starts at the first column.
   */
  protected int column = 0;
  /**
   * Direction flag consulted by subclasses; starts ascending.
   */
  protected boolean ascending = true;

  public SortComparator() {}

  /**
   * Sets the column index to be sorted.
   */
  public void setColumn(int column) { this.column = column; }

  /**
   * Returns the column index being sorted.
   */
  public int getColumn() { return column; }

  /**
   * Sets the ascending/descending sort flag.
   */
  public void setAscending(boolean ascending) { this.ascending = ascending; }

  /**
   * Flag indicating ascending sort.
   */
  public boolean isAscending() { return ascending; }

  /**
   * Implements the algorithm for comparing two items of data.
   * @param a The first object to compare
   * @param b The second object to compare
   * @return a negative value if <code>a</code> comes before <code>b</code> in the sorted list,
   *         <code>0</code> if the two items have the same rank,
   *         a positive value if <code>a</code> comes after <code>b</code> in the sorted list
   */
  public abstract int compare(Object a, Object b);
}
