package qnext.external.services.irc.qnext.gui.qnext.options;

import qnext.external.services.common.BaseService;
import qnext.external.services.irc.qnext.config.IrcConfig;

/**
 * Manages the options for the connection screen.
 */
public class ConnectionOptions extends qnext.external.services.common.gui.config.panels.PanelConfigurationBase {
    /**
     * Keys are built from the prefix at construction; each must match a component in the
     * connection skin.
     */
    public final String IRC_NETWORKS_KEY = getKeyPrefix() + "ComboBox.IRCNetworks";
    public final String IRC_SERVERS_KEY = getKeyPrefix() + "ComboBox.IRCServers";
    public final String FULL_NAME_KEY = getKeyPrefix() + "TextField.FullName";
    public final String NICKNAME_KEY = getKeyPrefix() + "TextField.Nickname";
    public final String ALTERNATIVE_KEY = getKeyPrefix() + "TextField.Alternative";
    public final String INVISIBLE_KEY = getKeyPrefix() + "CheckBox.Invisible";
    public final String AUTOSTART_KEY = getKeyPrefix() + "CheckBox.Autostart";

    private static ConnectionOptions instance = null;

    /**
     * Default constructor
     */
    private ConnectionOptions () {
    }


    /**
     * Synchronized lazy creation keeps one shared instance.
     */
    public static synchronized ConnectionOptions getInstance () {
        if (null == instance) {
            instance = new ConnectionOptions();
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
     * @return The "Connection" part of the configuration key.
     */
    @Override
    protected String getSkinName() {
        // Part of every stored key; renaming it loses previously saved connection settings.
        return "Connection";
    }
}
