/*
 * Skin template for the notify edit dialog, shared as a lazily created singleton. Its instance key
 * strings combine getPrefix() with fixed suffixes so NotifyEditPanel can find its text fields and
 * check boxes. The static keys name the properties that hold the check box states as "true" or
 * "false". The skin is bound to the IRC configuration service under the name "NotifyEdit".
 */
package qnext.external.services.irc.qnext.gui.qnext.config.notify.edit;

import qnext.external.services.common.BaseService;
import qnext.external.services.common.gui.skin.SkinComponentBase;
import qnext.external.services.irc.qnext.config.IrcConfig;

/**
 * Template for notify edit dialog.
 */
class NotifyEditSkin extends SkinComponentBase {

    // skin keys
    public final String nickField = getPrefix() + "TextField.Nick";
    public final String noteField = getPrefix() + "TextField.Note";
    public final String soundOnlineCheckBox = getPrefix() + "CheckBox.SoundOnline";
    public final String soundOfflineCheckBox = getPrefix() + "CheckBox.SoundOffline";
    public final String performWhoisCheckBox = getPrefix() + "CheckBox.PerformWhois";


    /**
     * being a singleton
     */
    private NotifyEditSkin() {
        // Instance key fields are initialised after this super call returns, so getPrefix() is
        // called once the base constructor has finished.
        super(1);
    }

    /**
     * Singleton access method
     */
    static synchronized NotifyEditSkin getInstance() {
        // Synchronized so concurrent first calls cannot create two templates.
        if (null == instance) {
            instance = new NotifyEditSkin();
        }
        return instance;
    }

    @Override
    protected BaseService getService() {
        return IrcConfig.getInstance();
    }

    @Override
    protected String getSkinName() {
        return "NotifyEdit";
    }

    public static final String SOUND_ONLINE_CHECKBOX_KEY = "SoundOnlineCheckboxSelected";
    public static final String SOUND_OFFLINE_CHECKBOX_KEY = "SoundOfflineCheckboxSelected";
    public static final String PERFORM_WHOIS_CHECKBOX_KEY = "PerformWhoisCheckboxSelected";

    // reference to singleton instance
    private static NotifyEditSkin instance;
}
