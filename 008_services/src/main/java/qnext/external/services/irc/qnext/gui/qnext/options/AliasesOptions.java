package qnext.external.services.irc.qnext.gui.qnext.options;

import qnext.external.services.common.BaseService;
import qnext.external.services.irc.qnext.config.IrcConfig;

/**
 * Manages the options for the Aliases screen.
 */
public class AliasesOptions extends qnext.external.services.common.gui.config.panels.PanelConfigurationBase {
    /**
     * Built from the prefix at construction time, so the key is fixed per instance.
     */
    public final String ALIASES_LIST_KEY = getKeyPrefix() + "TextEdit.Aliases.List";

    private static AliasesOptions instance = null;

    /**
     * Default constructor
     */
    private AliasesOptions () {
    }

    /**
     * Synchronized lazy creation keeps one shared instance.
     */
    public static synchronized AliasesOptions getInstance () {
        if (null == instance) {
            instance = new AliasesOptions();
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
     * @return The "Aliases" part of the configuration key.
     */
    @Override
    protected String getSkinName() {
        // Part of every stored key; renaming it loses previously saved aliases.
        return "Aliases";
    }
}
