/*
 * Declares what a header's sort logic offers the code that handles clicks: read a column's state,
 * record the pressed column, advance the sort and restore starting states.
 */
package qnext.external.services.common.gui.table;

/**
 * The sort state of a table header's columns: 2 ascending, 1 descending, 0 unsorted.
 */
public interface SortState {

	int getSortState(int column);

	void setPressedColumn(int column);

	/**
	 * Sorts by the column: a click on the sorted column moves it to its next state.
	 */
	void setSortColumn(int column);

	/**
	 * Puts every column back to its first state.
	 */
	void reset();
}
