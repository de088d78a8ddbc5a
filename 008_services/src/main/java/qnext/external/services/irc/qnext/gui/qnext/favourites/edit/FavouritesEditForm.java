/*
 * Skin-backed form holding the controls of the favourite editing dialog. onLoaded looks each
 * control up by the keys of the shared FavouritesEditSkin, so it must have run before any accessor
 * is used. Text setters turn null into an empty string, and the combo boxes are handed out so the
 * dialog can install its own models.
 */
package qnext.external.services.irc.qnext.gui.qnext.favourites.edit;

import com.zalrelix.skin.InstanceCheckBox;
import com.zalrelix.skin.InstanceComboBox;
import com.zalrelix.skin.InstancePassword;
import com.zalrelix.skin.InstanceTextField;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import qnext.external.services.common.gui.skin.SkinComponentBase;
import qnext.external.services.common.gui.skin.XmlSkinLayout;

class FavouritesEditForm
  extends XmlSkinLayout {

  private InstanceTextField channelInput;
  private InstanceTextField descriptionInput;
  private InstancePassword passwordInput;
  private InstanceComboBox networkBox;
  private InstanceComboBox serverBox;
  private InstanceCheckBox autoConnectBox;

  FavouritesEditForm() {
    super();
  }

  @Override
  protected SkinComponentBase createTemplate() {
    return FavouritesEditSkin.getInstance();
  }

  @Override
  protected void onLoaded() {
    super.onLoaded();

    // Each control is found by the key from the skin template and cast to the type that key names.
    channelInput = (InstanceTextField) findComponent(((FavouritesEditSkin) template).channelKey);
    descriptionInput = (InstanceTextField) findComponent(((FavouritesEditSkin) template).descriptionKey);
    passwordInput = (InstancePassword) findComponent(((FavouritesEditSkin) template).passwordKey);
    networkBox = (InstanceComboBox) findComponent(((FavouritesEditSkin) template).networkKey);
    serverBox = (InstanceComboBox) findComponent(((FavouritesEditSkin) template).serverKey);
    autoConnectBox = (InstanceCheckBox) findComponent(((FavouritesEditSkin) template).autoConnectKey);
  }

  boolean isAutoConnectSelected() {
    return autoConnectBox.isSelected();
  }

  void setAutoConnect(boolean checked) {
    // The state is written as the string "true" or "false" to a skin property, the layout is
    // refreshed, and the box's action listeners are then called directly, since the property
    // update does not go through a click.
    updateProperty(((FavouritesEditSkin) getSkinKeys()).autoConnectSelectedKey, String.valueOf(checked));
    fireUpdate();
    fireAutoConnect();
  }

  private void fireAutoConnect() {
    ActionListener[] actionListeners = autoConnectBox.getActionListeners();
    for (int i = 0; i < actionListeners.length; i++) {
      actionListeners[i].actionPerformed(new ActionEvent(getEventSource(), ActionEvent.ACTION_PERFORMED, null));
    }
  }

  void setChannel(String channel) {
    if (null != channel) {
      channelInput.setText(channel);
    } else {
      channelInput.setText("");
    }
  }

  void setDescription(String desc) {
    if (null != desc) {
      descriptionInput.setText(desc);
    } else {
      descriptionInput.setText("");
    }
  }

  void setPassword(String pass) {
    if (null != pass) {
      passwordInput.setText(pass);
    } else {
      passwordInput.setText("");
    }
  }

  String getChannel() {
    return channelInput.getText();
  }

  String getDescription() {
    return descriptionInput.getText();
  }

  String getPassword() {
    // Builds a String from the password field's character array.
    return new String(passwordInput.getPassword());
  }

  void setNetwork(String network) {
    networkBox.setSelectedItem(network);
  }

  void setServer(Object server) {
    // Null or an empty string selects the first item, or nothing when the box is empty; any other
    // value is selected as given.
    if (null != server) {
      if (server instanceof String && ((String) server).length() == 0) {
        if (serverBox.getItemCount() > 0) {
          serverBox.setSelectedIndex(0);
        } else {
          serverBox.setSelectedIndex(-1);
        }
      } else {
        serverBox.setSelectedItem(server);
      }
    } else {
      if (serverBox.getItemCount() > 0) {
        serverBox.setSelectedIndex(0);
      } else {
        serverBox.setSelectedIndex(-1);
      }
    }
  }

  String getNetwork() {
    // The cast holds because the dialog fills this box with group name strings.
    return (String) networkBox.getSelectedItem();
  }

  Object getServer() {
    return serverBox.getSelectedItem();
  }

  InstanceComboBox getServerBox() {
    return serverBox;
  }

  InstanceComboBox getNetworkBox() {
    return networkBox;
  }

  void focusChannel() {
    channelInput.requestFocus();
  }
}
