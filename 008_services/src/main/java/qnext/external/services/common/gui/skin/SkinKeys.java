/*
 * Holds the string keys used to look up skin images, labels, fonts and colours; several are built
 * from a shared prefix, so sortUpImage is "Image.Sort.Up".
 */
package qnext.external.services.common.gui.skin;

public abstract class SkinKeys {

	/**
	 * The prefixes must stay above the constants: static fields initialise in order, and a prefix
	 * declared later would still be null, giving "nullSort.Up".
	 */
	private static String commonPrefix = "Common.";

	private static String imagePrefix = "Image.";

	public static final String sortUpImage              = imagePrefix + "Sort.Up";
	public static final String sortDownImage            = imagePrefix + "Sort.Down";
	public static final String selectViewLabel          = commonPrefix + "SelectView";
	public static final String selectAllLabel           = commonPrefix + "SelectAll";
	public static final String smallFileImage           = imagePrefix + "File.Small";
	public static final String removeLabel              = commonPrefix + "Remove";

	public static final String instanceStateKey         = "InstanceState";
	/**
	 * Not final, so it can be reassigned at run time.
	 */
	public static String guiEnabledKey     = "GuiEnabled";

	public static final String searchFolderImage        = "Image.Search.Folder.Open";



	public static final String alternateColorKey        = "Service.Color.List.Alternate";
	public static final String headerFontKey            = "Service.Font.Header";
	public static final String friendFontKey            = "Service.Font.Friend";
	public static final String standardFontKey          = "Service.Font.Standard";

}
