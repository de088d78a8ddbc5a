package qnext.external.services.irc.qnext.gui.qnext.options;

import com.zalrelix.skin.InstanceCheckBox;
import com.zalrelix.skin.InstanceList;
import com.zalrelix.skin.InstanceTextField;

import qnext.external.services.common.gui.config.panels.ConfigurablePanel;
import qnext.external.services.common.gui.skin.SkinComponentBase;
import qnext.external.services.text.util.StringUtils;

/**
 * Holds the channel management components under generic names, with a title that can carry extra
 * wrapped text.
 */
public class IrcOptionsPanel extends ConfigurablePanel
{
    private InstanceList primaryList;

    private InstanceList secondaryList;

    private InstanceList tertiaryList;

    private InstanceCheckBox firstCheckBox;

    private InstanceCheckBox secondCheckBox;

    private InstanceCheckBox thirdCheckBox;

    private InstanceCheckBox fourthCheckBox;

    private InstanceCheckBox fifthCheckBox;

    private InstanceCheckBox sixthCheckBox;

    private InstanceCheckBox seventhCheckBox;

    private InstanceCheckBox eighthCheckBox;

    private InstanceTextField firstTextField;

    private InstanceTextField secondTextField;


    /** The base string we are appending the other to */
    private String baseText;

    /** The complete string, with base and appended */
    private String currentText;

    /** The width at which to wrap for multiline display. */
    private static final int WRAP_WIDTH = 40;

    /**
     * Access to the current text.
     * @return The title we are currently using.
     */
    @Override
    public String getTitle () {
        // Returns null until cacheComponents has run.
        return currentText;
    }

    /**
     * Set text to be wrapped at WRAP_WIDTH.
     * @param text The text to be wrapped.
     */
    public void setWrappedText (String text) {
        // Wraps at WRAP_WIDTH, which is 40; the 4 is passed through to TextUtil unchanged.
        currentText = StringUtils.wrapText(text, WRAP_WIDTH, 4);
    }

    /**
     * Append some extra text to the title.
     * @param append The text to append to the existing title.
     */
    public void appendText (String append) {
        // Always builds from baseText, so repeated calls replace the last appended text rather
        // than add to it. Before cacheComponents runs, baseText is null and the title starts with
        // "null".
        setWrappedText(baseText + ' ' + append);
    }

    /**
     * Gets the template implementation.
     * @return An implementation of this Guis rules and state normally retreived with the id of
     * the template.
     */
    @Override
    protected SkinComponentBase createTemplate() {
        return ChannelManagementSkin.getInstance();
    }

    /**
     * Cache the entry fields and buttons.
     */
    @Override
    protected void onLoaded() {
        // The base class must cache first, so super.getTitle returns the template title.
        super.onLoaded();

        // Store the base text and also the default title.
        baseText = super.getTitle();
        // The title starts unwrapped; only setWrappedText and appendText wrap it.
        currentText = super.getTitle();

        ChannelManagementSkin options = (ChannelManagementSkin)getTemplate();
        // Generic names map by position: primary is the ban list, secondary the invite list,
        // tertiary the topic history.
        primaryList = (InstanceList)findComponent(options.banListKey);
        secondaryList = (InstanceList)findComponent(options.inviteListKey);
        tertiaryList = (InstanceList)findComponent(options.topicHistoryKey);
        // The check boxes follow the keys in order, from op set topic through secret.
        firstCheckBox = (InstanceCheckBox)findComponent(options.opSetTopicKey);
        secondCheckBox = (InstanceCheckBox)findComponent(options.externalMessagesKey);
        thirdCheckBox = (InstanceCheckBox)findComponent(options.inviteOnlyKey);
        fourthCheckBox = (InstanceCheckBox)findComponent(options.moderatedKey);
        fifthCheckBox = (InstanceCheckBox)findComponent(options.keyCheckKey);
        sixthCheckBox = (InstanceCheckBox)findComponent(options.limitToCheckKey);
        seventhCheckBox = (InstanceCheckBox)findComponent(options.privateKey);
        eighthCheckBox = (InstanceCheckBox)findComponent(options.secretKey);
        // The first text field is the key field and the second is the limit field.
        firstTextField = (InstanceTextField)findComponent(options.keyFieldKey);
        secondTextField = (InstanceTextField)findComponent(options.limitToFieldKey);
    }


    public InstanceList getPrimaryList()
    {
        return primaryList;
    }

    public InstanceList getSecondaryList()
    {
        return secondaryList;
    }

    public InstanceList getTertiaryList()
    {
        return tertiaryList;
    }

    public InstanceCheckBox getFirstCheckBox()
    {
        return firstCheckBox;
    }

    public InstanceCheckBox getSecondCheckBox()
    {
        return secondCheckBox;
    }

    public InstanceCheckBox getThirdCheckBox()
    {
        return thirdCheckBox;
    }

    public InstanceCheckBox getFourthCheckBox()
    {
        return fourthCheckBox;
    }

    public InstanceCheckBox getFifthCheckBox()
    {
        return fifthCheckBox;
    }

    public InstanceCheckBox getSixthCheckBox()
    {
        return sixthCheckBox;
    }

    public InstanceCheckBox getSeventhCheckBox()
    {
        return seventhCheckBox;
    }

    public InstanceCheckBox getEighthCheckBox()
    {
        return eighthCheckBox;
    }

    public InstanceTextField getFirstTextField()
    {
        return firstTextField;
    }

    public InstanceTextField getSecondTextField()
    {
        return secondTextField;
    }
}
