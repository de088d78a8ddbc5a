/*
 * Abstract template that gives every configuration panel skin keys for its description, title,
 * display name and tree icon.
 */
package qnext.external.services.common.gui.config.panels;

import qnext.external.services.common.gui.skin.SkinComponentBase;

public abstract class PanelConfigurationBase extends SkinComponentBase
{
    protected PanelConfigurationBase() { super(1); }

    public final String descriptionKey=getPriority() + "Description";
    public final String titleKey = getPriority() + "Title";
    public final String displayNameKey = getPriority() + "DisplayName";
    /**
     * getSkinName is a subclass override called during construction, before the subclass's own
     * fields are initialized.
     */
    public final String cfgTreeKey = getPackagePath() + "CfgTree."  + getSkinName();
}
