package qnext.peernode.video.settings;

import com.zalrelix.common.dialog.base.BasicSkinDialog;
import com.zalrelix.skin.FrameItem;
import com.zalrelix.skin.InstanceCheckBox;
import com.zalrelix.skin.InstanceComboBox;
import com.zalrelix.skin.InstanceQuery;
import com.zalrelix.skin.SkinDialog;
import com.zalrelix.skin.SkinWindow;

import java.awt.Component;
import java.awt.Dimension;
import java.util.List;

import javax.media.CaptureDeviceInfo;

import qnext.peernode.video.log.AvcLog;
import qnext.services.api.SkinAPI;

/**
 * Dialog for control of the options for videophone.
 */
public final class AvcOptionsDialog extends BasicSkinDialog {


  /**
   * Media type selectors accepted by the type-based methods; any other value is rejected by
   * checkType.
   */
  public static final int typeVideo = 1;
  public static final int typeAudio = 2;

  /**
   * Quality levels; setQuality also accepts 2, which has no constant here.
   */
  public static final int qualityLow = 0;
  public static final int qualityMedium = 1;


  private static final boolean defaultEnabled = true;
  private static final boolean defaultDisabled = false;


  private static final String dialogName = "AVCOptions";
  private static final String xmlFileName = dialogName + ".xml";

  private static final String resourcePath = "qnext/peernode/video/resource";
  private static final String skinXmlFile = AvcOptionsDialog.xmlFileName;

  private static final String cmdAutoAnswer = "AutoAnswer";
  private static final String cmdShowLocal = "ShowLocal";
  private static final String cmdVideoEnable = "VideoEnable";
  private static final String cmdVideoDevices = "VideoDevices";
  private static final String cmdVideoQuality = "VideoQuality";
  private static final String cmdAudioEnable = "AudioEnable";
  private static final String cmdAudioDevices = "AudioDevices";
  private static final String cmdAdvanced = "Advanced";
  private static final String cmdCloseCancel = "Close.Cancel";
  private static final String cmdCloseOk = "Close.Ok";

  private static final String autoAnswerName = "AutoAnswer";
  private static final String showLocalName = "ShowLocal";
  private static final String videoEnableName = "VideoEnable";
  private static final String audioEnableName = "AudioEnable";
  private static final String videoDevicesName = "VideoDevices";
  private static final String videoQualityName = "VideoQuality";
  private static final String audioDevicesName = "AudioDevices";
  private static final String advancedName = "Advanced";

  private InstanceComboBox videoDeviceBox;
  private InstanceComboBox qualityBox;
  private InstanceComboBox audioDeviceBox;

  private boolean autoAnswer = false;
  private boolean showLocal = true;
  private boolean videoEnabled = defaultEnabled;
  private String videoDevice = null;
  private int videoQuality = qualityMedium;
  private boolean audioEnabled = defaultEnabled;
  private String audioDevice = null;
  private int closeResult = 0;

  /**
   * prepareShowable runs during construction, and the combo box fields stay null until initGUI
   * binds them.
   */
  public AvcOptionsDialog(SkinAPI skin, Component parent) {
    super(skin, parent);
    prepareShowable();
  }

  /**
   * @info inherited
   */
  protected String getXMLFile() {
    return xmlFileName;
  }

  /**
   * @info inherited
   */
  protected String getFrameID() {
    return dialogName;
  }

  /**
   * @info inherited
   */
  protected Dimension getDefaultSize() {
    return null;
  }

  /**
   * Each lookup throws when the named component is missing or has a different class, so the skin
   * XML must define all three combo boxes.
   */
  private void bindControls() {
    this.videoDeviceBox =
        (InstanceComboBox) findComponent(videoDevicesName, InstanceComboBox.class);
    this.qualityBox =
        (InstanceComboBox) findComponent(videoQualityName, InstanceComboBox.class);
    this.audioDeviceBox =
        (InstanceComboBox) findComponent(audioDevicesName, InstanceComboBox.class);
  }

  /**
   * @info inherited
   */
  protected void parseAction(InstanceQuery query, String[] parsed, int length) {
    // Actions look like "<prefix>.AVCOptions.<cmd>"; anything shorter or aimed at another dialog
    // is ignored.
    if (length < 3 || parsed.length < 3) {
      return;
    }
    if (false == dialogName.equalsIgnoreCase(parsed[1]) || null == parsed[2]) {
      return;
    }

    String cmd = parsed[2];
    AvcLog.logMessageDirect(12, "AVCOptions: parseAction cmd: " + cmd);

    if (cmdAutoAnswer.equalsIgnoreCase(cmd)) {
      // The query is cast to the control type the command belongs to, so a command name bound to a
      // different control type raises ClassCastException.
      setAutoAnswer(((InstanceCheckBox) query).isSelected());
    }
    else if (cmdShowLocal.equalsIgnoreCase(cmd)) {
      setShowLocal(((InstanceCheckBox) query).isSelected());
    }
    else if (cmdVideoEnable.equalsIgnoreCase(cmd)) {
      setEnabled(typeVideo, ((InstanceCheckBox) query).isSelected());
    }
    else if (cmdVideoDevices.equalsIgnoreCase(cmd)) {
      InstanceComboBox cb = (InstanceComboBox) query;
      setDevice(typeVideo, (String) cb.getSelectedItem());
      // The tooltip repeats the selected name so long device names can still be read in full.
      cb.setToolTipText((String) cb.getSelectedItem());
    }
    else if (cmdVideoQuality.equalsIgnoreCase(cmd)) {
      setQuality(typeVideo,
          ((FrameItem) ((InstanceComboBox) query).getSelectedItem()).getValue());
    }
    else if (cmdAudioEnable.equalsIgnoreCase(cmd)) {
      setEnabled(typeAudio, ((InstanceCheckBox) query).isSelected());
    }
    else if (cmdAudioDevices.equalsIgnoreCase(cmd)) {
      InstanceComboBox cb = (InstanceComboBox) query;
      setDevice(typeAudio, (String) cb.getSelectedItem());
      cb.setToolTipText((String) cb.getSelectedItem());
    }
    else if (cmdCloseOk.equalsIgnoreCase(cmd) || cmdCloseCancel.equalsIgnoreCase(cmd)) {
      // Ok and Cancel both only record the result; closing the dialog itself is left to the skin.
      applyClose(cmd);
    }
    else if (cmdAdvanced.equalsIgnoreCase(cmd)) {
      // nothing to do
    }
    else {
      AvcLog.logMessage(12, "Unknown skin cmd: " + cmd);
    }
  }

  /**
   * Mirrors a flag to the skin as "AVCOptions.<flag>=true|false" so the skin updates the matching
   * control.
   */
  private void fireStateFlag(String flag, boolean value) {
    fireState(flag, String.valueOf(value));
  }

  private void fireState(String key, String value) {
    String cmd = dialogName + "." + key + "=" + value;
    AvcLog.logMessageDirect(12, "AVCOptions: Fire state: " + cmd);
    SkinDialog dlg = getSkinDialog();
    dlg.getSkin().performStateAction(dlg, cmd);
  }

  /**
   * Requires an exact class match; a subclass of clazz is rejected as well.
   */
  private InstanceQuery findComponent(String name, Class clazz) {
    if (null == name) {
      throw new NullPointerException();
    }
    SkinWindow skinWindow = getSkinDialog().getSkinContentPane();
    String cmd = dialogName + "." + name;
    InstanceQuery res = skinWindow.findComponent(cmd, clazz);
    if (null == res) {
      throw new IllegalStateException("Cannot find skin component: " + cmd + "; from class: " + clazz);
    }
    if (false == clazz.equals(res.getClass())) {
      throw new IllegalStateException("Found: " + res.getClass() + "; Expected: " + clazz);
    }
    return res;
  }

  private void checkType(int type) {
    if (typeAudio != type && typeVideo != type) {
      throw new IllegalArgumentException("Invalid type: " + type);
    }
  }

  /**
   * Enables/disables video/audio.
   * @param type one of: typeVideo, typeAudio
   * @param value true to enable
   */
  public void setEnabled(int type, boolean value) {
    checkType(type);
    // The skin state is fired before the field is updated, so the skin sees the new value even
    // when the field is stored afterwards.
    fireStateFlag(typeVideo == type ? videoEnableName : audioEnableName, value);
    if (typeVideo == type) {
      videoEnabled = value;
    }
    else {
      this.audioEnabled = value;
    }
  }

  /**
   * Resolves if video/audio is enabled.
   * @param type one of: typeVideo, typeAudio
   * @return true if it is enabled
   */
  public boolean isEnabled(int type) {
    checkType(type);
    return typeVideo == type ? this.videoEnabled : this.audioEnabled;
  }

  /**
   * Sets up video quality for server.
   * Pass one of: qualityLow, qualityMedium or 2;
   * Use only with typeVideo.
   * @param type one of: typeVideo, ...
   * @param quality is one of qualityLow, qualityMedium or 2
   */
  public void setQuality(int type, int quality) {
    // Does nothing before initGUI has bound the controls.
    if (null == qualityBox) {
      return;
    }
    if (typeVideo != type) {
      throw new IllegalArgumentException("Invalid type: " + type);
    }
    if (qualityLow != quality && qualityMedium != quality && 2 != quality) {
      throw new IllegalArgumentException("Invalid quality level: " + quality);
    }
    // Selects the first combo item whose value equals quality; when none matches, videoQuality
    // keeps its previous value.
    for (int i = 0; i < qualityBox.getItemCount(); i++) {
      FrameItem item = (FrameItem) qualityBox.getItemAt(i);
      int tmp = item.getValue();
      if (quality == tmp) {
        this.videoQuality = tmp;
        qualityBox.setSelectedItem(item);
        break;
      }
    }
    // A mismatch here means the skin offers no item for the requested level.
    if (this.videoQuality != quality) {
      AvcLog.logMessage(12,
          "Cannot select exact quality [" + type + "]: " + quality + ". Wil be used: " + this.videoQuality);
    }
    else {
      AvcLog.logMessageDirect(12, "Selected quality: " + quality);
    }
  }

  /**
   * Resolves current used video quality by server.
   * Use only with typeVideo.
   * @param type one of: typeVideo, ...
   * @return quality level
   */
  public int getQuality(int type) {
    if (typeVideo != type) {
      throw new IllegalArgumentException("Invalid type: " + type);
    }
    return this.videoQuality;
  }

  /**
   * Sets up list with possible video/audio input devices.
   * Pass null to list to clear it.
   * @param type one of: typeVideo, ...
   * @param list is List with CaptureDeviceInfo
   */
  public void setDevices(int type, List list) {
    // Throws NullPointerException when called before initGUI, since the combo boxes are bound
    // there.
    checkType(type);
    InstanceComboBox comboBox = (typeVideo == type ? this.videoDeviceBox : this.audioDeviceBox);
    comboBox.removeAllItems();
    // The box is cleared first, so passing null or an empty list leaves it empty.
    if (null == list || 0 >= list.size()) {
      AvcLog.logMessage(12, "List with devices is empty [ " + type + "]");
      return;
    }
    int i;
    for (i = 0; i < list.size(); i++) {
      CaptureDeviceInfo dev = (CaptureDeviceInfo) list.get(i);
      // Null entries are skipped and logged rather than added.
      if (null != dev) {
        comboBox.addItem(dev.getName());
      }
      else {
        AvcLog.logMessage(12, "Invalid device: " + dev);
      }
    }
  }

  /**
   * Sets up the current selected item for the input devices.
   * @param type one of: typeVideo, ...
   * @param devName is a valid unique name for current selected device
   */
  public void setDevice(int type, String devName) {
    // devName must not be null; the stored device changes only when the combo box actually selects
    // that name.
    checkType(type);
    InstanceComboBox comboBox = (typeVideo == type ? this.videoDeviceBox : this.audioDeviceBox);
    comboBox.setSelectedItem(devName);
    // The combo box keeps its old selection when the name is not in its list, which is caught
    // here.
    if (false == devName.equals((String) comboBox.getSelectedItem())) {
      AvcLog.logMessage(12, "Cannot select device [" + type + "]: " + devName);
    }
    else {
      if (typeVideo == type) {
        this.videoDevice = devName;
      }
      else {
        this.audioDevice = devName;
      }
      AvcLog.logMessageDirect(12, "Selected device [" + type + "]: " + devName);
    }
  }

  /**
   * Resolves the currently selected device.
   * @param type one of: typeVideo, ...
   * @return devName is a valid unique name for current selected device
   */
  public String getDevice(int type) {
    checkType(type);
    return (typeVideo == type ? this.videoDevice : this.audioDevice);
  }

  /**
   * Sets up auto answer mode.
   * @param value set true to automatic answer the call.
   */
  public void setAutoAnswer(boolean value) {
    fireStateFlag(autoAnswerName, value);
    this.autoAnswer = value;
  }

  /**
   * Resolves auto answer mode.
   * @return true if automatic answer the call is enabled.
   */
  public boolean isAutoAnswer() {
    return this.autoAnswer;
  }

  /**
   * Change the visibility of the local video.
   * @param value set true to show local video
   */
  public void setShowLocal(boolean value) {
    fireStateFlag(showLocalName, value);
    this.showLocal = value;
  }

  /**
   * Resolves current value for visibility of the local video.
   * @return true if local video is enabled
   */
  public boolean isShowLocal() {
    return showLocal;
  }

  /**
   * Gets the result of the closed dialog.
   * @return 1 if the dialog was closed with Ok, otherwise 0
   */
  public int getCloseResult() {
    return this.closeResult;
  }

  private void onReset() {
  }

  private void applyClose(String action) {
    // Comparison ignores case, and every command other than Close.Ok gives 0.
    this.closeResult = cmdCloseOk.equalsIgnoreCase(action) ? 1 : 0;
  }

  @Override
  protected void initGUI() {
    // Controls can be bound only after the base class has built the skin components.
    super.initGUI();
    bindControls();
  }

  protected void loadSkinExtension(String identifier) {
    // Load the skin, but only if it has not already been loaded.
    if (false == getSkinAPI().getUtility().frameExists(dialogName)) {

      // Adds a separator only when resourcePath lacks a trailing slash, giving
      // "qnext/peernode/video/resource/AVCOptions.xml".
      String nameFile = resourcePath +
          (resourcePath.endsWith("/") ? "" : "/") + skinXmlFile;
      if (null == getSkinAPI().loadSkinExtension(this, nameFile, resourcePath)) {
        throw new IllegalStateException("Cannot load skin file: " + nameFile);
      }
    }
  }
  
}
