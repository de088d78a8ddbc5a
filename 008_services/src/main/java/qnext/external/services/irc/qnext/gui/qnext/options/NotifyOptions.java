package qnext.external.services.irc.qnext.gui.qnext.options;

import qnext.external.services.common.BaseService;
import qnext.external.services.irc.qnext.config.IrcConfig;

/**
 * Manages the options for the notify screen
 */
public class NotifyOptions extends qnext.external.services.common.gui.config.panels.PanelConfigurationBase {
    /**
     * Component keys carry the instance prefix, while the state names below are plain constants.
     */
    public final String ENABLE_KEY = getKeyPrefix() + "CheckBox.Enable";
    public final String TABLE_NOTIFY_KEY = getKeyPrefix() + "Table.Notify";
    public final String POPUP_WINDOW_KEY = getKeyPrefix() + "CheckBox.PopupWindow";
    public final String SHOW_IN_ACTIVE_KEY = getKeyPrefix() + "CheckBox.ShowInActive";
    public final String DISPLAY_ADDRESS_KEY = getKeyPrefix() + "CheckBox.DisplayAddress";
    public final String DISPLAY_TIME_KEY = getKeyPrefix() + "CheckBox.DisplayTime";

    /**
     * State names passed to setState; they take no key prefix.
     */
    public static final String NOTIFY_CHECKBOX_SELECTED = "NotifyCheckboxSelected";
    /**
     * Has the same text as the ignore screen's table state name.
     */
    public static final String TABLE_ITEM_SELECTED = "TableItemSelected";
    public static final String POPUP_WINDOW_CHECKBOX_SELECTED = "PopupWindowCheckboxSelected";
    public static final String SHOW_IN_ACTIVE_CHECKBOX_SELECTED = "ShowInActiveCheckboxSelected";
    public static final String DISPLAY_ADDRESS_CHECKBOX_SELECTED = "DisplayAddressCheckboxSelected";
    public static final String DISPLAY_TIME_CHECKBOX_SELECTED = "DisplayTimeCheckboxSelected";

    private static NotifyOptions instance = null;

    /**
     * Default constructor.
     */
    private NotifyOptions() {
    }

    /**
     * Gets the singleton instance.
     * @return The NotifyOptions instance.
     */
    public static synchronized NotifyOptions getInstance() {
        // The check runs under the class lock, so only one instance is ever created.
        if (null == instance) {
            instance = new NotifyOptions();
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
     * @return The "Notify" part of the configuration key.
     */
    @Override
    protected String getSkinName() {
        // Part of every stored key; renaming it loses previously saved notify settings.
        return "Notify";
    }

}
