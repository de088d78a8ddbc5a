/*
 * Assigns an Integer message ID to each resource name in resourceIds while the class initializes,
 * and turns such an ID into text by looking up its resource name in a skin's string table. The ID
 * constants come from registerString, which asks nextFreeKey for a key and stores the name in
 * resourceStrings under it. getString maps the ID back to the name, and lookupString then queries
 * the skin. A lookup that has no skin or finds no entry yields missingText. When tracing is on,
 * registrations, successful lookups and the final count are written to the trace log.
 */
package qnext.external.services.skin;

import com.zalrelix.skin.Skin;

import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;

import qnext.external.services.debuglog.DebugLog;
import qnext.external.services.common.LogConfig;
import qnext.services.api.SkinAPI;

public class SkinLocale {
  /**
   * Set by the static block below, and stays false unless LogConfig.logTarget was non-null when
   * the class loaded.
   */
  protected static boolean traceEnabled = false;

  /**
   * Static initializers and static field initializers run in source order, so this block sets
   * traceEnabled before any ID constant below is registered; that order is what lets
   * registerString trace each registration.
   */
  static
  {
    if( null != LogConfig.logTarget )
      traceEnabled =
        DebugLog.getOption("LocalizationTrace", true);
    
    // The trace log is opened only when tracing is on, which in turn requires a non-null log
    // target.
    if( traceEnabled )
      DebugLog.openLogFile(
        LogConfig.logTarget,
        "./services/KDbg_LocalizationTrace.log",
        0);
  }
  
  /**
   * Returned in place of text when a lookup cannot produce a string: with a null skin, a null
   * SkinAPI or a missing table entry.
   */
  public static final String missingText = "***";
  
  /**
   * Resource IDs of the registered messages.
   */
  private static String[] resourceIds =
  {
    "IDS_PHOTO_SHARING",
    "IDS_WAIT_PREPROCESSING",
    "IDS_ASK_OVERWRITE",
    "IDS_OK",
    "IDS_CANCEL",
    "IDS_REMAINING",
    "IDS_ESTIMATING",
    "IDS_SECONDS",
    "IDS_MINUTES",
    "IDS_HOURS",
    "IDS_FILE_DLG_TITLE",
    "IDS_FILE_TABLE_COL_NAME",
    "IDS_FILE_TABLE_COL_ACTION",
    "IDS_FILE_TABLE_COL_SIZE",
    "IDS_FILE_TABLE_COL_TIME_REMAINING",
    "IDS_FILE_TABLE_COL_SPEED",
    "IDS_FILE_TABLE_COL_STATUS",
    "IDS_FILE_STATUS_NONE",
    "IDS_FILE_STATUS_SEND_REQUEST",
    "IDS_FILE_STATUS_RECEIVE_REQUEST",
    "IDS_FILE_STATUS_DECLINED",
    "IDS_FILE_STATUS_QUEUED",
    "IDS_FILE_STATUS_CONNECTING",
    "IDS_FILE_STATUS_FAILED",
    "IDS_FILE_STATUS_SUCCESS",
    "IDS_FILE_STATUS_PAUSED",
    "IDS_FILE_STATUS_CANCELLED",
    "IDS_FILE_STATUS_NEGOTIATING",
    "IDS_FILE_STATUS_RECONNECTING",
    "IDS_FILE_STATUS_UNKNOWN",
    "IDS_FILE_STATUS_REMOVING",
    "IDS_MSG_FILE",
    "IDS_MSG_ALREADY_EXIST",
    "IDS_MSG_CHOOSE_ANOTHER_NAME",
    "IDS_MSG_UNALLOWED_SYMBOLS",
    "IDS_MSG_DIRECTORY_NOT_EXIST",
    "IDS_MSG_CURRENT_LOCATION",
    "IDS_MSG_CHOOSE_FILE_NAME",
    "IDS_MSG_INVALID_FILE_NAME",
    "IDS_MSG_SHALL_OVERWRITE_QUESTION",
    "IDS_MSG_SURE_OVERWRITE_QUESTION",
    "IDS_DLG_TITLE_DISK_WRITE_ERROR",
    "IDS_DLG_TITLE_WARNING",
    "IDS_PROPERTIES",
    "IDS_ERROR",
    "IDS_UNKNOWN_ERROR",
    "IDS_ALL_FILES",
    "IDS_STOPPING",
    "IDS_DOWNLOADING",
    "IDS_DOWNLOADING_PHOTO",
    "IDS_OF",
    "IDS_FROM",
    "IDS_PLEASE_WAIT",
    "IDS_PREPARE_LATER",
    "IDS_MSG_YOU_MUST_TYPE_FILE_NAME",
    "IDS_NAME",
    "IDS_PATH",
    "IDS_DOWNLOAD",
    "IDS_UPLOAD",
    "IDS_MP_LABEL_TIME_TOTAL",
    "IDS_MP_LABEL_TIME_CURRENT",
    "IDS_MP_LABEL_FILE_NAME",
    "IDS_MSG_SAVE_IMAGE_DEST_FOLDER",
    "IDS_MSG_SAVE_IMAGE_DEST_FILE",
    "IDS_MSG_SRC_DEST_FILE_SAME",
    "IDS_MSG_NO_CONNECTION",
    "IDS_MESSAGE_CANNOT_LOAD_LIVE_PLUGIN",
    "IDS_MSG_ERR_VER_DIFF",
    "IDS_PROPERTIES_COLUMN_PROPERTY",
    "IDS_PROPERTIES_COLUMN_VALUE"
  };

  /**
   * Hashtable to keep association of message IDs with resource IDs.
   */
  protected static Hashtable resourceStrings =
    new Hashtable();


  /**
   * Each constant takes the next free key in source order. The table starts empty and these are
   * the only registrations made while the class loads, so each ID equals its array index:
   * idPhotoSharing is 0, idOk is 3 and idPropertiesColumnValue is 69. Moving these fields changes
   * the numeric IDs but not which name each one maps to, because the index argument picks the
   * name; that index must stay within resourceIds.
   */
  public static final Integer idPhotoSharing =
    registerString(resourceIds, 0);
  public static final Integer idWaitPreprocessing =
    registerString(resourceIds, 1);
  public static final Integer idAskOverwrite =
    registerString(resourceIds, 2);
  public static final Integer idOk =
    registerString(resourceIds, 3);
  public static final Integer idCancel =
    registerString(resourceIds, 4);
  public static final Integer idRemaining =
    registerString(resourceIds, 5);
  public static final Integer idEstimating =
    registerString(resourceIds, 6);
  public static final Integer idSeconds =
    registerString(resourceIds, 7);
  public static final Integer idMinutes =
    registerString(resourceIds, 8);
  public static final Integer idHours =
    registerString(resourceIds, 9);
  public static final Integer idFileDlgTitle =
    registerString(resourceIds, 10);
  public static final Integer idFileColName =
    registerString(resourceIds, 11);
  public static final Integer idFileColAction =
    registerString(resourceIds, 12);
  public static final Integer idFileColSize =
    registerString(resourceIds, 13);
  public static final Integer idFileColTimeRemaining =
    registerString(resourceIds, 14);
  public static final Integer idFileColSpeed =
    registerString(resourceIds, 15);
  public static final Integer idFileColStatus =
    registerString(resourceIds, 16);
  public static final Integer idFileStatusNone =
    registerString(resourceIds, 17);
  public static final Integer idFileStatusSendRequest =
    registerString(resourceIds, 18);
  public static final Integer idFileStatusReceiveRequest =
    registerString(resourceIds, 19);
  public static final Integer idFileStatusDeclined =
    registerString(resourceIds, 20);
  public static final Integer idFileStatusQueued =
    registerString(resourceIds, 21);
  public static final Integer idFileStatusConnecting =
    registerString(resourceIds, 22);
  public static final Integer idFileStatusFailed =
    registerString(resourceIds, 23);
  public static final Integer idFileStatusSuccess =
    registerString(resourceIds, 24);
  public static final Integer idFileStatusPaused =
    registerString(resourceIds, 25);
  public static final Integer idFileStatusCancelled =
    registerString(resourceIds, 26);
  public static final Integer idFileStatusNegotiating =
    registerString(resourceIds, 27);
  public static final Integer idFileStatusReconnecting =
    registerString(resourceIds, 28);
  public static final Integer idFileStatusUnknown =
    registerString(resourceIds, 29);
  public static final Integer idFileStatusRemoving =
    registerString(resourceIds, 30);
  public static final Integer idMsgFile =
    registerString(resourceIds, 31);
  public static final Integer idMsgAlreadyExist =
    registerString(resourceIds, 32);
  public static final Integer idMsgChooseAnotherName =
    registerString(resourceIds, 33);
  public static final Integer idMsgUnallowedSymbols =
    registerString(resourceIds, 34);
  public static final Integer idMsgDirectoryNotExist =
    registerString(resourceIds, 35);
  public static final Integer idMsgCurrentLocation =
    registerString(resourceIds, 36);
  public static final Integer idMsgChooseFileName =
    registerString(resourceIds, 37);
  public static final Integer idMsgInvalidFileName =
    registerString(resourceIds, 38);
  public static final Integer idMsgShallOverwriteQuestion =
    registerString(resourceIds, 39);
  public static final Integer idMsgSureOverwriteQuestion =
    registerString(resourceIds, 40);
  public static final Integer idDlgTitleDiskWriteError =
    registerString(resourceIds, 41);
  public static final Integer idDlgTitleWarning =
    registerString(resourceIds, 42);
  public static final Integer idProperties =
    registerString(resourceIds, 43);
  public static final Integer idError =
    registerString(resourceIds, 44);
  public static final Integer idUnknownError =
    registerString(resourceIds, 45);
  public static final Integer idAllFiles =
    registerString(resourceIds, 46);
  public static final Integer idStopping =
    registerString(resourceIds, 47);
  public static final Integer idDownloading =
    registerString(resourceIds, 48);
  public static final Integer idDownloadingPhoto =
    registerString(resourceIds, 49);
  public static final Integer idOf =
    registerString(resourceIds, 50);
  public static final Integer idFrom =
    registerString(resourceIds, 51);
  public static final Integer idPleaseWait =
    registerString(resourceIds, 52);
  public static final Integer idPrepareLater =
    registerString(resourceIds, 53);
  public static final Integer idMsgYouMustTypeFileName =
    registerString(resourceIds, 54);
  public static final Integer idName =
    registerString(resourceIds, 55);
  public static final Integer idPath =
    registerString(resourceIds, 56);
  public static final Integer idDownload =
    registerString(resourceIds, 57);
  public static final Integer idUpload =
    registerString(resourceIds, 58);
  public static final Integer idMpLabelTimeTotal =
    registerString(resourceIds, 59);
  public static final Integer idMpLabelTimeCurrent =
    registerString(resourceIds, 60);
  public static final Integer idMpLabelFileName =
    registerString(resourceIds, 61);
  public static final Integer idMsgSaveImageDestFolder =
    registerString(resourceIds, 62);
  public static final Integer idMsgSaveImageDestFile =
    registerString(resourceIds, 63);
  public static final Integer idMsgSrcDestFileSame =
    registerString(resourceIds, 64);
  public static final Integer idMsgNoConnection =
    registerString(resourceIds, 65);
  public static final Integer idMessageCannotLoadLivePlugin=
    registerString(resourceIds, 66);
  public static final Integer idMsgErrVerDiff =
    registerString(resourceIds, 67);
  public static final Integer idPropertiesColumnProperty =
    registerString(resourceIds, 68);
  public static final Integer idPropertiesColumnValue =
    registerString(resourceIds, 69);

  
  /**
   * Follows all 70 registrations in the source, so it runs after them and logs the size of the
   * full table.
   */
  static
  {
    if (traceEnabled)
      DebugLog.write(LogConfig.logTarget, "SkinLocaleCommon loaded, resourceStrings - "+resourceStrings.size());
  }
  
  
  /**
   * Returns text for the message with the specified ID.
   * @param messageId - ID of the message to find associated text.
   * @return Text associated with this message. Returns "***" if message is not found.
   */
  public static final String getString(
                   Skin skin,
                   Integer messageId)
  {
    // Maps the ID back to its resource name; an ID that was never registered gives a null name,
    // which is passed to lookupString as is.
    return lookupString(skin, (String)resourceStrings.get(messageId));
  }

  /**
   * Takes a resource name directly, so callers that hold a name rather than a registered ID can
   * look up text too.
   */
  public static final String lookupString(
                   Skin skin,
                   String hashValue)
  {
    // A null skin is reported as an error and gives missingText without consulting any string
    // table.
    if( null == skin )
    {
      DebugLog.report(
        "Skin is null!",
        DebugLog.LogLevel.ERROR,
        true);
      return missingText;
    }

    String result = skin.findStringTableEntry(hashValue);
    // A missing entry is reported and replaced by missingText, so this method does not return
    // null; a successful lookup is traced only when tracing is on.
    if( null == result )
    {
      DebugLog.report(
        "Cannot find the resource with ID \""+hashValue+"\"",
        DebugLog.LogLevel.ERROR,
        true);
      result = missingText;
    }
    else
      if( traceEnabled )
        DebugLog.write(LogConfig.logTarget, "ID \""+hashValue+"\" = "+result);
    
    return result;
  }
  
  /**
   * SkinContext.getString and SkinBaseDialog.getString both resolve their text through this
   * overload.
   */
  public static String getString(SkinAPI skinApi, Integer messageId)
  {
    // A null SkinAPI, such as one from a SkinContext whose setSkinAPI was never called, gives
    // missingText without any report, unlike a null skin, which is reported as an error.
    if( null == skinApi )
    {
      return missingText;
    }

    return getString(skinApi.getSkin(), messageId);
  }

  /**
   * Looks up every registered resource name in the skin but writes the results only when tracing
   * is on, so with tracing off the loop has no visible effect. skinApi must not be null, since
   * getSkin is called on it for each entry.
   */
  public static void dumpStrings(SkinAPI skinApi)
  {
    for(
      Enumeration ee = resourceStrings.elements();
      ee.hasMoreElements();
    )
    {
      String hashValue = (String)ee.nextElement();
      String result = skinApi.getSkin().findStringTableEntry(hashValue);
      if( traceEnabled )
        DebugLog.write(LogConfig.logTarget, "ID \""+hashValue+"\" = "+result);
    }
  }

  // Registers resourceIds[messageId] in resourceStrings
  // under the smallest unused key and returns that key.
  protected static Integer registerString(
                   String[] resourceIds,
                   int messageId)
  {
    // The key is chosen before the name is stored, so the next call sees this key as used.
    Integer myIndex = nextFreeKey();
    
    if( traceEnabled )
        DebugLog.write(
          LogConfig.logTarget,
          "New hash value: \""+resourceIds[messageId]+"\", ID: "+myIndex);

    resourceStrings.put(myIndex, resourceIds[messageId]);
    return myIndex; 
  }

  // Returns the smallest key not yet used in resourceStrings.
  protected static Integer nextFreeKey() {
    // Collects the keys in use and their maximum, then probes from 0 up to that maximum for a gap,
    // and falls back to the table size when none is found.
    HashSet s = new HashSet();
    // 0xFFFFFFFF is -1 as an int, so an empty table leaves max at -1, the probe loop does not run,
    // and the fallback returns size 0.
    int max = 0xFFFFFFFF;
    Integer key;
    
    for(
      Enumeration ee = resourceStrings.keys();
      ee.hasMoreElements();
    )
    {
      key = (Integer)ee.nextElement();
      if(  max < key.intValue() )
        max = key.intValue();
      
      s.add(key);
    }
    
    int freeKey = 0;
    // Trace with keys {0, 1}: max becomes 1, the probe finds 0 in use and stops at 1, and the
    // fallback returns size 2. With keys {0}, max is 0, nothing is probed, and the result is size
    // 1. With keys {0, 2}, the probe returns 1.
    for(; freeKey < max; ++freeKey)
    {
      key = Integer.valueOf(freeKey);
      if( !s.contains(key) )
      {
        return key;
      }
    }

    // With non-negative keys, this is reached only when every key from 0 to max-1 is in use. The
    // keys are then 0 to max, so the size, max+1, is the next unused key.
    return new Integer(resourceStrings.size());
  }
}
