/*
 * A shared, lazily created skin description for the notify list dialog, loaded as
 * "NotifyListDialog" from the IRC service configuration.
 */
package qnext.external.services.irc.qnext.gui.qnext.chat;

import qnext.external.services.common.BaseService;
import qnext.external.services.common.gui.skin.SkinComponentBase;
import qnext.external.services.irc.qnext.config.IrcConfig;

public class NotifyListSkin extends SkinComponentBase
{
  //TREE
  public final String treeName = getComponentPrefix() + "Tree.NotifyList";

  /**
   * Unlike the tree name, the two button names are built from the dialog prefix and include the
   * dialog name themselves.
   */
  public final String updateButtonName = getDialogPrefix() + "NotifyListDialog.Update";

  public final String optionsButtonName = getDialogPrefix() + "NotifyListDialog.Options";

  private static NotifyListSkin instance = null;

  private NotifyListSkin()
  {
    super(2);
  }

  /**
   * Synchronized lazy creation keeps one instance.
   */
  public static synchronized NotifyListSkin getInstance()
  {
    if (null == instance)
    {
      instance = new NotifyListSkin();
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
    return "NotifyListDialog";
  }
}
