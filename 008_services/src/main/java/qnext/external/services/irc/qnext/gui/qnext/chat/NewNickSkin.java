package qnext.external.services.irc.qnext.gui.qnext.chat;

import qnext.external.services.common.BaseService;
import qnext.external.services.common.gui.skin.SkinComponentBase;
import qnext.external.services.irc.qnext.config.IrcConfig;

/**
 * Skin base for instances of new nick panel.
 *  
 */
public class NewNickSkin extends SkinComponentBase
{
  /** Icon resource name */
  public final String iconName = getComponentPrefix() + "Icon";

  /** Message label resource name */
  public final String messageName = getComponentPrefix() + "Message";

  /** Edit nick field resource name */
  public final String inputName = getComponentPrefix() + "Input";

  /** First button resource name */
  public final String button0Name = getComponentPrefix() + "Button.0";

  /** Second button resource name */
  public final String button1Name = getComponentPrefix() + "Button.1";

  private static NewNickSkin instance = null;

  /**
   * Private access restriction.
   */
  private NewNickSkin()
  {
    super(2);
  }

  /**
   * Synchronized so that concurrent first calls still create only one instance.
   */
  public static final synchronized NewNickSkin getInstance()
  {
    if (null == instance)
    {
      instance = new NewNickSkin();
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
    return "NewNick";
  }
}
