package qnext.external.services.irc.qnext.gui.qnext.options;

import qnext.external.services.common.gui.config.panels.ConfigurationPanel;
import qnext.external.services.common.gui.skin.SkinComponentBase;

/**
 * The template is the list skin, and the button states below are named plain strings.
 */
public class OptionsDialogPanel extends ConfigurationPanel
{
    /**
     * Gets the template implementation.
     * @return An implementation of this Guis rules and state normally retreived with the id of
     * the template.
     */
    @Override
    protected SkinComponentBase createTemplate () {
        return ListSkin.getInstance2();
    }

    public void setApplyButtonEnabled(boolean enabled) {
        // Refreshes only when setState reports true, so repeating the same value causes no redraw.
        if (true == super.updateProperty("ApplyButtonEnabled", Boolean.toString(enabled))) {
            fireUpdate();
        }
    }

    public void setCancelButtonEnabled(boolean enabled) {
        if (true == super.updateProperty("CancelButtonEnabled", Boolean.toString(enabled))) {
            fireUpdate();
        }
    }

    public void setHelpButtonEnabled(boolean enabled) {
        if (true == super.updateProperty("HelpButtonEnabled", Boolean.toString(enabled))) {
            fireUpdate();
        }
    }
}
