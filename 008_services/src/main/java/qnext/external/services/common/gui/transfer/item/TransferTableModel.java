package qnext.external.services.common.gui.transfer.item;

import qnext.external.services.common.gui.skin.CommandBuilder;
import qnext.external.services.common.gui.table.MultiTypeTableModel;
import qnext.external.services.common.gui.table.TypeMismatchException;
import qnext.external.services.common.gui.table.value.IconTextValue;
import qnext.external.services.common.gui.table.value.SizeValue;
import qnext.external.services.common.gui.table.value.TextValue;
import qnext.external.services.common.gui.transfer.status.TransferRate;
import qnext.external.services.common.gui.transfer.status.TransferStatus;
import qnext.services.api.SkinAPI;

/**
 * Table model of TransferItem rows, one column for each descriptor from TransferItem.createFields.
 */
public class TransferTableModel extends MultiTypeTableModel {
  protected SkinAPI skinApi;

  public TransferTableModel(SkinAPI skinApi) {
    super();

    // Establish all the column descriptions.
    for (int i = 0; i < TransferItem.createFields(skinApi).length; i++) {
      columns.add(TransferItem.createFields(skinApi)[i]);
    }

    this.skinApi = skinApi;
  }


  /**
   * Adds an entry into the table model.
   */
  public long addItem(String text, int iconIndex, String name, long size, int speed, int state,
                      int progress, int status, Object rowId) throws TypeMismatchException {

    // The progress argument goes to insertRow, not into the row's TransferStatus.
    return insertRow(new TransferItem(new IconTextValue(iconIndex, text),
                                      new TextValue(name),
                                      new SizeValue(size),
                                      new TransferRate(speed),
                                      new TransferStatus(skinApi, state, status),
                                      rowId),
                                      progress);
  }

  /**
   * Adds an entry into the table model.
   */
  public long addItem(String text, int iconIndex, String name, long size, int speed, int state,
                      int progress, Object rowId) throws TypeMismatchException {
    // The overloads without a status pass status 0.
    return addItem(text, iconIndex, name, size, speed, state, progress, 0, rowId);
  }


  /**
   * Updates an entry in the model.
   */
  public void updateItem(long rowId, String text, int iconIndex, String name, long size, int speed,
                         int state, int progress, int status, Object object) throws TypeMismatchException {
    insertRowWithId(rowId, new TransferItem(new IconTextValue(iconIndex, text),
                                            new TextValue(name),
                                            new SizeValue(size),
                                            new TransferRate(speed),
                                            new TransferStatus(skinApi, state, status),
                                            object), progress);
  }

  public void updateItem(long rowId, String text, int iconIndex, String name, long size,
                         int speed, int state, int progress, Object object) throws TypeMismatchException {
    updateItem(rowId, text, iconIndex, name, size, speed, state, progress, 0, object);
  }

  /**
   * Despite its name, insertItem calls replaceRow, while addItem calls insertRow.
   */
  public long insertItem(String text, int iconIndex, String name, long size, int speed, int state,
                int progress, int status, Object rowId) throws TypeMismatchException {
    return replaceRow(new TransferItem(new IconTextValue(iconIndex, text),
                                       new TextValue(name),
                                       new SizeValue(size),
                                       new TransferRate(speed),
                                       new TransferStatus(skinApi, state, status),
                                       rowId),
                                       progress);
  }

  public long insertItem(String text, int iconIndex, String name, long size, int speed, int state,
                         int progress, Object rowId) throws TypeMismatchException {
    return insertItem(text, iconIndex, name, size, speed, state, progress, 0, rowId);
  }

  public void replaceItem(long rowId, String text, int iconIndex, String name, long size, int speed,
                          int state, int progress, int status, Object object) throws TypeMismatchException {
    replaceRowAt(rowId, new TransferItem(new IconTextValue(iconIndex, text),
                                         new TextValue(name),
                                         new SizeValue(size),
                                         new TransferRate(speed),
                                         new TransferStatus(skinApi, state, status),
                                         object), progress);
  }

  public void replaceItem(long rowId, String text, int iconIndex, String name, long size,
                          int speed, int state, int progress, Object object) throws TypeMismatchException {
    replaceItem(rowId, text, iconIndex, name, size, speed, state, progress, 0, object);
  }

  public TransferItem getItem(int row) {
    return (TransferItem)getRowAt(row);
  }


  /**
   * Returns the item with the given row ID.
   */
  public TransferItem getItemById(long rowId) {
    return (TransferItem)findRowById(rowId);
  }


  /**
   * Returns the row-associated Java object value in the first column.
   */
  public Object getValueById(long rowId) {
    return extractValue(getCellValueById(rowId, 0));
  }


  /**
   * Returns the value representing the <code>Object</code> associated with the first column in a
   * row.
   */
  public Object getValue(int row) {
    return extractValue(getCellValue(row, 0));
  }


  /**
   * Encapsulates how to get the value for the first column in a row. Only
   * <code>IconTextValue</code> cells are supported.
   */
  protected Object extractValue(Object iconTextValue) {
    Object value = null;

    if ((null != iconTextValue) && (iconTextValue instanceof IconTextValue)) {
      value = ((IconTextValue)iconTextValue).getValue();
    }

    return value;
  }


  /**
   * Sets the value associated with the first column in a row.
   * @param value Data that will be stored as an <code>Object</code> in the first column.
   */
  public void setValueById(long rowId, Object value) {
    setItemValue(getCellValueById(rowId, 0), value);
  }

  /**
   * Encapsulate the method to set the value associated with the first column in a row.
   */
  
  public void setValue(int row, Object value) {
    setItemValue(getCellValue(row, 0), value);
  }

  
  /**
   * Sets the value held by a cell of the first column.
   * @param value Data that will be stored as an <code>Object</code> in this <code>IconTextValue</code> 
   *              representation of an item.
   */
  protected void setItemValue(Object iconTextValue, Object value) {
    // Cells that are not IconTextValue are skipped without any error.
    if ((null != iconTextValue) && (iconTextValue instanceof IconTextValue)) {
      ((IconTextValue)iconTextValue).setValue(value);
    }
  }


  /**
   * True only for a non-empty selection in which every row is waiting; an empty array gives false.
   * The loop stops at the first failing row.
   */
  public boolean allSelectedReady(int[] rows) {
    TransferItem item;
    boolean startButtonEnabled = false;

    if (0 < rows.length) {
      startButtonEnabled = true;
      for (int i = 0 ; i < rows.length && true == startButtonEnabled ; i++) {
        item = (TransferItem)getRowAt(rows[i]);
        if (null != item) {
          // A row with a null progress cell throws NullPointerException here.
          startButtonEnabled = startButtonEnabled && item.getProgress().isWaiting();
        } else {
          startButtonEnabled = false;
        }
      }
    }

    return startButtonEnabled;
  }

  /**
   * Used to test if not only idle but complete jobs can be resumed or restarted.
   */
  public boolean canResumeSelected(int[] rows) {
    TransferItem item;
    boolean resumeButtonEnabled = false;

    if (0 < rows.length) {
      resumeButtonEnabled = true;
      for (int i = 0 ; i < rows.length ; i++) {
        item = (TransferItem)getRowAt(rows[i]);
        if (null != item) {
          resumeButtonEnabled = resumeButtonEnabled && (item.getProgress().isIdle() || item.getProgress().isComplete2());
        } else {
          resumeButtonEnabled = false;
        }
      }
    }

    return resumeButtonEnabled;
  }
  

  /**
   * Returns the IDs of finished rows in table order, trimmed to their count.
   */
  public long[] getCompletedIds() {
    long[] ids = new long[getRowCount()];
    int index = 0;
    int i = 0;

    // Retrieve a list of the row IDs that have a completed status.
    while (i < ids.length) {
      TransferItem row = (TransferItem)getRowAt(i);
      
      if ((null != row) && row.getProgress().isComplete()) {
        ids[index] = row.getRowId();
        index++;
      }
      i++;
    }

    // Copy the completed rows to an array that can be passed to the caller.
    long[] completed = new long[index];
    for (i = 0; i < index; i++) {
      completed[i] = ids[i];
    }

    return completed;
  }


  /**
   * Each row is cast with no null check, so a null row throws NullPointerException.
   */
  public long[] getAllIds() {
    long[] ids = new long[getRowCount()];
    int index = 0;
    int i = 0;

    // Retrieve a list of all the row IDs.
    while (i < ids.length) {
      ids[i] = ((TransferItem)getRowAt(i)).getRowId();
      i++;
    }

    return ids;
  }


  /**
   * Removes all the rows whose transfer is finished.
   */
  public void removeCompleted() {
    TransferItem item;
    int i = 0;

    while (i < getRowCount()) {
      item = (TransferItem)getRowAt(i);
      if (null != item) {
        if (item.getProgress().isComplete()) {
          deleteRows(i, 1);
        } else {
          i++;
        }
      }
    }
  }


  /**
   * Nothing happens when the ID is not found.
   */
  public void removeRowById(long rowId) {
    int row = indexOfRowId(rowId);
    if ((0 <= row) && (row < getRowCount())) {
      removeRow(row);
    }
  }
  
  /**
   * Updates the progress, the state and the speed of the item with the given row ID.
   */
  public void updateProgressById(long rowId, double length, int state, int speed) {
    TransferItem item = (TransferItem)getRowById(rowId);
    if (null != item) {
      item.updateProgressWithRate(length, state, speed);
      
      int row = indexOfRowId(rowId);
      // The index is looked up after the update so that the repaint targets the row's current
      // position.
      fireTableRowsUpdated(row, row);
    }
  }

  /**
   * Updates the progress and the speed of the item with the given row ID.
   */
  public void updateProgressById(long rowId, double length, int speed) {
    TransferItem item = (TransferItem)getRowById(rowId);
    if (null != item) {
      item.updateProgress(length, speed);

      int row = indexOfRowId(rowId);
      fireTableRowsUpdated(row, row);
    }
  }

  public void setStateById(long rowId, int state) {
    TransferItem item = (TransferItem)getRowById(rowId);
    if (null != item) {
      item.setProgressState(state);  

      int row = indexOfRowId(rowId);
      fireTableRowsUpdated(row, row);
    }
  }
  
  
  public void resetIdleItems() {
    TransferItem item;

    // Walks the raw row list, so i is a storage index, not a sorted view index.
    for (int i = 0; i < rows.size(); i++) {
      item = (TransferItem)rows.get(i);
      if (null != item) {
        if (item.getProgress().isIdle()) {
          // TransferItem.reset has an empty body, so this step only fires a repaint.
          item.reset();
          fireTableRowsUpdated(i, i);
        }
      }
    }
  }
  
  
  public void setNameById(long rowId, String name) {
    TransferItem item = (TransferItem)getRowById(rowId);
    if (null != item) {
      item.setName(name);
      
      int row = indexOfRowId(rowId);
      fireTableRowsUpdated(row, row);
    }
  }
  

  protected String getLabel(Integer labelId) {
    return CommandBuilder.getText(skinApi, labelId);
  }
}
