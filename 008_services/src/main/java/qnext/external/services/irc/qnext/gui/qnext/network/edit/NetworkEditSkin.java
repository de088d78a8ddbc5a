/*
 * Lazily created singleton that supplies the network edit layout's skin name, its owning service
 * and the component key of the network field, built from the inherited key prefix.
 */
package qnext.external.services.irc.qnext.gui.qnext.network.edit;

import qnext.external.services.common.BaseService;
import qnext.external.services.common.gui.skin.SkinComponentBase;
import qnext.external.services.irc.qnext.config.IrcConfig;

class NetworkEditSkin extends SkinComponentBase {

    final String networkFieldKey;

    private NetworkEditSkin() {
        super(1);
        String keyPrefix = getKeyPrefix();
        networkFieldKey = keyPrefix + "TextField.Network";
    }

    @Override
    protected BaseService getService() {
        return IrcConfig.getInstance();
    }

    @Override
    protected String getSkinName() {
        return "ConnectionNetworkEdit";
    }

    static synchronized NetworkEditSkin getInstance() {
        // Creation happens under the class lock, so concurrent first calls share one instance.
        if (null == instance) {
            instance = new NetworkEditSkin();
        }
        return instance;
    }

    private static NetworkEditSkin instance;
}
