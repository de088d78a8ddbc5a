/*
 * Binds the server edit layout's four text fields and network combo box, found by the keys in
 * ServerEditSkin once the layout loads, and exposes plain getters and setters for them. Text
 * setters turn null into empty text, so ServerEditDialog can copy stored server values in without
 * null checks. The combo box's model comes from outside through setNetworkModel.
 */
package qnext.external.services.irc.qnext.gui.qnext.server.edit;

import com.zalrelix.skin.InstanceComboBox;
import com.zalrelix.skin.InstanceTextField;

import javax.swing.ComboBoxModel;

import qnext.external.services.common.gui.skin.SkinComponentBase;
import qnext.external.services.common.gui.skin.XmlSkinLayout;

class ServerEditContent extends XmlSkinLayout {

    private InstanceTextField serverField;
    private InstanceTextField addressField;
    private InstanceTextField portField;
    private InstanceTextField passwordField;
    private InstanceComboBox networkComboBox;

    @Override
    protected SkinComponentBase createTemplate() {
        return ServerEditSkin.getInstance();
    }

    @Override
    protected void onLoaded() {
        super.onLoaded();
        // Fields stay null until this runs, so none of the accessors below can be used before the
        // layout has loaded.
        ServerEditSkin vars = (ServerEditSkin) getSkinKeys();
        serverField = (InstanceTextField) findComponent(vars.serverKey);
        addressField = (InstanceTextField) findComponent(vars.addressKey);
        portField = (InstanceTextField) findComponent(vars.portKey);
        passwordField = (InstanceTextField) findComponent(vars.passwordKey);
        networkComboBox = (InstanceComboBox) findComponent(vars.networksKey);
    }

    void focusServerField() {
        serverField.requestFocus();
    }

    String getServer() {
        return serverField.getText();
    }

    String getAddress() {
        return addressField.getText();
    }

    String getPort() {
        return portField.getText();
    }

    String getPassword() {
        return passwordField.getText();
    }

    Object getNetwork() {
        // Returns the selected model object as is; ServerEditDialog later compares it through
        // toString.
        return networkComboBox.getSelectedItem();
    }

    void setServer(String server) {
        if (server == null) {
            server = "";
        }
        serverField.setText(server);
    }

    void setAddress(String address) {
        if (address == null) {
            address = "";
        }
        addressField.setText(address);
    }

    void setPort(String port) {
        if (port == null) {
            port = "";
        }
        portField.setText(port);
    }

    void setPassword(String password) {
        if (password == null) {
            password = "";
        }
        passwordField.setText(password);
    }

    void setNetwork(Object network) {
        networkComboBox.setSelectedItem(network);
    }

    void setNetworkModel(ComboBoxModel model) {
        // Replacing the model changes the entries setNetwork can select;
        // ServerEditDialog.setComboModel calls this.
        networkComboBox.setModel(model);
    }
}
