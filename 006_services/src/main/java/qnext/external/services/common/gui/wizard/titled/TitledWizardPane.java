/*
 * Provides a configuration wizard pane that, after the base header setup for each step, can copy
 * the step's header text into the title of the frame's content pane.
 */
package qnext.external.services.common.gui.wizard.titled;

import qnext.external.services.common.BaseService;
import qnext.external.services.common.gui.skin.GuiConfiguration;
import qnext.external.services.common.gui.wizard.ConfigurationWizardPane;
import qnext.external.services.common.gui.wizard.WizardFrame;
import qnext.external.services.common.gui.wizard.WizardStep;
import qnext.external.services.common.gui.wizard.tree.NavigationTreeModel;
import qnext.services.api.SkinAPI;
import qnext.wizard.newzone.CreateWizard;

public class TitledWizardPane extends ConfigurationWizardPane
{


	public TitledWizardPane(WizardFrame frame1, CreateWizard wizard, NavigationTreeModel navigationTree, GuiConfiguration pageConfig, int panelType, SkinAPI skinApi, BaseService baseService)
	{
		super(frame1, wizard, navigationTree, pageConfig, panelType, skinApi, baseService);
	}

	@Override
	protected void configurePanelHeader(WizardStep panel)
	{
		super.configurePanelHeader(panel);

		// Only panes built with panelType 2 retitle the frame; for any other type the header setup
		// is the base one alone.
		if(2 == panelType)
			frame.getFrame().getSkinContentPane().setTitle(panel.getHeader());
	}
	
}
