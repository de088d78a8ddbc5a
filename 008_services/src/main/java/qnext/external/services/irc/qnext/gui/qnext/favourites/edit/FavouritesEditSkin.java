/*
 * Singleton skin template naming the controls of the favourite editing form. Each control key is
 * getPrefix() followed by the control type and name, while autoConnectSelectedKey is a bare
 * property name without the prefix. The template reports the skin name "FavouritesEdit" and the
 * IrcConfig service, and FavouritesEditForm reads its keys when the layout loads.
 */
package qnext.external.services.irc.qnext.gui.qnext.favourites.edit;

import qnext.external.services.common.BaseService;
import qnext.external.services.common.gui.skin.SkinComponentBase;
import qnext.external.services.irc.qnext.config.IrcConfig;

class FavouritesEditSkin extends SkinComponentBase {

  public final String channelKey = getPrefix() + "TextField.Channel";
  public final String descriptionKey = getPrefix() + "TextField.Description";
  public final String passwordKey = getPrefix() + "TextField.Password";
  public final String networkKey = getPrefix() + "ComboBox.Network";
  public final String serverKey = getPrefix() + "ComboBox.Server";

  public final String autoConnectKey = getPrefix() + "CheckBox.AutoConnect";
  /**
   * Used with updateProperty to set the checkbox state, so it carries no prefix.
   */
  public final String autoConnectSelectedKey = "AutoConnectCheckboxSelected";

  private static FavouritesEditSkin instance;

  private FavouritesEditSkin() {
    super(1);
  }

  /**
   * Created on first call; synchronized so concurrent first calls share a single instance.
   */
  static synchronized FavouritesEditSkin getInstance() {
    if (null == instance) {
      instance = new FavouritesEditSkin();
    }
    return instance;
  }

  @Override
  protected String getSkinName() {
    return "FavouritesEdit";
  }

  @Override
  protected BaseService getService() {
    return IrcConfig.getInstance();
  }
}
