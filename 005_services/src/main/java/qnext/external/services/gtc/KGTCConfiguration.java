package qnext.external.services.gtc;

import com.zalrelix.skin.Wizard;

import javax.swing.JPanel;
import javax.swing.tree.DefaultMutableTreeNode;

import qnext.external.services.base.AbstractConfiguration;
import qnext.external.services.gtc.common.panel.SplitterPanel;
import qnext.external.services.ui.ServiceInfo;
import qnext.external.services.xml.XmlBindingSpec;
import qnext.services.api.SkinAPI;
import qnext.wizard.newzone.CreateWizard;

/**
 * Configuration side of the GTC service: it keeps no stored settings, no tree entries and no
 * wizard, only a panel.
 */
public final class KGTCConfiguration extends AbstractConfiguration 
{
    //=================================== Fields ============================================
    
    /** Configuration parameters panel.  */
    private ConfigurationPanel configPanel2;
    
    //=================================== Public Methods ====================================
    
    /** {@inheritDoc} */
    @Override
    public ServiceInfo getConstant() {
        return GtcModule.getInstance();
    }
    
    /** {@inheritDoc} */
    @Override
    protected XmlBindingSpec getClientServerConfigParams() {
        return null;
    }
    
    /** {@inheritDoc} */
    @Override
    protected XmlBindingSpec getServerConfigParams() {
        return null;
    }
    
    /** {@inheritDoc} */
    @Override
    protected void updateStore() {
        // nothing to store
    }
    
    /** {@inheritDoc} */
    @Override
    protected void createPanelTree(DefaultMutableTreeNode tree) {
        // nothing needed in the tree
    }
    
    /** {@inheritDoc} */
    @Override
    public boolean showWizardConfiguration(Wizard wizard, CreateWizard creator) {
        return false;
    }

    /**
     * Creates the configuration panel inside the given panel.
     * @param jPanel leaf panel to place top-level components in
     * @return <code>true</code> on success, <code>false</code> if creation failed
     * 
     * @see #destroyConfigurationPanel()
     */
    @Override
    protected boolean initConfigurationPanel( final JPanel jPanel ) {
        try {
            // The panel is created in compact mode; a failure is logged and reported as false
            // instead of thrown.
            configPanel2 = new ConfigurationPanel( api.skin, jPanel, true );
            return true; // success
        } catch(Exception e) {
            GtcLog.logThrowable(GtcLog.CATEGORY_CORE_API, e);
        }
        return false;
    }
    
    //=================================== Inner Classes =======================================

    /**
     * Implementation of the configuration panel for current service.
     */
    private final static class ConfigurationPanel extends SplitterPanel
    {
        /**
         * Layout is configured once the base panel is built, then the boolean property is turned
         * off.
         */
        protected ConfigurationPanel( SkinAPI skin, JPanel container, boolean compact ) {
            super( skin, container, compact );
            configureLayout();
            setBooleanProperty( false );
        }
    }
    
    /** {@inheritDoc} */
    @Override
    protected void destroyConfigurationPanel() {
        // Null check keeps a repeated destroy, or one after a failed init, harmless.
        if (null != configPanel2) {
            configPanel2.reloadSkin();
            configPanel2 = null;
        }
    }
}
