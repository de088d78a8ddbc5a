/*
 * Loads a service's settings through a data store, shows them in a properties dialog or as pages
 * of a create wizard, and writes them back on save. Subclasses supply the BaseService descriptor,
 * the type bindings for the default XmlDataHandler store, the panel tree, and updateStore, which
 * binds the current configuration object into the store. showProperties edits a clone kept in
 * pendingConfiguration and moves it into configuration only when the dialog is hidden after
 * finishing or when saveConfiguration runs. showWizardConfiguration rebuilds the store and saves
 * through a close listener. closeConfiguration releases this state, moving the release onto the
 * Swing event thread when it is called from another thread.
 */
package qnext.external.services.common.client;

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
import qnext.external.services.common.data.DataBinder;
import qnext.external.services.common.data.TypedName;
import qnext.external.services.common.gui.config.ConfigurationWizardPanel;
import qnext.external.services.common.gui.config.WizardFrame;
import qnext.external.services.common.gui.config.dialogs.PanelTreeModel;
import qnext.external.services.common.gui.config.dialogs.PanelTreeNode;
import qnext.external.services.common.gui.config.titled.TitledWizardPage;
import qnext.external.services.common.gui.config.wizard.ZoneWizardPage;
import qnext.external.services.common.gui.config.wizardadapter.ModalWizardDialog;
import qnext.external.services.common.gui.config.wizardadapter.WizardAdapter;
import qnext.external.services.common.gui.skin.GuiConfiguration;
import qnext.external.services.common.gui.skin.ImageCapturePanel;
import qnext.external.services.common.gui.skin.SkinUtils;
import qnext.external.services.common.xml.DataHandlerBase;
import qnext.external.services.common.xml.TypeBinding;
import qnext.external.services.common.xml.XmlDataHandler;
import qnext.external.services.common.xml.XmlTextSlots;
import qnext.external.services.lib.external.util.dispose.CollectionUtil;
import qnext.external.services.debuglog.DebugLog;
import qnext.services.DefaultConfiguration;
import qnext.wizard.newzone.CreateWizard;

@SuppressWarnings("deprecation")
public abstract class BaseConfiguration extends DefaultConfiguration implements ConfigurableProvider, XmlTextSlots {
	/**
	 * Names for the two trailing boolean flags passed to ModalWizardDialog in createFrameLayout.
	 */
	protected static final boolean DISABLED = false;
	protected static final boolean ENABLED = true;

	/**
	 * Starts at 0 and becomes 1 on the first closeConfiguration; while it is 1, further closes
	 * return without releasing, and only showWizardConfiguration sets it back to 0.
	 */
	private int closeState = 0;
	/**
	 * Set when a release is queued from a non-event thread; an event-thread closeConfiguration
	 * that sees it set only clears it and returns.
	 */
	private boolean closePending;
	/**
	 * panel is the properties-dialog page and wizardPanel the wizard page; createInterface builds
	 * both.
	 */
	protected ConfigurationWizardPanel panel;
	protected DataHandlerBase store;
	/**
	 * configuration is the committed settings object bound to the store; clonedConfiguration is a
	 * copy taken on each load and save, and is null if cloning fails.
	 */
	protected GuiConfiguration clonedConfiguration, configuration;
	protected ModalWizardDialog frameLayout;
	protected WizardFrame window;
	/**
	 * True after showWizardConfiguration and false after showProperties; it chooses where the text
	 * slots read and write.
	 */
	protected boolean wizardMode;
	protected CreateWizard wizard;
	protected ConfigurationWizardPanel wizardPanel;

	/**
	 * A failure reading the descriptor is logged and yields null instead of propagating;
	 * getVersion follows the same pattern.
	 */
	public String getIdentification() {
		String id = null;

		try {
			id = getConstant().getConfigName();
		} catch(Throwable e) {
			DebugLog.logError(e, DebugLog.Level.ERROR);
		}

		return id;
	}

	public String getVersion() {
		String version = null;

		try {
			version = getConstant().getPluginVersion();
		} catch(Throwable e) {
			DebugLog.logError(e, DebugLog.Level.ERROR);
		}

		return version;
	}

	/**
	 * Each of these getters tests one flag value of the descriptor; getInstancedCategory tests the
	 * same value 4 as isInstancedService.
	 */
	public final boolean isMainService() {
		return getConstant().hasFlag(1);
	}

	public final boolean isSupportingService() {
		return getConstant().hasFlag(2);
	}

	public final boolean isInstancedService() {
		return getConstant().hasFlag(4);
	}

	public final boolean hasProperties() {
		return getConstant().hasFlag(8);
	}

	/**
	 * The skin API is initialized before each lookup; null comes back both when the skin API is
	 * missing and when the key is absent, and callers treat null as a cue to fall back.
	 */
	private final String lookupSkinString(String strKey) {
		String str = null;

		if (null != api && null != api.skin) {
			initSkin();
			str = api.skin.getSkin().findStringTableEntry(strKey, true);

			if (null == str) {
				DebugLog.log("Cannot find string: " + strKey, DebugLog.Level.WARNING, false);
			}
		} else {
			DebugLog.log("Skin API is not initialized when try to get string: " + strKey, DebugLog.Level.WARNING, false);
		}

		return str;
	}

	/**
	 * With a service tag ABC and the suffix CATEGORY, this gives IDS_ABC_CATEGORY.
	 */
	private String buildStringKey(String str) {
		return "IDS_" + getConstant().getServiceTag() + "_" + str;
	}

	/**
	 * Only services with flag 4 consult the skin; in every other case, or when the entry is
	 * missing, the inherited category is used.
	 */
	public final String getInstancedCategory() {
		String category = null;

		if (true == getConstant().hasFlag(4))
			category = lookupSkinString(buildStringKey("CATEGORY"));

		if (null == category)
			category = super.getInstancedCategory();

		return category;
	}

	/**
	 * Without a skin entry, location name 3 is used as a placeholder, so a name of Chat gives
	 * "Chat Short Description"; getLongDescription works the same way.
	 */
	public String getShortDescription() {
		String shortDescription = lookupSkinString(buildStringKey("DESCR_SHORT"));

		if (null == shortDescription) {
			shortDescription = getConstant().getLocationName(3) + " Short Description";
		}

		return shortDescription;
	}

	public String getLongDescription() {
		String longDescription = lookupSkinString(buildStringKey("DESCR_LONG"));

		if (null == longDescription) {
			longDescription = getConstant().getLocationName(3) + " Long Description";
		}

		return longDescription;
	}

	public String getName() {
		return getConstant().getLocationName(1);
	}

	public Insets getDefaultLocation() {
		return getConstant().getInsets();
	}

	public abstract BaseService getConstant();
	
	protected static final void traceConfig(String reason) {
	}

	/**
	 * The subclass hook runs only if the inherited initialization succeeded; it receives the panel
	 * wrapped by ImageCapturePanel with the skin and the panel's skin frame, and its return value
	 * becomes the result.
	 */
	public boolean initializeConfiguration(JPanel panel, String instanceID, String guid) {
		boolean result = super.initializeConfiguration(panel, instanceID, guid);

		if (true == result) {
			result = initConfigurationPanel(ImageCapturePanel.create(panel, api.skin, SkinWindow.getSkinFrame(panel)));
		}

		return result;
	}

	/**
	 * The default accepts the panel; an override that returns false makes initializeConfiguration
	 * fail.
	 */
	protected boolean initConfigurationPanel(JPanel panel) {
		return true;
	}

	protected void onRelease() {
	}

	/**
	 * Refreshes the window and disposes the page but leaves both fields set, so showProperties can
	 * replace panel right afterwards.
	 */
	protected void releasePanels() {

		if (null != window)
			window.refresh();

		if (null != panel)
			panel.dispose();
	}

	/**
	 * Does nothing unless showProperties has built a panel, and it needs window set alongside it;
	 * the order is commit, the beforeSave hook, the store write, closing the window, then the
	 * inherited save.
	 */
	public void saveConfiguration() {
		if (null != panel) {
			// Panel edits must reach the configuration before beforeSave and the write, so the
			// edited copy is committed here before the data is stored.
			panel.lockConfiguration();
			if (null != pendingConfiguration) {
				configuration = pendingConfiguration;
				pendingConfiguration = null;
				updateStore();
			}
			beforeSave();
			saveData();
			window.close();
			super.saveConfiguration();
		}
	}

	public void beforeSave() {
	}

	/**
	 * Snapshots configuration into clonedConfiguration before writing, so the copy matches what
	 * was written; with no store it only logs a warning.
	 */
	public void saveData() {
		cloneStoredConfiguration();

		if (null != store)
			store.write();
		else
			DebugLog.log("Attempt to save configuration was performed, but data are not set", DebugLog.Level.WARNING, false);
	}

	/**
	 * Must bind the current value of the configuration field into store; it is called each time
	 * that field is swapped.
	 */
	protected abstract void updateStore();

	protected void cloneStoredConfiguration() {
		if (null != configuration)
			try {
				clonedConfiguration = (GuiConfiguration) configuration.clone();
			} catch(CloneNotSupportedException e) {
				clonedConfiguration = null;
			}
		else {
			logNotInitialized();
		}
	}

	private void logNotInitialized() {
		DebugLog.log("Trying to store not initialyzed zoneConfiguration", DebugLog.Level.WARNING, false);
	}

	/**
	 * Reuses an existing store, so a repeated call only re-reads it; showWizardConfiguration
	 * clears store first to force a new one.
	 */
	protected void initConfiguration() {
		DataHandlerBase dataHandler = null;

		if (null == store) {

			try {
				dataHandler = createStore();
			} catch(Throwable e) {
				e.printStackTrace();
			}

			store = dataHandler;
		}

		store.read();
	}

	public void closeConfiguration() {
		super.closeConfiguration();

		// closeState 1: resources are released once, off the event thread via invokeLater
		 if (true == SwingUtilities.isEventDispatchThread() && true == closePending) {
			// This close uses up the pending flag and releases nothing; the queued release still
			// runs.
			closePending = false;
			return;
		 } else
			if (0 == closeState) {
				synchronized(this) {
					if (0 == closeState) {
						closeState = 1;

						// Off the event thread, the release is queued onto that thread and this
						// call returns; on the event thread it falls through and releases at once.
						if (false == SwingUtilities.isEventDispatchThread()) {
							closePending = true;
							SwingUtilities.invokeLater(new Runnable() {
								public void run() {
									// Cleared here, so only an event-thread close arriving before this
									// release is swallowed.
									closePending = false;
									try {
										releaseResources();
									} catch (Throwable e) {
										e.printStackTrace();
									}
								}
							});
							return;
						}
					}
				}
			} else
				if (1 == closeState)
					return;

		// Failures during release are printed and swallowed, so closing does not throw back to the
		// caller.
		try {
			releaseResources();
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	/**
	 * Detaches the wizard listeners first, so this panel can no longer trigger closeConfiguration.
	 * It then runs the subclass hook, releases and disposes the panels, and nulls the store, so
	 * the next showProperties reloads it; panel and window are left set.
	 */
	protected void releaseResources() {

		if (null != wizardPanel) {
			wizardPanel.setCloseListener(null);
			wizardPanel.removeActionListener(closeListener);
		}

		onRelease();
		releasePanels();
		CollectionUtil.dispose(new Object[] {
			store, configuration, wizardPanel
		});

		store = null;
		configuration = null;
		clonedConfiguration = null;
		pendingConfiguration = null;
		wizard = null;
		wizardPanel = null;
		frameLayout = null;
	}

	/**
	 * The three sizes share the first skin index 1 and differ in the second (0 minimum, 1
	 * preferred, 2 maximum); the dialog takes them in the order preferred, minimum, maximum.
	 */
	protected ModalWizardDialog createFrameLayout(JFrame frame) {

		Dimension minSize = getConstant().getSkinSize(getAPI().skin.getSkin(), 1, 0);
		Dimension prefSize = getConstant().getSkinSize(getAPI().skin.getSkin(), 1, 1);
		Dimension maxSize = getConstant().getSkinSize(getAPI().skin.getSkin(), 1, 2);

		return new ModalWizardDialog(getAPI().skin.getSkin(), frame, getFrameTitle(), prefSize, minSize, maxSize, DISABLED, ENABLED);
	}

	protected String getFrameTitle() {
		return getName();
	}

	/**
	 * The edited clone waiting for commit: showProperties sets it, saveConfiguration or the hide
	 * listener of a finished panel moves it into configuration, and releaseResources clears it.
	 */
	private GuiConfiguration pendingConfiguration;

	public void showProperties(JFrame frame) {

		if (false == hasProperties())
			return;

		// Edits always go to a fresh clone below, whether the store was just loaded or reused.
		super.showProperties(frame);
		wizardMode = false;

		// First display, or one after a close, loads the store; later displays just release the old
		// panels and reuse the loaded data.
		if (panel == null || null == store) {
			initConfiguration();
			cloneStoredConfiguration();
		} else
			releasePanels();

		// The original object is kept so the store can be rebound to it once the panels are built.
		GuiConfiguration oldConfiguration = configuration;

		if (null != configuration) {

			try {
				configuration = (GuiConfiguration) configuration.clone();
				// While createInterface runs, the store is bound to the clone, so the new panels
				// edit the clone rather than the committed object.
				pendingConfiguration = configuration;
				updateStore();
			} catch(CloneNotSupportedException e) {
				e.printStackTrace();
			}
		}

		// Interface type 2 is the one used for this dialog; the wizard uses 3.
		frameLayout = createFrameLayout(frame);
		window = new WizardAdapter(frameLayout);
		panel = createInterface(window, frameLayout, 2);

		// Rebinds the store to the committed data; the panels keep the clone, which is held in
		// pendingConfiguration.
		if (null != oldConfiguration) {
			configuration = oldConfiguration;
			updateStore();
		}

		// The listener removes itself on the first hide, so each display commits at most once; a
		// hide without a finished panel leaves configuration unchanged.
		window.getSkinFrame().getWindow().addComponentListener(new ComponentAdapter() {
			public void componentHidden(ComponentEvent e) {
				window.getSkinFrame().getWindow().removeComponentListener(this);

				if (true == panel.isFinished() && null != pendingConfiguration) {
					configuration = pendingConfiguration;
					pendingConfiguration = null;

					updateStore();
				}
			}
		});

		window.reset();
	}

	protected void setConfiguration(GuiConfiguration zoneConfiguration) {
		configuration = zoneConfiguration;
	}

	public boolean showWizardConfiguration(Wizard wizard, CreateWizard createWizard) {

		// Services without properties return true at once, so the wizard goes on with no page for
		// them.
		if (false == hasProperties())
			return true;

		super.showWizardConfiguration(wizard, createWizard);
		
		// Resets the close guard so the next closeConfiguration releases again, and drops the
		// store so initConfiguration builds and reads a new one.
		closeState = 0;
		this.wizard = createWizard;
		wizardMode = true;
		store = null;
		initConfiguration();
		cloneStoredConfiguration();

		wizardPanel = createInterface(new WizardAdapter(wizard), createWizard, 3);
		// The close listener writes this store through storeSaver; closeListener makes the page's
		// action events close the configuration.
		wizardPanel.setCloseListener(storeSaver(store));
		wizardPanel.addActionListener(closeListener);

		// The page to open comes from the wizard user object keyed by PLWIZARDPanelToSet plus the
		// service tag; a missing value, a value that is not a String, or a name the page cannot
		// navigate to all fall back to the tree's first panel.
		String defaultPanel = wizardPanel.getTree().getFirstPanel().getName2();
		String s;

		try {
			s = (String) wizard.getUserObject("PLWIZARDPanelToSet" + getConstant().getServiceTag());
		} catch(final ClassCastException e) {
			s = null;
		}

		if (null == s)
			s = defaultPanel;

		if (false == wizardPanel.navigateTo(s))
			wizardPanel.navigateTo(defaultPanel);

		return true;
	}

	protected DataHandlerBase createStore() {
		return new XmlDataHandler(this, getClientServerConfigParams(), getServerConfigParams());
	}

	protected abstract TypeBinding getClientServerConfigParams();
	protected abstract TypeBinding getServerConfigParams();

	/**
	 * The subclass fills an empty root, which is wrapped in a PanelTreeModel and handed to the
	 * page together with the current configuration. ifaceType must be 2 or 3, and any other value
	 * throws IllegalArgumentException; an exception from initialize is printed and the page is
	 * still returned.
	 */
	protected ConfigurationWizardPanel createInterface(WizardFrame wizard, CreateWizard createWizard, int ifaceType) {
		ConfigurationWizardPanel guiInterface;
		PanelTreeNode treeRoot = PanelTreeNode.createEmpty();
		createPanelTree(treeRoot);

		PanelTreeModel nodeFactory = new PanelTreeModel(treeRoot);

		if (3 == ifaceType)
			if (1 == 1)
				guiInterface = new TitledWizardPage(wizard, createWizard, nodeFactory, configuration, ifaceType, getAPI().skin, getConstant());
			else
				guiInterface = new ZoneWizardPage(wizard, createWizard, nodeFactory, configuration, ifaceType, getAPI().skin, getConstant());
		else if (2 == ifaceType)
			if (1 == 1)
				guiInterface = new TitledWizardPage(wizard, createWizard, nodeFactory, configuration, ifaceType, getAPI().skin, getConstant());
			else
				guiInterface = new ZoneWizardPage(wizard, createWizard, nodeFactory, configuration, ifaceType, getAPI().skin, getConstant());
		else
			throw new IllegalArgumentException("Invalid interface mode");

		try {
			guiInterface.initialize();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return guiInterface;
	}

	protected abstract void createPanelTree(DefaultMutableTreeNode treeRoot);

	/**
	 * In wizard mode the wizard holds the text; otherwise writes go through api.setData and reads
	 * come from the inherited data field.
	 */
	public void setSecondaryText(String text) {

		if (true == wizardMode)
			wizard.setData(text);
		else
			api.setData(text);
	}

	public String getSecondaryText() {
		String result;

		if (true == wizardMode)
			result = wizard.getData();
		else
			result = data;

		return result;
	}

	/**
	 * Routed like the secondary slot, but using the server-data setters and the serverData field.
	 */
	public void setPrimaryText(String string) {

		if (true == wizardMode)
			wizard.setServerData(string);
		else
			api.setServerData(string);
	}

	public String getPrimaryText() {
		String result;

		if (true == wizardMode)
			result = wizard.getServerData();
		else
			result = serverData;

		return result;
	}

	public boolean isWizardMode() {
		return wizardMode;
	}

	/**
	 * Both tertiary accessors throw IllegalStateException.
	 */
	public void setTertiaryText(String string) {
		throw new IllegalStateException();
	}

	public String getTertiaryText() {
		throw new IllegalStateException();
	}

	/**
	 * The wizard panel saves through its close listener, a DataBinder: this one writes the store.
	 */
	private DataBinder storeSaver(final DataHandlerBase target) {
		// Only saveAll does anything: serialize and deserialize return null, and a null target
		// makes saveAll a no-op. The store is captured when the wizard starts, so later changes to
		// the field do not affect it.
		return new DataBinder((CreateWizard) null, (TypedName) null, (TypedName) null) {
			public String serialize(Object data, TypedName descriptor) {
				return null;
			}

			public Object deserialize(String data, TypedName descriptor) {
				return null;
			}

			public void saveAll() {
				if (null != target)
					target.write();
			}
		};
	}

	private final void initSkin() {
		SkinUtils.initSkinAPI(api);
	}

	/**
	 * Created once with the object, so showWizardConfiguration adds the same instance that
	 * releaseResources removes.
	 */
	private ActionListener closeListener = new ActionListener() {
		public void actionPerformed(ActionEvent arg0) {
			closeConfiguration();
		}
	};
}
