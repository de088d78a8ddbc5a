package qnext.external.services.irc.qnext.gui.qnext.options;

import java.awt.Dimension;

import qnext.external.services.common.BaseService;
import qnext.external.services.irc.qnext.config.IrcConfig;

/**
 * Manages the options controlling the set of commands for the server
 * when it logs onto the network.
 */
public class StartupPerformOptions extends qnext.external.services.common.gui.config.panels.PanelConfigurationBase {
    /**
     * These size keys are full literals with no instance prefix, so they are shared and not tied
     * to this panel's base key.
     */
    public static final String WIDTH_KEY           = "Irc.Config.NetworksListDlg.width";
    public static final String HEIGHT_KEY          = "Irc.Config.NetworksListDlg.height";
    /**
     * Example: the minimum width key is "Irc.Config.NetworksListDlg.width.min".
     */
    public static final String MIN_WIDTH_KEY       = WIDTH_KEY  + ".min";
    public static final String MIN_HEIGHT_KEY      = HEIGHT_KEY + ".min";
    public static final String MAX_WIDTH_KEY       = WIDTH_KEY  + ".max";
    public static final String MAX_HEIGHT_KEY      = HEIGHT_KEY + ".max";
    /**
     * The default size of 180 by 260 lies inside the bounds of 170 by 100 and 2048 by 2048.
     */
    public static final Dimension DEFAULT_SIZE     = new Dimension(180,260);
    public static final Dimension MIN_SIZE         = new Dimension(170,100);
    public static final Dimension MAX_SIZE         = new Dimension(2048,2048);

    /**
     * Component keys use the instance prefix, unlike the static size keys above.
     */
    public final String COMMANDS_KEY = getKeyPrefix() + "TextEdit.Commands";
    public final String NETWORKS_KEY = getKeyPrefix() + "ComboBox.Networks";
    public final String ENABLE_KEY = getKeyPrefix() + "CheckBox.Enable";

    public static final String PERFORM_CHECKBOX_SELECTED = "PerformCheckboxSelected";
    public static final String COMBOBOX_ITEM_SELECTED = "ComboBoxItemSelected";

    private static StartupPerformOptions instance = null;

    /**
     * Default constructor
     */
    private StartupPerformOptions () {
    }


    /**
     * Synchronized lazy creation keeps one shared instance.
     */
    public static synchronized StartupPerformOptions getInstance () {
        if (null == instance) {
            instance = new StartupPerformOptions();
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
     * @return The "StartupPerform" part of the configuration key.
     */
    @Override
    protected String getSkinName() {
        // Part of every prefixed key; renaming it loses saved perform commands.
        return "StartupPerform";
    }
}
