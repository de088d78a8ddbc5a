/*
 * Maps a fixed list of string-table keys to Integer ids and looks their text up in the active
 * skin. At class load the first static block decides tracing and builds the key array. Each public
 * constant is then registered in declaration order, taking the next free id and storing id to key
 * in resources, and the closing static block logs the count once all are in. Callers pass a
 * constant to getString or getStringFromApi, which resolve the key and fall back to MISSING_TEXT
 * when the skin or the entry is absent.
 */
package qnext.external.services.common.gui.layout;

import com.zalrelix.skin.Skin;

import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;

import qnext.external.services.common.LogConfig;
import qnext.external.services.debuglog.DebugLog;
import qnext.services.api.SkinAPI;

public class LocaleStrings
   {
   /**
    * Set once in the static initializer; when on, registration and each successful lookup are
    * logged.
    */
   protected static boolean trace = false;
   
   /**
    * Returned in place of any text that cannot be resolved, so these lookups hand callers a
    * non-null string.
    */
   public static final String MISSING_TEXT = "***";
   
   private static String[] keys;
   
   static
      {
      // Tracing is only considered when a log target is configured; its value is then read from
      // the LocalizationTrace property through DebugLog.
      if (null != LogConfig.logTarget)
	 {
         trace = DebugLog.getBooleanProperty("LocalizationTrace", true);
         if (trace)
            {
            // Trace output is also sent to a separate file stream on the configured log target.
            DebugLog.addFileStream(LogConfig.logTarget , "./services/KDbg_LocalizationTrace.log", 0);
            }
         }
      // Array position is the index passed to register below, so inserting or reordering keys
      // changes which key each constant resolves to; new keys belong at the end, registered with
      // the next index.
      keys = new String[] {
         "IDS_PHOTO_SHARING"/*PHOTO_SHARING*/,
         "IDS_WAIT_PREPROCESSING"/*WAIT_PREPROCESSING*/,
         "IDS_ASK_OVERWRITE"/*ASK_OVERWRITE*/,
         "IDS_OK"/*OK*/,
         "IDS_CANCEL"/*CANCEL*/,
         "IDS_REMAINING"/*REMAINING*/,
         "IDS_ESTIMATING"/*ESTIMATING*/,
         "IDS_SECONDS"/*SECONDS*/,
         "IDS_MINUTES"/*MINUTES*/,
         "IDS_HOURS"/*HOURS*/,
         "IDS_FILE_DLG_TITLE"/*FILE_DLG_TITLE*/,
         "IDS_FILE_TABLE_COL_NAME"/*FILE_TABLE_COL_NAME*/,
         "IDS_FILE_TABLE_COL_ACTION"/*FILE_TABLE_COL_ACTION*/,
         "IDS_FILE_TABLE_COL_SIZE"/*FILE_TABLE_COL_SIZE*/,
         "IDS_FILE_TABLE_COL_TIME_REMAINING"/*FILE_TABLE_COL_TIME_REMAINING*/,
         "IDS_FILE_TABLE_COL_SPEED"/*FILE_TABLE_COL_SPEED*/,
         "IDS_FILE_TABLE_COL_STATUS"/*FILE_TABLE_COL_STATUS*/,
         "IDS_FILE_STATUS_NONE"/*FILE_STATUS_NONE*/,
         "IDS_FILE_STATUS_SEND_REQUEST"/*FILE_STATUS_SEND_REQUEST*/,
         "IDS_FILE_STATUS_RECEIVE_REQUEST"/*FILE_STATUS_RECEIVE_REQUEST*/,
         "IDS_FILE_STATUS_DECLINED"/*FILE_STATUS_DECLINED*/,
         "IDS_FILE_STATUS_QUEUED"/*FILE_STATUS_QUEUED*/,
         "IDS_FILE_STATUS_CONNECTING"/*FILE_STATUS_CONNECTING*/,
         "IDS_FILE_STATUS_FAILED"/*FILE_STATUS_FAILED*/,
         "IDS_FILE_STATUS_SUCCESS"/*FILE_STATUS_SUCCESS*/,
         "IDS_FILE_STATUS_PAUSED"/*FILE_STATUS_PAUSED*/,
         "IDS_FILE_STATUS_CANCELLED"/*FILE_STATUS_CANCELLED*/,
         "IDS_FILE_STATUS_NEGOTIATING"/*FILE_STATUS_NEGOTIATING*/,
         "IDS_FILE_STATUS_RECONNECTING"/*FILE_STATUS_RECONNECTING*/,
         "IDS_FILE_STATUS_UNKNOWN"/*FILE_STATUS_UNKNOWN*/,
         "IDS_FILE_STATUS_REMOVING"/*FILE_STATUS_REMOVING*/,
         "IDS_MSG_FILE"/*MSG_FILE*/,
         "IDS_MSG_ALREADY_EXIST"/*MSG_ALREADY_EXIST*/,
         "IDS_MSG_CHOOSE_ANOTHER_NAME"/*MSG_CHOOSE_ANOTHER_NAME*/,
         "IDS_MSG_UNALLOWED_SYMBOLS"/*MSG_UNALLOWED_SYMBOLS*/,
         "IDS_MSG_DIRECTORY_NOT_EXIST"/*MSG_DIRECTORY_NOT_EXIST*/,
         "IDS_MSG_CURRENT_LOCATION"/*MSG_CURRENT_LOCATION*/,
         "IDS_MSG_CHOOSE_FILE_NAME"/*MSG_CHOOSE_FILE_NAME*/,
         "IDS_MSG_INVALID_FILE_NAME"/*MSG_INVALID_FILE_NAME*/,
         "IDS_MSG_SHALL_OVERWRITE_QUESTION"/*MSG_SHALL_OVERWRITE_QUESTION*/,
         "IDS_MSG_SURE_OVERWRITE_QUESTION"/*MSG_SURE_OVERWRITE_QUESTION*/,
         "IDS_DLG_TITLE_DISK_WRITE_ERROR"/*DLG_TITLE_DISK_WRITE_ERROR*/,
         "IDS_DLG_TITLE_WARNING"/*DLG_TITLE_WARNING*/,
         "IDS_PROPERTIES"/*PROPERTIES*/,
         "IDS_ERROR"/*ERROR*/,
         "IDS_UNKNOWN_ERROR"/*UNKNOWN_ERROR*/,
         "IDS_ALL_FILES"/*ALL_FILES*/,
         "IDS_STOPPING"/*STOPPING*/,
         "IDS_DOWNLOADING"/*DOWNLOADING*/,
         "IDS_DOWNLOADING_PHOTO"/*DOWNLOADING_PHOTO*/,
         "IDS_OF"/*OF*/,
         "IDS_FROM"/*FROM*/,
         "IDS_PLEASE_WAIT"/*PLEASE_WAIT*/,
         "IDS_PREPARE_LATER"/*PREPARE_LATER*/,
         "IDS_MSG_YOU_MUST_TYPE_FILE_NAME"/*MSG_YOU_MUST_TYPE_FILE_NAME*/,
         "IDS_NAME"/*NAME*/,
         "IDS_PATH"/*PATH*/,
         "IDS_DOWNLOAD"/*DOWNLOAD*/,
         "IDS_UPLOAD"/*UPLOAD*/,
         "IDS_MP_LABEL_TIME_TOTAL"/*MP_LABEL_TIME_TOTAL*/,
         "IDS_MP_LABEL_TIME_CURRENT"/*MP_LABEL_TIME_CURRENT*/,
         "IDS_MP_LABEL_FILE_NAME"/*MP_LABEL_FILE_NAME*/,
         "IDS_MSG_SAVE_IMAGE_DEST_FOLDER"/*MSG_SAVE_IMAGE_DEST_FOLDER*/,
         "IDS_MSG_SAVE_IMAGE_DEST_FILE"/*MSG_SAVE_IMAGE_DEST_FILE*/,
         "IDS_MSG_SRC_DEST_FILE_SAME"/*MSG_SRC_DEST_FILE_SAME*/,
         "IDS_MSG_NO_CONNECTION"/*MSG_NO_CONNECTION*/,
         "IDS_MESSAGE_CANNOT_LOAD_LIVE_PLUGIN"/*MSG_CANNOT_LOAD_LIVE_PLUGIN*/,
         "IDS_MSG_ERR_VER_DIFF"/*MSG_ERR_VER_DIFF*/,
         "IDS_PROPERTIES_COLUMN_PROPERTY"/*PROPERTIES_COLUMN_PROPERTY*/,
         "IDS_PROPERTIES_COLUMN_VALUE"/*PROPERTIES_COLUMN_VALUE*/,
      };
      }
   
   /**
    * Holds id to key. It is declared after the first static block but before the constants, and
    * static initializers run in textual order, so it exists by the time register is first called.
    */
   protected static Hashtable resources = new Hashtable();
   
   /**
    * Each register call returns the lowest unused id; since ids are handed out one by one from an
    * empty table, the constants end up numbered 0 through 69 in this order.
    */
   public static final Integer PHOTO_SHARING = register(keys, 0);
   public static final Integer WAIT_PREPROCESSING = register(keys, 1);
   public static final Integer ASK_OVERWRITE = register(keys, 2);
   public static final Integer OK = register(keys, 3);
   public static final Integer CANCEL = register(keys, 4);
   public static final Integer REMAINING = register(keys, 5);
   public static final Integer ESTIMATING = register(keys, 6);
   public static final Integer SECONDS = register(keys, 7);
   public static final Integer MINUTES = register(keys, 8);
   public static final Integer HOURS = register(keys, 9);
   public static final Integer FILE_DLG_TITLE = register(keys, 10);
   public static final Integer FILE_TABLE_COL_NAME = register(keys, 11);
   public static final Integer FILE_TABLE_COL_ACTION = register(keys, 12);
   public static final Integer FILE_TABLE_COL_SIZE = register(keys, 13);
   public static final Integer FILE_TABLE_COL_TIME_REMAINING = register(keys, 14);
   public static final Integer FILE_TABLE_COL_SPEED = register(keys, 15);
   public static final Integer FILE_TABLE_COL_STATUS = register(keys, 16);
   public static final Integer FILE_STATUS_NONE = register(keys, 17);
   public static final Integer FILE_STATUS_SEND_REQUEST = register(keys, 18);
   public static final Integer FILE_STATUS_RECEIVE_REQUEST = register(keys, 19);
   public static final Integer FILE_STATUS_DECLINED = register(keys, 20);
   public static final Integer FILE_STATUS_QUEUED = register(keys, 21);
   public static final Integer FILE_STATUS_CONNECTING = register(keys, 22);
   public static final Integer FILE_STATUS_FAILED = register(keys, 23);
   public static final Integer FILE_STATUS_SUCCESS = register(keys, 24);
   public static final Integer FILE_STATUS_PAUSED = register(keys, 25);
   public static final Integer FILE_STATUS_CANCELLED = register(keys, 26);
   public static final Integer FILE_STATUS_NEGOTIATING = register(keys, 27);
   public static final Integer FILE_STATUS_RECONNECTING = register(keys, 28);
   public static final Integer FILE_STATUS_UNKNOWN = register(keys, 29);
   public static final Integer FILE_STATUS_REMOVING = register(keys, 30);
   public static final Integer MSG_FILE = register(keys, 31);
   public static final Integer MSG_ALREADY_EXIST = register(keys, 32);
   public static final Integer MSG_CHOOSE_ANOTHER_NAME = register(keys, 33);
   public static final Integer MSG_UNALLOWED_SYMBOLS = register(keys, 34);
   public static final Integer MSG_DIRECTORY_NOT_EXIST = register(keys, 35);
   public static final Integer MSG_CURRENT_LOCATION = register(keys, 36);
   public static final Integer MSG_CHOOSE_FILE_NAME = register(keys, 37);
   public static final Integer MSG_INVALID_FILE_NAME = register(keys, 38);
   public static final Integer MSG_SHALL_OVERWRITE_QUESTION = register(keys, 39);
   public static final Integer MSG_SURE_OVERWRITE_QUESTION = register(keys, 40);
   public static final Integer DLG_TITLE_DISK_WRITE_ERROR = register(keys, 41);
   public static final Integer DLG_TITLE_WARNING = register(keys, 42);
   public static final Integer PROPERTIES = register(keys, 43);
   public static final Integer ERROR = register(keys, 44);
   public static final Integer UNKNOWN_ERROR = register(keys, 45);
   public static final Integer ALL_FILES = register(keys, 46);
   public static final Integer STOPPING = register(keys, 47);
   public static final Integer DOWNLOADING = register(keys, 48);
   public static final Integer DOWNLOADING_PHOTO = register(keys, 49);
   public static final Integer OF = register(keys, 50);
   public static final Integer FROM = register(keys, 51);
   public static final Integer PLEASE_WAIT = register(keys, 52);
   public static final Integer PREPARE_LATER = register(keys, 53);
   public static final Integer MSG_YOU_MUST_TYPE_FILE_NAME = register(keys, 54);
   public static final Integer NAME = register(keys, 55);
   public static final Integer PATH = register(keys, 56);
   public static final Integer DOWNLOAD = register(keys, 57);
   public static final Integer UPLOAD = register(keys, 58);
   public static final Integer MP_LABEL_TIME_TOTAL = register(keys, 59);
   public static final Integer MP_LABEL_TIME_CURRENT = register(keys, 60);
   public static final Integer MP_LABEL_FILE_NAME = register(keys, 61);
   public static final Integer MSG_SAVE_IMAGE_DEST_FOLDER = register(keys, 62);
   public static final Integer MSG_SAVE_IMAGE_DEST_FILE = register(keys, 63);
   public static final Integer MSG_SRC_DEST_FILE_SAME = register(keys, 64);
   public static final Integer MSG_NO_CONNECTION = register(keys, 65);
   public static final Integer MSG_CANNOT_LOAD_LIVE_PLUGIN = register(keys, 66);
   public static final Integer MSG_ERR_VER_DIFF = register(keys, 67);
   public static final Integer PROPERTIES_COLUMN_PROPERTY = register(keys, 68);
   public static final Integer PROPERTIES_COLUMN_VALUE = register(keys, 69);
   
   static
      {
      // Runs after every constant above has been registered, so the logged size is the full count.
      if (trace)
	 {
	 DebugLog.logMessage(LogConfig.logTarget , "SkinLocaleCommon loaded, resourceStrings - " + resources.size());
	 }
      }
   
   public static final String getString(Skin api, Integer resourceID)
      {
      // Translates the Integer constant to its string-table key before the skin lookup.
      return findString(api, (String)resources.get(resourceID));
      }
   
   public static final String findString(Skin api, String resourceID)
      {
      // A missing skin is logged as a warning and yields MISSING_TEXT without touching the string
      // table.
      if (null == api)
    	 {
         DebugLog.logAt("Skin is null!", DebugLog.Level2.WARN, true);
         return MISSING_TEXT;
         }
      String retValue = api.findStringTableEntry(resourceID);
      // Missing entries are logged with their key and replaced by MISSING_TEXT; found entries are
      // logged only when tracing is on.
      if (null == retValue)
	 {
	 DebugLog.logAt("Cannot find the resource with ID \"" + resourceID + "\"", DebugLog.Level2.WARN, true);
	 retValue = MISSING_TEXT;
	 }
      else if (trace)
	 {
	 DebugLog.logMessage(LogConfig.logTarget , "ID \"" + resourceID + "\" = " + retValue);
	 }
      return retValue;
		}
   
	public static String getStringFromApi(SkinAPI api, Integer resourceID) {
        // Only a null SkinAPI is checked here; the skin it returns is checked in findString.
        if (null == api)
		 	return MISSING_TEXT;
		else
			return getString(api.getSkin(), resourceID);
	}
   
	/**
	 * Looks up every registered key in the skin, in Hashtable enumeration order, and logs each
	 * result only when tracing is on; api must be non-null.
	 */
	public static void traceAllStrings(SkinAPI api) {
		
		Enumeration en = resources.elements();
		while (en.hasMoreElements()) {
			String resourceID = (String) en.nextElement();
			String resourceValue = api.getSkin().findStringTableEntry(resourceID);
			if (trace)
				DebugLog.logMessage(LogConfig.logTarget, "ID \"" + resourceID + "\" = " + resourceValue);
		}
	}
   
   /**
    * index must lie within table; the key at that index is stored under a freshly allocated id,
    * which becomes the constant's value.
    */
   protected static Integer register(String[] table, int index)
      {
      Integer key = nextFreeId();
      if (trace)
	 {
	 DebugLog.logMessage(LogConfig.logTarget , "New hash value: \"" + table[index] + "\", ID: " + key);
	 }
      resources.put(key, table[index]);
      return key;
      }
   
   /**
    * Collects the ids in use and their maximum, then returns the lowest gap below that maximum, or
    * the table size when there is none. Example: with ids 0, 1 and 3 in use, maxValue is 3, the
    * scan finds 2 missing and returns it; with 0, 1 and 2 in use no gap exists and 3 is returned.
    */
   protected static Integer nextFreeId()
      {
      HashSet clonedSet = new HashSet();
      int maxValue = -1;
      Enumeration en = resources.keys();
      while (en.hasMoreElements())
	 {
	 Integer current = (Integer)en.nextElement();
	 if (maxValue < current.intValue())
	    {
	    maxValue = current.intValue();
	    }
	 clonedSet.add(current);
	 }
      for (int i = 0; i < maxValue; ++i)
	 {
	 Integer test = new Integer(i);
	 if (!clonedSet.contains(test))
	    {
	    return test;
	    }
	 }
      // When no gap exists the ids are exactly 0 to size minus one, so size is the next unused
      // value.
      return new Integer(resources.size());
      }
   
   }
