/*
 * Turns clicks on the dialog's table header into sorts of the table model, remembering the last
 * column and direction between clicks; the column-model callbacks do nothing.
 */
package qnext.external.services.common.gui.filetransferdialog.listeners;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JTable;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.TableColumnModelEvent;
import javax.swing.event.TableColumnModelListener;

import qnext.external.services.common.gui.filetransferdialog.FileTransferDialogBase;
import qnext.external.services.common.gui.table.header.SortableTableModel;

/**
 * Sorts the file transfer table by the clicked column, ascending first and then flipping on each
 * click of the same column.
 */
public class HeaderListener extends MouseAdapter implements TableColumnModelListener {

	private final FileTransferDialogBase dialog;
	/**
	 * -1 means no column has been sorted yet, so the first click on any column sorts ascending.
	 */
	private int sortColumn = -1;
	private boolean ascending;

	public HeaderListener(FileTransferDialogBase dialog) {
		this.dialog = dialog;
	}

	public void mouseClicked(MouseEvent e) {
		JTable table = dialog.getTable();
		// columnAtPoint gives a view index, or -1 off any column; mapping it to the model index
		// keeps moved columns sorting their own data.
		int column = table.convertColumnIndexToModel(dialog.getTableHeader2().columnAtPoint(e.getPoint()));
		if (column < 0 || false == table.getModel() instanceof SortableTableModel) {
			return;
		}
		// Example: clicking column 2 three times gives ascending, descending, ascending; a later
		// click on column 0 starts again at ascending.
		ascending = (column == sortColumn) ? !ascending : true;
		sortColumn = column;
		((SortableTableModel) table.getModel()).sortColumn(column, ascending);
		// Called after the sort, so the dialog re-reads the selection once the rows have moved.
		dialog.onSelectionChanged();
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
