/*
 * Holds the component names of the channel search form and names its skin "RetrieveChannels" under
 * the IRC service configuration. One lazily created instance is shared. Its name fields are filled
 * during construction from getComponentPrefix(), right after the super(2) call.
 */
package qnext.external.services.irc.qnext.gui.qnext.chat;

import qnext.external.services.common.BaseService;
import qnext.external.services.common.gui.skin.SkinComponentBase;
import qnext.external.services.irc.qnext.config.IrcConfig;

public class ChannelSearchSkin extends SkinComponentBase
{
  /**
   * These initializers run right after the super(2) call, and the final names do not change
   * afterwards.
   */
  public final String cacheCheckBoxName = getComponentPrefix() + "CheckBox.Cache";

  public final String matchTextCheckBoxName = getComponentPrefix() + "CheckBox.MatchText";

  public final String matchTopicsCheckBoxName = getComponentPrefix() + "CheckBox.MatchTopics";

  public final String matchPeopleCheckBoxName = getComponentPrefix() + "CheckBox.MatchPeople";

  public final String hideChannelsCheckBoxName = getComponentPrefix() + "CheckBox.HideChannels";

  public final String hideCharsCheckBoxName = getComponentPrefix() + "CheckBox.HideChars";

  public final String matchTextFieldName = getComponentPrefix() + "TextField.MatchText";

  public final String peopleLessFieldName = getComponentPrefix() + "TextField.PeopleLess";

  public final String peopleMoreFieldName = getComponentPrefix() + "TextField.PeopleMore";

  public final String hideChannelsFieldName = getComponentPrefix() + "TextField.HideChannels";

  private static ChannelSearchSkin instance = null;

  private ChannelSearchSkin()
  {
    super(2);
  }

  /**
   * Synchronized, so concurrent first calls still create only one instance.
   */
  public static final synchronized ChannelSearchSkin getInstance()
  {
    if (null == instance)
    {
      instance = new ChannelSearchSkin();
    }

    return instance;
  }

  @Override
  protected BaseService getService()
  {
    // Ties the skin to the IRC service's configuration singleton.
    return IrcConfig.getInstance();
  }

  @Override
  protected String getSkinName()
  {
    return "RetrieveChannels";
  }

}
