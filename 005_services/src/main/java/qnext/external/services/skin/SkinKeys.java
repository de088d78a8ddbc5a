/*
 * Holds the string keys under which skin resources are named, each built from a shared prefix
 * where one applies.
 */
package qnext.external.services.skin;

public abstract class SkinKeys {
  /**
   * These prefixes are not final, so they are not compile-time constants. The keys below are built
   * from them during class initialization, which runs in source order, so the prefixes must stay
   * declared above those keys or the keys would begin with null.
   */
  private static String commonPrefix = "Common.";
  private static String imagePrefix = "Image.";

  /**
   * For example imageSortUp is Image.Sort.Up and commonSelectAll is Common.SelectAll.
   */
  public static final String imageSortUp = imagePrefix + "Sort.Up";
  public static final String imageSortDown = imagePrefix + "Sort.Down";

  public static final String commonSelectView = commonPrefix+"SelectView";
  public static final String commonSelectAll = commonPrefix+"SelectAll";

  public static final String imageFileSmall = imagePrefix + "File.Small";
  
  public static final String commonRemove = commonPrefix + "Remove";

  public static final String instanceState = "InstanceState";

  public static String guiEnabled = "GuiEnabled";
  public static final String imageSearchFolderOpen = "Image.Search.Folder.Open";
  public static final String serviceColorListAlternate = "Service.Color.List.Alternate";
  public static final String serviceFontHeader = "Service.Font.Header";
  public static final String serviceFontFriend = "Service.Font.Friend";
  public static final String serviceFontStandard = "Service.Font.Standard";

  /**
   * The tool bar's state, try and do buttons, its long, new and null state images and the
   * boolean state property of its tool icon.
   */
  public static final String STATE_BUTTON = "Service.Button.State";
  public static final String TRY_BUTTON = "Service.Button.Try";
  public static final String DO_BUTTON = "Service.Button.Do";
  public static final String LONG_ICON = imagePrefix + "State.Long";
  public static final String NEW_ICON = imagePrefix + "State.New";
  public static final String NULL_ICON = imagePrefix + "State.Null";
  public static final String BOOLEAN_PROPERTY = "State";

}
