package qnext.external.services.base;

import java.net.Socket;

import javax.swing.Icon;

import qnext.client.http.HTTPConnect;
import qnext.external.services.ui.ProcessState;
import qnext.external.services.ui.ServiceInfo;
import qnext.external.services.http.RequestContext;
import qnext.external.services.http.RequestHandler;
import qnext.external.services.core.lifecycle.registry.ServiceRegistry;
import qnext.external.services.xml.BaseXmlBinding;
import qnext.external.services.xml.XmlBinding;
import qnext.external.services.xml.XmlBindingSpec;
import qnext.external.services.xml.XmlHolder;
import qnext.external.services.debuglog.DebugLog;
import qnext.external.services.debuglog.DebugLog.LogLevel;
import qnext.services.DefaultServer;
import qnext.services.api.ServiceAPI;

/**
 * Superclass for external server services.
 */
public abstract class AbstractServerService extends DefaultServer implements ClientObjectFactory, ConstantProvider,
        XmlHolder {

    protected static final boolean UNUSED_FLAG = false;

    /**
     * Manager of the per-thread client objects.
     */
    protected UserManager handler = null;

    /***********************************
     * The data store for application configuration: reads, updates and saves data.
     ************************************/
    protected BaseXmlBinding configStore;
    protected RequestHandler httpServer;

    /**
     * Time of the last GET or POST request.
     */
    private long lastActivity = 0;

    /**
     * Idle threshold in milliseconds.
     */
    private static final long IDLE_TIMEOUT_MS = 15 * 60 * 1000;

    /**
     * Flag used in MSIE resource processing.
     */
    protected boolean cachingEnabled = true;

    // ///////////////////////////////// ClientServices section

    /**
     * Get identification.
     *
     * @return the server identification
     */
    public String getIdentification() {
        String s = null;
        try {
            s = getConstant().getServerName();
        } catch (Throwable ex) {
            DebugLog.log(ex, LogLevel.ERROR);
        }
        return s;
    }

    /**
     * Get Version.
     *
     * @return the current service version
     */
    public String getVersion() {
        String s = null;
        try {
            s = getConstant().getCurrentVersion();
        } catch (Throwable ex) {
            DebugLog.log(ex, LogLevel.ERROR);
        }
        return s;
    }

    /**
     * Create the configuration store for this service, if not yet created, and load it.
     */
    protected void createConfigService() {
        if (null == configStore) {
            try {
                configStore = new XmlBinding(this, getClientServerConfigParams(), getServerConfigParams());
            } catch (Throwable ex) {
                DebugLog.log(ex, LogLevel.ERROR);
                configStore = null;
            }
        }
        if (null != configStore) {
            configStore.loadAll();
        }
    }

    /**
     * Get client identification.
     *
     * @return the client identification.
     */
    public String getClientIdentification() {
        String s = null;
        try {
            s = getConstant().getClientName();
        } catch (Throwable ex) {
            DebugLog.log(ex, LogLevel.ERROR);
        }
        return s;
    }

    /**
     * Get the version of the client management.
     *
     * @return the current version of the client service.
     */
    public String getClientVersion() {
        String s = null;
        try {
            s = getConstant().getVersion();
        } catch (Throwable ex) {
            DebugLog.log(ex, LogLevel.ERROR);
        }
        return s;
    }

    /**
     * Get the identification of the server configuration.
     *
     * @return the configuration identification
     */
    public String getConfigurationIdentification() {
        String s = null;
        try {
            s = getConstant().getConfigName();
        } catch (Throwable ex) {
            DebugLog.log(ex, LogLevel.ERROR);
        }
        return s;
    }

    /**
     * Get Configuration Version.
     *
     * @return the version of the current configuration.
     */
    public String getConfigurationVersion() {
        String s = null;
        try {
            s = getConstant().getDefaultVersion();
        } catch (Throwable ex) {
            DebugLog.log(ex, LogLevel.ERROR);
        }
        return s;
    }

    /**
     * Get icon.
     *
     * @return the configuration icon
     */
    public final Icon getConfigurationIcon() {
        return getIcon(1);
    }

    /**
     * Get Wizard Icon.
     *
     * @return the wizard configuration icon.
     */
    public final Icon getWizardIcon() {
        return getIcon(2);
    }

    /**
     * Get the basic icon.
     *
     * @return the basic icon
     */
    public final Icon getContactIcon() {
        return getIcon(3);
    }

    private final Icon getIcon(int which) {
        return getConstant().getIcon(getClass(), which);
    }

    /**
     * Initialize local data and start services.
     *
     * @return true if initialization done successfully
     */
    @Override
    public boolean initializeService(String options, String icc) {
        boolean ok = super.initializeService(options, icc);
        if (true == ok) {
            // The config store and user manager are created only after the superclass initializes
            // successfully; on failure handler stays null.
            createConfigService();
            handler = new UserManager(api, this);
        }
        if (true == ok) {
            // register with the service registry
            ServiceRegistry h = ServiceRegistry.getInstance();
            // Registration is skipped without error when no registry instance is available.
            if (null != h) {
                h.register(this);
            }
        }
        return ok;
    }

    /**
     * Close the service. Exceptions are logged, not thrown.
     */
    @Override
    public void closeService() {
        try {
            super.closeService();
            // unregister from the service registry
            ServiceRegistry h = ServiceRegistry.getInstance();
            if (null != h) {
                h.unregister(this);
            }
            // allow collecting unused servers
            httpServer = null;
        } catch (Exception ex) {
            DebugLog.log(ex, LogLevel.ERROR);
        }
    }

    /**
     * Hook to handle a block of data.
     */
    public boolean parseData(qnext.services.api.BroadcastNode thread, Object o) {
        try {
            // If initialization failed, handler is null and the exception is logged; this method
            // returns true in every case.
            handler.routeData(thread, o);
        } catch (Exception ex) {
            DebugLog.log(ex, LogLevel.ERROR);
        }

        return true;
    }

    /**
     * Increases the client count and creates the client object for the added thread.
     */
    @Override
    public void threadAdded(qnext.services.api.BroadcastNode thread, int timeout) {
        // The client count grows before the work in the try block, so it counts the thread even if
        // creating the client object fails.
        ProcessState.addClient();
        boolean s;

        try {
            super.threadAdded(thread, timeout);
            // The server's own thread always gets false; other threads get the plugin flag of the
            // constant.
            if (true == isServerThread(thread)) {
                s = false;
            } else {
                s = getConstant().isPlugin();
            }
            handler.getOrCreateClientObject(s, thread, this);
        } catch (Exception ex) {
            DebugLog.log(ex, LogLevel.ERROR);
        }
    }

    /**
     * Handles the client object of the removed thread and decreases the client count. Mandatory call from derived classes!
     */
    @Override
    public void threadRemoved(qnext.services.api.BroadcastNode thread, int closureMode) {
        try {
            handler.getClientEntry(thread);
            super.threadRemoved(thread, closureMode);
        } catch (Exception ex) {
            DebugLog.log(ex, LogLevel.ERROR);
        }
        // Outside the try block, so the count always drops even if removal throws; this pairs with
        // addClient in threadAdded.
        ProcessState.removeClient();
    }

    /**
     * Call-back to tell us whether this thread is the server's thread.
     *
     * @param ctx used to locate the thread
     */
    public boolean isServerThread(qnext.services.api.BroadcastNode ctx) {
        int serverThreadId = api.getServerThreadID();
        // A thread is the server's when its active thread id equals the API's server thread id.
        return api.getActiveThreadID(ctx) == serverThreadId;
    }

    /**
     * Returns the inherited search data.
     */
    @Override
    public String getContentSearchData() {
        return super.getContentSearchData();
    }

    protected static final void logDeprecated(String msg)
    {
    }

    /**
     * Get the name of this service.
     *
     * @return a string with the name
     */
    public String getName() {
        return getConstant().getLocationName(3);
    }

    // ///////////////////////////////// ClientServer Section for Configuration Maintenance Optional Support

    /**
     * Get the embedded configuration.
     *
     * @return the configuration store of this service
     */
    public BaseXmlBinding getConfigurationStore() {
        return configStore;
    }

    /**
     * Get the kind of the configuration.
     *
     * @return the configuration user control constant
     */
    public abstract ServiceInfo getConstant();

    /**
     * Document parameter specification for the client configuration.
     *
     * @return a XmlBindingSpec object
     */
    protected abstract XmlBindingSpec getClientServerConfigParams();

    /**
     * Document parameter specification for the server configuration.
     *
     * @return a XmlBindingSpec object
     */
    protected abstract XmlBindingSpec getServerConfigParams();

    // ///////////////////////////////// ClientServices and ClientServer Common Section

    /**
     * Not applicable.
     */
    public void setServiceXml(String xml) {
        throw new IllegalStateException();
    }

    /**
     * Get the XML string describing this service configuration.
     *
     * @return the XML string with the service configuration
     */
    public String getServiceXml() {
        return configurationData;
    }

    /**
     * Replaces the primary metadata - NOT SUPPORTED.
     *
     * @param xml data to replace
     */
    public void setPrimaryXml(String xml) {
        throw new IllegalStateException();
    }

    /**
     * Get the XML string describing the primary data.
     *
     * @return primary zone metadata
     */
    public String getPrimaryXml() {
        return serverData;
    }

    /**
     * Not applicable.
     */
    public void setClientXml(String xml) {
        throw new IllegalStateException();
    }

    /**
     * Not applicable.
     */
    public String getClientXml() {
        throw new IllegalStateException();
    }

    // ///////////////////////////// Protocol Contributed

    /**
     * Get the API connection.
     *
     * @return the API connection
     */
    public ServiceAPI getServiceAPI() {
        return api;
    }

    /**
     * Get the zone name.
     *
     * @return the effective name of the current zone
     */
    public String getZoneName() {
        return api.getZoneName();
    }

    protected RequestHandler createHTTPServer() {
        return null;
    }

    /**
     * Return whether the impl processed the request.
     *
     * @param context the context of the request
     */
    public boolean processPost(HTTPConnect context) {
        boolean ok = false;
        if (null != httpServer) {
            // touch activity count
            lastActivity = System.currentTimeMillis();
            // process request
            ok = httpServer.handleRequest(context, 2);
        }
        return ok;
    }

    /**
     * Called for http GET requests.
     *
     * @param context the context of the request
     */
    public boolean processGet(HTTPConnect context) {
        boolean ok = false;
        if (null != httpServer) {
            // touch activity count
            lastActivity = System.currentTimeMillis();
            // process request
            ok = httpServer.handleRequest(context, 1);
        }
        return ok;
    }

    /**
     * Called for http resource requests.
     *
     * @param context the context of the request
     */
    public boolean processResourceRequest(HTTPConnect context) {
        boolean ok = false;
        if (null != httpServer) {
            // Resource requests do not update lastActivity, so they do not keep the service from
            // going idle.
            ok = httpServer.handleRequest(context, 3);
        }
        return ok;
    }

    /**
     * Return the time since last request.
     */
    public long getIdleTime() {
        // lastActivity starts at 0, so before the first GET or POST the idle time is the whole
        // epoch time and isIdle is true.
        return System.currentTimeMillis() - lastActivity;
    }

    /**
     * Return whether the time elapsed since last activity exceeds the idle threshold.
     */
    public boolean isIdle() {
        return IDLE_TIMEOUT_MS < getIdleTime();
    }

    /**
     * The service is informed about the resource sent. Useful to control http parameters.
     *
     * @param context  request context
     * @param resource sent resource
     */
    public boolean sendingResource(HTTPConnect context, String resource) {
        // create a gzip header if it is a gzip file
        if (resource.startsWith("_") && resource.endsWith(".js")) {
            context.response.addHeader("Content-Encoding", "gzip");
        }
        // add a cache-control header for images in MSIE
        if (true == cachingEnabled) {
            if (RequestContext.isMsieAgent(context)) {
                resource = resource.toLowerCase();
                // Test the lowercased name so that ".GIF" and ".gif" are treated the same.
                boolean noCache = resource.endsWith("gif") || resource.endsWith("jpg")
                        || resource.endsWith("png") || resource.endsWith("bmp");
                if (noCache) {
                    context.response.addHeader("Cache-control", "post-check=3600,pre-check=43200");
                }
            }
        }
        return true;
    }

    @Override
    public void processChildConnection(HTTPConnect context, int ii, Socket socket) {
        super.processChildConnection(context, ii, socket);
    }

    /**
     * Define which interfaces this service implements.
     */
    public int getSupportLevel() {
        int supportLevel = getBaseSupportLevel();
        // The HTTP handler is created lazily, on the first call that reports support level 1, and
        // only while none exists.
        if (1 == supportLevel && null == httpServer) {
            httpServer = createHTTPServer();
        }
        return supportLevel;
    }

    /**
     * Define which interfaces this service implements.
     */
    public int getBaseSupportLevel() {
        return 1;
    }

}
