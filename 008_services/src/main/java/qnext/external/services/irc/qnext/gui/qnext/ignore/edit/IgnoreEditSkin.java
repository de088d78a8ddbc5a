/*
 * A package-only, lazily created skin description for the ignore edit form, loaded as "IgnoreEdit"
 * from the IRC service configuration. It names the form's nick and note text fields.
 */
package qnext.external.services.irc.qnext.gui.qnext.ignore.edit;

import qnext.external.services.common.BaseService;
import qnext.external.services.common.gui.skin.SkinComponentBase;
import qnext.external.services.irc.qnext.config.IrcConfig;

class IgnoreEditSkin extends SkinComponentBase
{
  private static IgnoreEditSkin instance = null;

  public final String nickFieldName = getComponentPrefix() + "TextField.Nick";

  public final String noteFieldName = getComponentPrefix() + "TextField.Note";

  private IgnoreEditSkin()
  {
    // It passes 1 to the base constructor, where the other skins here pass 2.
    super(1);
  }

  static synchronized IgnoreEditSkin getInstance()
  {
    if (null == instance)
    {
      instance = new IgnoreEditSkin();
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
    return "IgnoreEdit";
  }
}
