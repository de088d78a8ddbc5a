/*
 * Wizard page that keeps the standard panel header behaviour and, when the page runs in mode 2,
 * also puts the current step's description into the title of the frame's skin content pane.
 */
package qnext.external.services.common.gui.config.titled;

import qnext.external.services.common.BaseService;
import qnext.external.services.common.gui.config.ConfigurationStep;
import qnext.external.services.common.gui.config.ConfigurationWizardPanel;
import qnext.external.services.common.gui.config.WizardFrame;
import qnext.external.services.common.gui.config.dialogs.PanelTreeModel;
import qnext.external.services.common.gui.skin.GuiConfiguration;
import qnext.services.api.SkinAPI;
import qnext.wizard.newzone.CreateWizard;

public class TitledWizardPage extends ConfigurationWizardPanel
{
    public TitledWizardPage(WizardFrame frame, CreateWizard wizard, PanelTreeModel tree, GuiConfiguration cfg, final int mode, SkinAPI api, BaseService service)
    {
        super(frame, wizard, tree, cfg, mode, api, service);
    }

    @Override
    protected void applyPanelHeader(ConfigurationStep currentStep)
    {
        super.applyPanelHeader(currentStep);

        // Only mode 2 changes the title, and it does so after the base header has been applied;
        // other modes keep just the base header.
        if(2 == mode)
            frame.getSkinFrame().getSkinContentPane().setTitle(currentStep.getDescription());
    }
}
