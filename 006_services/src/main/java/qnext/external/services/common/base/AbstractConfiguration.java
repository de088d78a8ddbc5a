package qnext.external.services.common.base;

import com.zalrelix.skin.SkinWindow;
import com.zalrelix.skin.Wizard;

import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;

import qnext.external.services.common.BaseService;
import qnext.external.services.common.config.ClassRef;
import qnext.external.services.common.config.ConfigBinding;
import qnext.external.services.common.config.SettingsStore;
import qnext.external.services.common.config.XmlConfigurator;
import qnext.external.services.common.gui.skin.GuiConfiguration;
import qnext.external.services.common.gui.skin.SkinPanelHelper;
import qnext.external.services.common.gui.skin.SkinUtils;
import qnext.external.services.common.gui.wizard.ConfigurationWizardPane;
import qnext.external.services.common.gui.wizard.WizardFrame;
import qnext.external.services.common.gui.wizard.frame.ModalWizard;
import qnext.external.services.common.gui.wizard.frame.WizardAdapter;
import qnext.external.services.common.gui.wizard.page.PageWizardPane;
import qnext.external.services.common.gui.wizard.titled.TitledWizardPane;
import qnext.external.services.common.gui.wizard.tree.NavigationTreeModel;
import qnext.external.services.common.gui.wizard.tree.PanelNode;
import qnext.external.services.debuglog.DebugLog;
import qnext.external.services.lib.f.a.util.MemoryUtil;
import qnext.services.DefaultConfiguration;
import qnext.wizard.newzone.CreateWizard;

/**
 * Support class for working with properties, required for running
 * zoneConfiguration functions
 */
public abstract class AbstractConfiguration extends DefaultConfiguration
		implements ConstantProvider, SettingsStore {

	protected static final boolean FALSE_FLAG = false;
	protected static final boolean TRUE_FLAG = true;

	public String getIdentification() {
		String fqzn = null;
		try {
			fqzn = getConstant().getConfigName();
		}
		catch (final Throwable e) {
			DebugLog.logException(e, DebugLog.LogLevel.ERROR);
		}
		return fqzn;
	}

	public String getVersion() {
		String version = null;
		try {
			version = getConstant().getPluginVersion();
		}
		catch (final Throwable e) {
			DebugLog.logException(e, DebugLog.LogLevel.ERROR);
		}
		return version;
	}

	/**
	 * {@inheritDoc}
	 */
	public final boolean isMainService() {
		// The capability flags are single bits: 1 main, 2 supporting, 4 instanced, 8 has
		// properties.
		return getConstant().hasFlag(1);
	}

	/**
	 * {@inheritDoc}
	 */
	public final boolean isSupportingService() {
		return getConstant().hasFlag(2);
	}

	/**
	 * {@inheritDoc}
	 */
	public final boolean isInstancedService() {
		return getConstant().hasFlag(4);
	}

	/**
	 * {@inheritDoc}
	 */
	public final boolean hasProperties() {
		return getConstant().hasFlag(8);
	}

	/**
	 * This returns null when the skin API is not ready or the key has no entry, and callers then
	 * fall back to generated text.
	 */
	private final String findString(final String stringName) {
		String stringValue = null;
		if ((null == api) || (null == api.skin)) {
			DebugLog.logMessage("Skin API is not initialized "
					+ "when try to get string: " + stringName,
					DebugLog.LogLevel.WARNING, FALSE_FLAG);
		}
		else {
			// The skin is loaded before each lookup so that the string table is available.
			initSkin();
			stringValue = api.skin.getSkin().findStringTableEntry(
					stringName, true);
			if (null == stringValue) {
				DebugLog.logMessage("Cannot find string: " + stringName,
						DebugLog.LogLevel.WARNING, FALSE_FLAG);
			}
		}
		return stringValue;
	}

	private String makeStringKey(String name) {
		// For a prefix "XY" and the name "CATEGORY", the key is "IDS_XY_CATEGORY".
		return "IDS_" + getConstant().getServiceTag() + "_" + name;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final String getInstancedCategory() {
		String categoryName = null;
		// Only instanced services look up a skin category. Otherwise, or when the lookup fails,
		// the inherited category is used.
		if (true == getConstant().hasFlag(4)) {
			categoryName = findString(makeStringKey("CATEGORY"));
		}
		if (null == categoryName) {
			categoryName = super.getInstancedCategory();
		}
		return categoryName;
	}

	/**
	 * {@inheritDoc}
	 */
	public String getShortDescription() {
		final AbstractConfiguration e = this;
		String description = e.findString(makeStringKey("DESCR_SHORT"));
		if (null == description) {
			description = getConstant().getLocationName(3)
					+ " Short Description";
		}
		return description;
	}

	/**
	 * {@inheritDoc}
	 */
	public String getLongDescription() {
		String description = findString(makeStringKey("DESCR_LONG"));
		if (null == description) {
			description = getConstant().getLocationName(3)
					+ " Long Description";
		}
		return description;
	}

	/**
	 * {@inheritDoc}
	 */
	public String getName() {
		return getConstant().getLocationName(1);
	}

	/** {@inheritDoc} */
	public Insets getDefaultLocation() {
		return getConstant().getInsets();
	}

	protected final static void ignore(final String string) {
		// intentionally does nothing
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean initializeConfiguration(final JPanel privileges,
			final String serverPort, final String version) {
		boolean initialized = super.initializeConfiguration(privileges, serverPort,
				version);
		if (true == initialized) {
			// The skin is applied only after the superclass initialized successfully, and the
			// overridable validatePanel gives the final result.
			initialized = validatePanel(SkinPanelHelper.applySkin(
					privileges, api.skin, SkinWindow.getSkinFrame(privileges)));
		}
		return initialized;
	}

	/**
	 * Hook method for production of panel validation. To be overridden.
	 * 
	 * @param panel
	 * @return true if the panel is valid
	 */
	protected boolean validatePanel(final JPanel panel) {
		return true;
	}

	/**
	 * Hook method for stopping some other entities when dialog closing.
	 */
	protected void onCloseHook() {
	}

	/**
	 * Close container window.
	 */
	protected void disposeViews() {
		if ((null != panelContainer)) {
			panelContainer.disposeFrame();
		}
		if (null != configWindow) {
			configWindow.destroy();
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void saveConfiguration() {
		// Without an open properties window, nothing is saved. The order matters: the window
		// pushes its edits, the hook runs, the data is saved and only then is the frame closed.
		if (null != configWindow) {
			configWindow.updateConfiguration();
			onSaveConfiguration();
			saveData();
			panelContainer.closeFrame();
			super.saveConfiguration();
		}
	}

	/**
	 * Hook method called when zoneConfiguration is saved. Useful for loading
	 * modified values.
	 */
	public void onSaveConfiguration() {
	}

	/**
	 * {@inheritDoc}
	 */
	public void saveData() {
		snapshotConfig();
		// do the real storage
		if (null != configHolder) {
			configHolder.saveAll();
		}
		else {
			DebugLog.logMessage("Attempt to save configuration was performed, but data are not set",
					DebugLog.LogLevel.WARNING, false);
		}
	}

	/**
	 * Create a copy of configuration
	 */
	protected void snapshotConfig() {
		if (null == storedConfig) {
			warnNotInitialized();
		}
		else {
			try {
				// The working copy is a clone, so later edits to storedConfig do not change it. If
				// cloning is unsupported, the copy is left null.
				workingCopy = (GuiConfiguration) storedConfig.clone();
			}
			catch (CloneNotSupportedException e) {
				workingCopy = null;
			}
		}
	}

	private void warnNotInitialized() {
		DebugLog.logMessage("Trying to store not initialyzed zoneConfiguration",
				DebugLog.LogLevel.WARNING, FALSE_FLAG);
	}

	/**
	 * Read all data in this thread synchronous.
	 */
	protected void initConfiguration() {
		if (null == configHolder) {
			ConfigBinding tmpConfig = null;
			try {
				tmpConfig = createConfigHolder();
			}
			catch (Throwable t) {
				t.printStackTrace();
			}
			configHolder = tmpConfig;
		}
		// If createConfigHolder threw, configHolder is still null here, and loadAll throws
		// NullPointerException.
		configHolder.loadAll();
	}

	protected ConfigBinding configHolder;

	protected GuiConfiguration workingCopy;

	protected GuiConfiguration storedConfig;

	protected ModalWizard dialog;

	protected WizardFrame panelContainer;

	protected boolean wizardMode;

	protected CreateWizard createWizard;

	protected ConfigurationWizardPane wizardWindow;

	protected ConfigurationWizardPane configWindow;

	/**
	 * 0 means no close is in progress and 1 means a close has been claimed. Only
	 * showWizardConfiguration resets it to 0.
	 */
	private int openState = 0;

	/**
	 * This is set when a close is queued onto the event thread, so the re-entrant call arriving
	 * there clears it instead of closing twice.
	 */
	private boolean pendingClose;

	private GuiConfiguration backup;

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void closeConfiguration() {
		// The superclass close always runs, even when this call is ignored or deferred below.
		super.closeConfiguration();
		// HACK synchronize open/close processes
		if ((true == SwingUtilities.isEventDispatchThread())
				&& (true == this.pendingClose)) {
			// notification is in AWT thread after a close was scheduled
			// clear lock
			this.pendingClose = false;
		}
		else if (this.openState == 0) {
			// modify shared state
			synchronized (this) {
				// The state is checked again under the lock so that only one thread can claim the
				// close.
				if (this.openState == 0) {
					this.openState = 1;
					// A caller off the event thread queues doClose with invokeLater and returns,
					// because Swing views must be disposed on the event thread.
					if (false == SwingUtilities.isEventDispatchThread()) {
						// set lock
						this.pendingClose = true;

						// schedule closing on the AWT thread
						SwingUtilities.invokeLater(new Runnable() {
							public void run() {
								try {
									doClose();
								}
								catch (Throwable e) {
									e.printStackTrace();
								}
							}
						});
						return;
					}
				}
			}
		}
		else if (this.openState == 1) {
			// A close is already claimed, so repeated calls do nothing.
			return;
		}
		try {
			doClose();
		}
		catch (Throwable t) {
			t.printStackTrace();
		}
	}

	private ActionListener closeListener = new ActionListener() {
		public void actionPerformed(ActionEvent e) {
			closeConfiguration();
		}
	};

	protected void doClose() {
		if (null != wizardWindow) {
			// The finish listener and close listener are detached first, so disposing the views
			// cannot trigger closeConfiguration again.
			wizardWindow.setFinishListener(null);
			wizardWindow.removeActionListener(closeListener);
		}
		// notify other entities
		onCloseHook();
		// close screen
		disposeViews();
		// close all resources
		MemoryUtil.releaseAll(new Object[] { configHolder, storedConfig,
				wizardWindow });
		// These fields are cleared after release so that the next show call rebuilds everything
		// from fresh data.
		configHolder = null;
		storedConfig = null;
		workingCopy = null;
		backup = null;
		createWizard = null;
		wizardWindow = null;
		configWindow = null;
		dialog = null;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void showProperties(final JFrame dialogOwner) {
		// return immediately if no capability
		if (false == hasProperties()) {
			return;
		}
		// call super
		super.showProperties(dialogOwner);
		// uninitialize wizard mode
		wizardMode = FALSE_FLAG;
		// reload configuration if needed
		if (configWindow == null) {
			// When no window exists yet, the configuration is loaded and snapshotted. Otherwise
			// the old frame is disposed and the loaded data is reused.
			initConfiguration();
			// take snapshot
			snapshotConfig();
		}
		else {
			// remove current frame
			disposeViews();
		}

		// work on a copy while the dialog is built, then restore the original
		GuiConfiguration configSave = storedConfig;
		if (null != storedConfig) {
			try {
				// The dialog is built on a clone, which is also kept as backup. The original is
				// put back afterwards, and the clone is restored only if the dialog finishes.
				backup = storedConfig = (GuiConfiguration) storedConfig.clone();
				updateStore();
			}
			catch (CloneNotSupportedException e) {
				e.printStackTrace();
			}
		}

		dialog = createDialog(dialogOwner);
		// create wrapper to simplify use of simple dialog with wizard pane
		panelContainer = new WizardAdapter(dialog);
		configWindow = createInterface(
				panelContainer,
				dialog,
				2);
		if (null != configSave) {
			storedConfig = configSave;
			updateStore();
		}

		panelContainer.getFrame()
				.getWindow()
				.addComponentListener(
						new ComponentAdapter() {
							@Override
							public void componentHidden(ComponentEvent e) {
								panelContainer.getFrame().getWindow()
										.removeComponentListener(this);
								// The listener removes itself on the first hide, so the backup is
								// applied at most once per dialog.
								if ((null != configWindow) && configWindow.isFinished()) {
									if (null != backup) {
										storedConfig = backup;
										backup = null;
										updateStore();
									}
								}
							}
						});
		panelContainer.reset();

	}

	protected abstract void updateStore();

	protected void setStoredConfig(GuiConfiguration value) {
		storedConfig = value;

	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean showWizardConfiguration(final Wizard containerWizard,
			final CreateWizard creator) {
		// return immediately if no capability
		if (false == hasProperties()) {
			return true;
		}
		// call super
		super.showWizardConfiguration(containerWizard, creator);
		// reset flag of opened zoneConfiguration
		openState = 0;
		// store session data
		this.createWizard = creator;
		// change mode
		this.wizardMode = TRUE_FLAG;
		// clear old data
		configHolder = null;
		// load new data
		initConfiguration();
		// make copy
		snapshotConfig();
		// create panels
		wizardWindow = createInterface(
				new WizardAdapter(containerWizard),
				creator,
				3);
		// attach listeners
		wizardWindow.setFinishListener(configHolder);
		wizardWindow.addActionListener(closeListener);

		// find first panel
		final String firstPanelName = wizardWindow.getModel()
				.getFirstPanel().getId();
		String defaultPanelName;

		try {
			// The container wizard may name a start panel under a prefix-specific key. A missing
			// or non-string value falls back to the first panel.
			defaultPanelName = (String) containerWizard
					.getUserObject("PLWIZARDPanelToSet"
							+ getConstant().getServiceTag());
			if (null == defaultPanelName) {
				defaultPanelName = firstPanelName;
			}
		}
		catch (ClassCastException e) {
			defaultPanelName = firstPanelName;
		}

		// If the requested panel name is not in the tree, navigation falls back to the first
		// panel.
		if (false == wizardWindow.navigateTo(defaultPanelName)) {
			// set first panel
			wizardWindow.navigateTo(firstPanelName);
		}
		// return ok
		return true;
	}

	/**
	 * Creation of main data holder object.
	 * 
	 * @return nonzero reference
	 */
	protected ConfigBinding createConfigHolder() {
		return new XmlConfigurator(this,
				getClientServerConfigParams(), getServerConfigParams());
	}

	/**
	 * Construction of main configuration window. Should be used by subclasses
	 * for panel model creation.
	 * 
	 * @param containerFrame
	 *            main frame to be used by panels
	 * @param parentFrame
	 *            parent frame where panels will be used
	 * @param mode
	 *            mode of the dialog
	 * @return configurator window object to be used as control panel. Already
	 *         initialized and ok to be displayed.
	 */
	protected ConfigurationWizardPane createInterface(
			final WizardFrame containerFrame, final CreateWizard parentFrame,
			final int mode) {
		// create root panel
		final PanelNode rootPanel = PanelNode.createEmpty();
		// create child panels
		createPanelTree(rootPanel);

		// wrap with tree model
		NavigationTreeModel treeModel = new NavigationTreeModel(rootPanel);

		final ConfigurationWizardPane configPane;
		// Mode 3 is used for the creation wizard and mode 2 for the properties dialog. Both always
		// build a TitledWizardPane here, and any other mode throws.
		if (3 == mode) {
			if (1 == 1) {
				configPane = new TitledWizardPane(containerFrame,
						parentFrame, treeModel, this.storedConfig, mode,
						getAPI().skin, getConstant());
			}
			else {
				configPane = new PageWizardPane(containerFrame,
						parentFrame, treeModel, this.storedConfig, mode,
						getAPI().skin, getConstant());
			}
		}
		else if (2 == mode) {
			if (1 == 1) {
				configPane = new TitledWizardPane(containerFrame,
						parentFrame, treeModel, this.storedConfig, mode,
						getAPI().skin, getConstant());
			}
			else {
				configPane = new PageWizardPane(containerFrame,
						parentFrame, treeModel, this.storedConfig, mode,
						getAPI().skin, getConstant());
			}
		}
		else {
			throw new IllegalArgumentException("Invalid interface mode");
		}

		// perform initialization
		try {
			// An initialization failure is only printed, so the pane is returned even if it is
			// partially set up.
			configPane.initialize();
		}
		catch (Exception e) {
			e.printStackTrace();
		}

		return configPane;
	}

	protected ModalWizard createDialog(final JFrame parentFrame) {
		// get size of frame
		Dimension wizardFrameSize = getConstant().getSkinSize(
				this.getAPI().skin.getSkin(), 1, 0);
		// get size of buttons panel and next-back panel & buttons sizes

		Dimension nextBackFrameSize = getConstant().getSkinSize(
				this.getAPI().skin.getSkin(), 1, 1);
		Dimension buttonsPanelInitialSize = getConstant().getSkinSize(
				this.getAPI().skin.getSkin(), 1, 2);
		// create modal frame for dialog
		return new ModalWizard(getAPI().skin.getSkin(),
				parentFrame, getTitleProperties(),
				wizardFrameSize, nextBackFrameSize,
				buttonsPanelInitialSize, false, true);
	}

	protected String getTitleProperties() {
		return getName();
	}

	/**
	 * Add panels to internal model. Override this method in subclasses.
	 * 
	 * @param rootNode
	 *            mutable tree node representing next page to configure
	 */
	protected abstract void createPanelTree(
			final DefaultMutableTreeNode rootNode);

	/**
	 * {@inheritDoc}
	 */
	public abstract BaseService getConstant();

	protected abstract ClassRef getClientServerConfigParams();

	protected abstract ClassRef getServerConfigParams();

	/**
	 * Setting the new data to be sent to remote side.
	 * 
	 * @param config
	 *            data which have been updated.
	 */
	public void setServerUrl(String config) {
		// In wizard mode, data goes to the creator. Otherwise it goes to the API, and the getters
		// read the inherited fields.
		if (true == wizardMode) {
			this.createWizard.setData(config);
		}
		else {
			this.api.setData(config);
		}
	}

	/**
	 * Return the current data.
	 */
	public String getConfigXml() {
		if (true == wizardMode) {
			return this.createWizard.getData();
		}
		else {
			return this.data;
		}
	}

	/**
	 * Setting the new server data to be sent to remote side.
	 * 
	 * @param config
	 *            data which have been updated.
	 */
	public void setConfigXml(String config) {
		if (true == wizardMode) {
			this.createWizard.setServerData(config);
		}
		else {
			this.api.setServerData(config);
		}
	}

	public String getServerUrl() {
		if (true == wizardMode) {
			return this.createWizard.getServerData();
		}
		else {
			return this.serverData;
		}
	}

	/**
	 * If instance is used to set up zone entity.
	 * 
	 * @return true if in zoneCreation state
	 */
	public boolean isWizardMode() {
		return this.wizardMode;
	}

	/**
	 * Not supported.
	 * 
	 * @param name
	 */
	public void setDisplayName(String name) {
		// Display names are not supported here, and both accessors always throw.
		throw new IllegalStateException();
	}

	/**
	 * Not supported.
	 * 
	 * @return never returns
	 */
	public String getDisplayName() {
		throw new IllegalStateException();
	}

	private final void initSkin() {
		SkinUtils.initSkinAPI(api);
	}
}
