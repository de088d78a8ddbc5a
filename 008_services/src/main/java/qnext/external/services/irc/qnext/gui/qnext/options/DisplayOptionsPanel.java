/*
 * Binds the six display checkboxes of the DisplayOptions screen and exposes each one as a boolean
 * getter and setter. onLoaded looks up every checkbox by its DisplayOptions key. The accessors
 * then read and write the checkbox selection directly, so the panel itself stores no option
 * values.
 */
package qnext.external.services.irc.qnext.gui.qnext.options;

import com.zalrelix.skin.InstanceCheckBox;

import qnext.external.services.common.gui.config.panels.ConfigurablePanel;
import qnext.external.services.common.gui.skin.SkinComponentBase;

public class DisplayOptionsPanel extends ConfigurablePanel
{
    private InstanceCheckBox emoticonsCheckBox;
    private InstanceCheckBox timeStampCheckBox;
    private InstanceCheckBox spellCheckCheckBox;
    private InstanceCheckBox aslCheckBox;
    private InstanceCheckBox showJoinsPartsCheckBox;
    private InstanceCheckBox showChannelChangesCheckBox;

    /**
     * Gets the template implementation.
     * @return An implementation of this Guis rules and state normally retreived with the id of
     * the template.
     */
    @Override
    protected SkinComponentBase createTemplate() {
        return DisplayOptions.getInstance();
    }

    /**
     * Cache the entry fields and buttons.
     */
    @Override
    protected void onLoaded() {
        // Base loading comes first; the keys then come from getTemplate(), cast to DisplayOptions,
        // and any other template type throws ClassCastException.
        super.onLoaded();

        DisplayOptions options = (DisplayOptions)getTemplate();

        // Each key is the DisplayOptions key prefix plus "CheckBox." and a name, for example
        // "CheckBox.EnableEmoticons".
        emoticonsCheckBox = (InstanceCheckBox)findComponent(options.EMOTICONS_KEY);
        timeStampCheckBox = (InstanceCheckBox)findComponent(options.TIMESTAMP_KEY);
        spellCheckCheckBox = (InstanceCheckBox)findComponent(options.SPELL_CHECK_KEY);
        aslCheckBox = (InstanceCheckBox)findComponent(options.ASL_KEY);
        showJoinsPartsCheckBox = (InstanceCheckBox)findComponent(options.SHOW_JOINS_PARTS_KEY);
        showChannelChangesCheckBox = (InstanceCheckBox)findComponent(options.SHOW_CHANNEL_CHANGES_KEY);
    }

    /**
     * Reads the live checkbox state on each call rather than a cached flag; before onLoaded the
     * field is null, so this and every other accessor throws NullPointerException.
     */
    public boolean isEmoticonsEnabled() {
        return emoticonsCheckBox.isSelected();
    }

    public boolean isTimeStampEnabled() {
        return timeStampCheckBox.isSelected();
    }

    public boolean isSpellCheckEnabled() {
        return spellCheckCheckBox.isSelected();
    }

    public boolean isAslEnabled() {
        return aslCheckBox.isSelected();
    }

    public boolean isShowChannelJoinsPartsEnabled() {
        return showJoinsPartsCheckBox.isSelected();
    }

    public boolean isShowChannelChangesEnabled() {
        return showChannelChangesCheckBox.isSelected();
    }

    /**
     * Changes only the checkbox selection. The panel adds no saving or fireUpdate call of its own,
     * so anything further is up to the checkbox.
     */
    public void setEmoticonsEnabled(boolean enabled) {
        emoticonsCheckBox.setSelected(enabled);
    }

    public void setTimeStampEnabled(boolean enabled) {
        timeStampCheckBox.setSelected(enabled);
    }

    public void setSpellCheckEnabled(boolean enabled) {
        spellCheckCheckBox.setSelected(enabled);
    }

    public void setAslEnabled(boolean enabled) {
        aslCheckBox.setSelected(enabled);
    }

    public void setShowChannelJoinsPartsEnabled(boolean enabled) {
        showJoinsPartsCheckBox.setSelected(enabled);
    }

    public void setShowChannelChangesEnabled(boolean enabled) {
        showChannelChangesCheckBox.setSelected(enabled);
    }
}
