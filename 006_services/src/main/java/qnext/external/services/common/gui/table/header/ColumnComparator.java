/*
 * Keeps the column and direction that a subclass's compare reads; it starts on column 0,
 * ascending.
 */
package qnext.external.services.common.gui.table.header;

import java.util.Comparator;

/**
 * Orders the rows of a table by one column, ascending or descending.
 */
public abstract class ColumnComparator implements Comparator
{
	protected int sortColumn;

	protected boolean ascending = true;

	public void setColumn(int column)
	{
		sortColumn = column;
	}

	public void setAscending(boolean ascending)
	{
		this.ascending = ascending;
	}
}
