/*
 * Base for the client half of a service. It ties the platform's client lifecycle callbacks to an
 * XML-backed configuration, a ClientManager holding one KBaseClient per remote peer, a shared
 * connection counter in RuntimeState and the ServiceManagerBridge. initializeClient must succeed
 * first, because it loads the configuration and creates the client manager that parseData and
 * threadInitialized use. Incoming data goes from parseData through the manager to the peer's
 * KBaseClient until closeClient sets the closing flag, saves the configuration and destroys the
 * manager. Subclasses supply the BaseService constant and the two config class references, and may
 * override the search hook.
 */
package qnext.external.services.common.base;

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
import qnext.external.services.common.BaseService;
import qnext.external.services.common.RuntimeState;
import qnext.external.services.common.bridge.ServiceManagerBridge;
import qnext.external.services.common.config.ClassRef;
import qnext.external.services.common.config.ConfigBinding;
import qnext.external.services.common.config.SettingsStore;
import qnext.external.services.common.config.XmlConfigurator;
import qnext.external.services.debuglog.DebugLog;
import qnext.external.services.debuglog.DebugLog.LogLevel;
import qnext.services.DefaultClient;
import qnext.services.api.BaseAPI;
import qnext.services.api.BroadcastNode;
import qnext.services.api.ClientAPI;
import qnext.services.api.SkinAPI;

/**
 *
 * Top level base class for client services, you should extend it to 
 * create your service.
 *
 */
public abstract class AbstractClientService extends DefaultClient 
    implements ClientFactory, ConstantProvider, SettingsStore {
    protected static final boolean  DEBUG           = false;
    
    /**
     * Created in initializeClient only when the superclass call succeeds, and destroyed in
     * closeClient; it is null before that.
     */
    protected ClientManager clientManager = null;
    
    /** 
     * This will have the Settings configuration data!
     */
    protected ConfigBinding configuration;

    /**
     * Peer thread ID of the node passed to initializeClient, recorded even when initialization
     * fails; isClientThread compares the API's own client thread ID against it.
     */
    protected int remoteThreadID;

    /**
     * Set at the start of closeClient so parseData stops dispatching to a manager that is about to
     * be destroyed; each initializeClient resets it.
     */
    private boolean closing;
    
    /**
     * Returns null and logs at ERROR level if the constant cannot be obtained or read; getVersion
     * follows the same pattern.
     */
    public String getIdentification() {
        String result = null;
        try {
            result = getConstant().getClientName();
        } catch (Throwable ex) {
            DebugLog.log(ex,LogLevel.ERROR);
        }
        return result;
    }

    public String getVersion() {
        String result = null;
        try {
            result = getConstant().getVersion();
        } catch (Throwable ex) {
            DebugLog.log(ex,LogLevel.ERROR);
        }
        return result;
    }
    
    /**
     * Builds the XmlConfigurator only once, from the client-server and cookie parameter sets, but
     * reloads all settings on every call.
     */
    protected void initConfiguration() {
        if (null==configuration) {
            XmlConfigurator config;
            try {
                config = new XmlConfigurator(this,getClientServerConfigParams(), getCookieConfigParams());
            } catch (Throwable ex) {
                ex.printStackTrace();
                config = null;
            }
            configuration = config;
        }
        configuration.loadAll();
    }
    /** Save configuration.  Doesn't need to be dirty, overrides it always.
     */
    protected void saveConfiguration() {
        configuration.saveAll();
    }

    @Override
    public boolean initializeClient(BroadcastNode node,JPanel swingComponent,PeerServiceDescriptor customDescriptor) {
        // Counts the connection before anything can fail; closeClient, threadClosing and
        // threadFailed each take one back off the same counter.
        RuntimeState.addClientConnection();
        closing = false;
        boolean result = super.initializeClient(node, swingComponent, customDescriptor);
        remoteThreadID = ClientManager.getRemotePeerID(api, node);
        if (true==result) {
            initConfiguration();
            clientManager = new ClientManager(this.api,this);
            // Primary status depends on remoteThreadID, which is set just above, so this call must
            // come after it.
            boolean local = isPrimaryConnection();
            KBaseClient client = this.clientManager.getOrCreateClient(local,node,this);
            if (client!=null) {
                // Calls register once for each priority step above one; for priority 3 the loop
                // runs for j=0 and 1, giving "connection2" and "connection3", while priority 1 or
                // less registers nothing.
                int revisionID = getConstant().getPriority();
                for (int j=0;j<revisionID-1;j++) {
                    client.register("connection"+(j+2));
                }
            } else {
                int nodeID = ClientManager.getRemotePeerID(this.api,node);
                DebugLog.log("Cannot find the user with ID "+nodeID,LogLevel.ERROR,false);
            }
        }
        // The bridge learns of this peer only after a successful start, and only when a bridge
        // instance exists.
        if (true==result) {
            ServiceManagerBridge bridge = ServiceManagerBridge.getInstance();
            if (null!=bridge) {
                bridge.initializePeer(this);
            }
        }
        return result;
    }
    
    public boolean isClientThread() {
        int clientID = api.getClientThreadID();
        return (clientID==remoteThreadID);
    }
    
    @Override
    public void closeClient() {
        // Set before saving, so any data that arrives during shutdown is answered with true and
        // dropped instead of reaching the manager.
        closing = true;

        // Save any data!
        saveConfiguration();

        super.closeClient();

        // The manager is destroyed only after the superclass has closed, so its clients stay
        // reachable while super.closeClient runs.
        clientManager.destroy();

        RuntimeState.removeClientConnection();

        ServiceManagerBridge bridge = ServiceManagerBridge.getInstance();
        if (null!=bridge) {
            bridge.closePeer(this);
        }
    }

    /**
     * Returns true while closing, when no KBaseClient exists for the node's peer, or when dispatch
     * throws; otherwise it returns the client's own dispatch result.
     */
    public boolean parseData(BroadcastNode node,Object data) {
        if (true==closing) {
            return true;
        }
        boolean localResult = true;
        try {
            KBaseClient clientHandler = this.clientManager.findClient(node);
            if (clientHandler != null) {
                localResult = clientHandler.dispatch(node, data);
            } else {
                int remoteID = ClientManager.getRemotePeerID(this.api,node);
                DebugLog.log("Cannot find the user with ID "+remoteID,LogLevel.ERROR,true);
            }
        } catch (Throwable t) {
            DebugLog.log(t,LogLevel.ERROR);
        }
        return localResult;
    }

    /** Thread has been initialized.  Override
     * to catch the initial configuration data.
     */
    @Override
    public void threadInitialized(BroadcastNode node, Object configurationData) {
        // Relies on the clientManager created by initializeClient; each initialized thread
        // increments the connection counter and gets or creates the client for its peer.
        RuntimeState.addClientConnection();
        super.threadInitialized(node, configurationData);
        boolean local = isPrimaryConnection();
        this.clientManager.getOrCreateClient(local,node,this);
    }

    /** Thread is being closed.
     */
    @Override
    public void threadClosing(Object configurationData) {
        super.threadClosing(configurationData);
        RuntimeState.removeClientConnection();
    }

    /** Thread failed to connect to service.
     */
    @Override
    public void threadFailed(Object configruationData) {
        super.threadFailed(configruationData);
        RuntimeState.removeClientConnection();
    }

    /** Return true if this is a primary connection.
     * @return false for the client's own thread, otherwise the constant's embedded flag
     */
    public boolean isPrimaryConnection() {
        return (true==isClientThread() ? false : getConstant().isSkinRequired());
    }
    
    @Override
    public void zoneActivate(boolean activate) {
        super.zoneActivate(activate);
    }
    
    @Override
    public void attachingPeerClient(PeerClient client) {
        super.attachingPeerClient(client);
    }
    
    @Override
    public void detachingPeerClient(PeerClient client) {
        super.detachingPeerClient(client);
    }
    
    /**
     * Does nothing without an API; a missing or empty "search" parameter is ignored, and a
     * non-empty one is passed to performSearch, which subclasses override.
     */
    public void initializeSearchCriteria() {
    	if (null==api) {
    		return;
    	}
        String searchCriteria = api.getParam("search");
        if ((null!=searchCriteria) && (0<searchCriteria.length())) {
            performSearch(searchCriteria);
        }
    }

    /** Debug logging hook; does nothing.
     */
    protected static final void logMessage(String msg) {
    }

    protected void performSearch(String searchCriteria) {
    }

    public abstract BaseService getConstant();
    
    protected abstract ClassRef getClientServerConfigParams();
    
    protected abstract ClassRef getCookieConfigParams();

    public JPanel getPanel() {
        return super.component;
    }
     
    public PeerServiceDescriptor getServiceDescriptor() {
        return super.descriptor;
    }
    public ClientAPI getClientAPI() {
        return super.api;
    }
    
    public ConfigBinding getConfigurationHandle() {
        return configuration;
    }

    /**
     * setServerUrl, setConfigXml and getServerUrl throw IllegalStateException on every call; the
     * configuration XML is read from the service descriptor's data instead.
     */
    public void setServerUrl(String url) {
        throw new IllegalStateException();
    }
    
    public String getConfigXml() {
        return getServiceDescriptor().getData();
    }

    public void setConfigXml(String xml) {
        throw new IllegalStateException();
    }

    public String getServerUrl() {
        throw new IllegalStateException();
    }

    /**
     * set display name
     * @param displayName
     */
    public void setDisplayName(String displayName) {
        // Stores the name as instance data keyed by this service's descriptor; getDisplayName
        // reads it back and casts it to String.
        api.setInstanceData(getServiceDescriptor(),displayName);
    }
    
    public String getDisplayName() {
        return (String) api.getInstanceData(getServiceDescriptor());
    }
    
    public Dimension getMinimumSize() {
    	return getConstant().getPreferredSize();
    }

    public String getName() {
        return getConstant().getLocationName(2);
    }
    
    public String getZoneName() {
        return api.getZoneName();
    }
    
    /**
     * Appends the relative page path directly to the API's base path, so that path must end with a
     * separator for the file to resolve.
     */
    public static URL getErrorPageURL(BaseAPI api) throws MalformedURLException {
        String homepageString = api.getBasePath();
        File errorFile = new File(homepageString+"errors/0013.htm");
        return errorFile.toURL();
    }

    public static void showErrorPage(final JPanel panel,final SkinAPI skinApi,final URL url) {
        // Off the event dispatch thread, the method re-runs itself on that thread through
        // invokeAndWait, blocking the caller until the page is shown, and then returns; failures
        // on either side are only printed.
        if (false==SwingUtilities.isEventDispatchThread()) {
            try {
                SwingUtilities.invokeAndWait(new Runnable() {public void run() {
                    try {
                        showErrorPage(panel,skinApi,url);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }});
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return;
        }
        // Assumes the skin utility returns an InstanceScrollPane whose viewport view is an
        // InstanceTextPane; both casts depend on that.
        InstanceScrollPane editPane = (InstanceScrollPane) skinApi.getUtility().createTemplateTextEdit(true, true);
        InstanceTextPane contentPane = (InstanceTextPane) editPane.getViewport().getView();

        editPane.setBorder(null);
        
        contentPane.setContentType("text/html");
        contentPane.setEditable(false);
        contentPane.setBorder(null); 
        try {
            // If the URL cannot be loaded, a fixed notice replaces the page.
            contentPane.setPage(url);
        } catch (Exception ex) {
            contentPane.setText("<html><body>Service not configured</body></html>");
        }
        // Clears earlier contents and uses a null layout so the skin bounds set below place the
        // pane.
        panel.removeAll();        
        panel.setLayout(null);

        // The bound expressions pin the pane at the origin and size it to its parent;
        // resizeComponents on the enclosing skin frame then applies them.
        ComponentBounds bounds = editPane.getComponentBounds();
        bounds.setX("0");
        bounds.setY("0");
        bounds.setWidth("Parent.Width");
        bounds.setHeight("Parent.Height");
        editPane.getFrameComponent().setSkinBounded(true);
        panel.add(editPane);
        SkinWindow.getSkinFrame(panel).getSkinContentPane().resizeComponents();
    }
    
}
