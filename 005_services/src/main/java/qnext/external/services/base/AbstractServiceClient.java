/*
 * Base for service clients built on DefaultClient. It counts live clients and threads in
 * ProcessState, loads and stores an XML-bound configuration, and hands incoming data to per-peer
 * ThreadHandler objects kept by a UserManager. initializeClient must succeed before parseData,
 * threadInitialized or closeClient run, because it creates userManager and configManager.
 * closeClient sets the closing flag, after which parseData returns without dispatching. Subclasses
 * supply the service constants and both binding specs; the XmlHolder methods read service XML from
 * the descriptor and client XML from the API instance data. Static helpers build an error page URL
 * and show that page in a panel on the event dispatch thread.
 */
package qnext.external.services.base;

import com.zalrelix.skin.ComponentBounds;
import com.zalrelix.skin.InstanceScrollPane;
import com.zalrelix.skin.InstanceTextPane;
import com.zalrelix.skin.SkinWindow;

import java.awt.Dimension;
import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;

import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import qnext.client.implement.PeerClient;
import qnext.client.user.PeerServiceDescriptor;
import qnext.external.services.ui.ProcessState;
import qnext.external.services.ui.ServiceInfo;
import qnext.external.services.xml.BaseXmlBinding;
import qnext.external.services.xml.XmlBinding;
import qnext.external.services.xml.XmlBindingSpec;
import qnext.external.services.xml.XmlHolder;
import qnext.external.services.base.registry.clients.ClientRegistry;
import qnext.external.services.debuglog.DebugLog;
import qnext.services.DefaultClient;
import qnext.services.api.BaseAPI;
import qnext.services.api.BroadcastNode;
import qnext.services.api.ClientAPI;
import qnext.services.api.SkinAPI;

public abstract class AbstractServiceClient extends DefaultClient implements ClientObjectFactory, ConstantProvider, XmlHolder {
	protected static final boolean DEBUG = false;
	
    protected UserManager userManager = null;
    
    // configuration manager of the client
    protected BaseXmlBinding configManager;

    /**
     * Remote thread ID of the node passed to initializeClient; isLocalThread compares it with the
     * API's own client thread ID.
     */
    protected int localThreadId;
    
    /**
     * Closing flag
     */
    private boolean closing;

	// *****************************************************
	// * IDENTIFICATION
	// *****************************************************
 
	public String getIdentification() {
	    String strString = null;
	    
		// Any failure in the subclass constants is logged, not thrown, so the caller gets null
		// instead.
		try {
		    strString = getConstant().getClientName() ;
		} catch (Throwable t) {
		    DebugLog.logException(t, DebugLog.LogLevel.ERROR);
		}
		return strString ;
	}
	
	public String getVersion() {
		String strRet = null;
		
		try {
			strRet = getConstant().getVersion() ;
		} catch (Throwable t) {
			DebugLog.logException(t, DebugLog.LogLevel.ERROR);
		}
		return strRet;
	}
	
    /**
     * Builds the binding only once, from the two subclass specs, but reloads all values on every
     * call.
     */
    protected void initConfigManager() {
    	if (null == configManager) {
    		try {
    			configManager = new XmlBinding(this, getClientServerConfigParams(), getCookieConfigParams());
    		} catch (Throwable t) {
    			t.printStackTrace();
    			configManager = null;
    		}
    	}
    	configManager.loadAll();
    }
    
    /**
     * closeClient calls this first, before the base client and the user objects are released.
     */
    protected void saveConfiguration() {
    	configManager.storeAll();
    }
    
    // ************************
    // * STANDARD LIFE CYCLE
    // ************************
    
    @Override
    public boolean initializeClient(BroadcastNode serverNode, JPanel panel, PeerServiceDescriptor descriptor) {
        // REGISTER THE CLIENT IN THE PROCESS STATE
    	ProcessState.addClient();
    	// Cleared here so that a client initialized again dispatches data in parseData.
    	closing = false;
    	
    	// INITIALIZE THE DEFAULT CLIENT
        boolean bInit = super.initializeClient(serverNode, panel, descriptor);
        // Set from serverNode even when the base initialization fails.
        localThreadId = UserManager.remoteThreadIdOf(api, serverNode);
        
        // ESTABLISH THE BUSINESS LOGIC OBJECT OF THE THREAD
        if (true == bInit) {
        	initConfigManager();
            userManager = new UserManager(api, this); 
            boolean bStartSession = shouldStartSession();
            // Null when the node's remote ID is -1, or when the handler is still inactive after
            // findEntry; the manager then removes it.
            ThreadHandler pb = userManager.getOrCreateClientObject(bStartSession, serverNode, this);
            if (null != pb) {
            	int nOrder = getConstant().getOrder();
            	// Offers order minus one names: with order 3, i runs 0 and 1 and offers
            	// "connection2" and "connection3". An order of 1 or less offers nothing.
            	for (int i=0; i < nOrder - 1; i++) {
            		pb.offerData("" + "connection" + (i+2));
            	}
            } else {
            	int nCurrPeerID = UserManager.remoteThreadIdOf(api, serverNode);
            	DebugLog.log("Cannot find the user with ID " + nCurrPeerID, DebugLog.LogLevel.ERROR, false); 
            }
        }

        // Only a client whose base initialization succeeded is put in the registry; closeClient
        // unregisters it.
        if (true == bInit) {
        	ClientRegistry manager = ClientRegistry.getInstance();
        	if (null != manager)
        		manager.register(this);
        }

        return bInit; 
    }

	public boolean isLocalThread() {
		return (api.getClientThreadID() == localThreadId);
	}
    
    /**
     * Closes the client: saves the configuration, releases the client objects
     * and unregisters the client.
     */
    @Override
    public void closeClient() {
    	// Set before anything is released, so parseData stops dispatching during shutdown.
    	closing = true;
    	saveConfiguration();
        // CLOSE THE CLIENT
    	super.closeClient();
        // RELEASE THE INTERNAL OBJECTS
    	userManager.release();
        // UPDATE THE PROCESS STATE
        ProcessState.removeClient();
        
        ClientRegistry manager = ClientRegistry.getInstance();
        if (null != manager)
        	manager.unregister(this);
    }

    /**
     * Routes the incoming data to the client object of the node.
     * Exceptions are logged and do not close the client.
     */
    public boolean parseData(BroadcastNode bNode, Object data) {
    	// break the circuit after closing
    	if (true == closing)
    		return true;
    	
    	boolean bParse = true;
        try {
            Object obj = data;

            // Looks up the handler by the node's remote thread ID only; handlers are created in
            // initializeClient and threadInitialized, never here.
            ThreadHandler pbUser = userManager.findClientObjectByNode(bNode); 
            
            if (null != pbUser) {
                // The handler's dispatch result is returned; when no handler exists, the error is
                // logged and true is returned.
                bParse = pbUser.dispatch(bNode, obj);
            } else {
            	int nCurrPeerID = UserManager.remoteThreadIdOf(api, bNode);
            	DebugLog.log("Cannot find the user with ID " + nCurrPeerID, DebugLog.LogLevel.ERROR, true); 
            }
        } catch (Throwable t) {
            // Exceptions stop here so they do not reach the caller; bParse stays true.
            DebugLog.logException(t, DebugLog.LogLevel.ERROR);
        }
        return bParse;
    }


    // **************
    // * THREAD LIFECYCLE
    // **************
    
	@Override
	public void threadInitialized(BroadcastNode bNode, Object input) {
		// INCREMENT THE PROCESSSTATE TO COUNT THE NUMBER OF ACTIVE CONNECTED THREADS
		ProcessState.addClient();

		super.threadInitialized(bNode, input);
    	
        // Creates or finds the handler for the newly connected node; the returned handler is not
        // used here.
        boolean bStartSession = shouldStartSession();
        userManager.getOrCreateClientObject(bStartSession, bNode, this); 
	}
    
    /**
     * Called by the DefaultClient base class when the thread is about to exit.
     * <BR>
     *  
     * @see qnext.services.DefaultClient#threadClosing(java.lang.Object)
     */
	@Override
	public void threadClosing(Object data) {
        super.threadClosing(data);

		// UPDATE THE OUTSIDE PROCESS STATUS
		ProcessState.removeClient();
	}
	
	@Override
	public void threadFailed(Object data) {
		super.threadFailed(data);
		// the failed thread is removed from the process state as well
        ProcessState.removeClient();
	}

	/**
	 * Returns false for the local thread; for any other thread it returns the plugin flag from the
	 * service constants.
	 */
	public boolean shouldStartSession() {
    	boolean bStartSession;
    	
    	// no session is started for the local thread
    	if (true == isLocalThread())
    		bStartSession = false;
    	else
    		bStartSession = getConstant().isPlugin();
    	return bStartSession;
	}
	
    /**
     * Activation notification.
     * @param nNewState - a boolean, determining whether the zone has been activated or deactivated.
     *
     * @see qnext.services.DefaultClient#zoneActivate(boolean)
     *
     */
	@Override
	public void zoneActivate(boolean nNewState) {
		super.zoneActivate(nNewState);
	}

	@Override
	public void attachingPeerClient(PeerClient client) {
		super.attachingPeerClient(client);
	}
	@Override
	public void detachingPeerClient(PeerClient client) {
		super.detachingPeerClient(client);
	}
	
	// ********************************
	// * DEFAULT SEARCH FROM THE 'search' PARAMETER
	// ********************************
	
	public void initializeSearchCriteria() {
		// Before the base client sets the API there is nothing to read.
		if (null == api)
			return;
		
		String strSearch = api.getParam("search");
		// A missing or empty "search" parameter leaves the search hook uncalled.
		if ((null != strSearch) && (0 < strSearch.length())) {
			applySearch(strSearch);
		}
	}
	
	/**
	 * Hook for a default search; does nothing.
	 *
	 * @param strSearch
	 */
	protected static final void applyDefaultSearch(String strSearch) {
	}
	
	/**
	 * Hook for subclasses to apply the search string; does nothing by default.
	 *
	 * @param strSearch
	 */
    protected void applySearch(String strSearch) {
	}

	// ********************************
	// * Configuration PERSISTENCE
	// ********************************
 
    /** Returns the service constants */
    public abstract ServiceInfo getConstant();
    
	protected abstract XmlBindingSpec getClientServerConfigParams();
    
	protected abstract XmlBindingSpec getCookieConfigParams();
     
    
    // *************************
    // * Access to overridables
    // *************************

    public JPanel getComponent() {
    	return component;
    }
	
    public PeerServiceDescriptor getDescriptor() {
    	return descriptor;
    }
    
    public ClientAPI getAPI() {
    	return api;
    }
	
	// *********************
	// * CONFIGURATION
	// *********************
	
	public BaseXmlBinding getConfigManager() {
		return configManager;
	}
    
	// *********************
	// * <IMPLEMENTATION> XmlHolder
	// *********************
	
	public void setServiceXml(String strXml) {
		 // The service XML is read-only here, because getServiceXml takes it from the descriptor.
		 throw new IllegalStateException();
	}
	
	public String getServiceXml() {
		PeerServiceDescriptor desc = getDescriptor(); 
		return desc.getData();
	}

	public void setPrimaryXml(String strXml) {
		throw new IllegalStateException();
	}
	
	/**
	 * This client holds no primary XML, so both primary accessors throw.
	 */
	public String getPrimaryXml() {
		throw new IllegalStateException();
	}
	
	public void setClientXml(String strXml) {
		// Client XML is kept as the API's instance data for this descriptor; getClientXml reads it
		// back with a cast to String.
		api.setInstanceData(getDescriptor(), strXml);
	}
	
	public String getClientXml() {
		PeerServiceDescriptor desc = getDescriptor(); 
		return (String)api.getInstanceData(desc);
	}
	
	// *******************
	// * <IMPLEMENTATION> NON-ABSTRACT
	// *******************
	
	public Dimension getMinimumSize() {
		return getConstant().getDefaultSize();
	}
	
	public String getName() {
		return getConstant().getLocationName(2);
	}
	
	public String getZoneName() {
		return api.getZoneName();
	}

	// *********************
	// * ERROR PAGE
	// *********************
	
	public static URL getErrorPageUrl(BaseAPI api) throws java.net.MalformedURLException {
	    // The relative page path is appended directly, so the base path must end with a separator.
	    String path = api.getBasePath();
	    
	    File             file;
	 
	    file = new File(path + "errors/0013.htm");
	    return file.toURL();
	}
	
	public static void showErrorPage(final JPanel panel, final SkinAPI skinApi, final URL pageUrl) {
		// When called off the event dispatch thread, the method calls itself again through
		// invokeAndWait and blocks until it finishes. Exceptions are printed, not thrown, and the
		// outer call then returns.
		if (false == SwingUtilities.isEventDispatchThread()) {
		    // run again on the event dispatch thread
			try {
				SwingUtilities.invokeAndWait(new Runnable() {
					public void run() {
						try {
							showErrorPage(panel, skinApi, pageUrl);
						} catch (Exception exception) {
						    exception.printStackTrace();
						}
					}
				});
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			return;
		}

	    // The template edit's viewport view is expected to be an InstanceTextPane; the cast
	    // depends on that.
	    InstanceScrollPane pnScroll = (InstanceScrollPane)skinApi.getUtility().createTemplateTextEdit(true, true);
	    InstanceTextPane pnText = (InstanceTextPane)pnScroll.getViewport().getView(); 
	    
	    pnScroll.setBorder(null);
		pnText.setContentType("text/html");
		pnText.setEditable(false);
		pnText.setBorder(null);
	    try {
	    	// If the page cannot be loaded, a short built-in HTML message is shown instead.
	    	pnText.setPage(pageUrl);
	    } catch (Exception ex) {
		    // we failed loading the HTML File
	    	pnText.setText("<html><body>Service not configured</body></html>");
	    }
	    
	    // The null layout leaves placement to the skin bounds set below.
	    panel.removeAll();
	    panel.setLayout(null);
	    
	    // The bound expressions make the scroll pane start at the panel's origin and take the
	    // parent's full width and height.
	    ComponentBounds bndScroll = pnScroll.getComponentBounds();
	    bndScroll.setX("0");
	    bndScroll.setY("0");
	    bndScroll.setWidth("Parent.Width");
	    bndScroll.setHeight("Parent.Height");
	    pnScroll.getFrameComponent().setSkinBounded(true);
	    
	    panel.add(pnScroll);
	    
	    // Applies the new skin bounds so the scroll pane is sized to the panel.
	    SkinWindow.getSkinFrame(panel).getSkinContentPane().resizeComponents();
	}
}
