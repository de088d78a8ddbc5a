/*
 * Skin border cache for thumbnails that passes its superclass six state keys. Each key maps to one
 * of two skin border configurations: three use the plain thumbnail border and three the selected
 * one.
 */
package qnext.external.services.sphoto.browser;

import com.zalrelix.skin.Skin;

import qnext.external.services.sphoto.skin.SkinBorderCache;

public class ThumbnailBorderConfig extends SkinBorderCache
{
  private static final String CONFIG_SUFFIX = ".Config";
  private static final String THUMBNAIL_IMAGE_CONFIG = "Border.Thumbnail.Image.Config";
  private static final String THUMBNAIL_IMAGE_SELECTED_CONFIG = "Border.Thumbnail.Image.Selected.Config";
  private static final String[][] BORDER_KEYS = { { "IN", "Border.Thumbnail.Image.Config" }, { "IS", "Border.Thumbnail.Image.Selected.Config" }, { "INS", "Border.Thumbnail.Image.Config" }, { "ISS", "Border.Thumbnail.Image.Selected.Config" }, { "VN", "Border.Thumbnail.Image.Config" }, { "VS", "Border.Thumbnail.Image.Selected.Config" } };
  
  public ThumbnailBorderConfig(Skin skin)
  {
    super(skin, BORDER_KEYS);
  }
}
