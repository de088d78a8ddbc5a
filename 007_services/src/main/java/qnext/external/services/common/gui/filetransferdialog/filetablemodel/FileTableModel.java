/*
 * Table model for a file transfer list in which each row is a FileTableRow with name and icon,
 * action, size, remaining time, speed and progress cells. Rows are added at a position, through
 * either the insert or the replace calls of the base model, with a generated id or one the caller
 * gives. Later updates find the row by id, change its cell objects in place and then fire a row
 * update, so the table redraws that row. The query methods read each row's progress cell to decide
 * whether selected rows are viewable, processing or paused, and to collect finished ids. Caller
 * data is read and written through the name cell.
 */
package qnext.external.services.common.gui.filetransferdialog.filetablemodel;

import qnext.external.services.common.gui.filetransferdialog.filetablemodel.customtype.FileProgressType;
import qnext.external.services.common.gui.filetransferdialog.filetablemodel.customtype.TrafficSpeedType;
import qnext.external.services.common.gui.skin.SkinStrings;
import qnext.external.services.common.gui.table.multitypetablemodel.MultiTypeTableModel;
import qnext.external.services.common.gui.table.multitypetablemodel.TypeMismatchException;
import qnext.external.services.common.gui.table.multitypetablemodel.customtype.ActionType;
import qnext.external.services.common.gui.table.multitypetablemodel.customtype.IconStringType;
import qnext.external.services.common.gui.table.multitypetablemodel.customtype.SizeType;
import qnext.services.api.SkinAPI;

public class FileTableModel extends MultiTypeTableModel {

    /**
     * createColumns caches its array, so every call in this loop returns the same six column
     * definitions.
     */
    public FileTableModel(SkinAPI skinApi) {
        super();

        // Set up the table column model.
        for (int i = 0; i < FileTableRow.createColumns(skinApi).length; i++){
            columns.add(FileTableRow.createColumns(skinApi)[i]);
        }

        this.skinApi = skinApi;
    }

    // Methods of adding rows to the model


    public long addTransfer(String name, int nameIconCode, String action,
            long size, int speed, int status,
            int position, int progress, Object externalData)
        throws TypeMismatchException {

        // Builds all six cells from the raw values and returns insertRow's result for the new row.
        return insertRow(
                new FileTableRow(
                        new IconStringType(nameIconCode, name),
                        new ActionType(action),
                        new SizeType(size),
                        new TrafficSpeedType(speed),
                        new FileProgressType(skinApi, status, progress),
                        externalData),
                        position);
    }


    public long addTransfer(String name, int nameIconCode, String action,
            long size, int speed, int status,
            int position, Object externalData)
        throws TypeMismatchException {

        // Progress starts at 0.
        return addTransfer(name, nameIconCode, action, size, speed, status, position, 0, externalData);
    }


    public void insertTransfer(long id, String name, int nameIconCode, String action,
                               long size, int speed, int status,
                               int position, int progress, Object externalData)
        throws TypeMismatchException {

        // Builds the same row as addTransfer but places it under the id the caller supplies.
        insertRowWithId(id,
                new FileTableRow(
                        new IconStringType(nameIconCode, name),
                        new ActionType(action),
                        new SizeType(size),
                        new TrafficSpeedType(speed),
                        new FileProgressType(skinApi, status, progress),
                        externalData),
                        position);
    }


    public void insertTransfer(long id, String name, int nameIconCode, String action,
                               long size, int speed, int status,
                               int position, Object externalData)
        throws TypeMismatchException {

        insertTransfer(id, name, nameIconCode, action, size, speed, status, position, 0, externalData);
    }


    public long addTransferRow(String name, int nameIconCode, String action,
            long size, int speed, int status,
            int position, int progress, Object externalData)
        throws TypeMismatchException {

        // Builds the same row as addTransfer but hands it to replaceRow rather than insertRow.
        return replaceRow(
                new FileTableRow(
                        new IconStringType(nameIconCode, name),
                        new ActionType(action),
                        new SizeType(size),
                        new TrafficSpeedType(speed),
                        new FileProgressType(skinApi, status, progress),
                        externalData),
                        position);
    }


    public long addTransferRow(String name, int nameIconCode, String action,
                               long size, int speed, int status,
                               int position, Object externalData)
        throws TypeMismatchException {

        return addTransferRow(name, nameIconCode, action, size, speed, status, position, 0, externalData);
    }


    public void insertTransferRow(long id, String name, int nameIconCode, String action,
                                  long size, int speed, int status,
                                  int position, int progress, Object externalData)
        throws TypeMismatchException {

        // Same row again, passed to replaceRowWithId with the caller's id.
        replaceRowWithId(id,
                new FileTableRow(
                        new IconStringType(nameIconCode, name),
                        new ActionType(action),
                        new SizeType(size),
                        new TrafficSpeedType(speed),
                        new FileProgressType(skinApi, status, progress),
                        externalData),
                        position);

    }


    public void insertTransferRow(long id, String name, int nameIconCode, String action,
                               long size, int speed, int status,
                               int position, Object externalData)
        throws TypeMismatchException {

        insertTransferRow(id, name, nameIconCode, action, size, speed, status, position, 0, externalData);
    }



    // FileTableModel's methods


    public FileTableRow getRow2(int rowIndex) {
        return (FileTableRow) getRow(rowIndex);
    }

    public FileTableRow getRowById2(long id) {
        return (FileTableRow) findRowById(id);
    }


    public Object getExternalDataById(long id) {
        // The data comes from the name column's cell and is null when that cell is missing or is
        // not an IconStringType.
        return toExternalData(getCellValueById(id, FileTableRow.ICON_COLUMN));
    }

    public Object getExternalDataAt(int rowIndex) {
        return toExternalData(getCellValue(rowIndex, FileTableRow.ICON_COLUMN));
    }


    protected Object toExternalData(Object cell) {
        Object externalData = null;
        if (cell != null && cell instanceof IconStringType) {
            externalData = ((IconStringType) cell).getExternalData();
        }
        return externalData;
    }


    public void setExternalDataById(long id, Object externalData) {
        // Writes into the name column's cell; if that cell is missing or of another type, the
        // value is dropped without notice.
        applyExternalData(getCellValueById(id, FileTableRow.ICON_COLUMN), externalData);
    }


    public void setExternalDataAt(int rowIndex, Object externalData) {
        applyExternalData(getCellValue(rowIndex, FileTableRow.ICON_COLUMN), externalData);
    }

    protected void applyExternalData(Object cell, Object externalData) {
        if (cell != null && cell instanceof IconStringType) {
            ((IconStringType) cell).setExternalData(externalData);
        }
    }


    /**
     * Determines if all rows with given indices are viewable.
     */

    public boolean areAllViewable(int[] sels) {
        // Starts false, so an empty selection gives false. The loop stops at the first row that is
        // not viewable, and an index with no row also gives false: for {0, 2} with row 2 missing,
        // the result is false.
        boolean f = false;
        if(sels.length > 0) {
            f = true;
            for(int i = 0; i < sels.length && true == f; i++) {
                FileTableRow ftr = (FileTableRow)getRow(sels[i]);
                if(ftr != null) {
                    f = f && ftr.getFileProgress().isViewable();
                } else {
                    f = false;
                }
            }
        }
        return f;
    }


    /**
     * Determines if all rows with given indices are processing or paused.
     */

    public boolean areAllProcessingOrPaused(int[] sels) {
        // Same rule as areAllViewable, except that the loop visits every index even after the
        // result turns false; a row counts if it is processing or paused.
        boolean f = false;
        if(sels.length > 0) {
            f = true;
            for(int i = 0; i < sels.length; i++) {
                FileTableRow ftr = (FileTableRow)getRow(sels[i]);
                if(ftr != null) {
                    f = f && (ftr.getFileProgress().isProcessing() || ftr.getFileProgress().isPaused());
                } else {
                    f = false;
                }
            }
        }
        return f;
    }

    /**
     * Returns the IDs of rows whose transfer is finished.
     */

    public long[] getFinishedRowIds() {
        // The buffer is sized for every row, finished ids fill its start, and n counts them. With
        // five rows where rows 1 and 3 are finished, the buffer starts with those two ids and the
        // result has length 2.
        long ids[] = new long[getRowCount()];

        int n = 0;
        for(int i = 0; i < ids.length; i++) {
            FileTableRow ftr = (FileTableRow)getRow(i);
            if(ftr != null) {
                if(ftr.getFileProgress().isFinished()) {
                    ids[n++] = ftr.getId();
                }
            }
        }

        // Trims the buffer to the n ids found, so the caller gets no trailing zero entries.
        final long ret[] = new long[n];

        for(int i = 0; i < ret.length; i++) {
            ret[i] = ids[i];
        }

        return ret;

    }

    /**
     * Returns the IDs of all rows.
     */

    public long[] getAllRowIds() {
        // One id per row, in row order.
        long ids[] = new long[getRowCount()];

        int n = 0;
        for(int i = 0; i < ids.length; i++) {
            FileTableRow ftr = (FileTableRow)getRow(i);

            ids[i] = ftr.getId();
        }

        return ids;
    }

    /**
     * Removes the rows of finished transfers.
     */

    public void removeFinished() {
        // The index advances only when the row stays, because removing a row moves the next one
        // into the same index. For rows finished, finished, active, the loop removes at 0 twice
        // and then steps past the active row.
        for(int row = 0; row < getRowCount(); ) {
            FileTableRow ftr = (FileTableRow)getRow(row);
            if(ftr == null) {
                continue;
            } else if(ftr.getFileProgress().isFinished()) {
                removeRows(row, 1);
            } else {
                // The conditions for moving to the next line : the current line is not removed.
                row++;
            }
        }
    }

    public void removeRowById(long id) {
        int rowIndex = findRowIndex(id);
        // An index outside 0 to rowCount minus 1 removes nothing.
        if (rowIndex>=0 && rowIndex<getRowCount()){
            removeRow(rowIndex);
        }
    }

    public void updateProgressById(long id, double progress, int progressStatus, int speed) {
        // An unknown id does nothing. Otherwise the row's cells change in place, and the index
        // found again from the id tells listeners to redraw just that row.
        FileTableRow row = (FileTableRow) getRowById(id);
        if (row != null) {
            row.updateProgress(progress, progressStatus, speed);
            int rowIndex = findRowIndex(id);
            fireTableRowsUpdated(rowIndex, rowIndex);
        }
    }


    public void updateSpeedById(long id, double progress, int speed) {
        FileTableRow row = (FileTableRow) getRowById(id);
        if (row != null) {
            row.updateSpeed(progress, speed);
            int rowIndex = findRowIndex(id);
            fireTableRowsUpdated(rowIndex, rowIndex);
        }
    }


    public void setProgressStatusById(long id, int progressStatus) {
        FileTableRow row = (FileTableRow) getRowById(id);
        if (row != null) {
            row.setProgressStatus(progressStatus);
            int rowIndex = findRowIndex(id);
            fireTableRowsUpdated(rowIndex, rowIndex);
        }
    }


    /**
     *  Resets the state of every row that is processing.
     */

    public void pauseAll() {
        // Walks the row list by index and fires an update for each processing row after resetting
        // it.
        for (int i=0; i<rows.size(); ++i) {
            FileTableRow row = (FileTableRow) rows.get(i);
            if (row != null &&row.getFileProgress().isProcessing() ) {
                row.resetState();
                fireTableRowsUpdated(i, i);
            }
        }
    }


    /**
     * Sets the value of the operation performed on the file.
     */

    public void setActionById(long id, String actionStr) {
        FileTableRow row = (FileTableRow) getRowById(id);
        if (row != null) {
            row.setAction(actionStr);
            int rowIndex = findRowIndex(id);
            fireTableRowsUpdated(rowIndex, rowIndex);
        }
    }

    protected String getColumnTitle(Integer column) {
        // The column number itself is passed to SkinStrings as the string id.
        return SkinStrings.getStringFromApi(skinApi, column);
    }


    /**
     * Set in the constructor after the columns are added; the progress cells and column titles
     * read it.
     */
    protected SkinAPI skinApi;
}//end class FileTableModel
