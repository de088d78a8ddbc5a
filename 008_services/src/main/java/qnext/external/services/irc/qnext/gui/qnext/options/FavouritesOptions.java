package qnext.external.services.irc.qnext.gui.qnext.options;

import qnext.external.services.common.BaseService;
import qnext.external.services.irc.qnext.config.IrcConfig;

/**
 * Manages the options for the Favourites screen
 */
public class FavouritesOptions extends qnext.external.services.common.gui.config.panels.PanelConfigurationBase {
    /**
     * A state name rather than a component key, so it carries no prefix.
     */
    public static final String LIST_ITEM_SELECTED = "ListItemSelected";
    public final String CHANNEL_COMBO_BOX_KEY = getKeyPrefix() + "ComboBox.ChannelName";
    public final String FAVOURITE_CHANNELS_KEY = getKeyPrefix() + "List.FavouriteChannels";

    private static FavouritesOptions instance = null;

    /**
     * Synchronized lazy creation keeps one shared instance.
     */
    public static final synchronized FavouritesOptions getInstance() {
        if (null == instance) {
            instance = new FavouritesOptions();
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
     * @return The "Favourites" part of the configuration key.
     */
    @Override
    protected String getSkinName() {
        // Part of every stored key; renaming it loses previously saved favourites.
        return "Favourites";
    }

}
