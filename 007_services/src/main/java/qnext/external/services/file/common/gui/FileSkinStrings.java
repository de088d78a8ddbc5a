/*
 * Declares the file service's UI string keys and registers each one with the SkinStrings base
 * class. The returned Integer handle is kept as a public constant for lookups such as
 * FileSkinStrings.getStringFromApi(skinApi, key) in TransferDialogs. Registration happens during
 * class initialization: the key array and the counter are initialized first, then each constant
 * calls registerString with the array and the next index, and the static block at the end logs how
 * many strings are held. Java runs these static initializers in textual order, so the order of
 * declarations here is part of the logic.
 */
package qnext.external.services.file.common.gui;

import qnext.external.services.debuglog.DebugLog;
import qnext.external.services.common.gui.skin.SkinStrings;

public class FileSkinStrings extends SkinStrings {

	/**
	 * Resource names in registration order. The position of each name is the index that the
	 * matching constant passes to registerString, so inserting or removing a name here shifts
	 * every later constant unless the field list below changes the same way. The 60 names pair
	 * with the 60 constants below.
	 */
	private static String[] resourceKeys = new String[] {
		"IDS_BROWSE",
		"IDS_CREATE",
		"IDS_DELETE",
		"IDS_OVERWRITE",
		"IDS_RENAME",
		"IDS_WRITE",
		"IDS_DOWNLOAD",
		"IDS_EXPLORER_NAME",
		"IDS_EXPLORER_SIZE",
		"IDS_EXPLORER_DATE",
		"IDS_CLIENT_QUEUE_ACTION_NONE",
		"IDS_CLIENT_QUEUE_ACTION_RECEIVE",
		"IDS_CLIENT_QUEUE_ACTION_SEND",
		"IDS_CLN_DLG_OVERWRITE",
		"IDS_CLIENT_ERROR_DIALOG",
		"IDS_EXPLORER_DEL_ITEMS",
		"IDS_CLN_ERR_OVERWRITE_EXIST",
		"IDS_CLN_ERR_OVERWRITE_ASK_1",
		"IDS_CLN_ERR_OVERWRITE_ASK_2",
		"IDS_CLN_ERR_OVERWRITE_ASK_3",
		"IDS_CLN_ERR_OVERWRITE_DELAY",
		"IDS_CLN_ERR_BUSY",
		"IDS_NO_FATAL_ERROR_DURING_START_TRANSFER",
		"IDS_CANNOT_ACTION_ITEM",
		"IDS_FILE_EXIST_IN_QUEUE",
		"IDS_CLIENT_ON_LOCAL_EXIST_NOT",
		"IDS_CLIENT_ON_REMOTE_EXIST_NOT",
		"IDS_EXPLORER_MEDIA_WRITE_PROTECTED",
		"IDS_EXPLORER_NO_PERMISSION",
		"IDS_EXPLORER_WANT_TO_DEL_LOCAL",
		"IDS_EXPLORER_WANT_TO_DEL_REMOTE",
		"IDS_EXPLORER_SAME_FILE_EXISTS",
		"IDS_SERVER_VIRTUAL_FOLDER_DOES_NOT_EXIST",
		"IDS_CLN_MSG_ERR_NO_MEDIA",
		"IDS_CLIENT_DOWN_UPLOAD_FOLDER_NOT_SET",
		"IDS_CLN_MSG_NO_RESPONSE",
		"IDS_CLN_MSG_SOME_ITEMS",
		"IDS_MULTIPLE_IO_ERRORS",
		"IDS_EXPLORER_NEW_FOLDER",
		"IDS_COMMON_INFO",
		"IDS_STATUS_BAR_QUEUE_FILES",
		"IDS_STATUS_BAR_QUEUE_SPEED",
		"IDS_STATUS_BAR_QUEUE_TOOLTIP",
		"IDS_STATUS_BAR_EXPLORER",
		"IDS_STATUS_BAR_EXPLORER_SELECTED",
		"IDS_STATUS_BAR_EXPLORER_TOOLTIP",
		"IDS_STATUS_BAR_EXPLORER_TOOLTIP_SELECTED",
		"IDS_DOWNLOADING",
		"IDS_UPLOADING",
		"IDS_QUEUED",
		"IDS_COMPLETED",
		"IDS_PAUSED",
		"IDS_CANCELED",
		"IDS_FAILED",
		"IDS_CFG_HEADER_FOLDER",
		"IDS_CFG_HEADER_DOWNLOAD",
		"IDS_CFG_HEADER_UPLOAD",
		"IDS_CFG_HEADER_OVERWRITE",
		"IDS_CFG_TOOLTIP_HEADER",
		"IDS_CFG_NO_SHARED_FOLDERS"
	};
	
	
	/**
	 * Running index shared by all the constant initializers. Each count++ passes the current value
	 * and then increments, so the first constant gets 0 and the last gets 59. It must be declared
	 * above the constants so it already holds 0 when they run.
	 */
	private static int count = 0;
	
	/**
	 * Index 0, paired with "IDS_BROWSE"; each later constant takes the next position in
	 * resourceKeys, in the same order as the declarations.
	 */
	public static final Integer browseKey = registerString(resourceKeys, count++);
	public static final Integer createKey = registerString(resourceKeys, count++);
	public static final Integer deleteKey = registerString(resourceKeys, count++);
	public static final Integer overwriteKey = registerString(resourceKeys, count++);
	public static final Integer renameKey = registerString(resourceKeys, count++);
	public static final Integer writeKey = registerString(resourceKeys, count++);
	public static final Integer downloadKey = registerString(resourceKeys, count++);
	public static final Integer explorerNameKey = registerString(resourceKeys, count++);
	public static final Integer explorerSizeKey = registerString(resourceKeys, count++);
	public static final Integer explorerDateKey = registerString(resourceKeys, count++);
	/**
	 * Indices 10 to 12 map to the three queue action names in the same order: none, receive, send.
	 */
	public static final Integer queueActionNoneKey = registerString(resourceKeys, count++);
	public static final Integer queueActionReceiveKey = registerString(resourceKeys, count++);
	public static final Integer queueActionSendKey = registerString(resourceKeys, count++);
	public static final Integer clnDlgOverwriteKey = registerString(resourceKeys, count++);
	public static final Integer clientErrorDialogKey = registerString(resourceKeys, count++);
	public static final Integer explorerDelItemsKey = registerString(resourceKeys, count++);
	public static final Integer clnErrOverwriteExistKey = registerString(resourceKeys, count++);
	public static final Integer clnErrOverwriteAsk1Key = registerString(resourceKeys, count++);
	public static final Integer clnErrOverwriteAsk2Key = registerString(resourceKeys, count++);
	public static final Integer clnErrOverwriteAsk3Key = registerString(resourceKeys, count++);
	public static final Integer clnErrOverwriteDelayKey =registerString(resourceKeys, count++);
	public static final Integer clnErrBusyKey = registerString(resourceKeys, count++);
	public static final Integer noFatalErrorKey =registerString(resourceKeys, count++);
	public static final Integer cannotActionItemKey = registerString(resourceKeys, count++);
	public static final Integer fileExistInQueueKey = registerString(resourceKeys, count++);
	public static final Integer clientOnLocalExistNotKey = registerString(resourceKeys, count++);
	public static final Integer clientOnRemoteExistNotKey = registerString(resourceKeys, count++);
	public static final Integer mediaWriteProtectedKey = registerString(resourceKeys, count++);
	public static final Integer explorerNoPermissionKey = registerString(resourceKeys, count++);
	/**
	 * Index 29, paired with "IDS_EXPLORER_WANT_TO_DEL_LOCAL"; TransferDialogs picks this key or
	 * the next one depending on whether the path being deleted is a LocalPath.
	 */
	public static final Integer wantToDelLocalKey = registerString(resourceKeys, count++);
	public static final Integer wantToDelRemoteKey = registerString(resourceKeys, count++);
	public static final Integer sameFileExistsKey = registerString(resourceKeys, count++);
	public static final Integer virtualFolderNotExistKey = registerString(resourceKeys, count++);
	public static final Integer clnMsgErrNoMediaKey = registerString(resourceKeys, count++);
	public static final Integer downUploadFolderNotSetKey = registerString(resourceKeys, count++);
	public static final Integer clnMsgNoResponseKey =registerString(resourceKeys, count++);
	public static final Integer clnMsgSomeItemsKey = registerString(resourceKeys, count++);
	public static final Integer multipleIoErrorsKey = registerString(resourceKeys, count++);
	public static final Integer explorerNewFolderKey = registerString(resourceKeys, count++);
	public static final Integer commonInfoKey =registerString(resourceKeys, count++);
	public static final Integer statusBarQueueFilesKey = registerString(resourceKeys, count++);
	public static final Integer statusBarQueueSpeedKey = registerString(resourceKeys, count++);
	public static final Integer statusBarQueueTooltipKey =registerString(resourceKeys, count++);
	public static final Integer statusBarExplorerKey = registerString(resourceKeys, count++);
	public static final Integer statusBarExplorerSelectedKey = registerString(resourceKeys, count++);
	public static final Integer statusBarExplorerTooltipKey = registerString(resourceKeys, count++);
	public static final Integer statusBarExplorerTooltipSelectedKey = registerString(resourceKeys, count++);
	public static final Integer downloadingKey = registerString(resourceKeys, count++);
	public static final Integer uploadingKey = registerString(resourceKeys, count++);
	public static final Integer queuedKey = registerString(resourceKeys, count++);
	public static final Integer completedKey = registerString(resourceKeys, count++);
	public static final Integer pausedKey = registerString(resourceKeys, count++);
	public static final Integer canceledKey = registerString(resourceKeys, count++);
	public static final Integer failedKey = registerString(resourceKeys, count++);
	public static final Integer cfgHeaderFolderKey = registerString(resourceKeys, count++);
	public static final Integer cfgHeaderDownloadKey = registerString(resourceKeys, count++);
	public static final Integer cfgHeaderUploadKey =registerString(resourceKeys, count++);
	public static final Integer cfgHeaderOverwriteKey = registerString(resourceKeys, count++);
	public static final Integer cfgTooltipHeaderKey = registerString(resourceKeys, count++);
	/**
	 * Index 59, the last name in resourceKeys. After this call count is 60, equal to the array
	 * length, so a constant added without a new name would pass an index past the end of the
	 * array.
	 */
	public static final Integer noSharedFoldersKey = registerString(resourceKeys, count++);
	
	static {
		// This block comes after all constants, so every registerString call above has finished
		// when it runs. It logs only when the inherited traceEnabled flag is set, and it reports
		// the size of the inherited resourceStrings.
		if (traceEnabled) {
			DebugLog.log(qnext.external.services.common.LogConfig.logTarget, "SkinLocaleFS loaded, resourceStrings - " + resourceStrings.size());
		}
	}

}
