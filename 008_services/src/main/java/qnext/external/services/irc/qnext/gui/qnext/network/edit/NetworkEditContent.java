/*
 * Holds the single text field of the network edit layout, looked up by its skin key once the
 * layout loads, and reads, writes and focuses it for the dialog.
 */
package qnext.external.services.irc.qnext.gui.qnext.network.edit;

import com.zalrelix.skin.InstanceTextField;

import qnext.external.services.common.gui.skin.SkinComponentBase;
import qnext.external.services.common.gui.skin.XmlSkinLayout;

class NetworkEditContent extends XmlSkinLayout {

    private InstanceTextField networkField;

    @Override
    protected SkinComponentBase createTemplate() {
        return NetworkEditSkin.getInstance();
    }

    @Override
    protected void onLoaded() {
        super.onLoaded();
        // The key comes from the NetworkEditSkin singleton; the field stays null until this runs,
        // so the other methods work only after loading.
        networkField = (InstanceTextField) findComponent(((NetworkEditSkin) getSkinKeys()).networkFieldKey);
    }

    void focusNetworkField() {
        networkField.requestFocus();
    }

    String getNetwork() {
        return networkField.getText();
    }

    void setNetwork(String network) {
        if (network == null) {
            network = "";
        }
        networkField.setText(network);
    }
}
