/*
 * Provides the configuration side of a service, either as a page in the zone-creation wizard or as
 * a modal properties dialog. Both paths get a DataBinder from createConfigHandler, load it into a
 * GuiConfiguration, and build a ConfigurationWizardPanel from the subclass's panel tree. While
 * inWizard is true, data reads and writes go to the create wizard; otherwise they go to the api
 * and the inherited fields. saveConfiguration stores the data through the binder.
 * closeConfiguration runs releaseAll once, on the Swing event thread, which disposes the binder,
 * configuration and panel and clears the references.
 */
package qnext.external.services.common.service;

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
import qnext.external.services.common.data.DataHolder;
import qnext.external.services.common.data.TypedName;
import qnext.external.services.common.data.XmlDataBinder;
import qnext.external.services.common.gui.config.ConfigurationWizardPanel;
import qnext.external.services.common.gui.config.WizardFrame;
import qnext.external.services.common.gui.config.dialogs.PanelTreeModel;
import qnext.external.services.common.gui.config.dialogs.PanelTreeNode;
import qnext.external.services.common.gui.config.titled.TitledWizardPage;
import qnext.external.services.common.gui.config.wizard.ZoneWizardPage;
import qnext.external.services.common.gui.config.wizardadapter.ModalWizardDialog;
import qnext.external.services.common.gui.config.wizardadapter.WizardAdapter;
import qnext.external.services.common.gui.skin.GrayscalePanel;
import qnext.external.services.common.gui.skin.GuiConfiguration;
import qnext.external.services.common.gui.layout.ComponentLayout;
import qnext.external.services.lib.external.util.dispose.CollectionUtil;
import qnext.external.services.debuglog.DebugLog;
import qnext.services.DefaultConfiguration;
import qnext.wizard.newzone.CreateWizard;

public abstract class ConfigurableService extends DefaultConfiguration implements ConstantProvider, DataHolder {
	protected static final boolean FLAG_OFF = false;

	protected static final boolean FLAG_ON = true;

	protected ConfigurationWizardPanel propertiesPanel;

	protected DataBinder configHandler;

	protected GuiConfiguration savedConfiguration;

	protected GuiConfiguration configuration;

	protected ModalWizardDialog configDialog;

	protected WizardFrame dialogController;

	protected boolean inWizard;

	protected CreateWizard wizard;

	protected ConfigurationWizardPanel wizardPanel;

	/**
	 * Only closeConfiguration sets this to 1, and only showWizardConfiguration sets it back to 0;
	 * while it is 1, later closes return without releasing unless a deferred close is pending on
	 * the event thread.
	 */
	private int closeState = 0;

	/**
	 * Set when a close arrives off the event thread and releaseAll is queued; the next close made
	 * on the event thread clears it and releases at once.
	 */
	private boolean pendingClose;
	
	/**
	 * Use to preserve configuration while editing 
	 */
	private GuiConfiguration backupConfiguration;

    @Override
    public String getIdentification() {
        String name = null;
        try
        {
            name = getConstant().getConfigName();
        }
        catch (Throwable thr)
        {
            DebugLog.logException(thr, DebugLog.LogLevel.ERROR);
        }
        return name;
    }

    @Override
    public String getVersion() {
        String version = null;
        try
        {
            version = getConstant().getRuntimeVersion();
        }
        catch (Throwable thr)
        {
            DebugLog.logException(thr, DebugLog.LogLevel.ERROR);
        }
        return version;
    }

    public final boolean isMainService()
    {
        return getConstant().hasFlag(1);
    }

    public final boolean isSupportingService()
    {
        return getConstant().hasFlag(2);
    }

    public final boolean isInstancedService()
    {
        return getConstant().hasFlag(4);
    }

    public final boolean hasProperties()
    {
        return getConstant().hasFlag(8);
    }

	/**
	 * Returns null and logs a warning if the api or its skin is not set yet, or if the key is
	 * missing. initSkin first registers the api with ComponentLayout.
	 */
	private final String lookupString(String key) {
		String value = null;
		
		if (null == api || null == api.skin){
			DebugLog.logMessage("Skin API is not initialized when try to get string: " + key, DebugLog.LogLevel.WARNING, false);
		} else {
			initSkin();
			value = api.skin.getSkin().findStringTableEntry(key, true);
			if (null == value)
				DebugLog.logMessage("Cannot find string: "+ key, DebugLog.LogLevel.WARNING, false);
		}
		
		return value;
	}

	/**
	 * For service tag "CHAT" and part "DESCR_SHORT" this yields "IDS_CHAT_DESCR_SHORT"; 32 is only
	 * the builder's starting capacity.
	 */
	private String makeStringKey(String keyPart) {
		return new StringBuilder(32).append("IDS").append('_').append(getConstant().getServiceTag())
				.append('_').append(keyPart).toString();
	}

	@Override
	public final String getInstancedCategory() {
		String category = null;
		
        // Only services with flag 4, the same bit isInstancedService tests, look up a category
        // string; a missing string or another kind of service falls back to the superclass
        // category.
        if (true == getConstant().hasFlag(4))
    		category = lookupString(makeStringKey("CATEGORY"));
        
        if (null == category)
            category = super.getInstancedCategory();
        
        return category;
	}

    @Override
	public String getShortDescription() {
		String descr = lookupString(makeStringKey("DESCR_SHORT"));
		// With no string-table entry the text is derived: location name 3 plus " Short
		// Description".
		if (null == descr) {
			descr = getConstant().getLocationName(3) + " Short Description";
		}
		return descr;
	}

    @Override
	public String getLongDescription() {
		String descr = lookupString(makeStringKey("DESCR_LONG"));
		if (null == descr) {
			descr = getConstant().getLocationName(3) + " Long Description";
		}
		return descr;
	}

    @Override
	public String getName() {
		return getConstant().getLocationName(1);
	}

    @Override
    public Insets getDefaultLocation()
    {
        return getConstant().getInsets();
    }

    protected static final void ignoreMessage(String message) {
    }

	@Override
	public boolean initializeConfiguration(JPanel panel, String sBinData, String sSettings) {
		boolean result = super.initializeConfiguration(panel, sBinData, sSettings);
        if (true == result)
        {
        	// Runs only when the superclass accepted the data; subclasses receive the grayscale
        	// wrapper, not the original panel.
        	panel = GrayscalePanel.createGrayscalePanel(panel, api.skin, SkinWindow.getSkinFrame(panel));
            result = initConfigurationPanel(panel);
        }
		return result;
	}
	
	protected boolean initConfigurationPanel(JPanel panel) {
		return true;
	}

	/**
	 * Override for supplementary data release operations
	 */
	protected void releaseAdditional() {
		
	}

	/**
	 * Releases the dialog controller and the properties panel.
	 */
	protected void releaseDialogs() {
		// Neither field is cleared here, so once a properties panel exists, showProperties keeps
		// taking its reuse branch.
		if (null != dialogController)
			dialogController.refresh();
		if (null != propertiesPanel)
			propertiesPanel.dispose();
	}

	@Override
	public void saveConfiguration() {
		// Has effect only after showProperties has created a panel. The panel is locked before the
		// hook and the save, and the dialog closes before the superclass finishes saving.
		if (null != propertiesPanel) {
			propertiesPanel.lockConfiguration();
			onBeforeSave();
			saveData();
			dialogController.close();
			super.saveConfiguration();
		}
	}

	public void onBeforeSave() {
		
	}
    
	public void saveData() {
		// The snapshot is taken first, so savedConfiguration matches what the binder writes.
		copyConfiguration();

		if (null != configHandler) {
			configHandler.saveAll();
		} else {
			DebugLog.logMessage("Attempt to save configuration was performed, but data are not set", DebugLog.LogLevel.WARNING, false);
		}
	}

	protected void copyConfiguration() {
		if (null == configuration) {
			reportUninitialized();
		} else {
			try {
				savedConfiguration = (GuiConfiguration) configuration.clone();
			} catch (CloneNotSupportedException e) {
				// A failed clone drops the snapshot rather than keeping an older one.
				savedConfiguration = null;
			}
		}
	}

	private void reportUninitialized() {
		DebugLog.logMessage("Trying to store not initialyzed zoneConfiguration", DebugLog.LogLevel.WARNING, false);
	}

	protected void initConfiguration() {
		// The binder is created once and reused; showWizardConfiguration nulls it to force a fresh
		// one. loadAll reloads data on every call.
		if (null == configHandler) {
			DataBinder cfgHandler = null;
			try {
				cfgHandler = createConfigHandler();
			} catch (Throwable e1) {
				e1.printStackTrace();
			}
			configHandler = cfgHandler;
		}
		configHandler.loadAll();
	}

	@Override
	public void closeConfiguration() {
		super.closeConfiguration();

		// Traced cases: the first close on the event thread sets closeState to 1 and releases now.
		// The first close on another thread sets closeState to 1, sets pendingClose and queues
		// releaseAll. A later close on the event thread with pendingClose set clears it and
		// releases now. Any other close while closeState is 1 returns.
		boolean inEvtThread = true == SwingUtilities.isEventDispatchThread();

		if (inEvtThread && true == pendingClose) {
			pendingClose = false;
		} else if (0 == closeState) {
			synchronized (this) {
				if (0 == closeState) {
					closeState = 1;
					if (false == inEvtThread) {
						pendingClose = true;
						SwingUtilities.invokeLater(new Runnable() {
							public void run() {
								try {
									releaseAll();
								} catch (Throwable e) {
									e.printStackTrace();
								}
							}
						});
						return;
					}
				}
			}
		} else if (1 == closeState) {
			return;
		}

		try {
			releaseAll();
		} catch (Throwable e) {
			e.printStackTrace();
		}

	}

	private final void initSkin(){
        ComponentLayout.registerSkinApi(api);
	}

	/**
	 * Override for all data release operations
	 */
	protected void releaseAll() {
		// The wizard panel's listeners are detached first, so no later action from the panel
		// re-enters closeConfiguration through closeListener.
		if (null != wizardPanel) {
			wizardPanel.setCloseListener(null);
			wizardPanel.removeActionListener(closeListener);
		}

		releaseAdditional();

		releaseDialogs();

		// The binder, working configuration and wizard panel are disposed before their references
		// are dropped; the saved and backup copies are only dropped.
		CollectionUtil.dispose(new Object[] { configHandler, configuration, wizardPanel });
		configHandler = null;
		configuration = null;
		savedConfiguration = null;
		backupConfiguration = null;
		wizard = null;
		wizardPanel = null;
		configDialog = null;
	}

    @Override
    public void showProperties(JFrame owner)
    {
        if (false == hasProperties())
            return;
        
        super.showProperties(owner);

        inWizard = false;

        // The first opening loads data and takes a snapshot; later openings dispose the previous
        // panel and reuse the loaded configuration.
        if (propertiesPanel == null) {
            initConfiguration();
            copyConfiguration();
        } else {
            releaseDialogs();
        }
        
        // The panel is built around a clone, which is also kept as backupConfiguration. Afterwards
        // the field points back at the original, so edits affect the clone only. The clone
        // replaces the original only if the panel reports finished when the window hides.
        GuiConfiguration savedConfig = this.configuration;
        if (this.configuration != null)
        {
        	try {
				backupConfiguration = this.configuration = (GuiConfiguration)this.configuration.clone();
				applyConfiguration();
			} catch (CloneNotSupportedException e) {
				e.printStackTrace();
			}
        }
        
        configDialog = createDialog(owner);
        dialogController = new WizardAdapter(configDialog);

        propertiesPanel = createPanel(dialogController, configDialog, 2);
        
        if (savedConfig != null) {
            configuration = savedConfig;
            applyConfiguration();
        }
        
        // The listener removes itself on the first hide, so each opening leaves at most one
        // registered.
        dialogController.getSkinFrame().getWindow().addComponentListener(new ComponentAdapter() {
        	@Override
        	public void componentHidden(ComponentEvent e) {
        		dialogController.getSkinFrame().getWindow().removeComponentListener(this);
        		if (propertiesPanel.isFinished() && backupConfiguration != null) {
        			configuration = backupConfiguration;
        			backupConfiguration = null;
                	applyConfiguration();
        		}
        	}
		});

        dialogController.reset();
    }

	protected abstract void applyConfiguration();
	
    protected void assignConfiguration(GuiConfiguration config){
        configuration = config;
    }

	@Override
	public boolean showWizardConfiguration(Wizard wizard, CreateWizard createWizard) {
		if (false == hasProperties())
			return true;

		super.showWizardConfiguration(wizard, createWizard);
		// Resetting closeState lets the next closeConfiguration release again. inWizard is set
		// before the binder is rebuilt and loaded, so any data getter called during loading reads
		// the create wizard.
		closeState = 0;
		this.wizard = createWizard;
		inWizard = true;
		configHandler = null;
		initConfiguration();
		copyConfiguration();

		wizardPanel = createPanel(new WizardAdapter(wizard), createWizard, 3);
		// The binder listens for the panel closing, and closeListener turns panel actions into
		// closeConfiguration.
		wizardPanel.setCloseListener(configHandler);
		wizardPanel.addActionListener(closeListener);

		// The start page comes from the wizard user object keyed "PLWIZARDPanelToSet" plus the
		// service tag, for example "PLWIZARDPanelToSetCHAT". A non-string, absent or unreachable
		// value falls back to the first panel of the tree.
		String defPanel = wizardPanel.getTree().getFirstPanel().getName2();
		String panelToSet;
		try {
			panelToSet = (String) wizard.getUserObject("PLWIZARDPanelToSet" + getConstant().getServiceTag());
		} catch (ClassCastException e) {
			panelToSet = null;
		}

		if (null == panelToSet)
			panelToSet = defPanel;
		if (false == wizardPanel.navigateTo(panelToSet))
			wizardPanel.navigateTo(defPanel);

		return true;
	}
	
	protected DataBinder createConfigHandler() {
		return new XmlDataBinder(this, getClientServerConfigParams(), getServerConfigParams());
	}

	/**
	 * Mode 3 is the wizard and mode 2 is the properties dialog; any other value throws
	 * IllegalArgumentException. An exception from initialize is printed, and the panel is still
	 * returned.
	 */
	protected ConfigurationWizardPanel createPanel(WizardFrame dialogController, CreateWizard wizard, int iterfaceMode) {
		PanelTreeNode root = PanelTreeNode.createEmpty();

		createPanelTree(root);

		PanelTreeModel treeModel = new PanelTreeModel(root);

		ConfigurationWizardPanel result;

		// 3 is the wizard mode, 2 the properties dialog mode
		if (3 == iterfaceMode) {
			if (1 == 1) {
				result = new TitledWizardPage(dialogController, wizard, treeModel, configuration, iterfaceMode,
						getAPI().skin, getConstant());
			} else {
				result = new ZoneWizardPage(dialogController, wizard, treeModel, configuration, iterfaceMode,
						getAPI().skin, getConstant());
			}
		} else if (2 == iterfaceMode) {
			if (1 == 1) {
			    result = new TitledWizardPage(dialogController, wizard, treeModel, configuration, iterfaceMode,
						getAPI().skin, getConstant());
			} else {
				result = new ZoneWizardPage(dialogController, wizard, treeModel, configuration, iterfaceMode,
						getAPI().skin, getConstant());
			}
		} else {
			throw new IllegalArgumentException("Invalid interface mode");
		}

		try {
			result.initialize();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}

	protected ModalWizardDialog createDialog(JFrame parent) {

	    // The min, default and max sizes are passed to the dialog in the order default, min, max.
	    Dimension min = getConstant().getSkinSize(getAPI().skin.getSkin(), 1, 1);
        Dimension config = getConstant().getSkinSize(getAPI().skin.getSkin(), 1, 0);
        Dimension max = getConstant().getSkinSize(getAPI().skin.getSkin(), 1, 2);
        
		return new ModalWizardDialog(getAPI().skin.getSkin(), parent, getDialogTitle(),
		        config, min, max, false, true);
	}

	protected String getDialogTitle() {
		return getName();
	}

	protected abstract void createPanelTree(DefaultMutableTreeNode root);

	public abstract BaseService getConstant();

	protected abstract TypedName getClientServerConfigParams();

	protected abstract TypedName getServerConfigParams();

    @Override
	public void setClientServerData(String clientServerData) {
		// In the wizard, data goes to the create wizard; otherwise it goes to the api, while the
		// matching getter returns the inherited field rather than asking the api.
		if (true == inWizard)
			wizard.setData(clientServerData);
		else
			api.setData(clientServerData);
	}

    @Override
	public String getClientServerData() {
		if (true == inWizard) {
			return wizard.getData();
		} else {
			return data;
		}
	}

    @Override
	public void setServerData(String serverData) {
		if (true == inWizard)
			wizard.setServerData(serverData);
		else
			api.setServerData(serverData);
	}

    @Override
	public String getServerData() {
		if (true == inWizard) {
			return wizard.getServerData();
		} else {
			return serverData;
		}
	}

	public boolean isInWizard() {
		return inWizard;
	}

    @Override
	public void setCookieData(String cookiesData) {
		// Cookie data is not supported here; both accessors throw IllegalStateException.
		throw new IllegalStateException();
	}

    @Override
	public String getCookieData() {
		throw new IllegalStateException();
	}

	/**
	 * Added to the wizard panel in showWizardConfiguration and removed in releaseAll.
	 */
	private ActionListener closeListener = new ActionListener() {

        @Override
		public void actionPerformed(ActionEvent e) {
			closeConfiguration();
		}

	};
}
