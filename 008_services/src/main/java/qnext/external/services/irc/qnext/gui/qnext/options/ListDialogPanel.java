/*
 * Caches seven controls of a dialog whose template is the shared DefaultChannelSkin instance, and
 * exposes them through getters. The getter names do not follow the template keys. For example,
 * getEnableCheckBox returns the component found with cacheCheckBoxKey, and getTimeoutField returns
 * the one found with matchTextFieldKey. So the key, not the getter name, decides which control a
 * caller receives.
 */
package qnext.external.services.irc.qnext.gui.qnext.options;

import com.zalrelix.skin.InstanceButton;
import com.zalrelix.skin.InstanceCheckBox;
import com.zalrelix.skin.InstanceList;
import com.zalrelix.skin.InstanceTextField;

import qnext.external.services.common.gui.config.panels.ConfigurablePanel;
import qnext.external.services.common.gui.skin.SkinComponentBase;

public class ListDialogPanel extends ConfigurablePanel
{
    private InstanceTextField nameField;
    private InstanceList itemList;
    private InstanceCheckBox enableCheckBox;
    private InstanceCheckBox popupCheckBox;
    private InstanceCheckBox showCheckBox;
    private InstanceTextField timeoutField;
    private InstanceButton okButton;


    /**
     * Gets the template implementation.
     * @return An implementation of this Guis rules and state normally retreived with the id of
     * the template.
     */
    @Override
    protected SkinComponentBase createTemplate() {
        return DefaultChannelSkin.getInstance();
    }

    /**
     * Cache the entry fields and buttons.
     */
    @Override
    protected void onLoaded() {
        super.onLoaded();

        // Reads the keys from this.config, which must be a DefaultChannelSkin after the base
        // loading; any other type throws ClassCastException.
        DefaultChannelSkin options = (DefaultChannelSkin)this.config;
        nameField = (InstanceTextField)findComponent(options.channelFieldKey);
        itemList = (InstanceList)findComponent(options.channelListKey);
        enableCheckBox = (InstanceCheckBox)findComponent(options.cacheCheckBoxKey);
        // popupCheckBox comes from matchTextCheckBoxKey and showCheckBox from
        // applyTypicalCheckBoxKey; okButton below comes from retrieveButtonKey.
        popupCheckBox = (InstanceCheckBox)findComponent(options.matchTextCheckBoxKey);
        showCheckBox = (InstanceCheckBox)findComponent(options.applyTypicalCheckBoxKey);
        timeoutField = (InstanceTextField)findComponent(options.matchTextFieldKey);
        okButton = (InstanceButton)findComponent(options.retrieveButtonKey);
    }

    /**
     * Like every getter here, this returns null until onLoaded has run.
     */
    public InstanceTextField getNameField() {
        return nameField;
    }

    public InstanceList getItemList() {
        return itemList;
    }

    public InstanceCheckBox getEnableCheckBox() {
        return enableCheckBox;
    }

    public InstanceCheckBox getPopupCheckBox() {
        return popupCheckBox;
    }

    public InstanceCheckBox getShowCheckBox() {
        return showCheckBox;
    }

    public InstanceTextField getTimeoutField() {
        return timeoutField;
    }

    public InstanceButton getOkButton() {
        return okButton;
    }
}
