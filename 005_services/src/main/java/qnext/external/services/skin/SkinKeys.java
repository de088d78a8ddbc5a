package qnext.external.services.skin;

/**
 * Holds the string keys used to look up skin resources. Most are built from a shared prefix, so
 * imageSortUp is "Image.Sort.Up".
 */
public abstract class SkinKeys {
  /**
   * The prefixes are declared before the constants that use them, because static fields are
   * initialised in textual order.
   */
  private static String commonPrefix = "Common.";
  private static String imagePrefix = "Image.";

  public static final String imageSortUp = imagePrefix + "Sort.Up";
  public static final String imageSortDown = imagePrefix + "Sort.Down";

  public static final String commonSelectView = commonPrefix+"SelectView";
  public static final String commonSelectAll = commonPrefix+"SelectAll";

  public static final String imageFileSmall = imagePrefix + "File.Small";
  
  public static final String commonRemove = commonPrefix + "Remove";

  public static final String instanceState = "InstanceState";

  /**
   * Unlike the other keys, this one is not final and can be reassigned.
   */
  public static String guiEnabled = "GuiEnabled";
  public static final String imageSearchFolderOpen = "Image.Search.Folder.Open";
  public static final String serviceColorListAlternate = "Service.Color.List.Alternate";
  public static final String serviceFontHeader = "Service.Font.Header";
  public static final String serviceFontFriend = "Service.Font.Friend";
  public static final String serviceFontStandard = "Service.Font.Standard";

}
