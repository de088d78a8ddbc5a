package qnext.external.services.common.service;

import com.zalrelix.skin.InstanceLabel;
import com.zalrelix.skin.SkinMenu;
import com.zalrelix.skin.SkinWindow;
import com.zalrelix.utility.Toolbox;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.MessageFormat;
import java.util.Hashtable;

import javax.swing.JComponent;
import javax.swing.JPanel;

import qnext.client.implement.LiveZonePanel;
import qnext.external.services.common.BaseService;
import qnext.external.services.debuglog.DebugLog;
import qnext.external.services.debuglog.DebugLog.LogLevel;
import qnext.services.DefaultLiveZoneExtension;
import qnext.services.api.LiveExtensionAPI;

/**
 * Abstract live zone class that directly provides standard live 
 * zones functionality such as:
 * <ul>
 *  <li>creation of menu and its actions for instantiating zones,
 *  <li>support for different lifecycle events</li>
 *  <li>avoid case of opening instance twice (when in starting process)</li>
 *  <li>instances that failed to initialize are closed instead of activated</li>
 *  <li>load configuration</li>
 * </ul>
 */
public abstract class AbstractLiveZoneService extends DefaultLiveZoneExtension  {

	protected static final boolean FLAG_OFF = false;
	protected static final String MENU_PREFIX = "Menu.HTTP.LiveExtension.";
	private static final String ERROR_LABEL_KEY = "Live.Zone.Label.Error.Message";
	private volatile boolean initialized = false;
	private volatile boolean initializing = false;
	private MenuActionListener menuListener = null;

	/**
	 * Returns string identifying the Live Extension.
	 * It is taken from {@link BaseService#getLiveName()} of the service constants.
	 * 
	 * @return identifier of the Live Extension
	 * @see BaseService
	 */
    @Override
    public String getIdentification() {
        return getServiceConstants().getLiveName();
    }

    /**
     * Returns the name of the Live Extension.
     * 
     * Uses {@link BaseService#getLocationName(int)} of the service constants.
     * 
     * @return short Live Extension name.
     * @see BaseService
     */
    @Override
    public String getName() {
        return getServiceConstants().getLocationName(4);
    }

    /**
     * Return version of extension
     * Use {@link BaseService#getVersionFromClass()}.
     * 
     * @return version of extension
     */
    @Override
    public String getVersion() {
        return getServiceConstants().getVersionFromClass();
    }

    /**
     * Returns the title of the Live Extension.
     * 
     * <br/>
     * By default it returns {@link #getName()}.
     * 
     * @return actual title of extension
     */
    public String getTitle() {
        return getName();
    }

    /**
     * Returns zone URL.
     * 
     * <br/>
     * By default it returns {@link #getName()}.
     * 
     * @return zone's URL
     */
    @Override
    public String getURL() {
        return getName();
    }

    /**
     * Override to tell whether the live instance is activated once the server is initialized. 
     * 
     * @param cfg configuration of live extension
     * @return flag about activation
     */
    protected boolean needsActivation(String cfg) {
        return FLAG_OFF;
    }

    /**
     * Adds the menu item that creates or activates the zone.
     * 
     * @param parent - parent component to add item to
     */
    @Override
    public final void createMenu(JComponent parent) {
        // A single listener is shared by every menu built for this extension. It is created lazily
        // under the lock.
        SkinMenu menuMgr = api.skin.getSkin().skinMenu;

        String menuKey = getMenuKey();
        String title = getMenuTitle();
        int menuId = getMenuId();

        synchronized (this) {
            if (null == menuListener)
                menuListener = new MenuActionListener(api, getIdentification());
        }

        menuMgr.constructMenuItem(menuKey, title, menuListener, parent, menuId);
    }

    /**
     * Return menu title of this extension.
     * By default it is this extensions title.
     * You can override it if you want to have another title for menu's title.
     * 
     * @return title for menu
     */
    protected String getMenuTitle() {
        return getTitle();
    }

    /**
     * Return id of the menu item.
     * By default it is the hash code of the class.
     * 
     * @return extension's menu id
     */
    protected int getMenuId() {
        // By default, equal classes share the same menu id.
        return this.getClass().hashCode();
    }

    /**
     * Returns the menu item key to put menu item for zone creation.
     * 
     * <br/>
     * By default it returns <b>MENU_PREFIX + getIdentification()</b>.
     * 
     * @return extension's menu item key
     */
    protected String getMenuKey() {
        return new StringBuilder(MENU_PREFIX).append(getIdentification()).toString();
    }

    /**
     * Loads the configuration during initialization.
     * 
     * @param parent The zone panel.
     * @param sBinData The stored configuration string.
     * @throws Throwable Throw exception with error message in case of any unhandled problems
     */
    protected synchronized void loadConfiguration(JComponent parent, String sBinData) throws Throwable {
        
    }

    /**
     * Builds the configuration that is stored when the zone is closed.
     * 
     * @return The configuration string; <b>null</b> if nothing is to be stored.
     * @throws Throwable  Throw exception with error message in case of any unhandled problems
     */
    protected String buildConfiguration() throws Throwable {
        return null;
    }

    /**
     * Initializes the service and loads its configuration.
     * When loading fails an error message is shown in the zone.
     * 
     * @param restored If <b>true</b> then component is restored otherwise it is created.
     * @param params For additional initialization data
     */
    @Override
    public final void initialize(boolean restored, Hashtable params) {
        // initialized is set only when the configuration loads without throwing. initializing is
        // cleared either way, so a failed instance can be closed and recreated on the next
        // activation.
        super.initialize(restored, params);

        try {
        	String id = getIdentification();
            String cfg = api.getConfiguration(id);
            
            loadConfiguration(getZonePanel(), cfg);
            
            initialized = true;
        } catch (Throwable e) {
        	DebugLog.logException(e, LogLevel.ERROR);
        	// On failure, the zone shows an error label instead of its content.
        	showLoadError(this);
        }
        
        setInitializing(false);
    }

    /**
     * Stores the configuration built by {@link #buildConfiguration()} and closes the service.
     */
    @Override
    public final void close() {
        
        // A null configuration means nothing is stored. Build errors are logged so that the close
        // still proceeds.
        try {
            String cfg = buildConfiguration();
            if (null != cfg){
                String id = getIdentification();
                api.setConfiguration(id, cfg);
            }
        } catch (Throwable e) {
        	DebugLog.logException(e, LogLevel.ERROR);
       }
        
        super.close();
        setInitializing(false);
    }
    
    @Override
    public final void serverInitialized() {
    	super.serverInitialized();

    	String id = getIdentification();
        String cfg = api.getConfiguration(id);
        
        // Auto-activation uses the same path as the menu item, so an existing instance is reused
        // rather than duplicated.
        if (needsActivation(cfg)) {
        	menuListener.activateInstance();
        }
    }
    
    protected static final void ignoreNotice(String message) {
    }

    public abstract BaseService getServiceConstants();

	protected final boolean isInitialized() {
		return initialized;
	}

	/**
	 * The label is built on the UI thread, and the panel content is replaced by the formatted
	 * message.
	 */
	private final void showLoadError(final LiveZonePanel panel) {
		Toolbox.invokeLater(new Runnable() {			
			@Override
			public void run() {
				try {
					JComponent parent = panel.getZonePanel();
					parent.removeAll();
					
					String msg = api.skin.getSkin().findStringTableEntry("IDS_MESSAGE_CANNOT_LOAD_LIVE_PLUGIN");
					if (null == msg)
						msg = "The live plug-in {0} cannot be loaded.";

					InstanceLabel lbl = api.skin.getUtility().createTemplateLabel();
					lbl.getFrameComponent().setTag(ERROR_LABEL_KEY );
					lbl.setText(MessageFormat.format(msg, getTitle()));
					parent.add(lbl);
					SkinWindow.getSkinFrame(parent).getSkinContentPane().resizeComponents();
				} catch (Throwable e) {
					DebugLog.logException(e, LogLevel.ERROR);
				}
			}
		});
	}

	private final boolean isInitializing() {
		return initializing;
	}

	private final void setInitializing(boolean initializing) {
		this.initializing = initializing;
	}

	private static class MenuActionListener implements ActionListener {

		private final LiveExtensionAPI api;
		private final String identifier;

		MenuActionListener(LiveExtensionAPI api, String identifier) {
			this.api = api;
			this.identifier = identifier;
		}

		@Override
		public final void actionPerformed(ActionEvent e) {
			activateInstance();
		}

		/**
		 * Synchronized so that concurrent menu clicks cannot create two instances.
		 */
		final synchronized void activateInstance() {
			LiveZonePanel panel = findInstance(identifier);

			if (null != panel) {
				// A click during startup is ignored instead of opening a second instance;
				// initializing is set when an instance is created.
				if (true == ((AbstractLiveZoneService)panel).isInitializing()) {
					DebugLog.logMessage("Currently initializing live plugin: " + panel.getName(), LogLevel.WARNING, false);
					return;
				}
				
				boolean initialized = true;
				
				if (panel instanceof AbstractLiveZoneService) {
					AbstractLiveZoneService instance = (AbstractLiveZoneService) panel;
					initialized = instance.isInitialized();
				}
				
				// Instances whose initialization failed are closed and recreated instead of
				// activated.
				if (false == initialized) {
					panel.close();
					panel = null;
				} else {
					panel = activatePanel(panel);
				}
			}

			if (null == panel) {
				panel = api.create(identifier, null);
				if (null == panel) {
					DebugLog.logMessage("Cannot create instance of: " + identifier, LogLevel.ERROR, true);
				} else {
					AbstractLiveZoneService instance = (AbstractLiveZoneService) panel;
					instance.setInitializing(true);
				}
			}
		}

		/**
		 * Returns null if activation throws. The instance is then destroyed, and the caller
		 * creates a new one.
		 */
		private final LiveZonePanel activatePanel(LiveZonePanel panel) {
			LiveZonePanel result = null;

			try {
				api.activate(panel);
				
				if (false == ((JPanel)panel.getZonePanel()).isVisible())
					DebugLog.logMessage("After activation live panel is not visible: " + panel, LogLevel.WARNING, true);

				result = panel;
			} catch (Exception e) {
				DebugLog.logException(e, LogLevel.ERROR);
				destroyInstance(panel);
			}

			return result;
		}

		/**
		 * Only the first registered instance is considered.
		 */
		private final LiveZonePanel findInstance(String identifier) {
			LiveZonePanel panel = null;

			LiveZonePanel[] instances = api.getInstances(identifier);

			if (null != instances && instances.length > 0) {
				panel = instances[0];
			}

			return panel;
		}

		private final void destroyInstance(LiveZonePanel panel) {
			// The instance is removed even if closing it throws. Afterwards the list is checked to
			// log an instance that is still registered.
			try {
				api.close(panel);
			} catch (Throwable e) {
				DebugLog.logException(e, LogLevel.ERROR);
			}
			api.remove(panel);

			LiveZonePanel[] instances = api.getInstances(identifier);
			if (null != instances && instances.length > 0) {

				for (int i = 0; i < instances.length; i++) {
					if (instances[i] == panel) {
						DebugLog.logMessage("Cannot remove instance: " + panel, LogLevel.ERROR, false);
						break;
					}
				}

			}
		}
	}
}
