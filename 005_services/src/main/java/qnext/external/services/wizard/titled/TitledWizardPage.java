package qnext.external.services.wizard.titled;

import qnext.external.services.ui.ServiceInfo;
import qnext.external.services.skin.Settable;
import qnext.external.services.wizard.config.ConfigurationPanel;
import qnext.external.services.wizard.config.ConfigurationPanelContainer;
import qnext.external.services.wizard.config.WizardHost;
import qnext.external.services.panel.tree.PanelTreeModel;
import qnext.services.api.SkinAPI;
import qnext.wizard.newzone.CreateWizard;

/**
 * A wizard page used in the process of creating new zones.
*/
public class TitledWizardPage extends ConfigurationPanelContainer {

    /**
     * Constructor
     *
     * @param wizard reference to the create zone wizard
     * @param panelModel the panel tree model
     * @param wizardType type of wizard
     * @param skinAPI KFramework interface to the current skin
     * @param commonInterface Common Service API
    */
    public TitledWizardPage(WizardHost wizardHost, CreateWizard wizard, PanelTreeModel panelModel,
            Settable settable, int wizardType,
            SkinAPI skinAPI, ServiceInfo commonInterface) {
        super(wizardHost, wizard, panelModel, settable, wizardType, skinAPI, commonInterface);
    }

    /**
     * For wizard type 2 the skin frame title also follows the header text of the panel being
     * shown.
     */
    @Override
    protected void applyPanelHeader(ConfigurationPanel panel) {
        super.applyPanelHeader(panel);
        
        // The base header is applied first, so the frame title is set after it.
        if(2 == this.wizardType) {
            this.host.getSkinFrame().getSkinContentPane().setTitle(panel.getHeaderText());
        }
    }
}
