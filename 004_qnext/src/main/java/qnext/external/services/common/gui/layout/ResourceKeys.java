/*
 * Collects the string keys used to look up images, common labels, templates and colors in the
 * skin.
 */
package qnext.external.services.common.gui.layout;

public abstract class ResourceKeys {
	/**
	 * The prefixes are declared before the keys, so static initialization has already set them
	 * when it builds the keys; for example, sortUpKey is "Image.Sort.Up".
	 */
	private static String commonPrefix = "Common.";
	private static String imagePrefix = "Image.";
	
	public static final String
		sortUpKey = imagePrefix + "Sort.Up",
		sortDownKey = imagePrefix + "Sort.Down",
		selectViewKey = commonPrefix + "SelectView",
		selectAllKey = commonPrefix + "SelectAll",
		smallFileKey = imagePrefix + "File.Small",
		removeKey = commonPrefix + "Remove";

	public static final String
		instanceStateKey = "InstanceState";

	public static String
		guiEnabledKey = "GuiEnabled";
	
	public static final String
		openFolderKey = "Image.Search.Folder.Open";

	public static final String
		alternateListColorKey = "Service.Color.List.Alternate",
		headerFontKey = "Service.Font.Header",
		friendFontKey = "Service.Font.Friend",
		standardFontKey = "Service.Font.Standard";
}
