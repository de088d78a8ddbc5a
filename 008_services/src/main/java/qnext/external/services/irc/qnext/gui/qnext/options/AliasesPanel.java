package qnext.external.services.irc.qnext.gui.qnext.options;

import com.zalrelix.skin.InstanceTextEdit;

import qnext.external.services.common.gui.config.panels.ConfigurablePanel;
import qnext.external.services.common.gui.skin.SkinComponentBase;

/**
 * Exposes the single aliases text area from the AliasesOptions template.
 */
public class AliasesPanel extends ConfigurablePanel
{
    private InstanceTextEdit aliasesField;

    /**
     * Gets the template implementation.
     * @return An implementation of this Guis rules and state normally retreived with the id of
     * the template.
     */
    @Override
    protected SkinComponentBase createTemplate() {
        return AliasesOptions.getInstance();
    }

    /**
     * Cache the entry fields and buttons.
     */
    @Override
    protected void onLoaded() {
        // The base class must cache its components before the lookup below.
        super.onLoaded();

        // A missing component leaves the field null, and getAliasesField then returns null.
        aliasesField = (InstanceTextEdit)findComponent(((AliasesOptions)getTemplate()).ALIASES_LIST_KEY);
    }

    public InstanceTextEdit getAliasesField() {
        return aliasesField;
    }
}
