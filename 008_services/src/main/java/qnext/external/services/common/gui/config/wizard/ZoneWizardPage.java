/*
 * Wizard page that passes all its constructor arguments to ConfigurationWizardPanel and adds no
 * behaviour of its own, so it acts exactly as the base panel does.
 */
package qnext.external.services.common.gui.config.wizard;

import qnext.external.services.common.BaseService;
import qnext.external.services.common.gui.config.ConfigurationWizardPanel;
import qnext.external.services.common.gui.config.WizardFrame;
import qnext.external.services.common.gui.config.dialogs.PanelTreeModel;
import qnext.external.services.common.gui.skin.GuiConfiguration;
import qnext.services.api.SkinAPI;
import qnext.wizard.newzone.CreateWizard;

public class ZoneWizardPage extends ConfigurationWizardPanel
{
    /**
     * The arguments go to the superclass unchanged and in the same order.
     */
    public ZoneWizardPage(WizardFrame frame, CreateWizard wizard, PanelTreeModel tree, GuiConfiguration cfg, final int mode, SkinAPI api, BaseService service)
    {
        super(frame, wizard, tree, cfg, mode, api, service);
    }
}
