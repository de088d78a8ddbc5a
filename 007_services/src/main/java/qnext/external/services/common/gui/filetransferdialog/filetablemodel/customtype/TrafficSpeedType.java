package qnext.external.services.common.gui.filetransferdialog.filetablemodel.customtype;

import com.zalrelix.utility.Toolbox;

import qnext.external.services.common.gui.table.multitypetablemodel.customtype.SizeType;

/**
 * This class represents the speed column inside the table
 */
public class TrafficSpeedType extends SizeType {

  public TrafficSpeedType(int speed) {
    super(speed);
  }

  /**
   * Get the speed (in bytes/second)
   * @return speed value in bytes/sec
   */
  public int getSpeed() {
    // The size is narrowed to int, so a speed above Integer.MAX_VALUE would wrap.
    return (int) (getSize());
  }

  /**
   * Set the speed (in bytes/second)
   * @param speed new speed value in bytes/sec
   */
  public void setSpeed(int speed) {
    setSize(speed);
  }

  /**
   * What to display in the "speed" column.
   */
  @Override
  public String toString() {
    // Zero or negative speeds show an empty cell instead of "0 B/s".
    if (0 >= getSize()) {
      return "";
    }
    return Toolbox.bytesToDisplay(getSize(), " B/s", " KB/s", " MB/s");
  }
}
