/*
 * Gives other code typed access to the checkboxes and text fields of the channel search form. The
 * layout is built from the ChannelSearchSkin singleton that createTemplate() returns. When loading
 * finishes, onLoaded() looks up each component by the name that skin holds and keeps it in a
 * field. The getters only hand out those stored references, so they return null until onLoaded()
 * has run.
 */
package qnext.external.services.irc.qnext.gui.qnext.chat;

import com.zalrelix.skin.InstanceCheckBox;
import com.zalrelix.skin.InstanceTextField;

import qnext.external.services.common.gui.skin.SkinComponentBase;
import qnext.external.services.common.gui.skin.XmlSkinLayout;

public class ChannelSearchPanel extends XmlSkinLayout
{
  // CHECKBOXES
  private InstanceCheckBox cacheCheckBox;

  private InstanceCheckBox matchTextCheckBox;

  private InstanceCheckBox matchTopicsCheckBox;

  private InstanceCheckBox matchPeopleCheckBox;

  private InstanceCheckBox hideChannelsCheckBox;

  private InstanceCheckBox hideCharsCheckBox;

  // FIELDS

  private InstanceTextField matchTextField;

  private InstanceTextField peopleLessField;

  private InstanceTextField peopleMoreField;

  private InstanceTextField hideChannelsField;

  public ChannelSearchPanel()
  {
  }

  @Override
  protected SkinComponentBase createTemplate()
  {
    // Every panel instance shares this one skin object, so all of them resolve the same component
    // names.
    return ChannelSearchSkin.getInstance();
  }

  @Override
  protected void onLoaded()
  {
    super.onLoaded();

    // The cast relies on the keys object being the ChannelSearchSkin that createTemplate()
    // supplies.
    ChannelSearchSkin skin = (ChannelSearchSkin) getSkinKeys();

    /*
     * CHECKBOXES
     */
    this.cacheCheckBox = (InstanceCheckBox) findComponent(skin.cacheCheckBoxName);
    // Each lookup uses a name that ChannelSearchSkin builds from its component prefix and a fixed
    // suffix, so the two files must change together.
    this.matchTextCheckBox = (InstanceCheckBox) findComponent(skin.matchTextCheckBoxName);
    this.matchTopicsCheckBox = (InstanceCheckBox) findComponent(skin.matchTopicsCheckBoxName);
    this.matchPeopleCheckBox = (InstanceCheckBox) findComponent(skin.matchPeopleCheckBoxName);
    this.hideChannelsCheckBox = (InstanceCheckBox) findComponent(skin.hideChannelsCheckBoxName);
    this.hideCharsCheckBox = (InstanceCheckBox) findComponent(skin.hideCharsCheckBoxName);

    /*
     * FIELDS
     */
    this.matchTextField = (InstanceTextField) findComponent(skin.matchTextFieldName);
    this.peopleLessField = (InstanceTextField) findComponent(skin.peopleLessFieldName);
    this.peopleMoreField = (InstanceTextField) findComponent(skin.peopleMoreFieldName);
    this.hideChannelsField = (InstanceTextField) findComponent(skin.hideChannelsFieldName);

  }

  /**
   * Like the other getters, returns whatever onLoaded() stored, or null before it has run.
   */
  public InstanceCheckBox getCacheCheckBox()
  {
    return this.cacheCheckBox;
  }

  public InstanceCheckBox getMatchTextCheckBox()
  {
    return this.matchTextCheckBox;
  }

  public InstanceCheckBox getMatchTopicsCheckBox()
  {
    return this.matchTopicsCheckBox;
  }

  public InstanceCheckBox getMatchPeopleCheckBox()
  {
    return this.matchPeopleCheckBox;
  }

  public InstanceCheckBox getHideChannelsCheckBox()
  {
    return this.hideChannelsCheckBox;
  }

  public InstanceCheckBox getHideCharsCheckBox()
  {
    return this.hideCharsCheckBox;
  }

  public InstanceTextField getMatchTextField()
  {
    return this.matchTextField;
  }

  public InstanceTextField getPeopleLessField()
  {
    return this.peopleLessField;
  }

  public InstanceTextField getPeopleMoreField()
  {
    return this.peopleMoreField;
  }

  public InstanceTextField getHideChannelsField()
  {
    return this.hideChannelsField;
  }
}
