/*
 * Abstract comparator base that stores a sort column index and a direction, defaulting to column 0
 * and ascending, for subclasses to read when they compare two rows.
 */
package qnext.external.services.common.gui.table.sorting;

import java.util.Comparator;

/**
 * Base class for sort comparators based on a column index, and
 * direction
 */
public abstract class SortComparator implements Comparator
{
    protected int sortColumn = 0;
    protected boolean ascending = true;

    public void setSortColumn(int column)
    {
        sortColumn = column;
    }

    public int getSortColumn()
    {
        return sortColumn;
    }

    public void setAscending(boolean isAscending)
    {
        ascending = isAscending;
    }

    public boolean isAscending()
    {
        return ascending;
    }

    /**
     * Nothing here applies sortColumn or ascending, so each subclass's compare must honour them
     * itself.
     */
    abstract public int compare(Object one, Object two);
}
