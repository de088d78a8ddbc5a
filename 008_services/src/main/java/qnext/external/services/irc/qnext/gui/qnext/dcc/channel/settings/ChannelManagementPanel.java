/*
 * Settings panel for one IRC channel: it builds an IrcOptionsPanel skin and, once the view exists,
 * looks up the skin's three lists, eight checkboxes and two text fields. It enables or disables
 * all of those widgets together with the dirty flag. The data itself is moved between widgets and
 * channel settings by ChannelSettingsBinder, which this panel expects as its configuration. On
 * activation, a dirty panel asks the bound IrcChannelSettings to apply its modes. initializeView
 * must run before setDirty, because setDirty touches every widget field.
 */
package qnext.external.services.irc.qnext.gui.qnext.dcc.channel.settings;

import com.zalrelix.skin.InstanceCheckBox;
import com.zalrelix.skin.InstanceList;
import com.zalrelix.skin.InstanceTextField;

import qnext.external.services.debuglog.DebugLog;
import qnext.external.services.irc.qnext.ConfigListener;
import qnext.external.services.irc.qnext.IrcChannelSettings;
import qnext.external.services.irc.qnext.gui.qnext.dcc.AbstractIrcConfigPanel;
import qnext.external.services.irc.qnext.gui.qnext.options.IrcOptionsPanel;
import qnext.services.api.SkinAPI;

public class ChannelManagementPanel extends AbstractIrcConfigPanel {

  private InstanceList userList;
  private InstanceList ignoreList;
  private InstanceList bannedList;

  private InstanceCheckBox notifyCheck;
  private InstanceCheckBox logCheck;
  private InstanceCheckBox autoJoinCheck;
  private InstanceCheckBox beepCheck;
  private InstanceCheckBox hideCheck;
  private InstanceCheckBox ignoreCheck;
  private InstanceCheckBox voiceCheck;
  private InstanceCheckBox opCheck;

  private InstanceTextField keyField;
  private InstanceTextField topicField;

  public ChannelManagementPanel(SkinAPI api) {
    super(api);

    try {
      view = new IrcOptionsPanel();
      model = view.getContext();
      model.setSkinApi(api);

    } catch (Exception e) {
      // A failure here is only logged, so view and model may stay unset and later calls that use
      // them can fail.
      DebugLog.log(
          "KIRCChannelManagementGui not initializred", DebugLog.LogLevel.FATAL, true);
    }
  }

  @Override
  public void initializeView() throws Exception {
    super.initializeView();
    // The skin holder must be the IrcOptionsPanel built in the constructor, or the cast throws.
    IrcOptionsPanel panel = (IrcOptionsPanel) getSkinHolder();

    userList = panel.getPrimaryList();
    ignoreList = panel.getSecondaryList();
    bannedList = panel.getTertiaryList();

    notifyCheck = panel.getFirstCheckBox();
    logCheck = panel.getSecondCheckBox();
    autoJoinCheck = panel.getThirdCheckBox();
    beepCheck = panel.getFourthCheckBox();
    hideCheck = panel.getFifthCheckBox();
    ignoreCheck = panel.getSixthCheckBox();
    voiceCheck = panel.getSeventhCheckBox();
    opCheck = panel.getEighthCheckBox();

    keyField = panel.getFirstTextField();
    topicField = panel.getSecondTextField();

  }

  @Override
  public void setDirty(boolean value) {
    // Widgets are editable exactly while the panel is dirty: true enables all thirteen and false
    // disables them.
    super.setDirty(value);
    userList.setEnabled(value);
    ignoreList.setEnabled(value);
    bannedList.setEnabled(value);
    notifyCheck.setEnabled(value);
    logCheck.setEnabled(value);
    autoJoinCheck.setEnabled(value);
    beepCheck.setEnabled(value);
    hideCheck.setEnabled(value);
    ignoreCheck.setEnabled(value);
    voiceCheck.setEnabled(value);
    opCheck.setEnabled(value);
    keyField.setEnabled(value);
    topicField.setEnabled(value);
  }

  @Override
  public void checkActive() throws IllegalStateException {
    super.checkActive();
    // Modes are applied only when the panel can be shown and has unsaved changes. configuration
    // must be a ChannelSettingsBinder, and a channel that is null or another ConfigListener type
    // fails the instanceof test and is skipped.
    if (canShow() && isDirty()) {
      ConfigListener channel = ((ChannelSettingsBinder) configuration).getChannel();
      if (channel instanceof IrcChannelSettings) {
        ((IrcChannelSettings) channel).applyModes();
      }
    }
  }
}
