/*
 * Configuration screen for the file-sharing service. Initialization builds a settings store with
 * wizard mode off, or on when entered through the wizard, wraps it in a FileClientService panel
 * and attaches a listener that resets both split-pane dividers each time the layout component is
 * resized or shown. The configuration object is a KFSConfigStorage taken from the store, or
 * created from the primary text when the store holds none. That storage is linked both ways with
 * the ShareConfigPanel added to the panel tree. closeConfiguration undoes this: it detaches the
 * listener, closes the storage and clears its handler, removes the tree nodes and releases the
 * client panel's store.
 */
package qnext.external.services.file;

import com.zalrelix.skin.Wizard;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.tree.DefaultMutableTreeNode;

import qnext.external.services.common.BaseService;
import qnext.external.services.common.client.BaseConfiguration;
import qnext.external.services.common.gui.config.dialogs.PanelTreeNode;
import qnext.external.services.common.gui.skin.GuiConfiguration;
import qnext.external.services.common.xml.DataHandlerBase;
import qnext.external.services.common.xml.TypeBinding;
import qnext.external.services.file.client.FileClientService;
import qnext.external.services.file.common.FileShareModule;
import qnext.external.services.file.common.SettingsStore;
import qnext.external.services.file.common.debug.DebugFlags;
import qnext.external.services.file.configurator.KFSConfigStorage;
import qnext.external.services.file.configurator.KFSConfigStorageConverter;
import qnext.external.services.file.configurator.sharing.ShareConfigPanel;
import qnext.services.DefaultConfiguration;
import qnext.wizard.newzone.CreateWizard;

public class FileShareConfiguration extends BaseConfiguration { 

	/**
	 * Panel that supplies the splitters and whose store is released on close.
	 */
	private	FileClientService	clientPanel;
	private		SettingsStore		configParams;
	/**
	 * Kept so closeConfiguration can remove the same listener instance from the layout component.
	 */
	private		ComponentAdapter	resizeListener;                          
	/**
	 * Root node given to createPanelTree; on close it is emptied and detached.
	 */
	private		DefaultMutableTreeNode	panelTreeNode;

	JSplitPane localRemoteSplitter;
	JSplitPane mainSplitter;

	
	@Override
	protected boolean initConfigurationPanel( JPanel panelComponent ) {
		// Settings are rebuilt in non-wizard mode; a non-null panel argument then replaces the
		// layout component stored as parent.
		createParams( false );
		
		if( null != panelComponent ) { 
			configParams.put( SettingsStore.PARENT_COMPONENT, panelComponent );
		}
		
		clientPanel = new FileClientService( configParams );
		clientPanel.canReceive();
		
		// The splitters are read once here and then repositioned by the listener below.
		localRemoteSplitter = clientPanel.getGui().getLocalRemoteSplitter();
		mainSplitter = clientPanel.getGui().getMainSplitter();
		
		/** Initialize event listeners for splitters. */
		resizeListener = new ComponentAdapter() {
			@Override
			public void componentResized(ComponentEvent e) {
				// setDividerLocation with a double is proportional: 0.5 splits local and remote
				// halves, and 0.7 gives the first side of the main splitter 70 percent; resize and
				// show apply the same values.
				localRemoteSplitter.setDividerLocation( 0.5 );
				mainSplitter.setDividerLocation( 0.7 );
			}

			@Override
			public void componentShown(ComponentEvent e) {
				localRemoteSplitter.setDividerLocation( 0.5 );
				mainSplitter.setDividerLocation( 0.7 );
			}
		};
		layoutComponent.addComponentListener( resizeListener );
		return true;
	}

	@Override
	public void showProperties( JFrame frame ) {
		if (DebugFlags.configTrace) {
			traceConfig( "showProperties" );
		}
		
		// The frame goes into the current settings before the base class shows the properties.
		configParams.put( SettingsStore.FRAME, frame );
		
		super.showProperties( frame );
	}

	@Override
	public boolean showWizardConfiguration( Wizard panelWizard, CreateWizard service ) {
		// Rebuilds the settings with WIZARD_MODE set to true, replacing any earlier store.
		createParams( true );
		return super.showWizardConfiguration( panelWizard, service );
	}

	@Override
	protected void initConfiguration() {
		super.initConfiguration();
		
		// The stored primary value is reused; only when it is absent is a new storage built from
		// the primary text and written back, so later reads return that same object.
		configuration = (GuiConfiguration)store.getPrimaryValue();
		if( null == configuration ) {
			configuration = new KFSConfigStorage( getPrimaryText() );
			store.setPrimaryValue( configuration );
		}
	}
	
	@Override
	protected void updateStore() {
		store.setPrimaryValue( configuration );
	}

	@Override
	public void saveConfiguration() {
		saveData();
	}
	
    @Override
	protected DataHandlerBase createStore() {
        // The converter receives the client-server binding, which is null here, and the server
        // binding for KFSConfigStorage.
        return new KFSConfigStorageConverter( this, getClientServerConfigParams(), getServerConfigParams() );
	}
    
	public DefaultConfiguration getDefaultClient() {
		return this;
	}
	
	@Override
	protected void createPanelTree( DefaultMutableTreeNode rootTreeNode ) {
		// Set up the configuration panel and attach it under the given node
		ShareConfigPanel panel = new ShareConfigPanel( configParams );
		// Panel and storage reference each other; closeConfiguration clears the storage's handler
		// again.
		panel.setConfiguration( configuration );
		((KFSConfigStorage)configuration).setHandler( panel );
		PanelTreeNode rootChild = new PanelTreeNode( panel );
		panelTreeNode = rootTreeNode;
		panelTreeNode.add( rootChild );
	}
	
	@Override
	public BaseService getConstant() {
		return FileShareModule.getInstance();
	}
	
	@Override
	protected TypeBinding getClientServerConfigParams() {
		return null;
	}

	@Override
	protected TypeBinding getServerConfigParams() {
		return new TypeBinding( KFSConfigStorage.class, "" );
	}

	private void createParams( boolean bWizardMode ) {
		configParams = new SettingsStore();
		
		// Parent and configuration are added only when already set; the remaining four entries are
		// always put.
		if( null != layoutComponent ) {
			configParams.put( SettingsStore.PARENT_COMPONENT, layoutComponent );
		}
		
		if( null != configuration ) {
			configParams.put( SettingsStore.CONFIGURATION, configuration  );
		}
		
		configParams.put( SettingsStore.SERVICE_CLASS, getClass() );
		// getDefaultClient returns this object, so the owner is the configuration itself.
		configParams.put( SettingsStore.OWNER, getDefaultClient() );
		configParams.put( SettingsStore.SKIN, api.skin );
		configParams.put( SettingsStore.WIZARD_MODE, bWizardMode );
	}

	@Override
	public void closeConfiguration() {
		super.closeConfiguration();
		
		if( null != layoutComponent ) {
			layoutComponent.removeComponentListener( resizeListener );
		}
		
		resizeListener = null;
		// Closing the storage and clearing its handler breaks the link to the panel made in
		// createPanelTree.
		KFSConfigStorage fSConfigStorage = (KFSConfigStorage)configuration;
		if( null != fSConfigStorage ) {
			fSConfigStorage.close();
			fSConfigStorage.setHandler( null );
		}

		if( null != panelTreeNode ) {
			// Children are removed first, then the node is detached from its parent.
			panelTreeNode.removeAllChildren();
			panelTreeNode.removeFromParent();
		}
		
		if( null != layoutComponent ) {
			layoutComponent.removeComponentListener( resizeListener );
		}
		/** Clear the store */
		if( null != clientPanel ) {
			clientPanel.releaseStore();
		}
	}

}
