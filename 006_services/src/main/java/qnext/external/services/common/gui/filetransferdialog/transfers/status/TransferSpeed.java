/*
 * Keeps a transfer rate in bytes per second in the ByteSizeValue base and shows it as a scaled
 * B/s, KB/s or MB/s string, or as a blank cell when the rate is zero or negative.
 */
package qnext.external.services.common.gui.filetransferdialog.transfers.status;

import com.zalrelix.utility.Toolbox;

import qnext.external.services.common.gui.table.model.column.ByteSizeValue;

public class TransferSpeed extends ByteSizeValue {
  public TransferSpeed(int speed) {
    super(speed);
  }

  public int getSpeed() {
    return (int)getBytes();
  }

  public void setSpeed(int speed) {
    setBytes(speed);
  }

  @Override
  public String toString() {
    if (0 >= getBytes()) {
      return "";
    }
    return Toolbox.bytesToDisplay(getBytes(), " B/s", " KB/s", " MB/s");
  }
}
