/*
 * Server side of a service. initializeService reads the settings store, creates a ClientRegistry
 * and registers with ServerRegistry, and closeService unregisters. Broadcast threads that join and
 * leave are mirrored into the registry and counted by ThreadTracker, and incoming data is handed
 * to the registry. HTTP GET, POST and resource requests go to an HttpHandler that getSupportLevel
 * creates lazily through createHTTPServer; GET and POST record the time that idle detection uses.
 */
package qnext.external.services.common.client;

import java.net.Socket;
import java.util.Date;

import javax.swing.Icon;

import qnext.client.http.HTTPConnect;
import qnext.external.services.common.BaseService;
import qnext.external.services.common.ThreadTracker;
import qnext.external.services.common.http.HttpHandler;
import qnext.external.services.common.http.HttpResponse;
import qnext.external.services.common.server.registry.ServerRegistry;
import qnext.external.services.common.xml.DataHandlerBase;
import qnext.external.services.common.xml.TypeBinding;
import qnext.external.services.common.xml.XmlDataHandler;
import qnext.external.services.common.xml.XmlTextSlots;
import qnext.external.services.debuglog.DebugLog;
import qnext.services.DefaultServer;
import qnext.services.api.BroadcastNode;
import qnext.services.api.ServiceAPI;

public abstract class BaseServer extends DefaultServer implements ClientObjectFactory, ConfigurableProvider, XmlTextSlots {
	protected static final boolean DISABLED = false;
	protected ClientRegistry registry = null;
	protected DataHandlerBase store;
	protected HttpHandler httpServer;
	/**
	 * Milliseconds of the last GET or POST; it starts at 0, so before any request getIdleTime is
	 * the whole current clock value and isIdle is already true.
	 */
	private long lastRequestTime = 0L;
	// time without GET/POST requests after which the server counts as idle
	private static final long IDLE_TIMEOUT = 900000L;

	public String getIdentification() {
		String id = null;

		try {
			id = getConstant().getServerName();
		} catch(Throwable e) {
			DebugLog.logError(e, DebugLog.Level.ERROR);
		}

		return id;
	}

	public String getVersion() {
		String version = null;

		try {
			version = getConstant().getVersion();
		} catch(Throwable e) {
			DebugLog.logError(e, DebugLog.Level.ERROR);
		}

		return version;
	}

	/**
	 * A store constructor that throws is logged and leaves store null, and the read is skipped, so
	 * getStore can return null.
	 */
	protected void initConfiguration() {
		if (null == store) {
			try {
				store = new XmlDataHandler(this, getClientServerConfigParams(), getServerConfigParams());
			} catch(Throwable e) {
				DebugLog.logError(e, DebugLog.Level.ERROR);
				store = null;
			}
		}

		if (null != store)
			store.read();
	}

	/**
	 * The client and configuration name and version accessors read the same descriptor, and each
	 * logs a failure and returns null.
	 */
	public String getClientIdentification() {
		String id = null;

		try {
			id = getConstant().getClientName();
		} catch(Throwable e) {
			DebugLog.logError(e, DebugLog.Level.ERROR);
		}

		return id;
	}

	public String getClientVersion() {
		String version = null;

		try {
			version = getConstant().getRuntimeVersion();
		} catch(Throwable e) {
			DebugLog.logError(e, DebugLog.Level.ERROR);
		}

		return version;
	}

	public String getConfigurationIdentification() {
		String id = null;

		try {
			id = getConstant().getConfigName();
		} catch(Throwable e) {
			DebugLog.logError(e, DebugLog.Level.ERROR);
		}

		return id;
	}

	public String getConfigurationVersion() {
		String version = null;

		try {
			version = getConstant().getPluginVersion();
		} catch(Throwable e) {
			DebugLog.logError(e, DebugLog.Level.ERROR);
		}

		return version;
	}

	public final Icon getConfigurationIcon() {
		return getIcon(1);
	}

	public final Icon getWizardIcon() {
		return getIcon(2);
	}

	public final Icon getContactIcon() {
		return getIcon(3);
	}

	/**
	 * Passes the runtime subclass along with icon type 1, 2 or 3 from the three public getters.
	 */
	private final Icon getIcon(int iconType) {
		return getConstant().getIcon(getClass(), iconType);
	}

	/**
	 * The registry and server registration happen only if the inherited initialization succeeded;
	 * a missing ServerRegistry instance just skips registration.
	 */
	public boolean initializeService(String instanceID, String guid) {
		boolean result = super.initializeService(instanceID, guid);

		if (true == result) {
			initConfiguration();
			registry = new ClientRegistry(api, this);
		}

		if (true == result) {
			ServerRegistry serverRegistry = ServerRegistry.getInstance();

			if (null != serverRegistry)
				serverRegistry.register(this);
		}

		return result;
	}

	/**
	 * An exception from the inherited close or from unregistering is logged, and httpServer is
	 * then left set; otherwise it is dropped, and getSupportLevel may create it again.
	 */
	public void closeService() {
		try {
			super.closeService();
			ServerRegistry serverRegistry = ServerRegistry.getInstance();

			if (null != serverRegistry)
				serverRegistry.unregister(this);

			httpServer = null;
		} catch(Exception e) {
			DebugLog.logError(e, DebugLog.Level.ERROR);
		}
	}

	/**
	 * Always reports the data as handled, even when the registry throws.
	 */
	public boolean parseData(BroadcastNode node, Object data) {
		try {
			registry.parseData(node, data);
		} catch(Exception e) {
			DebugLog.logError(e, DebugLog.Level.ERROR);
		}

		return true;
	}

	/**
	 * ThreadTracker counts the thread before anything can fail, and threadRemoved always counts it
	 * out. The server's own thread gets a client without skin; other threads follow the
	 * descriptor's isSkinRequired.
	 */
	public void threadAdded(BroadcastNode node, int index) {
		ThreadTracker.threadStarted();

		try {
			super.threadAdded(node, index);
			boolean flag;

			if (true == isServerThread(node))
				flag = false;
			else
				flag = getConstant().isSkinRequired();

			registry.getOrCreateClient(flag, node, this);
		} catch(Exception e) {
			DebugLog.logError(e, DebugLog.Level.ERROR);
		}
	}

	public void threadRemoved(BroadcastNode node, int index) {
		try {
			registry.fetchItem(node);
			super.threadRemoved(node, index);
		} catch(Exception e) {
			DebugLog.logError(e, DebugLog.Level.ERROR);
		}

		ThreadTracker.threadEnded();
	}

	public boolean isServerThread(BroadcastNode node) {
		int serverThreadID = api.getServerThreadID();
		return api.getActiveThreadID(node) == serverThreadID;
	}

	public String getContentSearchData() {
		return super.getContentSearchData();
	}

	protected static final void reserved(String reason) {
	}

	/**
	 * Prints a trace line of the service; DISABLED is a compile-time constant, so the body goes
	 * when it is false.
	 */
	protected static final void traceService(String message) {
		if (DISABLED)
			System.out.println(message);
	}

	public String getName() {
		return getConstant().getLocationName(3);
	}

	public DataHandlerBase getStore() {
		return store;
	}

	public abstract BaseService getConstant();

	protected abstract TypeBinding getClientServerConfigParams();
	protected abstract TypeBinding getServerConfigParams();

	/**
	 * configurationData and serverData are read-only here: every setter, and the tertiary getter,
	 * throws IllegalStateException.
	 */
	public void setSecondaryText(String text) {
		throw new IllegalStateException();
	}

	public String getSecondaryText() {
		return configurationData;
	}

	public void setPrimaryText(String string) {
		throw new IllegalStateException();
	}

	public String getPrimaryText() {
		return serverData;
	}

	public void setTertiaryText(String string) {
		throw new IllegalStateException();
	}

	public String getTertiaryText() {
		throw new IllegalStateException();
	}

	public ServiceAPI getServiceAPI() {
		return api;
	}

	public String getZoneName() {
		return api.getZoneName();
	}

	protected HttpHandler createHTTPServer() {
		return null;
	}

	/**
	 * Returns false when no handler exists. Handle mode 2 is used for POST, 1 for GET and 3 for
	 * resources, and only the first two refresh lastRequestTime.
	 */
	public boolean processPost(HTTPConnect connect) {
		boolean result = false;

		if (null != httpServer) {
			lastRequestTime = System.currentTimeMillis();
			result = httpServer.handle(connect, 2);
		}

		return result;
	}

	public boolean processGet(HTTPConnect connect) {
		boolean result = false;

		if (null != httpServer) {
			lastRequestTime = System.currentTimeMillis();
			result = httpServer.handle(connect, 1);
		}

		return result;
	}

	public boolean processResourceRequest(HTTPConnect connect) {
		boolean result = false;

		if (null != httpServer)
			result = httpServer.handle(connect, 3);

		return result;
	}

	/**
	 * For example, a GET at time t and a call at t + 1000000 gives 1000000, which exceeds
	 * IDLE_TIMEOUT, so isIdle is true.
	 */
	public long getIdleTime() {
		return System.currentTimeMillis() - lastRequestTime;
	}

	public boolean isIdle() {
		return IDLE_TIMEOUT < getIdleTime();
	}

	/**
	 * Names starting with an underscore and ending in .js get a gzip Content-Encoding. When
	 * caching is allowed, names ending in gif, jpg, png or bmp (any case, no dot required) get
	 * cache-control and Expires headers. It always returns true.
	 */
	public boolean sendingResource(HTTPConnect connect, String resource) {
		if (resource.startsWith("_") && resource.endsWith(".js"))
			connect.response.addHeader("Content-Encoding", "gzip");

		if (connect.getAllowCache()) {
			String lowerName = resource.toLowerCase();

			if (lowerName.endsWith("gif") || lowerName.endsWith("jpg") || lowerName.endsWith("png") || lowerName.endsWith("bmp")) {
				connect.response.addHeader("Cache-control", "post-check=3600,pre-check=43200");
				// images expire after 30 days
				Date date = new Date();
				date.setTime(date.getTime() + 2592000000L);
				String expires = HttpResponse.formatDate(date);
				connect.response.addHeader("Expires", expires);
			}
		}

		return true;
	}

	public void processChildConnection(HTTPConnect connect, int index, Socket socket) {
		super.processChildConnection(connect, index, socket);
	}

	/**
	 * Creates the HTTP handler lazily, only for support level 1; a null from createHTTPServer
	 * leaves the field null, and it is tried again on the next call.
	 */
	public int getSupportLevel() {
		int supportLevel = getSupportMode();

		if (1 == supportLevel && null == httpServer)
			httpServer = createHTTPServer();

		return supportLevel;
	}

	/**
	 * A subclass overriding this also decides whether an HTTP handler is ever created.
	 */
	public int getSupportMode() {
		return 1;
	}
}
