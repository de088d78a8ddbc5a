/*
 * Turns an int transfer state plus a percentage into a table value whose label is a skin-localised
 * status string. Every constructor and both state setters pass through describe(), which builds
 * two string tables once from the first non-null skin and then maps the state into them.
 * Non-negative states index the main table directly, states from -100 downward index the error
 * table, and any other state gets the skin's "unknown" string. isComplete defers to
 * FileTransferInfo's final-status test, and also counts -102 as terminal.
 */
package qnext.external.services.common.gui.filetransferdialog.transfers.status;

import qnext.external.services.common.gui.skin.SkinStrings;
import qnext.external.services.common.gui.table.model.column.PercentValue;
import qnext.external.services.common.network.filetransfer.FileTransferInfo;
import qnext.external.services.debuglog.DebugLog;
import qnext.services.api.SkinAPI;

public class TransferStatus extends PercentValue {
  protected int state;

  /**
   * Static and filled once, so every instance shows strings from whichever non-null skin first
   * reached describe(), even if it is later built with a different skin.
   */
  private static String[] messages;
  private static String[] errorMessages;

  private SkinAPI skin;

  public TransferStatus(SkinAPI skin, int percent, int state) {
    super(percent);
    this.skin = skin;
    setState(state);
  }

  public TransferStatus(SkinAPI skin, int percent) {
    this(skin, percent, 0);
  }

  public TransferStatus(SkinAPI skin, TransferStatus status) {
    super(status);
    this.skin = skin;
    setState(status.state);
  }

  public int getState() {
    return state;
  }

  public void setState(int state) {
    this.state = state;
    // Only -101 and -102 are accepted as negative states; -100 is still logged here even though
    // describe() maps it to the first error string.
    if (state < 0
        && state != -102
        && state != -101) {
      DebugLog.log(
          "Invalid received state: " + state,
          DebugLog.Level.ERROR,
          true);
    }
    label = describe(skin, state);
  }

  /**
   * Unlike isComplete, which goes through isTerminal, this is true for the single state 12 only.
   */
  public boolean isComplete2() {
    return state == 12;
  }

  @Override
  public boolean isComplete() {
    return isTerminal(state);
  }

  public final static boolean isTerminal(int state) {
    return FileTransferInfo.isFinalStatus(state)
        || (state == -102);
  }

  public boolean isActive() {
    return (state == 11);
  }

  /**
   * Unlike setState, this skips the negative-state check and log; it only stores the values and
   * refreshes the label.
   */
  public void update(int percent, int state) {
    value = percent;
    this.state = state;
    label = describe(skin, state);
  }

  private static String describe(SkinAPI skin, int state) {
    // A null skin gives a placeholder label and leaves both tables unbuilt, so a later call with a
    // real skin can still fill them.
    if (null == skin) {
      return "***";
    }

    if (messages == null) {
      messages =
          new String[]{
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

    if (errorMessages == null) {
      errorMessages =
          new String[]{
              SkinStrings.getStringFromApi(skin, SkinStrings.FILE_STATUS_NONE_ID),
              SkinStrings.getStringFromApi(skin, SkinStrings.FILE_STATUS_REMOVING_ID),
              SkinStrings.getStringFromApi(skin, SkinStrings.FILE_STATUS_CANCELLED_ID)
          };
    }

    // Example: state 3 returns messages[3], state -102 returns errorMessages[2], and state 15 or
    // -103 falls outside both tables and gets the unknown string.
    if ((state >= 0) && (state < messages.length)) {
      return messages[state];
    } else if ((state <= -100) && (-100 - state < errorMessages.length)) {
      // negative states map from -100 downwards onto errorMessages
      return errorMessages[-100 - state];
    }
    return SkinStrings.getStringFromApi(skin, SkinStrings.FILE_STATUS_UNKNOWN_ID);
  }
}
