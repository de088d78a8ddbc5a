/*
 * Converts a clicked header's view column to its model column. If the table's model is a
 * SortableModel, it asks the model to sort by that column, then refreshes the dialog's buttons.
 * Every TableColumnModelListener method is empty. Its state is kept in model indexes, which stay
 * the same when columns are dragged, so a moved column keeps its direction.
 */
package qnext.external.services.common.gui.transfer.listener;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JTable;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.TableColumnModelEvent;
import javax.swing.event.TableColumnModelListener;

import qnext.external.services.common.gui.sort.SortableModel;
import qnext.external.services.common.gui.transfer.TransferTableDialog;

/**
 * Sorts a transfer dialog's table by the column whose header is clicked: ascending first, then
 * descending on the next click of the same column. A moved column keeps its sort.
 */
public class TransferHeaderListener extends MouseAdapter implements TableColumnModelListener {

	private final TransferTableDialog dialog;
	/**
	 * -1 until the first sortable click; holds a model index, not a view index.
	 */
	private int sortColumn = -1;
	private boolean ascending;

	public TransferHeaderListener(TransferTableDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void mouseClicked(MouseEvent e) {
		JTable table = dialog.getTable();
		// columnAtPoint gives -1 outside every column, and convertColumnIndexToModel returns a
		// negative index unchanged, so the check below drops such clicks.
		int column = table.convertColumnIndexToModel(dialog.getTableHeader2().columnAtPoint(e.getPoint()));
		if (column < 0 || !(table.getModel() instanceof SortableModel))
			return;
		// Clicking the same column again flips the direction, and any other column starts
		// ascending. For example, A gives ascending, A again gives descending, then B gives
		// ascending.
		ascending = column == sortColumn ? !ascending : true;
		sortColumn = column;
		((SortableModel) table.getModel()).sortBy(column, ascending);
		// Runs after every sort, so the buttons match the re-sorted table.
		dialog.updateButtonStates();
	}

	public void columnAdded(TableColumnModelEvent e) {
	}

	public void columnRemoved(TableColumnModelEvent e) {
	}

	public void columnMoved(TableColumnModelEvent e) {
	}

	public void columnMarginChanged(ChangeEvent e) {
	}

	public void columnSelectionChanged(ListSelectionEvent e) {
	}
}
