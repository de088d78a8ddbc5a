/*
 * Holds one file-transfer row of six typed cells, and the column constants, createColumns and the
 * constructor all follow the same cell order. createColumns builds the column titles and cell
 * classes once and hands the same array to every later caller. updateSpeed recomputes the
 * remaining-time and speed cells from progress and speed, and updateProgress also sets the
 * progress bar's percentage and status.
 */
package qnext.external.services.common.gui.filetransferdialog.filetablemodel;

import qnext.external.services.common.gui.filetransferdialog.filetablemodel.customtype.FileProgressType;
import qnext.external.services.common.gui.filetransferdialog.filetablemodel.customtype.TrafficSpeedType;
import qnext.external.services.common.gui.skin.SkinStrings;
import qnext.external.services.common.gui.table.multitypetablemodel.ColumnInfo;
import qnext.external.services.common.gui.table.multitypetablemodel.Row;
import qnext.external.services.common.gui.table.multitypetablemodel.customtype.ActionType;
import qnext.external.services.common.gui.table.multitypetablemodel.customtype.DateTimeType;
import qnext.external.services.common.gui.table.multitypetablemodel.customtype.IconStringType;
import qnext.external.services.common.gui.table.multitypetablemodel.customtype.SizeType;
import qnext.services.api.SkinAPI;

public class FileTableRow extends Row {

    public static final int ICON_COLUMN = 0;
    public static final int ACTION_COLUMN = 1;
    public static final int SIZE_COLUMN = 2;
    public static final int DATE_COLUMN = 3;
    public static final int SPEED_COLUMN = 4;
    public static final int PROGRESS_COLUMN = 5;

    /**
     * Filled by createColumns on its first call; titles come from that call's skin API, and later
     * calls reuse them whatever API they pass.
     */
    private static ColumnInfo[] columnDefinitions;
    /**
     * Each cell class is taken from a throwaway instance created when the class loads.
     */
    private static final Class iconStringClass = new IconStringType().getClass();
    private static final Class actionClass = new ActionType(null).getClass();
    private static final Class sizeClass = new SizeType(0L).getClass();
    private static final Class dateTimeClass = new DateTimeType(0L, 0).getClass();
    private static final Class speedClass = new TrafficSpeedType(0).getClass();
    private static final Class progressClass = new FileProgressType(null, 0).getClass();

    // Last reported progress, used to estimate the remaining time.
    private double lastPercent = 0;

    public static ColumnInfo[] createColumns(SkinAPI skinApi) {
        if (columnDefinitions != null) {
            return columnDefinitions;
        }
        columnDefinitions = new ColumnInfo[]{
                new ColumnInfo(SkinStrings.getStringFromApi(skinApi, SkinStrings.FILE_TABLE_COL_NAME_ID), iconStringClass),
                new ColumnInfo(SkinStrings.getStringFromApi(skinApi, SkinStrings.FILE_TABLE_COL_ACTION_ID), actionClass),
                new ColumnInfo(SkinStrings.getStringFromApi(skinApi, SkinStrings.FILE_TABLE_COL_SIZE_ID), sizeClass),
                new ColumnInfo(SkinStrings.getStringFromApi(skinApi, SkinStrings.FILE_TABLE_COL_TIME_REMAINING_ID), dateTimeClass),
                new ColumnInfo(SkinStrings.getStringFromApi(skinApi, SkinStrings.FILE_TABLE_COL_SPEED_ID), speedClass),
                new ColumnInfo(SkinStrings.getStringFromApi(skinApi, SkinStrings.FILE_TABLE_COL_STATUS_ID), progressClass),
        };
        return columnDefinitions;
    }

    public FileTableRow(IconStringType icon, ActionType action,
            SizeType size, TrafficSpeedType speed,
            FileProgressType progress, Object externalData) {
        super(externalData);
        // The remaining-time cell starts at the creation time with flag 0, and a separate copy is
        // kept in the dateTime field.
        DateTimeType dtType = new DateTimeType(System.currentTimeMillis(), 0);
        addValue(icon);
        addValue(action);
        addValue(size);
        addValue(dtType);
        addValue(speed);
        addValue(progress);

        dateTime = new DateTimeType(dtType);
    }




    // Estimation traffic speed and remaining time
    public void updateSpeed(double percent, int speed){
        // The remaining time uses the progress from the previous call, unless this call's progress
        // rounds to 100%, in which case the current value is used; lastPercent then takes the
        // current value.
        final double delta = 
                (((int) Math.round(100 * percent)) == 100) ? percent : lastPercent;
        lastPercent = percent;
        long dateTime = 0;
        // With size 1000, progress 0.5 and speed 100, the time is ceil(500 / 100) * 1000 = 5000;
        // when speed is 0 or less it stays 0, which avoids dividing by zero.
        if (speed > 0) {
            // Getting the estimated remaining time of operation
            dateTime = Math.round(Math.ceil((getSize2().getSize() *
                                             (1.0 - delta)) / speed) * 1000 );
        }

        {
            DateTimeType dtType = getDateTime();
            if (dtType == null) {
                // A missing cell is created; otherwise the existing cell object is changed in
                // place.
                setDateTime(new DateTimeType(dateTime, 3));
            } else {
                dtType.setDate(dateTime);
                dtType.setFlag(3);
            }
        }

        {
            // Update the current traffic speed
            TrafficSpeedType speedType = getSpeed();
            if (speedType == null) {
                setSpeed(new TrafficSpeedType(speed));
            } else {
                speedType.setSpeed(speed);
            }
        }
    }// updateSpeed

    public void updateProgress(double progress, int progressStatus, int speed) {
        // Speed and remaining time are refreshed before the progress bar.
        updateSpeed(progress, speed);

        FileProgressType progressBar = getFileProgress();
        if(progressBar != null) {
            // Progress is a fraction truncated to a whole percent, so 0.456 becomes 45.
            progressBar.setAll((int)(progress * 100), progressStatus);
        } else {
            // A missing progress cell throws here, unlike the time and speed cells, which are
            // created when missing.
            throw new NullPointerException("fileProgress is null");
        }
    }

    public void setProgressStatus(int progressStatus) {
        FileProgressType progressBar = getFileProgress();
        if(progressBar != null) {
            progressBar.setProgressStatus(progressStatus);
        } else {
            throw new NullPointerException("fileProgress is null");
        }
    }

    public void resetState(){
    }


    public void setAction(String actionStr) {
        ActionType act = getAction();
        // Creates the action cell if the row has none; otherwise it updates the existing cell.
        if(act == null) {
            setAction(new ActionType(actionStr));
        } else {
            act.setAction(actionStr);
        }
    }


    public IconStringType getIconString() {
        return (IconStringType) getValue(ICON_COLUMN);
    }

    public void setIconString(IconStringType icon) {
        setValue(ICON_COLUMN, icon);
    }

    public SizeType getSize2() {
        return (SizeType) getValue(SIZE_COLUMN);
    }

    public void setSize(SizeType size) {
        setValue(SIZE_COLUMN, size);
    }

    public DateTimeType getDateTime() {
        return (DateTimeType) getValue(DATE_COLUMN);
    }

    public void setDateTime(DateTimeType dateTime) {
        setValue(DATE_COLUMN, dateTime);
    }

    public TrafficSpeedType getSpeed() {
        return (TrafficSpeedType) getValue(SPEED_COLUMN);
    }

    public void setSpeed(TrafficSpeedType speed) {
        setValue(SPEED_COLUMN, speed);
    }

    public FileProgressType getFileProgress() {
        return (FileProgressType) getValue(PROGRESS_COLUMN);
    }

    public void setFileProgress(FileProgressType fileProgress) {
        setValue(PROGRESS_COLUMN, fileProgress);
    }

    public ActionType getAction() {
        return (ActionType) getValue(ACTION_COLUMN);
    }

    public void setAction(ActionType action) {
        setValue(ACTION_COLUMN, action);
    }

    /**
     * Set only in the constructor, as a copy of the initial remaining-time cell.
     */
    private DateTimeType dateTime;

}//end class FileTableRow
