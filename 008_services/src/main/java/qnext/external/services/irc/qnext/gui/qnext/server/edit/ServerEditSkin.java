/*
 * Lazily created singleton that names the server edit skin, ties it to the IrcConfig service and
 * builds the component keys ServerEditContent uses to find its fields.
 */
package qnext.external.services.irc.qnext.gui.qnext.server.edit;

import qnext.external.services.common.BaseService;
import qnext.external.services.common.gui.skin.SkinComponentBase;
import qnext.external.services.irc.qnext.config.IrcConfig;

class ServerEditSkin extends SkinComponentBase {

    final String serverKey;
    final String addressKey;
    final String portKey;
    final String passwordKey;
    final String networksKey;

    private ServerEditSkin() {
        super(1);
        // Every key is the inherited prefix plus a type and field suffix, so each must match a
        // component name the skin layout defines for findComponent to locate it.
        String keyPrefix = getKeyPrefix();
        serverKey = keyPrefix + "TextField.Server";
        addressKey = keyPrefix + "TextField.Address";
        portKey = keyPrefix + "TextField.Port";
        passwordKey = keyPrefix + "TextField.Password";
        networksKey = keyPrefix + "ComboBox.Networks";
    }

    @Override
    protected BaseService getService() {
        return IrcConfig.getInstance();
    }

    @Override
    protected String getSkinName() {
        return "ConnectionServerEdit";
    }

    static synchronized ServerEditSkin getInstance() {
        // Creation happens under the class lock, so concurrent first calls share one instance.
        if (null == instance) {
            instance = new ServerEditSkin();
        }
        return instance;
    }

    private static ServerEditSkin instance;
}
