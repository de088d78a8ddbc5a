/*
 * Defines a page-style wizard pane that passes every constructor argument unchanged to
 * ConfigurationWizardPane and adds no behaviour, so it acts exactly like its base.
 */
package qnext.external.services.common.gui.wizard.page;

import qnext.external.services.common.BaseService;
import qnext.external.services.common.gui.skin.GuiConfiguration;
import qnext.external.services.common.gui.wizard.ConfigurationWizardPane;
import qnext.external.services.common.gui.wizard.WizardFrame;
import qnext.external.services.common.gui.wizard.tree.NavigationTreeModel;
import qnext.services.api.SkinAPI;
import qnext.wizard.newzone.CreateWizard;

public class PageWizardPane extends ConfigurationWizardPane
{

	public PageWizardPane(WizardFrame frame, CreateWizard wizard, NavigationTreeModel navigationTree, GuiConfiguration pageConfig, int panelType, SkinAPI skinApi, BaseService baseService)
	{
		super(frame, wizard, navigationTree, pageConfig, panelType, skinApi, baseService);
	}

	

}
