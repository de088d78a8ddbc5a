package qnext.external.services.common.gui.transfer.item;

import qnext.external.services.common.gui.skin.CommandBuilder;
import qnext.external.services.common.gui.table.ColumnDescriptor;
import qnext.external.services.common.gui.table.Row;
import qnext.external.services.common.gui.table.value.DateValue;
import qnext.external.services.common.gui.table.value.IconTextValue;
import qnext.external.services.common.gui.table.value.SizeValue;
import qnext.external.services.common.gui.table.value.TextValue;
import qnext.external.services.common.gui.transfer.status.TransferRate;
import qnext.external.services.common.gui.transfer.status.TransferStatus;
import qnext.services.api.SkinAPI;

/**
 * Contains the schema that a single transfer requires. This includes info for a UI progress
 * bar.
 */
public class TransferItem extends Row {

  // Field indices.
  public static final int FIELD_TYPE              = 0;
  /**
   * Each index must match the position of the descriptor in createFields and the order of the
   * addValue calls in the constructor.
   */
  public static final int FIELD_NAME              = 1;
  public static final int FIELD_SIZE              = 2;
  public static final int FIELD_REMAINING         = 3;
  public static final int FIELD_SPEED             = 4;
  public static final int FIELD_PROGRESS          = 5;

  /**
   * A cached copy of this table's column listing.
   */
  private static ColumnDescriptor[] fields;

  /**
   * Cached storage of generated data types.
   */
  private static final Class ICON_TEXT_CLASS = new IconTextValue().getClass();
  /**
   * Value classes are taken from throwaway instances and used as the column types.
   */
  private static final Class TEXT_CLASS = new TextValue(null).getClass();
  private static final Class SIZE_CLASS = new SizeValue(0L).getClass();
  private static final Class DATE_CLASS = new DateValue(0L, 0).getClass();
  private static final Class RATE_CLASS = new TransferRate(0).getClass();
  private static final Class STATUS_CLASS = new TransferStatus(null, 0).getClass();

  private double lastProgress = 0.0;
  private DateValue timer;


  /**
   * Creates a column descriptor array for this table.
   * @param skinApi Reference to the skin API.
   */
  public static ColumnDescriptor[] createFields(SkinAPI skinApi) {
    // Create the array only when this table is used for the first time; later calls return the
    // cached array.
    if (null == fields) {
      // The cache is static and filled on the first call only, so labels come from the first
      // SkinAPI passed in. The check is not synchronized.
      fields = new ColumnDescriptor[] {
        new ColumnDescriptor(CommandBuilder.getText(skinApi, CommandBuilder.LABEL_TYPE), ICON_TEXT_CLASS),
        new ColumnDescriptor(CommandBuilder.getText(skinApi, CommandBuilder.LABEL_NAME), TEXT_CLASS),
        new ColumnDescriptor(CommandBuilder.getText(skinApi, CommandBuilder.LABEL_SIZE), SIZE_CLASS),
        new ColumnDescriptor(CommandBuilder.getText(skinApi, CommandBuilder.LABEL_REMAINING), DATE_CLASS),
        new ColumnDescriptor(CommandBuilder.getText(skinApi, CommandBuilder.LABEL_SPEED), RATE_CLASS),
        new ColumnDescriptor(CommandBuilder.getText(skinApi, CommandBuilder.LABEL_PROGRESS), STATUS_CLASS),
      };
    }

    return fields;
  }



  /**
   * Creates an instance of this class. The order of the parameters corresponds to the order of the
   * columns in the table being built.
   */
  public TransferItem(IconTextValue type, TextValue name, SizeValue size, TransferRate speed,
                      TransferStatus status, Object rowId) {
    // Initialize the change notification layer.
    super(rowId);

    // The remaining-time cell starts as the current time with format 0; updateProgress later
    // switches it to format 3.
    DateValue now = new DateValue(System.currentTimeMillis(), 0);

    addValue(type);
    addValue(name);
    addValue(size);
    addValue(now);
    addValue(speed);
    addValue(status);

    // timer keeps a separate DateValue built from the start time, and is not written again in this
    // class.
    timer = new DateValue(now);
  }


  /**
   * Sets the transfer speed and recalculates the remaining time from the size, the progress and
   * the speed.
   * @param progress double Fraction of the data transferred.
   * @param speed int Transfer speed.
   */
  public void updateProgress(double progress, int speed) {

    // The new progress is used only once it rounds to 100%; otherwise the previous one is used.
    double lastNonHundred = (int)Math.round(progress * 100.0) == 100 ? progress  : lastProgress;
    // lastProgress always takes the new value, even when the previous value was used in the
    // calculation.
    lastProgress = progress;

    // With speed 0 or below, remaining time stays 0.
    long remaining = 0; 
    if ( speed > 0 )
    {
      // Remaining time rounded up to whole seconds, in milliseconds.
      remaining = Math.round(
          Math.ceil( getSize().getSize() * (1- lastNonHundred) / speed ) * 1000.0
      );
    }

    // Update the remaining time.
    DateValue dateValue =  getRemaining();
    
    // The cell is created on first use and then changed in place, so the cell object stays the
    // same.
    if (null == dateValue) {
      setRemaining(new DateValue(remaining, 3));
    } else {
      dateValue.setMillis(remaining);
      dateValue.setFormat(3);
    }

    TransferRate transferRate = getSpeed();
    if (null == transferRate) {
      setSpeed(new TransferRate(speed));
    } else {
      transferRate.setSpeed(speed);
    }
  }

  /* Convenience method for updating transfer speed, progress, and state. */
  public void updateProgressWithRate(double progress, int state, int speed ) {
    updateProgress(progress, speed );

    TransferStatus transferStatus = getProgress();

    if (null != transferStatus) {
      // Progress is truncated to a whole percent: 0.999 becomes 99.
      transferStatus.update((int)(progress * 100.0), state); 
    } else {
      // A missing status cell is reported as an exception, not skipped.
      throw new NullPointerException("fileProgress is null");
    }
  }

  /**
   * Sets only the state of the progress status, without updating progress or speed.
   */
  public void setProgressState(int state) {
    
    TransferStatus transferStatus = getProgress();  
    if (null != transferStatus) {
      transferStatus.setState(state);
    } else {
      throw new NullPointerException("fileProgress is null");
    }
  }

  public void reset() {
  }
  
  /**
   * Changes the existing name cell in place, or creates one if the row has none.
   */
  public void setName(String name) {
    TextValue name2 = getName();
    
    if (null == name2) {
      setName(new TextValue(name));        
    } else {
      name2.setText(name);
    }    
  }

  public IconTextValue getType() {
    return (IconTextValue)getValue(FIELD_TYPE);
  }
  
  public void setType(IconTextValue type) {
    setValue(FIELD_TYPE, type);  
  }
  
  public SizeValue getSize() {
    return (SizeValue)getValue(FIELD_SIZE);
  }
  
  public void setSize(SizeValue value) {
    setValue(FIELD_SIZE, value);  
  }
  
  public DateValue getRemaining() {
    return (DateValue)getValue(FIELD_REMAINING);
  }
  
  public void setRemaining(DateValue remaining) {
    setValue(FIELD_REMAINING, remaining);  
  }
  
  public TransferRate getSpeed() {
    return (TransferRate)getValue(FIELD_SPEED);
  }
  
  public void setSpeed(TransferRate speed) {
    setValue(FIELD_SPEED, speed);  
  }
  
  public TransferStatus getProgress() {
    return (TransferStatus)getValue(FIELD_PROGRESS);
  }
  
  public void setProgress(TransferStatus status) {
    setValue(FIELD_PROGRESS, status);  
  }
  
  public TextValue getName() {
    return (TextValue)getValue(FIELD_NAME);
  }
  
  public void setName(TextValue value) {
    setValue(FIELD_NAME, value);  
  }
}
