package qnext.external.services.irc.qnext.gui.qnext.options;

import com.zalrelix.skin.InstanceComboBox;
import com.zalrelix.skin.InstanceList;

import qnext.external.services.common.gui.config.panels.ConfigurablePanel;
import qnext.external.services.common.gui.skin.SkinComponentBase;

/**
 * Binds the channel combo box and favourites list to keys from the FavouritesOptions template.
 */
public class FavouritesPanel extends ConfigurablePanel
{
    /** Combo box for editing channel names. */
    private InstanceComboBox channelComboBox;

    /** List box of favourite channels. */
    private InstanceList favouriteChannelsList;

    /**
     * Gets the template implementation.
     * @return An implementation of this Guis rules and state normally retreived with the id of
     * the template.
     */
    @Override
    protected SkinComponentBase createTemplate() {
        return FavouritesOptions.getInstance();
    }

    /**
     * Cache the entry fields and buttons.
     */
    @Override
    protected void onLoaded() {
        // The base class must cache its own components first, so the lookups below can resolve.
        super.onLoaded();

        FavouritesOptions options = (FavouritesOptions)getTemplate();
        // Missing components leave these fields null, and the getters then return null.
        channelComboBox = (InstanceComboBox)findComponent(options.CHANNEL_COMBO_BOX_KEY);
        favouriteChannelsList = (InstanceList)findComponent(options.FAVOURITE_CHANNELS_KEY);
    }

    /**
     * Access to the combo box.
     * @return The combobox instance.
     */
    public InstanceComboBox getChannelComboBox() {
        return channelComboBox;
    }

    /**
     * Access to the list box.
     * @return The listbox instance.
     */
    public InstanceList getFavouriteChannelsList() {
        return favouriteChannelsList;
    }

    /**
     * The state is stored as the string "true" or "false", and refresh redraws the panel whatever
     * the result.
     */
    public void setListItemSelected(boolean enabled) {
        setState(FavouritesOptions.LIST_ITEM_SELECTED, String.valueOf(enabled));
        fireUpdate();
    }
}
