package qnext.external.services.irc.qnext.gui.qnext.options;

import qnext.external.services.common.BaseService;
import qnext.external.services.irc.qnext.config.IrcConfig;

/**
 * Manages the options controlling look and feel.
 */
public class DisplayOptions extends qnext.external.services.common.gui.config.panels.PanelConfigurationBase {
    /**
     * Each key is built from the prefix when the instance is constructed, so the prefix must be
     * available by then.
     */
    public final String EMOTICONS_KEY = getKeyPrefix() + "CheckBox.EnableEmoticons";
    public final String TIMESTAMP_KEY = getKeyPrefix() + "CheckBox.EnableTimeStamp";
    public final String SPELL_CHECK_KEY = getKeyPrefix() + "CheckBox.EnableSpellCheck";
    public final String ASL_KEY = getKeyPrefix() + "CheckBox.EnableASL";
    public final String SHOW_JOINS_PARTS_KEY = getKeyPrefix() + "CheckBox.EnableShowChannelJoinsParts";
    public final String SHOW_CHANNEL_CHANGES_KEY = getKeyPrefix() + "CheckBox.EnableShowChannelChanges";

    private static DisplayOptions instance = null;

    /**
     * Default constructor
     */
    private DisplayOptions () {
    }

    /**
     * Synchronized so that concurrent first calls cannot create two instances.
     */
    public static synchronized DisplayOptions getInstance () {
        if (null == instance) {
            instance = new DisplayOptions();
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
     * @return The "DisplayOptions" part of the configuration key.
     */
    @Override
    protected String getSkinName() {
        // Changing this string changes the stored keys, so values saved under the old name are no
        // longer read.
        return "DisplayOptions";
    }

}
