/*
 * Holds a serializable snapshot of one transfer for display: id, file name, status code, progress,
 * speed, size and transfer type. It is filled from a FileTransfer through setTransferData, from a
 * table row, or from raw values. The status uses the same codes as FileTransfer.getState, and the
 * type is 1 for download, 2 for upload and 0 when unknown.
 */
package qnext.external.services.file.client.logic.transferqueue;

import java.io.Serializable;

import qnext.external.services.common.gui.filetransferdialog.filetablemodel.FileTableRow;
import qnext.external.services.file.common.io.FileCacheManager;

public class KFSGuiTransferInfo
  implements Serializable
{
  public static final int STATE_IDLE = 0;

  public static final int STATE_ACTIVE = 1;

  public static final int STATE_DONE = 2;

  private long transferId;

  private String fileName;

  private int state;

  private int progress;

  private int speedKBps;

  private long size;

  private int typeOfTransfer;

  /**
   * Starts cleared, with state 6, the code FileTransfer.getState gives a transfer that has not
   * started.
   */
  public KFSGuiTransferInfo()
  {
    reset();
    state = 6;
  }

  /**
   * Passes a table row's fields in the order setUpdateData expects, so the type is derived from
   * the row's status.
   */
  public KFSGuiTransferInfo(FileTableRow row)
  {
    setUpdateData(row.getId(), row.getIconString().getContent(), row.getFileProgress().getProgress(), row.getSpeed().getSpeed(), row.getFileProgress().getProgressStatus(), row.getSize2().getSize());
  }

  /**
   * Clears progress and speed through reset before storing the initial values; the type comes from
   * the flag, not from the state.
   */
  public void setInitData(Long id, String fileName, int state, long size, boolean download)
  {
    reset();
    this.transferId = id.longValue();
    this.fileName = fileName;
    this.state = state;
    this.size = size;
    this.state = state;
    this.typeOfTransfer = (download ? 1 : 2);
  }

  /**
   * The type is recomputed from the state, so a paused or finished transfer gets type 0.
   */
  public void setUpdateData(long transferId, String fileName, int progress, int speedKBps, int state, long size)
  {
    this.transferId = transferId;
    this.fileName = fileName;
    this.progress = progress;
    this.speedKBps = speedKBps;
    this.state = state;
    this.size = size;
    updateTypeOfTransfer(state);
  }

  /**
   * The file name changes only when the local cache entry exists; otherwise the earlier name
   * stays. Progress and speed restart at 0, and size follows FileTransfer.getSize, so it is -1 for
   * a download with no remote file.
   */
  public void setTransferData(FileTransfer fileTransfer, FileCacheManager cache, int context)
  {
    transferId = fileTransfer.getTransferId().longValue();
    if (fileTransfer.localTagExists(cache, context)) {
      fileName = fileTransfer.getLocalPath(cache, context).getFullName();
    }
    progress = 0;
    speedKBps = 0;
    state = fileTransfer.getState();
    size = fileTransfer.getSize(cache, context);
    typeOfTransfer = (fileTransfer.isDownload() ? 1 : 2);
  }

  public int getProgress() {
    return progress;
  }

  public int getSpeedKBps() {
    return speedKBps;
  }

  public long getSize() {
    return size;
  }

  public String getFileName() {
    return fileName;
  }

  public long getID() {
    return transferId;
  }

  public int getState() {
    return state;
  }

  public int getTypeOfTransfer() {
    return typeOfTransfer;
  }

  private void reset()
  {
    transferId = 0L;
    state = 0;
    fileName = null;
    progress = 0;
    speedKBps = 0;
    size = 0L;
    typeOfTransfer = 0;
  }

  /**
   * Only the started-state codes give a direction: 5 gives download (1), 4 gives upload (2), and
   * any other state gives 0.
   */
  private void updateTypeOfTransfer(int state)
  {
    if (state == 5)
      typeOfTransfer = 1;
    else if (state == 4)
      typeOfTransfer = 2;
    else
      typeOfTransfer = 0;
  }

  public void setSpeedKBps(int speedKBps)
  {
    this.speedKBps = speedKBps;
  }
}
