/*
 * Turns the fixed list of string-table keys into public Integer constants at class load and
 * resolves those constants to skin text at run time. Static initializers run in textual order: the
 * trace flag and log are set up first, then the key table, then the map, and then each constant
 * calls registerString, which takes the next free number and stores number to key. Lookups go
 * getStringFromApi to getString to findString, that is ID to key to skin entry, and return "***"
 * when the skin or the entry is missing. With tracing on, registrations, found strings and the
 * final count go to the localization trace log.
 */
package qnext.external.services.common.gui.skin;

import com.zalrelix.skin.Skin;

import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;

import qnext.external.services.debuglog.DebugLog;
import qnext.external.services.common.LogConfig;
import qnext.services.api.SkinAPI;

/**
 * Registers skin string-table keys under numeric IDs and looks them up in a
 * skin.
 */

public class SkinStrings {
	/**
	 * Stays false when LogConfig.logTarget is null, which also turns off every trace line below.
	 */
	protected static boolean traceEnabled = false;

	static {
		// Runs before any constant is registered, so the trace lines in registerString already see
		// the final flag.
		if (null != LogConfig.logTarget) {
			traceEnabled = DebugLog.getFlag("LocalizationTrace", true);

			if (traceEnabled) {
				DebugLog.openLog(LogConfig.logTarget,
						"./services/KDbg_LocalizationTrace.log", 0);
			}
		}
	}

	/**
	 * Returned for a null skin API, a null skin, or a key the skin's string table lacks.
	 */
	public static final String PLACEHOLDER = "***";

	/**
	 * The order matters: the n-th key is registered as the n-th constant below, so inserting a key
	 * shifts the constants that follow.
	 */
	private static String[] resourceIds = { //
	"IDS_PHOTO_SHARING", //
			"IDS_WAIT_PREPROCESSING", //
			"IDS_ASK_OVERWRITE", //
			"IDS_OK", //
			"IDS_CANCEL",
			"IDS_REMAINING", //
			"IDS_ESTIMATING", //
			"IDS_SECONDS", //
			"IDS_MINUTES", //
			"IDS_HOURS",
			"IDS_FILE_DLG_TITLE", //
			"IDS_FILE_TABLE_COL_NAME", //
			"IDS_FILE_TABLE_COL_ACTION", //
			"IDS_FILE_TABLE_COL_SIZE", //
			"IDS_FILE_TABLE_COL_TIME_REMAINING", //
			"IDS_FILE_TABLE_COL_SPEED", //
			"IDS_FILE_TABLE_COL_STATUS",
			"IDS_FILE_STATUS_NONE", //
			"IDS_FILE_STATUS_SEND_REQUEST", //
			"IDS_FILE_STATUS_RECEIVE_REQUEST", //
			"IDS_FILE_STATUS_DECLINED", //
			"IDS_FILE_STATUS_QUEUED", //
			"IDS_FILE_STATUS_CONNECTING", //
			"IDS_FILE_STATUS_FAILED", //
			"IDS_FILE_STATUS_SUCCESS", //
			"IDS_FILE_STATUS_PAUSED",
			"IDS_FILE_STATUS_CANCELLED", //
			"IDS_FILE_STATUS_NEGOTIATING", //
			"IDS_FILE_STATUS_RECONNECTING", //
			"IDS_FILE_STATUS_UNKNOWN", //
			"IDS_FILE_STATUS_REMOVING",
			"IDS_MSG_FILE", //
			"IDS_MSG_ALREADY_EXIST", //
			"IDS_MSG_CHOOSE_ANOTHER_NAME", //
			"IDS_MSG_UNALLOWED_SYMBOLS", //
			"IDS_MSG_DIRECTORY_NOT_EXIST",
			"IDS_MSG_CURRENT_LOCATION", //
			"IDS_MSG_CHOOSE_FILE_NAME", //
			"IDS_MSG_INVALID_FILE_NAME", //
			"IDS_MSG_SHALL_OVERWRITE_QUESTION", //
			"IDS_MSG_SURE_OVERWRITE_QUESTION",
			"IDS_DLG_TITLE_DISK_WRITE_ERROR", //
			"IDS_DLG_TITLE_WARNING", //
			"IDS_PROPERTIES", //
			"IDS_ERROR", //
			"IDS_UNKNOWN_ERROR",
			"IDS_ALL_FILES", //
			"IDS_STOPPING", //
			"IDS_DOWNLOADING", //
			"IDS_DOWNLOADING_PHOTO",
			"IDS_OF", //
			"IDS_FROM", //
			"IDS_PLEASE_WAIT", //
			"IDS_PREPARE_LATER", //
			"IDS_MSG_YOU_MUST_TYPE_FILE_NAME",
			"IDS_NAME", //
			"IDS_PATH", //
			"IDS_DOWNLOAD", //
			"IDS_UPLOAD",
			"IDS_MP_LABEL_TIME_TOTAL", //
			"IDS_MP_LABEL_TIME_CURRENT", //
			"IDS_MP_LABEL_FILE_NAME",
			"IDS_MSG_SAVE_IMAGE_DEST_FOLDER", //
			"IDS_MSG_SAVE_IMAGE_DEST_FILE",
			"IDS_MSG_SRC_DEST_FILE_SAME",
			"IDS_MSG_NO_CONNECTION",
			"IDS_MESSAGE_CANNOT_LOAD_LIVE_PLUGIN",
			"IDS_MSG_ERR_VER_DIFF",
			"IDS_PROPERTIES_COLUMN_PROPERTY",
			"IDS_PROPERTIES_COLUMN_VALUE"
	};

	/**
	 * Must be declared before the constants, since their initializers write to it; a later
	 * declaration would still be null when registerString runs.
	 */
	protected static Hashtable resourceStrings = new Hashtable();

	/**
	 * Registered in order 0 to 69 into an empty map, so each constant's value equals its key's
	 * index, e.g. OK_ID is 3 and CANCEL_ID is 4.
	 */
	public static final Integer	PHOTO_SHARING_ID				 = registerString(
																		resourceIds,
																		0),
			WAIT_PREPROCESSING_ID			 = registerString(resourceIds, 1),
			ASK_OVERWRITE_ID				 = registerString(resourceIds, 2),
			OK_ID							 = registerString(resourceIds, 3),
			CANCEL_ID						 = registerString(resourceIds, 4),
			REMAINING_ID					 = registerString(resourceIds, 5),
			ESTIMATING_ID					 = registerString(resourceIds, 6),
			SECONDS_ID						 = registerString(resourceIds, 7),
			MINUTES_ID						 = registerString(resourceIds, 8),
			HOURS_ID						 = registerString(resourceIds, 9),
			FILE_DLG_TITLE_ID				 = registerString(resourceIds, 10),
			FILE_TABLE_COL_NAME_ID			 = registerString(resourceIds, 11),
			FILE_TABLE_COL_ACTION_ID		 = registerString(resourceIds, 12),
			FILE_TABLE_COL_SIZE_ID			 = registerString(resourceIds, 13),
			FILE_TABLE_COL_TIME_REMAINING_ID = registerString(resourceIds, 14),
			FILE_TABLE_COL_SPEED_ID			 = registerString(resourceIds, 15),
			FILE_TABLE_COL_STATUS_ID		 = registerString(resourceIds, 16),
			FILE_STATUS_NONE_ID				 = registerString(resourceIds, 17),
			FILE_STATUS_SEND_REQUEST_ID		 = registerString(resourceIds, 18),
			FILE_STATUS_RECEIVE_REQUEST_ID	 = registerString(resourceIds, 19),
			FILE_STATUS_DECLINED_ID			 = registerString(resourceIds, 20),
			FILE_STATUS_QUEUED_ID			 = registerString(resourceIds, 21),
			FILE_STATUS_CONNECTING_ID		 = registerString(resourceIds, 22),
			FILE_STATUS_FAILED_ID			 = registerString(resourceIds, 23),
			FILE_STATUS_SUCCESS_ID			 = registerString(resourceIds, 24),
			FILE_STATUS_PAUSED_ID			 = registerString(resourceIds, 25),
			FILE_STATUS_CANCELLED_ID		 = registerString(resourceIds, 26),
			FILE_STATUS_NEGOTIATING_ID		 = registerString(resourceIds, 27),
			FILE_STATUS_RECONNECTING_ID		 = registerString(resourceIds, 28),
			FILE_STATUS_UNKNOWN_ID			 = registerString(resourceIds, 29),
			FILE_STATUS_REMOVING_ID			 = registerString(resourceIds, 30),
			MSG_FILE_ID						 = registerString(resourceIds, 31),
			MSG_ALREADY_EXIST_ID			 = registerString(resourceIds, 32),
			MSG_CHOOSE_ANOTHER_NAME_ID		 = registerString(resourceIds, 33),
			MSG_UNALLOWED_SYMBOLS_ID		 = registerString(resourceIds, 34),
			MSG_DIRECTORY_NOT_EXIST_ID		 = registerString(resourceIds, 35),
			MSG_CURRENT_LOCATION_ID			 = registerString(resourceIds, 36),
			MSG_CHOOSE_FILE_NAME_ID			 = registerString(resourceIds, 37),
			MSG_INVALID_FILE_NAME_ID		 = registerString(resourceIds, 38),
			MSG_SHALL_OVERWRITE_QUESTION_ID	 = registerString(resourceIds, 39),
			MSG_SURE_OVERWRITE_QUESTION_ID	 = registerString(resourceIds, 40),
			DLG_TITLE_DISK_WRITE_ERROR_ID	 = registerString(resourceIds, 41),
			DLG_TITLE_WARNING_ID			 = registerString(resourceIds, 42),
			PROPERTIES_ID					 = registerString(resourceIds, 43),
			ERROR_ID						 = registerString(resourceIds, 44),
			UNKNOWN_ERROR_ID				 = registerString(resourceIds, 45),
			ALL_FILES_ID					 = registerString(resourceIds, 46),
			STOPPING_ID						 = registerString(resourceIds, 47),
			DOWNLOADING_ID					 = registerString(resourceIds, 48),
			DOWNLOADING_PHOTO_ID			 = registerString(resourceIds, 49),
			OF_ID							 = registerString(resourceIds, 50),
			FROM_ID							 = registerString(resourceIds, 51),
			PLEASE_WAIT_ID					 = registerString(resourceIds, 52),
			PREPARE_LATER_ID				 = registerString(resourceIds, 53),
			MSG_YOU_MUST_TYPE_FILE_NAME_ID	 = registerString(resourceIds, 54),
			NAME_ID							 = registerString(resourceIds, 55),
			PATH_ID							 = registerString(resourceIds, 56),
			DOWNLOAD_ID						 = registerString(resourceIds, 57),
			UPLOAD_ID						 = registerString(resourceIds, 58),
			MP_LABEL_TIME_TOTAL_ID			 = registerString(resourceIds, 59),
			MP_LABEL_TIME_CURRENT_ID		 = registerString(resourceIds, 60),
			MP_LABEL_FILE_NAME_ID			 = registerString(resourceIds, 61),
			MSG_SAVE_IMAGE_DEST_FOLDER_ID	 = registerString(resourceIds, 62),
			MSG_SAVE_IMAGE_DEST_FILE_ID		 = registerString(resourceIds, 63),
			MSG_SRC_DEST_FILE_SAME_ID		 = registerString(resourceIds, 64),
			MSG_NO_CONNECTION_ID			 = registerString(resourceIds, 65),
			MESSAGE_CANNOT_LOAD_LIVE_PLUGIN_ID = registerString(resourceIds, 66),
			MSG_ERR_VER_DIFF_ID				 = registerString(resourceIds, 67),
			PROPERTIES_COLUMN_PROPERTY_ID	 = registerString(resourceIds, 68),
			PROPERTIES_COLUMN_VALUE_ID	 = registerString(resourceIds, 69);

	static {
		// Runs after all 70 constants are assigned, so the logged size is 70.
		if (traceEnabled) {
			DebugLog.log(LogConfig.logTarget,
					"SkinLocaleCommon loaded, resourceStrings - "
							+ resourceStrings.size());
		}
	}

	/**
	 * Failures are logged as errors and answered with "***", so callers always get a non-null
	 * string to show.
	 */
	public static final String findString(Skin skinAPI, String stringID) {
		if (null == skinAPI) {
			DebugLog.log("Skin is null!", DebugLog.LogLevel.ERROR, true);
			return PLACEHOLDER;
		}
		String result = skinAPI.findStringTableEntry(stringID);
		if (null == result) {
			DebugLog.log("Cannot find the resource with ID \"" + stringID
					+ "\"", DebugLog.LogLevel.ERROR, true);
			result = PLACEHOLDER;
		} else {
			if (traceEnabled) {
				DebugLog.log(LogConfig.logTarget, "ID \"" + stringID + "\" = " + result);
			}
		}
		return result;
	}

	/**
	 * Maps the numeric ID back to its key through resourceStrings and resolves it in the given
	 * skin.
	 */
	public static final String getString(Skin skinAPI, Integer id) {
		return findString(skinAPI, (String) resourceStrings.get(id));
	}

	/**
	 * Guards only against a null API; a null skin from the API is handled by findString.
	 */
	public static String getStringFromApi(SkinAPI api, Integer id) {
		if (null == api) {
			return PLACEHOLDER;
		} else {
			return getString(api.getSkin(), id);
		}
	}

	/**
	 * Looks up every registered key in the skin but logs them only when tracing is enabled.
	 */
	public static void traceAllStrings(SkinAPI api) {
		String skinString;
		String keyString;
		for (Enumeration e = resourceStrings.elements(); e.hasMoreElements();) {
			keyString = (String) e.nextElement();
			skinString = api.getSkin().findStringTableEntry(keyString);
			if (traceEnabled) {
				DebugLog.log(LogConfig.logTarget, "ID \"" + keyString + "\" = "
						+ skinString);
			}
		}
	}

	/**
	 * Example: with IDs 0 to 2 in use, registering index 3 gets ID 3 from nextFreeId, and the map
	 * then holds 3 to the key at resourceIds[3].
	 */
	protected static Integer registerString(String[] resourceIds, int index) {
		Integer newID = nextFreeId();

		if (traceEnabled) {
			DebugLog.log(LogConfig.logTarget, "New hash value: \"" + resourceIds[index]
					+ "\", ID: " + newID);
		}

		resourceStrings.put(newID, resourceIds[index]);

		return newID;
	}

	/**
	 * Returns the lowest number below the current maximum that is not used, or else the table
	 * size. Empty table: maxi stays -1 and 0 is returned. Keys 0, 1, 2: no gap below 2, so size 3
	 * is returned. Keys 0 and 2: 1 is found missing and returned.
	 */
	protected static Integer nextFreeId() {
		HashSet ids = new HashSet();
		int maxi = -1, i;
		Integer bufI;
		for (Enumeration e = resourceStrings.keys(); e.hasMoreElements();) {
			bufI = (Integer) e.nextElement();
			if (maxi < bufI.intValue()) {
				maxi = bufI.intValue();
			}
			ids.add(bufI);
		}
		for (i = 0; i < maxi; i++) {
			bufI = new Integer(i);
			if (ids.contains(bufI)) {
				continue;
			} else {
				return bufI;
			}
		}
		// With keys running 0 to n-1 without gaps, the size n is also the next number after the
		// maximum.
		return new Integer(resourceStrings.size());
	}
}
