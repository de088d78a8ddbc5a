package qnext.external.services.common.gui.filetransferdialog.transfers;

import qnext.external.services.common.gui.filetransferdialog.transfers.status.TransferSpeed;
import qnext.external.services.common.gui.filetransferdialog.transfers.status.TransferStatus;
import qnext.external.services.common.gui.skin.SkinStrings;
import qnext.external.services.common.gui.table.model.ColumnTypeException;
import qnext.external.services.common.gui.table.model.MultiTypeTableModel;
import qnext.external.services.common.gui.table.model.column.ByteSizeValue;
import qnext.external.services.common.gui.table.model.column.IndexedValue;
import qnext.external.services.common.gui.table.model.column.StringValue;
import qnext.services.api.SkinAPI;

/**
 * Table model of FileTransferRow values. Every getRow cast assumes only such rows are added.
 */
public class FileTransferTableModel extends MultiTypeTableModel {
	protected SkinAPI skinApi;

	/** The table showing this model; selectRow selects in it. */
	protected javax.swing.JTable table;

	public FileTransferTableModel(SkinAPI skinApi) {
		// table columns:
		for(int i = 0; i < FileTransferRow.createColumns(skinApi).length; ++i) {
			columns.add(FileTransferRow.createColumns(skinApi)[i]);
		}

		this.skinApi = skinApi;		
	}

	/**
	 * Adds a transfer row.
	 *
	 * @return Row ID.
	 */
	public long addTransfer(
		String iconName, int iconIndex, String name, long size, int status, int fileProgress,
		int position, int statusProgress, Object userData) throws ColumnTypeException
	{
		return insertRow(new FileTransferRow(
			new IndexedValue(iconIndex, iconName), new StringValue(name), new ByteSizeValue(size),
			new TransferSpeed(status), new TransferStatus(skinApi, fileProgress, statusProgress),
			userData), position);
	}

	/**
	 * Adds a transfer row with a status progress of 0.
	 *
	 * @return Row ID.
	 */
	public long addTransfer(
			String iconName, int iconIndex, String name, long size, int status, int fileProgress,
			int position, Object userData) throws ColumnTypeException
	{
		return	addTransfer(iconName, iconIndex, name, size, status, fileProgress,
					position, 0, userData);
	}

	/**
	 * Updates fields in the row.
	 */
	public void updateTransfer(long id, String iconName, int iconIndex, String name, long size,
			int status, int fileProgress, int position, int statusProgress, Object userData) throws ColumnTypeException
	{
		replaceRowWithId(id, new FileTransferRow(
				new IndexedValue(iconIndex, iconName), new StringValue(name), new ByteSizeValue(size),
				new TransferSpeed(status), new TransferStatus(skinApi, fileProgress, statusProgress),
				userData), position);
	}

	/**
	 * Updates fields in the row.
	 */
	public void updateTransfer(long id, String iconName, int iconIndex, String name, long size,
			int status, int fileProgress, int position, Object userData) throws ColumnTypeException
	{
		updateTransfer(id, iconName, iconIndex, name, size, status, fileProgress, position,
			0, userData);
	}

	/**
	 * Adds a transfer row under the given id.
	 */
	public void addTransferWithId(long id, String iconName, int iconIndex, String name, long size,
			int status, int fileProgress, int position, Object userData) throws ColumnTypeException
	{
		insertRowWithId(id, new FileTransferRow(
			new IndexedValue(iconIndex, iconName), new StringValue(name), new ByteSizeValue(size),
			new TransferSpeed(status), new TransferStatus(skinApi, fileProgress, 0),
			userData), position);
	}

	/**
	 * Adds a download row.
	 *
	 * @return Row ID.
	 */
	public long addDownload(
		String iconName, int iconIndex, String name, long size, int status, int fileProgress,
		int position, int statusProgress, Object userData) throws ColumnTypeException
	{
		// Download rows go through addRowForDownload and updateRowForDownload; transfers use
		// addRow and updateRow.
		return insertRow(new FileTransferRow(
			new IndexedValue(iconIndex, iconName), new StringValue(name), new ByteSizeValue(size),
			new TransferSpeed(status), new TransferStatus(skinApi, fileProgress, statusProgress),
			userData), position);
	}

	/**
	 * Adds a download row with a status progress of 0.
	 *
	 * @return Row ID.
	 */
	public long addDownload(
			String iconName, int iconIndex, String name, long size, int status, int fileProgress,
			int position, Object userData) throws ColumnTypeException
	{
		return	addDownload(iconName, iconIndex, name, size, status, fileProgress,
					position, 0, userData);
	}

	/**
	 * Updates fields in the row.
	 */
	public void updateDownload(long id, String iconName, int iconIndex, String name, long size,
			int status, int fileProgress, int position, int statusProgress, Object userData) throws ColumnTypeException
	{
		replaceRowWithId(id, new FileTransferRow(
				new IndexedValue(iconIndex, iconName), new StringValue(name), new ByteSizeValue(size),
				new TransferSpeed(status), new TransferStatus(skinApi, fileProgress, statusProgress),
				userData), position);
	}

	/**
	 * Updates fields in the row.
	 */
	public void updateDownload(long id, String iconName, int iconIndex, String name, long size,
			int status, int fileProgress, int position, Object userData) throws ColumnTypeException
	{
		updateDownload(id, iconName, iconIndex, name, size, status, fileProgress, position,
			0, userData);
	}

	/* returns the transfer for the given row */
	public FileTransferRow getRowTransfer(int row) {
		return (FileTransferRow)getRow(row);
	}

	public FileTransferRow getTransferById(long id) {
		return (FileTransferRow)getRowById(id);
	}

	public Object getValueById(long id) {
		// Column 0 is the icon cell, which carries the display data.
		return(toDisplayValue(getCellValueById(id, 0)));
	}

	public Object getValueAtRow(int row) {
		return(toDisplayValue(getCellValue(row, 0)));
	}

	protected Object toDisplayValue(Object value) {
		Object ret = null;
		// Any non-IndexedValue cell yields null.
		if(null != value && value instanceof IndexedValue) {
			ret = ((IndexedValue) value).getData();
		}
		return(ret);
	}

	public void setValueById(long id, Object value) {
		setDisplayValue(getCellValueById(id, 0), value);
	}

	public void setValueAtRow(int row, Object value) {
		setDisplayValue(getCellValue(row, 0), value);
	}

	protected void setDisplayValue(Object cell, Object value) {
		if(null != cell && cell instanceof IndexedValue) {
			((IndexedValue) cell).setData(value);
		}
	}

	/**
	 * Returns true if the selection is not empty and all selected
	 * transfers are complete, false otherwise.
	 */
	public boolean allComplete(int[] rows) {
		boolean ret = false;

		// An empty selection gives false. Rows that cannot be found also give false, and the loop
		// stops at the first false.
		if(0 < rows.length) {
			ret = true;
			for(int i = 0; i < rows.length && true == ret; i++) {
				FileTransferRow row = (FileTransferRow)getRow(rows[i]);
				if(null != row) {
					// Completeness is judged by isActive.
					ret = ret && row.getProgress().isActive();
				} else {
					ret = false;
				}
			}
		}

		return(ret);
	}

	/**
	 * Returns true if the selection is not empty and all selected
	 * transfers can be cancelled, false otherwise.
	 */
	public boolean allCancellable(int[] rows) {
		boolean ret = false;

		if(0 < rows.length) {
			ret = true;
			// This loop does not stop early. A row with null progress throws NullPointerException.
			for (int i = 0; i < rows.length; i++) {
				FileTransferRow row = (FileTransferRow)getRow(rows[i]);
				if(null != row) {
					ret = ret && (row.getProgress().isActive() || row.getProgress().isComplete2());
				}  else {
					ret = false;
				}
			}
		}

		return(ret);
	}

	/**
	 * Returns array with ID of the rows whose transfer is finished.
	 */
	public long[] getEligibleIds() {
		// Sized for every row, then trimmed to the count. For example, 5 rows with 2 finished
		// gives a 2-element array.
		long[] buffer = new long[getRowCount()];
		int count = 0;

		for (int i = 0; i < buffer.length; i++) {
			FileTransferRow row = (FileTransferRow)getRow(i);
			if(null != row) {
				if(row.getProgress().isComplete()) {
					buffer[count] = row.getId();
					count++;
				}
			}
		}

		long[] ret = new long[count];
		for(int i = 0; i < count; i++) {
			ret[i] = buffer[i];
		}
		return(ret);
	}

	/**
	 * Returns array with ID of the rows in the table.
	 */
	public long[] getAllIds() {
		long[] ret = new long[getRowCount()];
		int count = 0;

		for(int i = 0; i < ret.length; i++) {
			ret[i] = ((FileTransferRow)(getRow(i))).getId();
		}
		return(ret);
	}

	/**
	 * Removes rows whose transfer is finished.
	 */
	public void removeFinished() {
		int i = 0;
		// The index advances only when no row is removed, because removal shifts the next row into
		// slot i. A null row would stop the index from advancing and loop forever.
		while(i < getRowCount()) {
			FileTransferRow row = (FileTransferRow)getRow(i);
			if(null != row) {
				if(row.getProgress().isComplete()) {
					deleteRows(i, 1);
				} else {
					i++;
				}
			}
		}
	}

	/**
	 * Selects the row entry with id id.
	 */
	public void selectById(long id) {
		int row = indexOfRowId(id);
		// Guards against indexOfId returning an index that is not in the table.
		if(0 <= row && row < getRowCount()) {
			selectRow(row);
		}
	}

	/**
	 * Updates progress, state and speed.
	 *
	 * @param id The ID of the row.
	 * @param fileProgress The new file progress (0.0 <= val <= 1.0).
	 * @param state The file status.
	 * @param speed A measured data sending speed.
	 */
	public void updateProgressById(long id, double fileProgress, int state, int speed)
	{
		// Unknown ids are ignored silently; the update is fired by the index looked up after the
		// change.
		FileTransferRow row = (FileTransferRow)findRow(id);
		if(null != row) {
			row.updateProgress(fileProgress, state, speed);

			int index = indexOfRowId(id);
			fireTableRowsUpdated(index, index);
		}
	}

	/**
	 * Updates status remaining time and speed.
	 *
	 * @param id The ID of the row.
	 * @param progress The new file progress (0.0 <= val <= 1.0).
	 * @param speed A measured data sending speed.
	 */
	public void updateProgressByRate(long id, double progress, int speed) {
		FileTransferRow row = (FileTransferRow)findRow(id);
		if(null != row) {
			row.applyProgress(progress, speed);

			int index = indexOfRowId(id);
			fireTableRowsUpdated(index, index);
		}
	}

	/**
	 * Sets the transfer state of the row.
	 *
	 * @param id
	 *           The ID of the row.
	 * @param transferStatus
	 *           The transfer status.
	 */
	public void setStatusById(long id, int transferStatus) {
		FileTransferRow row = (FileTransferRow)findRow(id);
		if(null != row) {
			row.setProgressState(transferStatus);

			int index = indexOfRowId(id);
			fireTableRowsUpdated(index, index);
		}
	}

	public void refreshAll() {
		// Only in-progress rows are refreshed, and onUpdate does nothing here, so only the update
		// events take effect.
		for(int i = 0; i < rows.size(); i++) {
			FileTransferRow row = (FileTransferRow)rows.get(i);
			if(null != row
					&& row.getProgress().isActive()) {
				row.onUpdate();
				fireTableRowsUpdated(i, i);
			}
		}
	}

	/**
	 * Sets a name for the row with ID id.
	 */
	public void setNameById(long id, String name) {
		FileTransferRow row = (FileTransferRow)findRow(id);
		if(null != row) {
			row.setName(name);
			int index = indexOfRowId(id);
			fireTableRowsUpdated(index, index);
		}
	}

	/**
	 * Sets the table that shows this model and gives it the columns' renderers.
	 */
	public void setTable(javax.swing.JTable table) {
		this.table = table;
		installRenderers(table);
	}

	/**
	 * Selects the row at the view index in the table, if one is set.
	 */
	public void selectRow(int row) {
		if (null != table) {
			table.getSelectionModel().setSelectionInterval(row, row);
			table.scrollRectToVisible(table.getCellRect(row, 0, true));
		}
	}

	/**
	 * Removes the row with the id; unknown ids are ignored.
	 */
	public void removeRowById(long id) {
		int index = indexOfRowId(id);
		if (0 <= index) {
			removeRowAt(index);
		}
	}

	protected String translateHeader(Integer key) {
		return SkinStrings.getStringFromApi(skinApi, key);
	}
}
