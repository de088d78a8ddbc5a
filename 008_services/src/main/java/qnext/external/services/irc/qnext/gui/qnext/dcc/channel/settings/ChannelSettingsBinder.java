package qnext.external.services.irc.qnext.gui.qnext.dcc.channel.settings;

import org.w3c.dom.Element;

import qnext.external.services.common.gui.skin.SkinLayout;
import qnext.external.services.irc.qnext.ConfigListener;
import qnext.external.services.irc.qnext.IrcChannelSettings;
import qnext.external.services.irc.qnext.gui.qnext.common.ZoneConfigurationBase;
import qnext.external.services.irc.qnext.gui.qnext.options.IrcOptionsPanel;
import qnext.external.services.irc.qnext.support.ListModelUtil;

/**
 * Copies one channel's settings between the IRC options panel and an IrcChannelSettings, in
 * whichever direction the active flag selects.
 */
public class ChannelSettingsBinder extends ZoneConfigurationBase {

  private IrcOptionsPanel panel;
  private ConfigListener channel;

  @Override
  public void update(boolean active) {
    if (null != panel) {
      syncSettings(active);
    }
  }

  @Override
  public void setSkin(boolean active, SkinLayout skin) {
    if (panel == skin) {
      syncSettings(active);
    }
  }

  /**
   * When active is true the panel's widgets are written into the settings; when false the settings
   * are loaded into the widgets. Channels that are not IrcChannelSettings are ignored.
   */
  private void syncSettings(boolean active) {
    if (null == channel || false == (channel instanceof IrcChannelSettings)) {
      return;
    }
    IrcChannelSettings settings = (IrcChannelSettings) channel;
    if (active) {
      // Checkbox order on the panel is not field order: first is notify, second log, third
      // auto-join, fourth beep, fifth hide, sixth ignore, seventh voice, eighth op. The load
      // branch below must use the same mapping.
      settings.setNotify(panel.getFirstCheckBox().isSelected());
      settings.setAutoJoin(panel.getThirdCheckBox().isSelected());
      settings.setBeep(panel.getFourthCheckBox().isSelected());
      settings.setIgnore(panel.getSixthCheckBox().isSelected());
      settings.setHide(panel.getFifthCheckBox().isSelected());
      settings.setVoice(panel.getSeventhCheckBox().isSelected());
      settings.setOp(panel.getEighthCheckBox().isSelected());
      settings.setLog(panel.getSecondCheckBox().isSelected());

      settings.setTopic(panel.getSecondTextField().getText());
      // The first text field holds the key and the second holds the topic.
      settings.setKey(panel.getFirstTextField().getText());

      settings.setUserList(ListModelUtil.toArray(panel.getPrimaryList().getModel()));
      settings.setIgnoreList(ListModelUtil.toArray(panel.getSecondaryList().getModel()));
      settings.setBannedList(ListModelUtil.toArray(panel.getTertiaryList().getModel()));

    } else {
      // Channel info is appended to the panel, not set, so every load adds to the text already
      // there.
      panel.appendText(settings.getChannelInfo().getText());
      panel.getSixthCheckBox().setSelected(settings.isIgnore());
      panel.getFourthCheckBox().setSelected(settings.isBeep());
      panel.getFirstCheckBox().setSelected(settings.isNotify());
      panel.getSeventhCheckBox().setSelected(settings.isVoice());
      panel.getEighthCheckBox().setSelected(settings.isOp());
      panel.getSecondCheckBox().setSelected(settings.isLog());
      panel.getFifthCheckBox().setSelected(settings.isHide());
      panel.getThirdCheckBox().setSelected(settings.isAutoJoin());

      panel.getFirstTextField().setText(settings.getKey());
      panel.getSecondTextField().setText(settings.getTopic());

      ListModelUtil.fillList(settings.getUserList(), panel.getPrimaryList());
      ListModelUtil.fillList(settings.getIgnoreList(), panel.getSecondaryList());
      ListModelUtil.fillList(settings.getBannedList(), panel.getTertiaryList());
    }
  }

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
