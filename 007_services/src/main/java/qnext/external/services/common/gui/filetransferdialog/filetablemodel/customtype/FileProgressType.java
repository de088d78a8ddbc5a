/*
 * Holds a file transfer's progress plus an integer status code, and keeps the inherited message
 * text in step with that status. Every status change looks up a display string in two static
 * tables that are built from the skin on first use. Codes 0 to 14 index the first table, codes
 * -100 to -102 index the second, and any other code gets the skin's unknown-status string. The
 * static isFinished lets callers test a raw code without an instance.
 */
package qnext.external.services.common.gui.filetransferdialog.filetablemodel.customtype;

import qnext.external.services.common.gui.skin.SkinStrings;
import qnext.external.services.common.gui.table.multitypetablemodel.customtype.ProgressType;
import qnext.external.services.common.broadcast.transfer.TransferInfo;
import qnext.external.services.debuglog.DebugLog;
import qnext.services.api.SkinAPI;

public class FileProgressType extends ProgressType {
  /**
   * Raw status code; it indexes the name tables and is compared directly by isPaused, isViewable
   * and isFinished.
   */
  protected int       status;
  private SkinAPI     skin;

  public FileProgressType(SkinAPI skin, int progress, int status) {
    super(progress);
    this.skin = skin;
    setProgressStatus( status );
  }

  public FileProgressType(SkinAPI skin, int progress) {
    this(skin, progress, 0);
  }

  public FileProgressType(SkinAPI skin, FileProgressType source) {
    super( source );
    this.skin = skin;
    // With a null source, status still holds its default of 0 at this point, so the copy starts at
    // status 0.
    setProgressStatus( null == source ? status : source.status );
  }

  public int getProgressStatus() {
    return status;
  }

  public void setProgressStatus(int status) {
    this.status = status;
    
    // -101 and -102 are the only accepted negative states
    if( status < 0 && status != -102 && status != -101 ) {
        // An out-of-range code is only logged; it is still stored and its message is resolved
        // below.
        DebugLog.log("Invalid received state: " + status, DebugLog.Level.ERROR, true);
    }
    this.message = getStatusText( skin, status );
  }

  public boolean isPaused() {
    // Code 12 is the index of the paused string in statusNames.
    return 12 == status;
  }

  @Override
  public boolean isFinished() {
    return isFinished( status );
  }
  
  /**
   * A status counts as finished when TransferInfo reports it final, or when it is -102.
   */
  public static final boolean isFinished( int status ){
    return TransferInfo.isFinalStatus( status )
    || -102 == status;
  }

  public boolean isViewable() {
    // Code 11 is the index of the success string in statusNames.
    return 11 == status;
  }

  /**
   * Unlike setProgressStatus, this does not check or log the code.
   */
  public void setAll( int progress, int status ){
    this.progress = progress;
    this.status   = status;
    this.message = getStatusText( skin, status );
  }

  /**
   * Filled once, from whichever skin first reaches initStrings; later skins reuse these strings.
   */
  private static String   statusNames[];
  private static String   negativeStatusNames[];

  private static void initStrings(SkinAPI skin) {
    if (null == statusNames) {
      // Entries 4 and 5 are null and entries 8 and 9 are empty, so those codes give a null or
      // blank message.
      statusNames = new String[] {
          SkinStrings.getStringFromApi(skin, SkinStrings.FILE_STATUS_NONE_ID),
          SkinStrings.getStringFromApi(skin, SkinStrings.FILE_STATUS_SEND_REQUEST_ID),
          SkinStrings.getStringFromApi(skin, SkinStrings.FILE_STATUS_RECEIVE_REQUEST_ID),
          SkinStrings.getStringFromApi(skin, SkinStrings.FILE_STATUS_DECLINED_ID),
          null,
          null,
          SkinStrings.getStringFromApi(skin, SkinStrings.FILE_STATUS_QUEUED_ID),
          SkinStrings.getStringFromApi(skin, SkinStrings.FILE_STATUS_CONNECTING_ID),
          "",
          "",
          SkinStrings.getStringFromApi(skin, SkinStrings.FILE_STATUS_FAILED_ID),
          SkinStrings.getStringFromApi(skin, SkinStrings.FILE_STATUS_SUCCESS_ID),
          SkinStrings.getStringFromApi(skin, SkinStrings.FILE_STATUS_PAUSED_ID),
          SkinStrings.getStringFromApi(skin, SkinStrings.FILE_STATUS_NEGOTIATING_ID),
          SkinStrings.getStringFromApi(skin, SkinStrings.FILE_STATUS_RECONNECTING_ID)
      };
    }
    if (null == negativeStatusNames) {
      // indexed by -100 - status
      negativeStatusNames = new String[] {
          SkinStrings.getStringFromApi(skin, SkinStrings.FILE_STATUS_NONE_ID),
          SkinStrings.getStringFromApi(skin, SkinStrings.FILE_STATUS_REMOVING_ID),
          SkinStrings.getStringFromApi(skin, SkinStrings.FILE_STATUS_CANCELLED_ID)
      };
    }
  }

  /**
   * Example: -102 gives -(-102) - 100 = 2, the cancelled string; 15 or -103 fall through to the
   * unknown-status string.
   */
  private static String getStatusText(SkinAPI skin, int status) {

    if (null == skin ) {
      // A null skin returns a placeholder without building the tables, so a later call with a skin
      // still fills them.
      return "***";
    }

    
    FileProgressType.initStrings(skin);

    if (status >= 0 && status < statusNames.length) {
      return statusNames[status];
    }
    else if (status <= -100 && ((-status - 100) < negativeStatusNames.length)) {
      return negativeStatusNames[-status - 100];
    }
    else {
      return SkinStrings.getStringFromApi(skin, SkinStrings.FILE_STATUS_UNKNOWN_ID);
    }
  }
}
