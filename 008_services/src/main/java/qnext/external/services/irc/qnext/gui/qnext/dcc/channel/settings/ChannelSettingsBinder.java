/*
 * Moves channel mode settings between an IrcOptionsPanel and an IrcChannelSettings in either
 * direction. update and setSkin both end in syncSettings. With active true, the checkbox states,
 * text field values and list contents are written into the settings; with active false, the
 * settings are loaded back into the widgets. setPanel and setChannel must be called first: without
 * a panel update does nothing, and without an IrcChannelSettings channel syncSettings returns at
 * once.
 */
package qnext.external.services.irc.qnext.gui.qnext.dcc.channel.settings;

import org.w3c.dom.Element;

import qnext.external.services.common.gui.skin.SkinLayout;
import qnext.external.services.irc.qnext.ConfigListener;
import qnext.external.services.irc.qnext.IrcChannelSettings;
import qnext.external.services.irc.qnext.gui.qnext.common.ZoneConfigurationBase;
import qnext.external.services.irc.qnext.gui.qnext.options.IrcOptionsPanel;
import qnext.external.services.irc.qnext.support.ListModelUtil;

public class ChannelSettingsBinder extends ZoneConfigurationBase {

  private IrcOptionsPanel panel;
  private ConfigListener channel;

  @Override
  public void update(boolean active) {
    // With no panel yet there is nothing to read or fill, so the call is ignored.
    if (null != panel) {
      syncSettings(active);
    }
  }

  @Override
  public void setSkin(boolean active, SkinLayout skin) {
    // This is an identity test: only the skin registered through setPanel triggers a sync, and any
    // other skin is ignored.
    if (panel == skin) {
      syncSettings(active);
    }
  }

  private void syncSettings(boolean active) {
    // Other ConfigListener types carry none of these mode accessors, so they are left alone.
    if (null == channel || false == (channel instanceof IrcChannelSettings)) {
      return;
    }
    IrcChannelSettings settings = (IrcChannelSettings) channel;
    if (active) {
      // Checkbox order on the panel is not field order: first is topic lock, second no external
      // messages, third invite only, fourth moderated, fifth key, sixth limit, seventh private,
      // eighth secret. The load branch below must use the same mapping.
      settings.setTopicLocked(panel.getFirstCheckBox().isSelected());
      settings.setInviteOnly(panel.getThirdCheckBox().isSelected());
      settings.setModerated(panel.getFourthCheckBox().isSelected());
      settings.setLimitSet(panel.getSixthCheckBox().isSelected());
      settings.setKeySet(panel.getFifthCheckBox().isSelected());
      settings.setPrivate(panel.getSeventhCheckBox().isSelected());
      settings.setSecret(panel.getEighthCheckBox().isSelected());
      settings.setNoExternal(panel.getSecondCheckBox().isSelected());

      settings.setLimit(panel.getSecondTextField().getText());
      // The first text field holds the key and the second holds the limit.
      settings.setKey(panel.getFirstTextField().getText());

      // Each list model is copied into an array, which replaces the whole list held by the
      // settings instead of merging into it.
      settings.setBans(ListModelUtil.toArray(panel.getPrimaryList().getModel()));
      settings.setInvites(ListModelUtil.toArray(panel.getSecondaryList().getModel()));
      settings.setTopics(ListModelUtil.toArray(panel.getTertiaryList().getModel()));

    } else {
      // Loading also appends the connection name to the panel's text before the widgets are
      // filled.
      panel.appendText(settings.getConnection().getName());
      panel.getSixthCheckBox().setSelected(settings.isLimitSet());
      panel.getFourthCheckBox().setSelected(settings.isModerated());
      panel.getFirstCheckBox().setSelected(settings.isTopicLocked());
      panel.getSeventhCheckBox().setSelected(settings.isPrivate());
      panel.getEighthCheckBox().setSelected(settings.isSecret());
      panel.getSecondCheckBox().setSelected(settings.isNoExternal());
      panel.getFifthCheckBox().setSelected(settings.isKeySet());
      panel.getThirdCheckBox().setSelected(settings.isInviteOnly());

      panel.getFirstTextField().setText(settings.getKey());
      panel.getSecondTextField().setText(settings.getLimit());

      // fillList uses the same list-to-array pairing as the save branch, so saving right after
      // loading writes the same lists back.
      ListModelUtil.fillList(settings.getBans(), panel.getPrimaryList());
      ListModelUtil.fillList(settings.getInvites(), panel.getSecondaryList());
      ListModelUtil.fillList(settings.getTopics(), panel.getTertiaryList());
    }
  }

  /**
   * Both XML hooks are empty, so none of these channel settings is saved or restored through this
   * binder.
   */
  public void readXml(Element config) {
  }

  public void writeXml(Element config) {
  }

  public void setPanel(IrcOptionsPanel panel) {
    this.panel = panel;
  }

  public void setChannel(ConfigListener channel) {
    this.channel = channel;
  }

  public ConfigListener getChannel() {
    return channel;
  }
}
