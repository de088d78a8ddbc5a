/*
 * A lazily created, shared skin description for the favourites dialog, loaded as
 * "FavouritesDialog" from the IRC service configuration. Its one named component is the wrapper
 * panel.
 */
package qnext.external.services.irc.qnext.gui.qnext.chat;

import qnext.external.services.common.BaseService;
import qnext.external.services.common.gui.skin.SkinComponentBase;
import qnext.external.services.irc.qnext.config.IrcConfig;

public class FavouritesSkin extends SkinComponentBase
{
  private static FavouritesSkin instance = null;

  public final String wrapperName = getComponentPrefix() + "Panel.Wrapper";

  private FavouritesSkin()
  {
    super(2);
  }

  /**
   * Synchronized, so a race on the first call still yields one instance.
   */
  public static synchronized FavouritesSkin getInstance()
  {
    if (null == instance)
    {
      instance = new FavouritesSkin();
    }

    return instance;
  }

  @Override
  protected BaseService getService()
  {
    return IrcConfig.getInstance();
  }

  @Override
  protected String getSkinName()
  {
    return "FavouritesDialog";
  }
}
