/*
 * Caches the seven input controls of the IRC connection options screen once the skin has loaded,
 * and hands them out through getters. Each control is found by a key that ConnectionOptions builds
 * from its key prefix plus a type and name suffix, such as "ComboBox.IRCNetworks". The panel's
 * template is always the shared ConnectionOptions instance.
 */
package qnext.external.services.irc.qnext.gui.qnext.options;

import com.zalrelix.skin.InstanceCheckBox;
import com.zalrelix.skin.InstanceComboBox;
import com.zalrelix.skin.InstanceTextField;

import qnext.external.services.common.gui.config.panels.ConfigurablePanel;
import qnext.external.services.common.gui.skin.SkinComponentBase;

public class ConnectionPanel extends ConfigurablePanel
{
    private InstanceComboBox ircNetworksComboBox;
    private InstanceComboBox ircServersComboBox;
    private InstanceTextField fullNameField;
    private InstanceTextField nicknameField;
    private InstanceTextField alternativeField;
    private InstanceCheckBox invisibleCheckBox;
    private InstanceCheckBox autostartCheckBox;

    /**
     * Gets the template implementation.
     * @return An implementation of this Guis rules and state normally retreived with the id of
     * the template.
     */
    @Override
    protected SkinComponentBase createTemplate() {
        return ConnectionOptions.getInstance();
    }

    /**
     * Cache the entry fields and buttons.
     */
    @Override
    protected void onLoaded() {
        // Runs the base loading before any lookup; the cast below assumes this.config then holds a
        // ConnectionOptions, and throws ClassCastException if it does not.
        super.onLoaded();

        ConnectionOptions options = (ConnectionOptions)this.config;

        // Each component found is cast to the control type its key names; a component of another
        // type throws ClassCastException here.
        ircNetworksComboBox = (InstanceComboBox)findComponent(options.IRC_NETWORKS_KEY);
        ircServersComboBox = (InstanceComboBox)findComponent(options.IRC_SERVERS_KEY);
        fullNameField = (InstanceTextField)findComponent(options.FULL_NAME_KEY);
        nicknameField = (InstanceTextField)findComponent(options.NICKNAME_KEY);
        alternativeField = (InstanceTextField)findComponent(options.ALTERNATIVE_KEY);
        invisibleCheckBox = (InstanceCheckBox)findComponent(options.INVISIBLE_KEY);
        autostartCheckBox = (InstanceCheckBox)findComponent(options.AUTOSTART_KEY);
    }

    /**
     * This getter and the others return null until onLoaded has run, since the fields start unset.
     */
    public InstanceComboBox getIrcNetworksComboBox() {
        return ircNetworksComboBox;
    }

    public InstanceComboBox getIrcServersComboBox() {
        return ircServersComboBox;
    }

    public InstanceTextField getFullNameField() {
        return fullNameField;
    }

    public InstanceTextField getNicknameField() {
        return nicknameField;
    }

    public InstanceTextField getAlternativeField() {
        return alternativeField;
    }

    public InstanceCheckBox getInvisibleCheckBox() {
        return invisibleCheckBox;
    }

    public InstanceCheckBox getAutostartCheckBox() {
        return autostartCheckBox;
    }
}
