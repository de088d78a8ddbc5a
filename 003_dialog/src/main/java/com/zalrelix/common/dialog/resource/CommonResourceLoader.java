package com.zalrelix.common.dialog.resource;

import com.zalrelix.skin.Skin;
import com.zalrelix.skin.SkinParser;

import java.awt.Dimension;

import javax.swing.ImageIcon;

import qnext.services.api.SkinAPI;

/*
 * Class CommonResourceLoader - provides dialogs resources (images, strings,
 * dimensions, properties and constants) from Skin. For most lookups a
 * fallback value is used if the resource is not found in Skin.
 * <ul>
 * <li>getString() - provides a string by identifier
 * <li>getDimension() - provides a dimension by base identifier
 * <li>getImageIcon() - provides an image icon by identifier
 * <li>getStringProperty() - provides string property by path from skin
 * <li>getIntProperty() - provides int property by path from skin
 * <li>getIntConstant() - provides int constant from skin
 * </ul>
 * <p>
 * Common dialog resources are loaded from the common_dialog.xml skin
 * extension when frame <b>IDF_COMMON</b> does not exist yet.
 * <p>
 */
public class CommonResourceLoader {

	/**
	 * Skin debug flag.
	 */
	private static final boolean debugFlagUnused = true;

	/**
	 * Jar name.
	 */
	private static final String jarName = "commondialogs.jar";
	/**
	 * Relative path of the jar that the common dialog resources ship in, built from jarName.
	 */
	private static String jarPath = "services/" + jarName;

	/**
	 * The common dialogs path in the jar archive.
	 */
	public static final String XML_ROOT = "com/zalrelix/common/dialog";

	/**
	 * The common dialogs file name.
	 */
	private static final String skinFileName = "common_dialog.xml";

	/**
	 * Frame name for common dialogs.
	 */
	private static final String skinFrameName = "IDF_COMMON";

	/**
	 * Prefix for resource IDs.
	 */
	private static final String idsPrefix = "IDS_";

	/**
	 * Common dialog prefix for standard strings.
	 */
	private static final String dlgCommonPrefix = idsPrefix + "DLG_COMMON_";

	// Strings...

	public static final String IDS_YES = dlgCommonPrefix + "YES";
	/**
	 * Each ID is the shared "IDS_DLG_COMMON_" prefix plus a suffix, so IDS_NO is
	 * "IDS_DLG_COMMON_NO"; the skin string table must use exactly these keys.
	 */
	public static final String IDS_NO = dlgCommonPrefix + "NO";
	public static final String IDS_OK = dlgCommonPrefix + "OK";
	public static final String IDS_CANCEL = dlgCommonPrefix + "CANCEL";
	public static final String IDS_YES_ALL = dlgCommonPrefix + "YES_ALL";
	public static final String IDS_NO_ALL = dlgCommonPrefix + "NO_ALL";
	public static final String IDS_RETRY = dlgCommonPrefix + "RETRY";
	public static final String IDS_SKIP = dlgCommonPrefix + "SKIP";

	// String constants used to compose for FileChooserDialog...

	/**
	 * The prefix for FileChooserDialog related strings.
	 */
	private static final String fileChooserPrefix = idsPrefix
			+ "FILE_CHOOSER_DIALOG_";

	/**
	 * File chooser IDs compose as "IDS_FILE_CHOOSER_DIALOG_" plus a suffix, e.g.
	 * "IDS_FILE_CHOOSER_DIALOG_TITLE_DEFAULT".
	 */
	public static final String IDS_FILE_CHOOSER_DIALOG_TITLE_DEFAULT = fileChooserPrefix
			+ "TITLE_DEFAULT";
	public static final String IDS_FILE_CHOOSER_DIALOG_TITLE_OPEN = fileChooserPrefix
			+ "TITLE_OPEN";
	public static final String IDS_FILE_CHOOSER_DIALOG_TITLE_SAVE = fileChooserPrefix
			+ "TITLE_SAVE";

	public static final String IDS_COLOR_CHOOSER_DIALOG_TITLE = idsPrefix
			+ "COLOR_CHOOSER_DIALOG_TITLE";

	public static final String IDS_FONT_CHOOSER_DIALOG_TITLE = idsPrefix
			+ "FONT_CHOOSER_DIALOG_TITLE";
	public static final String IDS_SOUND_CHOOSER_DIALOG_TITLE = idsPrefix
			+ "SOUND_CHOOSER_DIALOG_TITLE";

	// custom titles for FileChooserDialog open/save button...
	public static final String IDS_FILE_CHOOSER_DIALOG_OPEN_BUTTON = fileChooserPrefix
			+ "OPEN_BUTTON";
	public static final String IDS_FILE_CHOOSER_DIALOG_SAVE_BUTTON = fileChooserPrefix
			+ "SAVE_BUTTON";

	// Icons...
	private static final String commonPrefix = "Common.";
	/**
	 * Icon IDs are skin image names under "Common.", e.g. "Common.Error", passed to getImageIcon
	 * rather than to the string table.
	 */
	public static final String IDI_ERROR = commonPrefix + "Error";
	public static final String IDI_INFO = commonPrefix + "Information";
	public static final String IDI_WARNING = commonPrefix + "Warning";
	public static final String IDI_QUESTION = commonPrefix + "Question";

	// FCP string resources

	/**
	 * The prefix for FCP related strings.
	 */
	private static final String fcpPrefix = idsPrefix + "FCP_";

	/**
	 * FCP IDs compose as "IDS_FCP_" plus a suffix, e.g. "IDS_FCP_UNABLE_TO_CREATE_NEW_FOLDER".
	 */
	public static final String IDS_FCP_UNABLE_TO_CREATE_NEW_FOLDER = fcpPrefix
			+ "UNABLE_TO_CREATE_NEW_FOLDER";
	public static final String IDS_FCP_CONFIRM_DELETION = fcpPrefix
			+ "CONFIRM_DELETION";
	public static final String IDS_FCP_SELECTED_FILES = fcpPrefix
			+ "SELECTED_FILES";
	public static final String IDS_FCP_SOME_FILES = fcpPrefix + "SOME_FILES";
	public static final String IDS_FCP_ALL_FILES = fcpPrefix + "ALL_FILES";
	public static final String IDS_FCP_UNABLE_TO_DELETE = fcpPrefix
			+ "UNABLE_TO_DELETE";
	public static final String IDS_FCP_UNABLE_TO_RENAME = fcpPrefix
			+ "UNABLE_TO_RENAME";
	public static final String IDS_FCP_COLUMN_NAME = fcpPrefix + "COLUMN_NAME";
	public static final String IDS_FCP_COLUMN_SIZE = fcpPrefix + "COLUMN_SIZE";
	public static final String IDS_FCP_COLUMN_TYPE = fcpPrefix + "COLUMN_TYPE";
	public static final String IDS_FCP_COLUMN_MODIFIED = fcpPrefix
			+ "COLUMN_MODIFIED";
	public static final String IDS_FCP_FONT_FAMILY = fcpPrefix + "FONT_FAMILY";
	public static final String IDS_FCP_FONT_FACE = fcpPrefix + "FONT_FACE";
	public static final String IDS_FCP_FONT_SIZE = fcpPrefix + "FONT_SIZE";
	public static final String IDS_FCP_SAMPLE = fcpPrefix + "SAMPLE";
	public static final String IDS_FCP_SAMPLE_TEXT = fcpPrefix + "SAMPLE_TEXT";

	// SCP string resources

	public static final String IDS_SCP_INEXISTANT_FILE_IN_TABLE = "IDS_SCP_INEXISTANT_FILE_IN_TABLE";
	public static final String IDS_SCP_STOP = "IDS_SCP_STOP";
	public static final String IDS_SCP_PLAY = "IDS_SCP_PLAY";

	// Skin integer constants:

	public static final String IDCONST_MARGIN_LEFT = "Style.Left.Margin";
	public static final String IDCONST_MARGIN_RIGHT = "Style.Right.Margin";
	public static final String IDCONST_MARGIN_CONT_RIGHT = "Style.Container.Right.Margin";
	public static final String IDCONST_MARGIN_CONT_BOTTOM = "Style.Container.Bottom.Margin";
	public static final String IDCONST_MARGIN_BUTTON_RIGHT = "Style.Right.Button.Margin";
	public static final String IDCONST_GAP_GROUP_VERTICAL = "Style.Element.Group.Vertical.Gap";

	// progress dialog string resources..
	private final static String progressPrefix = idsPrefix + "DLG_PROG_";
	/**
	 * Progress IDs compose as "IDS_DLG_PROG_" plus a suffix, e.g. "IDS_DLG_PROG_REMAINING".
	 */
	public final static String IDS_REMAINING = progressPrefix + "REMAINING";
	public final static String IDS_ESTIMATING = progressPrefix + "ESTIMATING";
	public final static String IDS_SECONDS = progressPrefix + "SECONDS";
	public final static String IDS_MINUTES = progressPrefix + "MINUTES";
	public final static String IDS_HOURS = progressPrefix + "HOURS";

	// overwrite/update dialog string resource IDs
	public static final String IDS_OWD_BTN_OVERWRITE = "IDS_OWD_BTN_OVERWRITE";
	public static final String IDS_OWD_BTN_OVERWRITE_MNE = "IDS_OWD_BTN_OVERWRITE_MNE";
	public static final String IDS_OWD_BTN_OVERWRITE_ALL = "IDS_OWD_BTN_OVERWRITE_ALL";
	public static final String IDS_OWD_BTN_OVERWRITE_ALL_MNE = "IDS_OWD_BTN_OVERWRITE_ALL_MNE";
	public static final String IDS_OWD_BTN_UPDATE = "IDS_OWD_BTN_UPDATE";
	public static final String IDS_OWD_BTN_UPDATE_MNE = "IDS_OWD_BTN_UPDATE_MNE";
	public static final String IDS_OWD_BTN_UPDATE_ALL = "IDS_OWD_BTN_UPDATE_ALL";
	public static final String IDS_OWD_BTN_UPDATE_ALL_MNE = "IDS_OWD_BTN_UPDATE_ALL_MNE";
	public static final String IDS_OWD_LABEL_DELAY_UPDATE = "IDS_OWD_LABEL_DELAY_UPDATE";
	public static final String IDS_OWD_LABEL_DELAY_SKIP = "IDS_OWD_LABEL_DELAY_SKIP";

	public static final String IDS_ERROR_INEXISTANT_FILES_SELECTED = "IDS_ERROR_INEXISTANT_FILES_SELECTED";

	/** Debug preference. */
	private static final boolean debugEnabled = Boolean
			.getBoolean("CommonDialogsDebug"); //$NON-NLS-1$

	/**
	 * Gets image icon for specified skin resource ID.
	 * 
	 * @param resourceID
	 *            - image resource ID
	 * @return the ImageIcon found, or <code>null</code> if not found
	 */
	public static final ImageIcon getImageIcon(String resourceID) {
		// Unlike the other lookups this does not call ensureSkinLoaded, so it relies on the image
		// already being in the loaded skin.
		ImageIcon icon = Skin.findImage(resourceID);
		if (null == icon)
			System.err.println("Cannot find icon resource: " + resourceID);
		return icon;
	}

	/**
	 * Gets string from Skin by specified identifier.
	 * 
	 * @param skinAPI
	 *            - skin API to load skin from
	 * @param resourceID
	 *            - string resource ID (must not be <code>null</code>)
	 * @return matched resource string or the empty string if resource not found
	 * @throws NullPointerException
	 *             if resourceID is <code>null</code>
	 */
	public static final String getString(SkinAPI skinAPI, String resourceID) {
		// Loading runs before the null check, so a null resourceID still triggers the extension
		// load before the exception.
		ensureSkinLoaded(skinAPI);
		if (null == resourceID)
			throw new NullPointerException("String UID");
		String s = skinAPI.getSkin().findStringTableEntry(resourceID, true);
		if (null != s) {
			return s;
		}
		System.err.println("Cannot find string resource: " + resourceID);
		// Callers get an empty string rather than null, so labels render blank instead of failing.
		return "";
	}

	/**
	 * Gets dimension from Skin. width and height are considered fallback
	 * dimensions in case either width or height resource is not found.
	 * 
	 * @param skinAPI
	 *            - skin interface used to load skin (non null)
	 * @param baseResourceID
	 *            - resource base identifier (non null).
	 * @param width
	 *            - fallback property - must be > 0
	 * @param height
	 *            - fallback property - must be > 0
	 * @return new dimension instance (non null)
	 * @throws NullPointerException
	 *             if baseResourceID is <code>null</code>
	 * @throws IllegalArgumentException
	 *             if width or height parameter is not strictly positive
	 */
	public static final Dimension getDimension(SkinAPI skinAPI,
			String baseResourceID, int width, int height) {
		ensureSkinLoaded(skinAPI);
		if (null == baseResourceID) {
			throw new NullPointerException();
		}
		// The fallback is validated even when the skin supplies both values, so a bad fallback
		// always throws.
		if (width <= 0 || height <= 0) {
			throw new IllegalArgumentException(
					"Cannot create empty dimension: " + width + "x" + height);
		}
		Skin skin = skinAPI.getSkin();
		// Width and height are looked up independently, so the skin may override one and keep the
		// other fallback; "Dlg" reads "Dlg.width" and "Dlg.height".
		width = skin.findIntegerTableEntry(baseResourceID + ".width", width);
		height = skin
				.findIntegerTableEntry(baseResourceID + ".height", height);
		return new Dimension(width, height);
	}

	/**
	 * Loads a skin extension file located under XML_ROOT through the skin API.
	 * 
	 * @param skinAPI
	 *            - skin API used to load the extension
	 * @param loaderObject
	 *            - not used
	 * @param resourceName
	 *            - pseudo file name
	 * @return a SkinParser reference
	 * @throws IllegalStateException
	 *             if file cannot be loaded
	 */
	public static final synchronized SkinParser loadSkinExtension(
			SkinAPI skinAPI, Object loaderObject, String resourceName)
			throws IllegalStateException {
		// A kit file's frames read their strings (IDS_FCP_*, ...) from common_dialog.xml.
		if (!skinFileName.equals(resourceName))
			ensureSkinLoaded(skinAPI);
		// With the constants here this gives "com/zalrelix/common/dialog/common_dialog.xml".
		String path = XML_ROOT + '/' + resourceName;
		SkinParser skinPart = skinAPI.loadCommonDialogExtension(path);
		if (skinPart != null)
			return skinPart;
		throw new IllegalStateException("Cannot load skin file: " + path);
	}

	/**
	 * Ensure that skin resources are loaded.
	 * 
	 * @param skinAPI
	 *            the skin API to load resources from.
	 */
	private static void ensureSkinLoaded(SkinAPI skinAPI) {
		// Presence of the IDF_COMMON frame is the only marker that the extension is already
		// loaded; load failure surfaces as IllegalStateException from every public lookup that
		// calls this.
		if (!skinAPI.getSkin().frameExists(skinFrameName))
			loadSkinExtension(skinAPI, new CommonResourceLoader(), skinFileName);
	}

	/**
	 * Gets a string property from Skin. The fallback property is used only if
	 * resource is not found.
	 * 
	 * @param skinAPI
	 *            the skin api.
	 * @param path
	 *            - resource path
	 * @param defaultProperty
	 *            - fallback property - nullable
	 * @return property or fallback property if it doesn't exists. May be null if
	 *         fallback null.
	 */
	public final static String getStringProperty(SkinAPI skinAPI, String path,
			String defaultProperty) {
		ensureSkinLoaded(skinAPI);
		// Delegates after loading so both overloads share one fallback and debug-logging rule.
		return getStringProperty(skinAPI.getSkin(), path, defaultProperty);
	}

	/**
	 * Gets a string property from Skin. The fallback property is used only if
	 * resource is not found.
	 * 
	 * @param skin
	 *            the skin
	 * @param path
	 *            - resource path
	 * @param defaultProperty
	 *            - fallback property - nullable
	 * @return property or fallback property if it doesn't exists. May be null if
	 *         fallback null.
	 */
	public final static String getStringProperty(Skin skin, String path,
			String defaultProperty) {
		String prop = skin.getProperty(path);
		if (prop == null) {
			prop = defaultProperty;
			if (debugEnabled) {
				System.err.println("Cannot find property: " + path);
			}
		}
		return prop;
	}

	/**
	 * Gets an integer property from Skin. The fallback property is used only if
	 * resource is not found or if skin property is not a valid integer value.
	 *
	 * @param skinAPI
	 *            the skin API to load resources from
	 * @param path
	 *            - resource path
	 * @param defaultProperty
	 *            - fallback property
	 * @return property or fallback property if resource not found or cannot
	 *         parse property value as an integer
	 */
	public final static int getIntProperty(SkinAPI skinAPI, String path,
			int defaultProperty) {
		ensureSkinLoaded(skinAPI);
		int result = defaultProperty;
		String p = skinAPI.getSkin().getProperty(path);
		if (p != null) {
			// A non-numeric skin value silently falls back to defaultProperty; unlike
			// getIntConstant nothing is logged.
			try {
				result = Integer.parseInt(p);
			} catch (NumberFormatException e) {
			}
		}
		return result;
	}

	/**
	 * Reads a skin constant rather than a property and does not call ensureSkinLoaded, so the
	 * caller must pass a skin that already holds the constants. Missing or non-numeric values
	 * yield defaultProperty.
	 */
	public final static int getIntConstant(Skin skin, String constUID,
			int defaultProperty) {
		int result = defaultProperty;
		String p = skin.findConstant(constUID);
		if (p != null) {
			try {
				result = Integer.parseInt(p);
			} catch (NumberFormatException e) {
				if (debugEnabled) {
					System.err.println("Cannot parse constant: " + constUID
							+ "=" + p);
				}
			}
		} else {
			if (debugEnabled) {
				System.err.println("Cannot find constant: " + constUID);
			}
		}
		return result;
	}

	/**
	 * Do not instantiate outside of this class.
	 */
	private CommonResourceLoader() {
	}
}
