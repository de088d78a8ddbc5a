package qnext.external.services.irc.qnext.gui.qnext.options;

import qnext.external.services.common.BaseService;
import qnext.external.services.irc.qnext.config.IrcConfig;

/**
 * Manages the options for the DCC general screen
 */
public class DccGeneralOptions extends qnext.external.services.common.gui.config.panels.PanelConfigurationBase {
    /**
     * These keys have package access, so only classes in this package can look up the components.
     */
    final String PORT_KEY = getKeyPrefix() + "TextField.Port";
    final String AUTO_KEY = getKeyPrefix() + "CheckBox.Auto";
    final String NOTIFY_SEND_KEY = getKeyPrefix() + "CheckBox.Notify.Send";
    final String NOTIFY_GET_KEY = getKeyPrefix() + "CheckBox.Notify.Get";
    final String NOTIFY_CHAT_KEY = getKeyPrefix() + "CheckBox.Notify.Chat";
    final String CLOSE_SEND_KEY = getKeyPrefix() + "CheckBox.Close.Send";
    final String CLOSE_GET_KEY = getKeyPrefix() + "CheckBox.Close.Get";
    final String CLOSE_CHAT_KEY = getKeyPrefix() + "CheckBox.Close.Chat";
    final String ACCEPT_TIMEOUT_KEY = getKeyPrefix() + "TextField.Timeout.AcceptDialog";
    final String CONNECTION_TIMEOUT_KEY = getKeyPrefix() + "TextField.Timeout.Connection";
    /**
     * A state name, not a component key, so it carries no prefix.
     */
    static final String AUTO_CHECKBOX_SELECTED = "AutoCheckboxSelected";

    private static DccGeneralOptions instance = null;

    /**
     * Default constructor
     */
    private DccGeneralOptions () {
    }



    /**
     * Synchronized lazy creation keeps one shared instance.
     */
    public static synchronized DccGeneralOptions getInstance () {
        if (null == instance) {
            instance = new DccGeneralOptions();
        }
        return instance;
    }


    /**
     * Gets the base service from which this config is derived.
     * @return The base IRC service.
     */
    @Override
    protected BaseService getService() {
        return IrcConfig.getInstance();
    }

    /**
     * Gets the base part of the key used to negotiate the data stored in this config.
     * @return The "DCCGeneral" part of the configuration key.
     */
    @Override
    protected String getSkinName() {
        // Part of every stored key; renaming it loses previously saved DCC settings.
        return "DCCGeneral";
    }
}
