package qnext.external.services.irc.qnext.gui.qnext.config.notify.edit;

import com.zalrelix.skin.InstanceCheckBox;
import com.zalrelix.skin.InstanceTextField;

import qnext.external.services.common.gui.skin.SkinComponentBase;
import qnext.external.services.common.gui.skin.XmlSkinLayout;

/**
 * The panel with skin text fields that appears as the content of edit dialog.
 */
class NotifyEditPanel extends XmlSkinLayout {

    /**
     * Return instance of NotifyEditSkin
     */
    @Override
    protected SkinComponentBase createTemplate() {
        return NotifyEditSkin.getInstance();
    }

    /**
     * Find skin components after loading of the xml
     */
    @Override
    protected void onLoaded() {
        super.onLoaded();
        // Components can only be looked up after the skin XML has loaded; the getters and setters
        // below assume this ran first.
        NotifyEditSkin skin = (NotifyEditSkin)getSkinKeys();

        nickField = (InstanceTextField)findComponent(skin.nickField);
        noteField = (InstanceTextField)findComponent(skin.noteField);
        soundOnlineCheckBox = (InstanceCheckBox)findComponent(skin.soundOnlineCheckBox);
        soundOfflineCheckBox = (InstanceCheckBox)findComponent(skin.soundOfflineCheckBox);
        performWhoisCheckBox = (InstanceCheckBox)findComponent(skin.performWhoisCheckBox);
    }

    /**
     * Places focus on nick text field
     */
    void focusNick() {
        nickField.requestFocus();
    }

    /**
     * Return the nick
     */
    String getNick() {
        return nickField.getText();
    }

    /**
     * Return the note
     */
    String getNote() {
        return noteField.getText();
    }

    /**
     * Return true when for selected nick should play sound when nick comes online
     */
    boolean isSoundOnlineSelected() {
        return soundOnlineCheckBox.isSelected();
    }

    /**
     * Return true when for selected nick should play sound when nick goes offline
     */
    boolean isSoundOfflineSelected() {
        return soundOfflineCheckBox.isSelected();
    }

    /**
     * Gets the performWhois flag.
     * @return <code>true</code>, when the performWhois flag is selected, and <code>false</code> otherwise
     */
    boolean isPerformWhoisSelected()
    {
        return performWhoisCheckBox.isSelected();
    }

    /**
     * Sets the nick, an empty text when null.
     */
    public void setNick(String nick) {
        // Null becomes an empty text so the field never receives null.
        if (null != nick) {
            nickField.setText(nick);
        } else {
            nickField.setText("");
        }
    }

    /**
     * Sets the note.
     */
    void setNote(String note) {
        if (null != note) {
            noteField.setText(note);
        } else {
            noteField.setText("");
        }
    }

    /**
     * Sets the state of selection for sound on event when nick comes online.
     */
    void setSoundOnlineSelected(boolean isSelected) {
        // The checkbox is driven through a skin property rather than setSelected, and fireUpdate
        // makes the skin apply it; reading still goes through isSelected on the component.
        this.updateProperty(NotifyEditSkin.SOUND_ONLINE_CHECKBOX_KEY, String.valueOf(isSelected));
        fireUpdate();
    }

    /**
     * Sets the state of selection for sound on event when nick goes offline.
     */
    void setSoundOfflineSelected(boolean isSelected) {
        this.updateProperty(NotifyEditSkin.SOUND_OFFLINE_CHECKBOX_KEY, String.valueOf(isSelected));
        fireUpdate();
    }

    /**
     * Sets the state of selection for performing WHOIS for this nick.
     * @param isSelected	the new state wanted for the performWhois flag.
     */
    void setPerformWhoisSelected(boolean isSelected)
    {
        this.updateProperty(NotifyEditSkin.PERFORM_WHOIS_CHECKBOX_KEY, String.valueOf(isSelected));
        fireUpdate();
    }

    private InstanceTextField nickField;
    private InstanceTextField noteField;
    private InstanceCheckBox soundOnlineCheckBox;
    private InstanceCheckBox soundOfflineCheckBox;
    private InstanceCheckBox performWhoisCheckBox;
}
