package qnext.external.services.wizard.steps;

import qnext.external.services.ui.ServiceInfo;
import qnext.external.services.skin.Settable;
import qnext.external.services.wizard.config.ConfigurationPanelContainer;
import qnext.external.services.wizard.config.WizardHost;
import qnext.external.services.panel.tree.PanelTreeModel;
import qnext.services.api.SkinAPI;
import qnext.wizard.newzone.CreateWizard;

/**
 * A wizard page used in the process of creating new zones.
*/
public class StandardWizardPage extends ConfigurationPanelContainer {

    /**
     * Constructor
     *
     * @param wizardHost refers to the frame holding this panel
     * @param wizard reference to the create zone wizard
     * @param panelModel the panel tree model
     * @param wizardType type of wizard
     * @param skinAPI KFramework interface to the current skin
     * @param commonInterface Common Service API
    */
    public StandardWizardPage(WizardHost wizardHost, CreateWizard wizard, PanelTreeModel panelModel,
            Settable settable, int wizardType, SkinAPI skinAPI, ServiceInfo commonInterface) {
        super(wizardHost, wizard, panelModel, settable, wizardType, skinAPI, commonInterface);
    }
}
