package qnext.external.services.common.base;

import java.net.Socket;

import javax.swing.Icon;

import qnext.client.http.HTTPConnect;
import qnext.external.services.common.BaseService;
import qnext.external.services.common.RuntimeState;
import qnext.external.services.common.bridge.ServiceManagerBridge;
import qnext.external.services.common.config.ClassRef;
import qnext.external.services.common.config.ConfigBinding;
import qnext.external.services.common.config.SettingsStore;
import qnext.external.services.common.config.XmlConfigurator;
import qnext.external.services.common.http.HttpHandler;
import qnext.external.services.common.http.RequestInfo;
import qnext.external.services.debuglog.DebugLog;
import qnext.external.services.debuglog.DebugLog.LogLevel;
import qnext.services.DefaultServer;
import qnext.services.api.BroadcastNode;
import qnext.services.api.ServiceAPI;

/** Base class for a server side service.  Inherit from this,
 *  to make your service.
 */
public abstract class AbstractServerService extends DefaultServer
    implements ClientFactory, ConstantProvider, SettingsStore {

    /**
     * Compile-time constant; code guarded by it is left out of the build while false.
     */
    protected static final boolean         debug             = false;

    protected ClientManager    clientManager     = null;
    /** This will have the Settings configuration data! */
    protected ConfigBinding               configuration;

    protected HttpHandler httpServer;
    /**
     * Stays 0 until the first GET or POST reaches the HTTP handler, so getIdleTime counts from the
     * epoch and isIdle is true before any such request.
     */
    private   long        lastAccessTime       = 0;

    /**
     * Fifteen minutes in milliseconds: 15 * 60 * 1000 = 900000.
     */
    private static final long IDLE_TIMEOUT     = 15 * 60 * 1000;

    /**
     * When true, Internet Explorer requests for image resources get extra cache-control headers in
     * sendingResource.
     */
    protected boolean            cacheEnabled      = true;

    /** Get the identification of this service from the constant object.
     * @return identification of the service, or null if it cannot be read.
     */
    public String getIdentification() {
        // The getters below all follow one rule: any Throwable from the constant object is logged
        // and null is returned, so callers must allow null.
        String result = null;
        try {
            result = getConstant().getServerName();
        } catch (Throwable ex) {
            DebugLog.log(ex,LogLevel.ERROR);
        }
        return result;
    }

    /** Get the version of this service from the constant object.
     * @return version of the service, or null if it cannot be read.
     */
    public String getVersion() {
        String result = null;
        try {
            result = getConstant().getRuntimeVersion();
        } catch (Throwable ex) {
            DebugLog.log(ex,LogLevel.ERROR);
        }
        return result;
    }
    
    /**
     * Builds the configuration only once; later calls just reload it.
     */
    protected void initConfiguration() {
        if (null==configuration) {
            try {
                configuration = new XmlConfigurator(this, getClientServerConfigParams(), 
                                                     getServerConfigParams());
            } catch (Throwable ex) {
                DebugLog.log(ex,LogLevel.ERROR);
                // Leaves configuration null so the loadAll call below is skipped and later access
                // sees no binding.
                configuration = null;
            }
        }
        // Runs on every call, so a second call reloads the settings from their store.
        if (null!= configuration) configuration.loadAll();
    }

    /** Get the identification of the client part of this service.
     */
    public String getClientIdentification() {
        String result = null;
        try {
            result = getConstant().getClientName();
        } catch (Throwable ex) {
            DebugLog.log(ex,LogLevel.ERROR);
        }
        return result;
    }

    /** Get the version of the client part of this service.
     * @return client version, or null if it cannot be read.
     */
    public String getClientVersion() {
        String result = null;
        try {
            result = getConstant().getVersion();
        } catch (Throwable ex) {
            DebugLog.log(ex,LogLevel.ERROR);
        }
        return result;
    }

    /** Get the configuration identification of this service from the constant object.
     * @return configuration identification, or null if it cannot be read.
     */
    public String getConfigurationIdentification() {
        String result = null;
        try {
            result = getConstant().getConfigName();
        } catch (Throwable ex) {
            DebugLog.log(ex,LogLevel.ERROR);
        }
        return result;
    }

    /** Get the configuration version.
     * @return configuration version, or null if it cannot be read.
     */
    public String getConfigurationVersion() {
        String result = null;
        try {
            result = getConstant().getPluginVersion();
        } catch (Throwable ex) {
            DebugLog.log(ex,LogLevel.ERROR);
        }
        return result;
    }

    
    public final Icon getConfigurationIcon() {
        // The number passed to iconFor selects the icon kind: 1 configuration, 2 wizard, 3
        // contact.
        return iconFor(1);
    }
    
    public final Icon getWizardIcon() {
        return iconFor(2);
    }

    public final Icon getContactIcon() {
        return iconFor(3);
    }
    
    private final Icon iconFor(int kind) {
        return getConstant().getIcon(getClass(), kind);
    }
    
    /** Initialize service and set up configuration and client manager for subclasses to use.
     */
    @Override
    public boolean initializeService(String name, String version) {
        // Configuration and the client manager exist only after the base class accepts the
        // initialization; on failure both stay unset.
        boolean initialized = super.initializeService(name, version);
        if (true==initialized) {
            initConfiguration();
            // Needs the api set by the base initialization, and hands this service in as the
            // client factory.
            clientManager = new ClientManager(api, this);
        }
        // The bridge is told about this peer only after configuration and client manager are
        // ready.
        if (true==initialized) {
            ServiceManagerBridge bridge = ServiceManagerBridge.getInstance();
            if (null!=bridge) {
                bridge.initializePeer(this);
            }
        }
        return initialized;
    }
    /** Close service.  Call back to clean up...
     */
    @Override
    public void closeService() {
        try {
            // If the base close throws, the bridge is not told and httpServer is kept; the
            // exception is only logged.
            super.closeService();
            ServiceManagerBridge bridge = ServiceManagerBridge.getInstance();
            if (null!=bridge) {
                bridge.closePeer(this);
            }
            // Dropping the handler makes the process methods below return false from now on.
            httpServer=null;
        } catch (Exception ex) {
            DebugLog.log(ex,LogLevel.ERROR);
        }
    }

    // *** Aspect Methods *** //
    /** Parse data messages from clients.
     * @param node broadcast node directed back to clients
     * @param data object sent by clients.
     * @return always true.
     */
    public boolean parseData(BroadcastNode node, Object data) {
        try {
            // Throws NullPointerException, caught and logged, if the service never initialized.
            clientManager.dispatchData(node, data);
        } catch (Exception ex) {
            DebugLog.log(ex,LogLevel.ERROR);
        }
        // Returns true even when no client took the data or dispatch failed.
        return true;
    }
    
    /** notification when a thread has been added.
     *@param node broadcast node (for direction)
     * @param threadID user id of this thread
     */
    @Override
    public void threadAdded(BroadcastNode node, int threadID) {
        // Counted before the try, and threadRemoved uncounts after its try, so the count stays
        // balanced even when client setup throws.
        RuntimeState.addClientConnection();

        try {
            super.threadAdded(node, threadID);
            // A connection from this service's own server thread is never local; other connections
            // are local only when the service is embedded.
            boolean local = (true==isServerThread(node)? false : getConstant().isSkinRequired());
            clientManager.getOrCreateClient(local, node,this);
        } catch (Exception ex) {
            DebugLog.log(ex,LogLevel.ERROR);
        }
    }

    /** notification when a thread was removed.
     * @param node broadcast node (for direction)
     * @param threadID user id of this thread
     */
    @Override
    public void threadRemoved(BroadcastNode node, int threadID) {
        try {
            // The client's registry must be cleared before the base class drops the thread.
            clientManager.releaseConnection(node);
            super.threadRemoved(node, threadID);
        } catch (Exception ex) {
            DebugLog.log(ex,LogLevel.ERROR);
        }
        RuntimeState.removeClientConnection();
    }

    /** Return true if the node's active thread is this service's server thread.
     * @param node broadcast node (for direction)
     *@return true if this is the server thread.
     */
    public boolean isServerThread(BroadcastNode node) {
        int serverID = api.getServerThreadID();
        // Compares the thread active on this node with the server's own thread id.
        return (api.getActiveThreadID(node)==serverID);
    }

    /** Return content searchable object
     * @return searchable string.
     */
    @Override
    public String getContentSearchData() {
        return super.getContentSearchData();
    }
    
    /** Debug logging hook; does nothing.
     */
    protected static final void logMessage(String msg) {
    }

    public String getName() {
        return getConstant().getLocationName(3);
    }
    
    public ConfigBinding getConfiguration() {
        return configuration;
    }
    
    public abstract BaseService getConstant();

    protected abstract ClassRef getClientServerConfigParams();
    
    protected abstract ClassRef getServerConfigParams();
    
    public void setServerUrl(String url) {
        // These settings cannot be changed on the server side; each setter always throws.
        throw new IllegalStateException();
    }
    
    public String getConfigXml() {
        return configurationData;
    }

    public void setConfigXml(String xml) {
        throw new IllegalStateException();
    }

    public String getServerUrl() {
        return serverData;
    }

    /**
     * set display name
     * @param displayName
     */
    public void setDisplayName(String displayName) {
        throw new IllegalStateException();
    }
    
    public String getDisplayName() {
        // A server service has no display name; this always throws.
        throw new IllegalStateException();
    }

    public ServiceAPI getServiceAPI() {
        return api;
    }

    public String getZoneName() {
        return api.getZoneName();
    }

    protected HttpHandler createHTTPServer() {
        // No HTTP support by default; subclasses override this to supply a handler.
        return null;
    }
    
    public boolean processPost(HTTPConnect data) {
        boolean handled = false;
        if (null != httpServer) {
            lastAccessTime = System.currentTimeMillis();
            // The number tells the handler the request kind: 1 GET, 2 POST, 3 resource.
            handled = httpServer.handle(data, 2);
        }
        return handled;
    }

    public boolean processGet(HTTPConnect data) {
        boolean handled = false;
        if (null != httpServer) {
            lastAccessTime = System.currentTimeMillis();
            handled = httpServer.handle(data, 1);
        }
        return handled;
    }

    /**
     * Resource requests do not update lastAccessTime, so they do not keep the service from going
     * idle.
     */
    public boolean processResourceRequest(HTTPConnect data) {
        boolean handled = false;
        if (null != httpServer) {
            handled = httpServer.handle(data, 3);
        }
        return handled;
    }        
    
    public long getIdleTime() {
        return System.currentTimeMillis() - lastAccessTime;
    }
    
    public boolean isIdle() {
        // True only once more than 900000 ms have passed since the last GET or POST.
        return IDLE_TIMEOUT < getIdleTime();
    }

    public boolean sendingResource(HTTPConnect data, String resourceName) {
        // Resources named _*.js are sent marked as gzip encoded
        if (resourceName.startsWith("_") && resourceName.endsWith(".js")) {
            data.response.addHeader("Content-Encoding", "gzip");
        }
        // Only requests from Internet Explorer get these headers; other browsers get none.
        if (true==cacheEnabled && RequestInfo.isMsie(data)) {
            String lcResourceName = resourceName.toLowerCase();
            // Matched by suffix on the lowercased name, so both "a.GIF" and "a.gif" match.
            boolean cacheableResources = 
                lcResourceName.endsWith("gif") ||
                lcResourceName.endsWith("jpg") || 
                lcResourceName.endsWith("png") || 
                lcResourceName.endsWith("bmp");
            if (true == cacheableResources) {
                data.response.addHeader("Cache-control", "post-check=3600,pre-check=43200");
            }
        }
        return true;
    }
    
    /** Process a child connection for HTTP/TCP processing.
     *@param data Connected socket to HTML/TCP service.
     *@param origThreadID thread ID of this zone.
     *@param socket socket of the connection.
     */
    @Override
    public void processChildConnection(HTTPConnect data, int origThreadID, Socket socket) {
        super.processChildConnection(data, origThreadID, socket);
    }

    /** Return support level of this service.
     *  @return service level of reporting service.
     */
    public int getSupportLevel() {
        int result = doGetSupportLevel();

        // The HTTP handler is created lazily, on the first call that reports level 1, and only
        // once.
        if (1==result && null==httpServer) httpServer = createHTTPServer(); 

        return result;
    }

    /** Safe version to return support level of this service (for subclasses).
     *  @return service level of reporting service.
     */
    public int  doGetSupportLevel() {
          // Default level 1, which lets getSupportLevel create the HTTP handler.
          return 1;
    }
    
}
