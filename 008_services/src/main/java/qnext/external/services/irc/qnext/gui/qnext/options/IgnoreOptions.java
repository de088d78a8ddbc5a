package qnext.external.services.irc.qnext.gui.qnext.options;

import qnext.external.services.common.BaseService;
import qnext.external.services.irc.qnext.config.IrcConfig;

/**
 * Manages the options for the ignore screen
 */
public class IgnoreOptions extends qnext.external.services.common.gui.config.panels.PanelConfigurationBase {
    /**
     * Component keys are prefixed, while the state names below are plain constants.
     */
    public final String ENABLE_KEY = getKeyPrefix() + "CheckBox.Enable";
    public final String TABLE_IGNORE_KEY = getKeyPrefix() + "Table.Ignore";

    public static final String IGNORE_CHECKBOX_SELECTED = "IgnoreCheckboxSelected";
    /**
     * Has the same text as the notify screen's table state name.
     */
    public static final String TABLE_ITEM_SELECTED = "TableItemSelected";

    private static IgnoreOptions instance = null;

    /**
     * Default constructor
     */
    private IgnoreOptions() {
    }


    /**
     * Synchronized lazy creation keeps one shared instance.
     */
    public static synchronized IgnoreOptions getInstance() {
        if (null == instance) {
            instance = new IgnoreOptions();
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
     * @return The "Ignore" part of the configuration key.
     */
    @Override
    protected String getSkinName() {
        // Part of every stored key; renaming it loses saved ignore settings.
        return "Ignore";
    }
}
