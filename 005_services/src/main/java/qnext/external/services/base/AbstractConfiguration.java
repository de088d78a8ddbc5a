package qnext.external.services.base;

import com.zalrelix.skin.SkinWindow;
import com.zalrelix.skin.Wizard;

import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;

import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;

import qnext.external.services.ui.ServiceInfo;
import qnext.external.services.skin.ComponentLayouts;
import qnext.external.services.skin.GrayscalePanel;
import qnext.external.services.skin.Settable;
import qnext.external.services.wizard.config.ConfigurationPanelContainer;
import qnext.external.services.wizard.config.WizardHost;
import qnext.external.services.wizard.frame.CreateWizardDialog;
import qnext.external.services.wizard.frame.WizardFrameAdapter;
import qnext.external.services.wizard.steps.StandardWizardPage;
import qnext.external.services.wizard.titled.TitledWizardPage;
import qnext.external.services.panel.tree.PanelNode;
import qnext.external.services.panel.tree.PanelTreeModel;
import qnext.external.services.xml.BaseXmlBinding;
import qnext.external.services.xml.XmlBinding;
import qnext.external.services.xml.XmlBindingSpec;
import qnext.external.services.xml.XmlHolder;
import qnext.external.services.diagnostics.memory.shortkeys.MemoryMonitor;
import qnext.external.services.debuglog.DebugLog;
import qnext.external.services.debuglog.DebugLog.LogLevel;
import qnext.services.DefaultConfiguration;
import qnext.wizard.newzone.CreateWizard;

/** **********************************
 * Standard superclass for external configuration controllers.
 ************************************ */
public abstract class AbstractConfiguration extends DefaultConfiguration implements ConstantProvider, XmlHolder {
	/***********************************
	 * Debug flag values passed to the log.
	 ************************************/
	protected static final boolean DEBUG_DISABLED = false;
	protected static final boolean DEBUG_ENABLED = true;
	/***********************************
	 * The wizard user context.
	 ************************************/
	protected CreateWizard wizard;
	/***********************************
	 * The wizard UI panel context.
	 ************************************/
	protected ConfigurationPanelContainer wizardPanel;
	/***********************************
	 * The data store for application configuration: reads, updates and saves data.
	 ************************************/
	protected BaseXmlBinding configStore;
	/***********************************
	 * The dialog box in which the properties UI appears.
	 ************************************/
	protected CreateWizardDialog frameContext;
	/***********************************
	 * The properties UI panel.
	 ************************************/
	protected ConfigurationPanelContainer configPanel;
	/**************************************************
	 * Current configuration data for this zone.
	 * This is internal object and can be modified during initialization and use.
	 ***************************************************/
	protected Settable zoneConfig;
	/**************************************************
	 * Configuration data for this zone, cloned from zoneConfig at last store.
	 ***************************************************/
	protected Settable storedConfig;
	/**
	 * The host to interact with the configuration container panel.
	 */
	protected WizardHost interfaceHost;
	/** Flag set for Enter-wizard mode. */
	protected boolean inWizard;
	/**
	 * Closing in progress flag.
	 */
	private int closeState = 0;
	/**
	 * Deferred closing flag.
	 */
	private boolean closePending;
	/**
	 * Backup original config data during edit
	 */
	private Settable backupConfig;

	/**
	 * Contributed as wizard completion cycle termination.
	 */
	private ActionListener closeListener = new ActionListener() {
		public void actionPerformed(ActionEvent e) {
			closeConfiguration();
		}
	};

	/**
	 * Get the full identification name of this service/configuration
	 * 
	 * @return a string with the identification
	 */
	public String getIdentification() {
		String s = null;
		try {
			s = getConstant().getConfigName();
		} catch (Throwable ex) {
			DebugLog.log(ex, LogLevel.ERROR);
		}
		return s;
	}

	/**
	 * Get the version of this service/configuration
	 * 
	 * @return a string with the version
	 */
	public String getVersion() {
		String s = null;
		try {
			s = getConstant().getDefaultVersion();
		} catch (Throwable ex) {
			DebugLog.log(ex, LogLevel.ERROR);
		}
		return s;
	}

	/**
	 * Defines if this configuration is a main configuration.
	 * 
	 */
	public final boolean isMainService() {
		return getConstant().hasFlag(1);
	}

	/**
	 * Defines if this configuration is a sub-configuration.
	 * 
	 */
	public final boolean isSupportingService() {
		return getConstant().hasFlag(2);
	}

	/**
	 * Defines if this configuration is an instanced configuration.
	 * 
	 */
	public final boolean isInstancedService() {
		return getConstant().hasFlag(4);
	}

	/**
	 * Defines if this configuration has properties.
	 * 
	 */
	public final boolean hasProperties() {
		return getConstant().hasFlag(8);
	}

	/**
	 * Find a string with given key.
	 * 
	 * @param key
	 *             string key
	 * @return the string
	 */
	private final String findString(String key) {
		String s = null;
		// Without a skin API no lookup is made; a warning is logged and null is returned, so
		// callers use their fallback text.
		if (null != api && null != api.skin) {
			initSkinApi();
			s = api.skin.getSkin().findStringTableEntry(key, true);
			if (null == s) {
				DebugLog.log("Cannot find string: " + key, LogLevel.WARNING, DEBUG_DISABLED);
			}
		} else {
			DebugLog.log("Skin API is not initialized when try to get string: " + key, LogLevel.WARNING, DEBUG_DISABLED);
		}
		return s;
	}

	private String buildKey(String key) {
		// Example: for service name "Foo" and key "CATEGORY" this builds "IDS_Foo_CATEGORY".
		return "IDS_" + getConstant().getServiceName() + "_" + key;
	}

	/**
	 * Get the content category text.
	 * 
	 * @return a string with the category
	 */
	@Override
	public final String getInstancedCategory() {
		String s = null;
		// The category string is looked up only for configurations with flag 4 set; if it is
		// missing, the inherited category is used.
		if (true == getConstant().hasFlag(4)) {
			s = findString(buildKey("CATEGORY"));
		}
		if (null == s) {
			s = super.getInstancedCategory(); // general
		}
		return s;
	}

	/**
	 * Get the content short description text.
	 * 
	 * @return a string with the short description
	 */

	public String getShortDescription() {
		String s = findString(buildKey("DESCR_SHORT"));
		if (null == s) {
			s = getConstant().getLocationName(3) + " Short Description"; // general
		}
		return s;
	}

	/**
	 * Get the content even longer description text.
	 * 
	 * @return a string with the long description
	 */
	public String getLongDescription() {
		String s = findString(buildKey("DESCR_LONG"));
		if (null == s) {
			s = getConstant().getLocationName(3) + " Long Description"; // general
		}
		return s;
	}

	/**
	 * Get the content text.
	 * 
	 * @return a string with the name
	 */
	public String getName() {
		return getConstant().getLocationName(1);
	}

	/**
	 * Get default location.
	 */
	public Insets getDefaultLocation() {
		return getConstant().getInsets();
	}

	// in sub-classes only
	protected static final void logMessage(String msg) {
	}

	/**
	 * Initialize the panel design, etc.
	 * 
	 * @param jp
	 *             root
	 */
	@Override
	public boolean initializeConfiguration(JPanel jp, String cmdPrompt, String encodedPrompt) {
		boolean ok = super.initializeConfiguration(jp, cmdPrompt, encodedPrompt);
		if (true == ok) {
			ok = initConfigurationPanel(GrayscalePanel.create(jp, api.skin, SkinWindow.getSkinFrame(jp)));
		}
		return ok;
	}

	/**
	 * Initialize the configuration panel. This should be used to design the panel, start indices, etc.
	 */
	protected boolean initConfigurationPanel(JPanel root) {
		// override
		return true;
	}

	/**
	 * Destroy the panel design.
	 */
	protected void destroyConfigurationPanel() {
		// Override
	}

	/**
	 * Release resources.
	 * 
	 */
	protected void releaseResources() {
		if (null != interfaceHost) {
			interfaceHost.resetView();
		}
		if (null != configPanel) {
			configPanel.release();
		}
	}

	/**
	 * Save data.
	 */
	@Override
	public void saveConfiguration() {
		if (null != configPanel) {
			configPanel.enableController();
			// Validation runs in prepareSave before persistData, so a subclass can adjust
			// zoneConfig before it is cloned and stored.
			prepareSave();
			persistData();
			// Requires interfaceHost to be set whenever configPanel is, as showProperties does;
			// otherwise this throws.
			interfaceHost.cancelWizard();
			super.saveConfiguration();
		}
	}

	/**
	 * Preprocess data before save. Validation code is placed here to override original version.
	 */
	public void prepareSave() {
	}

	/**
	 * Update data. Default implementation updates storedConfig and stores configStore.
	 */
	public void persistData() {
		// clone current zoneConfig to storedConfig
		cloneZoneConfig();
		if (null != configStore) {
			configStore.storeAll();
		} else {
			DebugLog.log("Attempt to save configuration was performed, but data are not set", LogLevel.WARNING,
					DEBUG_DISABLED);
		}
	}

	/***********************************
	 * Transfers zoneConfig to storedConfig
	 ************************************/
	protected void cloneZoneConfig() {
		if (null == zoneConfig) {
			logUninitialized();
			return;
		}
		try {
			// storedConfig is a snapshot taken at save; if cloning is not supported it becomes
			// null.
			storedConfig = (Settable) zoneConfig.clone();
		} catch (CloneNotSupportedException ex) {
			storedConfig = null;
		}
	}

	private void logUninitialized() {
		DebugLog.log("Trying to store not initialyzed zoneConfiguration", LogLevel.WARNING, DEBUG_DISABLED);
	}

	/**
	 * Make sure the configuration store is created and loaded
	 * 
	 */
	protected void ensureConfigStore() {
		// If createConfigStore throws, configStore stays null and the loadAll call below throws a
		// NullPointerException.
		if (null == configStore) {
			BaseXmlBinding temp;
			try {
				temp = createConfigStore();
			} catch (Throwable ex) {
				ex.printStackTrace();
				temp = null;
			}
			configStore = temp;
		}
		configStore.loadAll();
	}

	/***********************************
	 * Close the configuration; disposal runs on the event dispatch thread.
	 ************************************/
	@Override
	public void closeConfiguration() {
		// This method may be called multiple times
		super.closeConfiguration();
		// A call off the event dispatch thread, or an EDT call with no deferred disposal pending,
		// goes through the close-state check; an EDT call while a disposal is pending clears the
		// flag and disposes directly below.
		if (false == SwingUtilities.isEventDispatchThread() || false == closePending) {
			// The state is tested once outside the lock and again inside it, so only one caller
			// moves it from 0 to 1; a later call that finds it at 1 returns without disposing
			// twice.
			if (closeState == 0) {
				synchronized (this) {
					if (closeState == 0) {
						closeState = 1;
						// Off the event dispatch thread, disposal is posted to it with invokeLater
						// and this call returns at once; Swing components are then only torn down
						// on the EDT.
						if (false == SwingUtilities.isEventDispatchThread()) {
							closePending = true;
							final AbstractConfiguration self = this;
							SwingUtilities.invokeLater(new Runnable() {
								public void run() {
									try {
										self.disposeConfiguration();
									} catch (Throwable ex) {
										ex.printStackTrace();
									}
								}
							});
							return; // we not in the EDT
						}
					}
				}
			} else if (closeState == 1) {
				return;
			}
		} else {
			// Reached only on the EDT while a disposal is pending; clearing the flag lets this
			// call dispose now, whatever the close state.
			closePending = false;
		}
		try {
			disposeConfiguration();
		} catch (Throwable ex) {
			ex.printStackTrace();
		}
	}

	/***********************************
	 * Disposed method.
	 ************************************/
	protected void disposeConfiguration() {
		if (null != wizardPanel) {
			// Detach the completion and close listeners first, so a late panel event cannot reach
			// this half-disposed object.
			wizardPanel.setCompletionListener(null);
			wizardPanel.removeActionListener(closeListener);
		}
		this.destroyConfigurationPanel();
		this.releaseResources();
		// Dispose the store, config and wizard panel before the fields are nulled; after this
		// point the references are gone.
		MemoryMonitor.disposeAll(new Object[] { configStore, zoneConfig, wizardPanel });
		this.configStore = null;
		this.zoneConfig = null;
		this.storedConfig = null;
		this.backupConfig = null;
		this.wizard = null;
		wizardPanel = null;
		configPanel = null;
		frameContext = null;
	}

	/***********************************
	 * Show the property box.
	 ************************************/
	@Override
	public void showProperties(final javax.swing.JFrame frame) {
		if (false == hasProperties()) {
			return;
		}
		super.showProperties(frame);
		inWizard = false;

		if (configPanel == null) {
			ensureConfigStore();
			cloneZoneConfig();
		} else {
			releaseResources();
		}

		// Keep the live config; zoneConfig is swapped for a clone while the panel is built, so the
		// panel is bound to the clone.
		Settable cfg = this.zoneConfig;
		if (this.zoneConfig != null) {
			try {
				// The clone becomes both the edited config and the backup; it is written back only
				// if the dialog hides in the finished state.
				backupConfig = zoneConfig = (Settable) this.zoneConfig.clone();
				updateStore();
			} catch (CloneNotSupportedException e) {
				e.printStackTrace();
			}
		}

		frameContext = createFrameContext(frame);

		interfaceHost = new WizardFrameAdapter(frameContext);
		configPanel = createPanel(interfaceHost, frameContext, 2);

		// restore original
		if (cfg != null) {
			zoneConfig = cfg;
			updateStore();
		}

		interfaceHost.getSkinFrame().getWindow().addComponentListener(new java.awt.event.ComponentAdapter() {
			@Override
			public void componentHidden(ComponentEvent e) {
				// if success then store
				interfaceHost.getSkinFrame().getWindow().removeComponentListener(this);
				// Only a finished panel commits the edited clone; on any other hide, backupConfig
				// stays set and zoneConfig stays the original.
				if ((null != configPanel) && configPanel.isFinished()) {// store
					if (backupConfig != null) {
						zoneConfig = backupConfig;
						backupConfig = null;
						updateStore();
					}
				}
			}
		});
		interfaceHost.refresh();
	}

	/***********************************
	 * Override this method to save zoneConfig to the store.
	 ************************************/
	protected abstract void updateStore();

	/***********************************
	 * Update zoneConfig.
	 * 
	 * @param cfg
	 *             - new zoneConfig
	 ************************************/
	protected void setZoneConfig(Settable cfg) {
		zoneConfig = cfg;
	}

	/**
	 * Show the wizard with the given prompt.
	 * 
	 * @param wizard
	 *             the wizard to show
	 * @param context
	 *             the user context
	 */
	@Override
	public boolean showWizardConfiguration(Wizard wizard, CreateWizard context) {
		if (false == hasProperties()) {
			return true;
		}
		super.showWizardConfiguration(wizard, context);

		// The close state is reset to 0 here, so a configuration already closed once can close
		// again after the wizard reopens it.
		closeState = 0;
		this.wizard = context;
		inWizard = true;
		// The store is dropped before ensureConfigStore, so every wizard run builds and loads a
		// new store instead of reusing the previous one.
		configStore = null;
		ensureConfigStore();
		cloneZoneConfig();

		wizardPanel = createPanel(new WizardFrameAdapter(wizard), context, 3);
		wizardPanel.setCompletionListener(configStore);
		wizardPanel.addActionListener(closeListener);

		String key;
		key = wizardPanel.getPanelTree().getFirstPanel().getPanelId();
		String open;
		try {
			// A wizard user object can name the panel to open first; a value of the wrong type is
			// treated as absent.
			open = (String) wizard.getUserObject("PLWIZARDPanelToSet" + getConstant().getServiceName());
		} catch (ClassCastException ex) {
			open = null;
		}
		if (null == open) {
			open = key;
		}
		// Fall back to the first panel of the tree when the requested key cannot be navigated to.
		if (!wizardPanel.navigateTo(open)) {
			wizardPanel.navigateTo(key);
		}

		return true;
	}

	/**
	 * Create the configuration store for this configuration.
	 * 
	 * @return the configuration store to use
	 */
	protected BaseXmlBinding createConfigStore() {
		return new XmlBinding(this, getClientServerConfigParams(), getServerConfigParams());
	}

	protected ConfigurationPanelContainer createPanel(WizardHost host, final CreateWizard context, int mode) {
		PanelNode root = PanelNode.newEmptyNode();
		this.createPanelTree(root);
		PanelTreeModel tree = new PanelTreeModel(root);
		ConfigurationPanelContainer p;
		// mode 3 is the wizard, mode 2 the properties dialog; titled pages are always chosen
		if (mode == 3) {
			if (true) {
				p = new TitledWizardPage(host, context, tree, this.zoneConfig, mode, this.getAPI().skin,
						this.getConstant());
			} else {
				p = new StandardWizardPage(host, context, tree, this.zoneConfig, mode, this.getAPI().skin,
						this.getConstant());
			}
		} else if (mode == 2) {
			if (true) {
				p = new TitledWizardPage(host, context, tree, this.zoneConfig, mode, this.getAPI().skin,
						this.getConstant());
			} else {
				p = new StandardWizardPage(host, context, tree, this.zoneConfig, mode, this.getAPI().skin,
						this.getConstant());
			}
		} else {
			throw new IllegalArgumentException("Invalid interface mode");
		}
		// A failure in initialize is printed and the panel is still returned.
		try {
			p.initialize();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return p;
	}

	protected CreateWizardDialog createFrameContext(javax.swing.JFrame frame) {
		java.awt.Dimension dmG = this.getConstant().getSkinSize(this.getAPI().skin.getSkin(), 1, 0);
		java.awt.Dimension dmB = this.getConstant().getSkinSize(this.getAPI().skin.getSkin(), 1, 1);
		java.awt.Dimension dmS = this.getConstant().getSkinSize(this.getAPI().skin.getSkin(), 1, 2);

		return new CreateWizardDialog(this.getAPI().skin.getSkin(), frame, this
				.getFrameTitle(), dmG, dmB, dmS, false, true);
	}

	protected String getFrameTitle() {
		return getName();
	}

	/**
	 * Create the panel tree for this configuration.
	 */
	protected abstract void createPanelTree(DefaultMutableTreeNode root);

	/**
	 * Getting the kind of the configuration
	 * 
	 * @return the configuration user control constant
	 */
	public abstract ServiceInfo getConstant();

	/**
	 * A document parameter specification for the client configuration document.
	 * 
	 * @return a XmlBindingSpec object
	 */
	protected abstract XmlBindingSpec getClientServerConfigParams();

	/**
	 * A document parameter specification for the server configuration document.
	 * 
	 * @return a XmlBindingSpec object
	 */
	protected abstract XmlBindingSpec getServerConfigParams();

	/**
	 * Set a XML string describing the service configuration.
	 * 
	 * @param xml
	 *        the XML string with the service configuration
	 */
	public void setServiceXml(String xml) {
		// In wizard mode data goes to the wizard context; otherwise it goes to the API.
		if (true == inWizard) {
			wizard.setData(xml);
		} else {
			api.setData(xml);
		}
	}

	/**
	 * Get the XML string describing this service configuration.
	 * 
	 * @return the XML string with the service configuration
	 */
	public String getServiceXml() {
		String d;
		if (true == inWizard) {
			d = wizard.getData();
		} else {
			d = data;
		}
		return d;
	}

	/**
	 * Set a XML string describing the primary configuration.
	 * 
	 * @param xml
	 *        the XML string with the primary configuration
	 */
	public void setPrimaryXml(String xml) {
		if (true == inWizard) {
			wizard.setServerData(xml);
		} else {
			api.setServerData(xml);
		}
	}

	/**
	 * Get the XML string describing the primary configuration.
	 * 
	 * @return the XML string with the primary configuration
	 */
	public String getPrimaryXml() {
		String d;
		if (true == inWizard) {
			d = wizard.getServerData();
		} else {
			d = serverData;
		}
		return d;
	}

	/**
	 * Gets the state of the object, whether it is running as part of a wizard.
	 */
	public boolean isInWizard() {
		return this.inWizard;
	}

	/**
	 * Not supported.
	 * 
	 * @param xml
	 *        the XML string with the remote service configuration
	 */
	public void setClientXml(String xml) {
		throw new IllegalStateException();
	}

	/**
	 * Not supported.
	 * 
	 * @return never returns
	 */
	public String getClientXml() {
		throw new IllegalStateException();
	}

	/**
	 * Initialize skin support.
	 */
	private final void initSkinApi() {
		ComponentLayouts.initSkinFromApi(api);
	}
}
