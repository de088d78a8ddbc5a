/*
 * Groups a set of PeerServiceSession objects under one named zone and ties them to the server.
 * register and unregister announce the zone through the server's HTTP client and connect or
 * disconnect every session. Incoming PeerThreads are tracked by uid in a table, and static
 * SubscriptionListeners are told whenever the count changes. As an HTTPService, the zone answers
 * GET and resource requests by handing the shared services list to its ZoneResourceHandler. The
 * main service, found through the server's host services and configurations, decides whether the
 * zone offers a web page. writeXml writes the zone's fields, advertisement, invitation settings
 * and services into the configuration. Loops over the synchronized services list either hold its
 * lock or walk a toArray snapshot.
 */
package qnext.client.user;

import com.zalrelix.sax.Utility;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.List;

import javax.swing.tree.DefaultMutableTreeNode;

import qnext.client.http.HTTPConnect;
import qnext.client.implement.HTTPAuthenticate;
import qnext.client.implement.HTTPService;
import qnext.client.implement.PeerConfiguration;
import qnext.client.implement.PeerService;
import qnext.client.server.PeerThread;
import qnext.client.server.QNextServer;
import qnext.gui.LocalZoneTree;
import qnext.services.proxy.PeerServiceCalls;

/**
 * <p>
 * Zones consist of a logical group of services offering
 * a collection of display information.
 * </p>
 */
public final class Zone implements PeerThread.ShutdownListener, HTTPService, HTTPAuthenticate {
        // the zone's optional descriptive string
        private String name = "";

        // the unique identifier for the zone
        private int uid = 0;

        // the services for the zone.
        private List services = Collections.synchronizedList(new ArrayList());

        // the advertisement options for the group.
        private Advertisement advertisement = new Advertisement();

        // the wizard enabled status for network examination
        private boolean wizard = false;

        // the optional group hash, for protection only
        private String hash = null;

        // whether or not this group is shutting down
        private boolean shuttingDown = false;

        // the left-hand tree display
        private DefaultMutableTreeNode treeNode = new DefaultMutableTreeNode(this);

        // the current active threads for the zone.
        private Hashtable threads = new Hashtable();

        // the peer listeners
        private static List listeners = Collections.synchronizedList(new ArrayList());

        // the parent server
        private QNextServer server;

        // the resource handler for http
        private ZoneResourceHandler resourceHandler;

        // the invitation listing for access to this zone
        private InvitationList settings = new InvitationList();

	// whether or not access to this zone is restricted
	private boolean restricted = false;

        // the offsets kept from the zone this one replaces, and that zone
        private java.awt.Rectangle offsets = null;
        private Zone sourceZone = null;

        /**
         * <p>
         * Creates a zone attached to the specified server.
         * </p>
         */
        public Zone(QNextServer server) {
                // The handler is built with both the server and this zone, so it can read the
                // zone's name and main service when it serves pages.
                this.server = server;
                this.resourceHandler = new ZoneResourceHandler(server, this);
        }

        /**
         * <p>
         * Adds a peer session listener.
         * </p>
         * 
         * @param listener
         *                The listener to notify of thread count changes.
         */
        public static void addListener(SubscriptionListener listener) {
                // listeners is static, so a listener added here hears thread-count changes from
                // every zone; each callback passes the zone that changed.
                listeners.add(listener);
        }

        /**
         * <p>
         * Removes a peer session listener.
         * </p>
         * 
         * @param listener
         *                The listener to no longer notify.
         */
        public static void removeListener(SubscriptionListener listener) {
                listeners.remove(listener);
        }

        /**
         * <p>
         * Builds a HTTP URL using the specified server ID and service name.
         * </p>
         * 
         * @param id
         *                The server integer.
         * 
         * @param hash
         *                The node's unique hash.
         * 
         * @return The node's full path URL.
         */
        public static String buildUrl(int id, String hash) {
                // Debug mode switches only the domain; the layout stays the same. For id 7 and
                // hash "abc", the host starts with "7." followed by the domain and the path is
                // "/7/abc/". The id appears twice, and the result always ends in a slash.
                String domain = QNextServer.isDebugMode() 
                        ? "staging.example"
                        : "service.example";

                StringBuffer buffer = new StringBuffer();

                buffer.append("http://");
                buffer.append(id);
                buffer.append(".");
                buffer.append(domain);
                buffer.append("/");
                buffer.append(id);
                buffer.append("/");
                buffer.append(hash);
                buffer.append("/");
                
                return buffer.toString();
        }

        /**
         * <p>
         * Retrieves the invitation info for this zone.
         * </p>
         * 
         * @return The invitation info.
         */
        public InvitationList getSettings() {
                return settings;
        }

        /**
         * <p>
         * Notifies any listeners of an update to the attached network manager
         * based on the current thread count.
         * </p>
         */
        private void notifyListeners() {
                // Holds the list's lock for the whole walk, so another thread cannot add or remove
                // a listener between the size check and get. Each listener receives this zone and
                // the thread table's current size.
                synchronized (listeners) {
                        for (int j = 0; j < listeners.size(); j++) {
                                ((SubscriptionListener) listeners.get(j)).onSubscriptionChanged(this, threads.size());
                        }
                }
        }

        /**
         * <p>
         * Retrieves the name of the service group.
         * </p>
         * 
         * @return The service group's name.
         */
        public String toString() {
                return name;
        }

        /**
         * <p>
         * Retrieves the root tree node for the zone.
         * </p>
         * 
         * @return The tree node.
         */
        public DefaultMutableTreeNode getTreeNode() {
                return treeNode;
        }

        /**
         * <p>
         * Retrieves the name of the zone.
         * </p>
         * 
         * @return The zone's name.
         */
        public String getName() {
                return name;
        }

        /**
         * <p>
         * Assigns a name for the service.
         * </p>
         * 
         * @param name
         *                The name for the service.
         */
        public void setName(String name) {
                // The name passes through LocalZoneTree.sanitizeName, so getName and toString may
                // return something other than the string given.
                this.name = LocalZoneTree.sanitizeName(name);
        }

        /**
         * <p>
         * Retrieves whether or not the wizard is enabled for the zone.
         * </p>
         * 
         * @return The wizard enabled status.
         */
        public boolean isWizard() {
                return wizard;
        }

        /**
         * <p>
         * Specifies whether or not the wizard is enabled for the zone.
         * </p>
         * 
         * @param wizard
         *                The new network wizard status.
         */
        public void setWizard(boolean wizard) {
                this.wizard = wizard;
        }

        /**
         * <p>
         * Retrieves the advertisement options for the session, including
         * keywords string and active and advertise status.
         * </p>
         * 
         * @return The advertise options.
         */
        public Advertisement getAdvertisement() {
                return advertisement;
        }

        /**
         * <p>
         * Retrieves the group's hash. If this is null, then it the group is
         * public.
         * </p>
         * 
         * @return The optional group hash.
         */
        public String getHash() {
                return hash;
        }

        /**
         * <p>
         * Assigns the hash; the string "null" clears it.
         * </p>
         * 
         * @param value
         *                The group's hash.
         */
        public void setHash(String value) {
                // writeXml prints a null hash as the text null. This turns that text, in any
                // letter case, back into a real null, which marks the zone public.
                if (value != null && value.equalsIgnoreCase("null"))
                        value = null;

                hash = value;
        }
        
        /**
         * <p>
         * Replaces and clears current settings with settings from another zone.
         * As using this method would render the other object useless, it should
         * only ever be called just before discarding it.
         * </p>
         * 
         * @param other
         *                The other zone to replace with.
         */
        public void copySettingsFrom(Zone other) {
                // Moves rather than copies. The other zone's reference is cleared, so calling
                // getSettings on it afterwards returns null, and its writeXml no longer has
                // settings to write.
                settings = other.settings;
                other.settings = null;
        }
        
        /**
         * <p>
         * Retrieves the uid of the zone, which is updated each time the zone is
         * modified locally. Only used for configuration.
         * </p>
         * 
         * @return The zone identifier.
         */
        public int getUid() {
                return uid;
        }

        /**
         * <p>
         * Assigns the uid or unique identifier of the zone.
         * </p>
         * 
         * @param uid
         *                The new Zone identifier.
         */
        public void setUid(int uid) {
                this.uid = uid;
        }

        /**
         * <p>
         * Registers the zone and connects all of its local services.
         * </p>
         */
        public void register() {
                // The HTTP client's return value replaces the current hash, so a zone registered
                // with a null hash may get one here. Sessions are then connected one by one while
                // the list's lock is held, so no service can be added during the loop.
                this.hash = server.getHttpClient().register(getHash(), this);

                synchronized (services) {
                        for (int i = 0; i < services.size(); i++)
                                ((PeerServiceSession) services.get(i)).connect();
                }
        }

        /**
         * <p>
         * Reverses the registration process on the current http service.
         * </p>
         */
        public void unregister(boolean system) {
                // Unregisters with the current hash, then disconnects every session and passes
                // system through unchanged. The stored hash itself is not cleared.
                server.getHttpClient().unregister(getHash());

                synchronized (services) {
                        for (int i = 0; i < services.size(); i++)
                                ((PeerServiceSession) services.get(i)).disconnect(system);
                }
        }

        /**
         * <p>
         * Notifies the zone that it is shutting down, and no connections will
         * be permitted.
         * </p>
         * 
         * @param enable
         *                True to enable shutdown.
         */
        public void setShuttingDown(boolean enable) {
                shuttingDown = enable;
        }

        /**
         * <p>
         * Retrieves whether or not the zone is shutting down or not.
         * </p>
         * 
         * @return The shutting down status.
         */
        public boolean isShuttingDown() {
                return shuttingDown;
        }

        /**
         * <p>
         * Adds a new thread to the zone.
         * </p>
         * 
         * @param thread
         *                The thread to add.
         */
        public void addThread(PeerThread thread) {
                // While the zone is shutting down, a new thread is closed at once and never enters
                // the table or reaches the listeners. Otherwise the zone subscribes to the
                // thread's shutdown, which later calls threadShutDownCallback to take it out
                // again.
                if (isShuttingDown()) {
                        thread.closeAndAbort();
                } else {
                        thread.addListener(this);
                        // Threads are keyed by uid, so a second thread with the same uid replaces
                        // the first in the table.
                        threads.put(new Integer(thread.getUid()), thread);

                        notifyListeners();
                }
        }

        /**
         * <p>
         * Retrieves the current number of threads running for the zone.
         * </p>
         * 
         * @return The thread count.
         */
        public int getThreadCount() {
                return threads.size();
        }

        /**
         * <p>
         * Performs the shutdown callback for a connection thread.
         * </p>
         * 
         * @param thread
         *                The thread to remove.
         */
        public void threadShutDownCallback(PeerThread thread) {
                // Listeners are notified even when the uid was not in the table.
                threads.remove(new Integer(thread.getUid()));

                notifyListeners();
        }

        /**
         * <p>
         * Retrieves the thread with the specified identifier.
         * </p>
         * 
         * @param uid
         *                The unique identifier to match against.
         */
        public PeerThread getThread(int uid) {
                return (PeerThread) threads.get(new Integer(uid));
        }

        /**
         * <p>
         * Determines whether the zone has a thread with the specified UID.
         * </p>
         * 
         * @param uid
         *                The unique identifier to match against.
         * 
         * @return True if the zone has the matching thread.
         */
        public boolean hasThread(int uid) {
                return getThread(uid) != null;
        }

        /**
         * <p>
         * Causes the specified thread to abort, and shut down.
         * </p>
         * 
         * @param uid
         *                The unique identifier to match against.
         */
        public void stopThread(int uid) {
                PeerThread thread = getThread(uid);

                // An unknown uid is ignored. This method does not remove the thread from the
                // table; only threadShutDownCallback does that.
                if (thread != null)
                        thread.closeAndAbort();
        }

        /**
         * <p>
         * Retrieves the local service with the specified identifier.
         * </p>
         * 
         * @param id
         *                The ID to match against.
         * 
         * @return A matching service, or null if none found.
         */
        public PeerServiceSession findService(int id) {
                synchronized (services) {
                        for (int i = 0; i < services.size(); i++) {
                                PeerServiceSession session = (PeerServiceSession) services.get(i);

                                // Scans in insertion order while holding the list's lock and
                                // returns the first session whose local id matches. It returns
                                // null when none match or the list is empty.
                                if (session.getLocalId() == id)
                                        return session;
                        }

                        return null;
                }
        }

        /**
         * <p>
         * Retrieves the current number of services directly accessible from this
         * service.
         * </p>
         * 
         * @return The service count.
         */
        public int getServiceCount() {
                return services.size();
        }

        /**
         * <p>
         * Retrieves the service array as an array of objects.
         * </p>
         * 
         * @return The current services.
         */
        public Object[] getServices() {
                // toArray returns a snapshot, so getMainService and resolve can loop over it
                // without holding the lock while services change.
                return services.toArray();
        }

        /**
         * <p>
         * Retrieves the service at the specified index.
         * </p>
         * 
         * @param index
         *                The index to retrieve the service from.
         * 
         * @return The service at the index.
         */
        public PeerServiceSession getService(int index) {
                // Throws IndexOutOfBoundsException for an index outside 0 to getServiceCount()
                // minus 1.
                return (PeerServiceSession) services.get(index);
        }

        /**
         * <p>
         * Adds a new service to the zone.
         * </p>
         * 
         * @param service
         *                The new service to add.
         * 
         * @return True if the service was added.
         */
        public boolean addService(PeerServiceSession service) {
                // There is no duplicate check. The same session can be added twice and then shows
                // up twice in every loop, including connect and writeXml.
                return services.add(service);
        }

        /**
         * <p>
         * Retrieves the designated main service, or null if none were
         * designated.
         * </p>
         * 
         * @param server
         *                The parent server.
         * 
         * @return The configured main service.
         */
        public PeerServiceSession getMainService(QNextServer server) {
                // Keeps scanning after a match, so when several sessions are configured as main,
                // the last one in the list wins. Sessions whose service name is not among the host
                // services are skipped.
                PeerServiceSession mainService = null;

                Object[] localServices = getServices();

                for (int j = 0; j < localServices.length; j++) {
                        PeerServiceSession session = (PeerServiceSession) localServices[j];

                        PeerService service = (PeerService) server.getHostServices().lookup(session.getName2());

                        if (service != null) {
                                PeerConfiguration configuration = (PeerConfiguration) server.getHostConfigurations().lookup(
                                        PeerServiceCalls.getServiceConfigurationIdentification(service));

                                if (configuration != null && configuration.isMainService())
                                        mainService = session;
                        }
                }
                
                return mainService;
        }

        /**
         * <p>
         * Resolves the zone against the server: each of its services must be
         * one of the server's loaded services, looked up by name.
         * </p>
         * 
         * @param server
         *                The parent server.
         * 
         * @return This zone, or null when it has no services or one is not found.
         */
        public Zone resolve(QNextServer server) {
                Object[] localServices = getServices();

                // An empty zone resolves to null, the same result as a zone with a missing
                // service.
                if (localServices.length == 0)
                        return null;

                // Fails on the first session whose getName2 has no host service. A zone with
                // services named a and b resolves only if both names are loaded.
                for (int j = 0; j < localServices.length; j++) {
                        PeerServiceSession session = (PeerServiceSession) localServices[j];

                        if (server.getHostServices().lookup(session.getName2()) == null)
                                return null;
                }

                return this;
        }

        /**
         * <p>
         * Routes the specified connection to the service with the specified ID.
         * </p>
         * 
         * @param connection
         *                The connected peer thread.
         * 
         * @param localId
         *                The local ID to find.
         */
        public boolean routeToService(PeerThread connection, int localId) {
                // Returns false without touching the connection when no session has this local id;
                // otherwise the session's own addThread decides.
                PeerServiceSession service = findService(localId);

                if (service == null)
                        return false;

                return service.addThread(connection);
        }

        /**
         * <p>
         * Retrieves the HTTP identification string for the zone, which is the
         * zone's name.
         * </p>
         * 
         * @return The zone name.
         */
        public String getIdentification() {
                return getName();
        }

        /**
         * <p>
         * Performs the HTTP POST. Not supported.
         * </p>
         * 
         * @param connection
         *                The connection to process.
         * 
         * @return Always false.
         */
        public boolean processPost(HTTPConnect connection) {
                return false;
        }

        /**
         * <p>
         * Indicates that any resource can be sent.
         * </p>
         * 
         * @param connection
         *                The connection to send to.
         * 
         * @param resource
         *                The resource that will be sent.
         * 
         * @return Always true, indicating the request can proceed.
         */
        public boolean sendingResource(HTTPConnect connection, String resource) {
                return true;
        }

        /**
         * <p>
         * Ignores child connections.
         * </p>
         * 
         * @param connection
         *                The connection to attach.
         * 
         * @param code
         *                The child server code.
         * 
         * @param socket
         *                The socket to attach as a child.
         */
        public void processChildConnection(HTTPConnect connection, int code, Socket socket) {
        }

        private boolean serveResource(HTTPConnect connection, String resource) {
                return resourceHandler.handleRequest(services, connection, resource);
        }


        /**
         * <p>
         * Performs the HTTP GET request for the local service.
         * </p>
         * 
         * @param connection
         *                The connection to process.
         * 
         * @return True if the request was handled.
         */
        public boolean processResourceRequest(HTTPConnect connection) {
                // Uses the path the connection asked for, so the zone page, the avatar and the
                // server-load paths get their special handling only through this method.
                return serveResource(connection, connection.getResource());
        }

        /**
         * <p>
         * Performs the HTTP GET request for the local service, which simply
         * implements a shim to achieve a dashboard.
         * </p>
         * 
         * @param connection
         *                The connection to process.
         * 
         * @return True if the request was handled.
         */
        public boolean processGet(HTTPConnect connection) {
                // Every plain GET is answered as the path "/index.html", whatever was requested.
                // That path matches none of the handler's special cases and is looked up among the
                // bundled jar content.
                return serveResource(connection, "/index.html");
        }

        /**
         * <p>
         * Intrinsically supports a dashboard page.
         * </p>
         * 
         * @return The web support level.
         */
        public int getSupportLevel() {
                // Bit 1 is the flag that supportsHttp and the zone page test in each service's
                // support level.
                return 1;
        }

	/**
	 * <p>
	 * Assigns whether or not the zone should be restricted to personal peers only.
	 * </p>
	 *
	 * @param restricted True if the zone should be restricted.
	 */
        public java.awt.Rectangle getOffsets() {
                // Returns whatever setOffsets stored, or null until then. The Rectangle is shared
                // with the caller, not copied.
                return offsets;
        }

        public void setOffsets(java.awt.Rectangle offsets) {
                this.offsets = offsets;
        }

        /**
         * Sets the zone that this zone replaces.
         */
        public void setSourceZone(Zone sourceZone) {
                this.sourceZone = sourceZone;
        }

	public void setRestricted(boolean restricted) {
		this.restricted = restricted;
	}

	/**
	 * <p>
	 * Retrieves whether or not the zone should be restricted to personal peers only.
	 * </p>
	 *
	 * @return True if the zone should be restricted.
	 */
	public boolean isRestricted() {
		return restricted;
	}

        /**
         * <p>
         * Retrieves whether or not the zone supports web.
         * </p>
         * 
         * @return True if the main service supports a dashboard.
         */
        public boolean supportsHttp() {
                // Only the main service decides: the zone supports web when that service's level
                // has bit 1 set. No main service, or a main session with no attached service,
                // gives false. The cast requires the attached service to implement HTTPService.
                PeerServiceSession mainService = getMainService(server);

                if (mainService != null) {
                        HTTPService session = (HTTPService) mainService.getService();

                        if (session != null)
                                return (session.getSupportLevel() & 1) != 0;
                }

                return false;
        }

        /**
         * <p>
         * Always allows the authentication.
         * </p>
         */
        public long serverAuthenticationRequest(String key, String dataSource) {
                // Returns 1 for any key and data source; neither argument is read.
                return 1L;
        }

        /**
         * <p>
         * Writes out the configuration, for the instance.
         * </p>
         * 
         * @param server
         *                The server parent.
         * 
         * @param output
         *                The output stream.
         * 
         * @param tabCount
         *                The current tabulation.
         */
        public void writeXml(QNextServer server, OutputStreamWriter output, int tabCount)
                throws IOException {
                // tabCount++ puts the zone's fields one level inside <zone>. The name is
                // XML-encoded, and a null hash prints as the text null, which setHash maps back to
                // null.
                server.writeConfigLine(output, tabCount++, "<zone>");
                server.writeConfigLine(output, tabCount, "<name>" + Utility.xmlEncode(getName()) + "</name>");
                server.writeConfigLine(output, tabCount, "<uid>" + getUid() + "</uid>");
                server.writeConfigLine(output, tabCount, "<wizard>" + isWizard() + "</wizard>");
                server.writeConfigLine(output, tabCount, "<hash>" + getHash() + "</hash>");

                server.writeConfigLine(output, 0, "");

                // Advertisement and invitation settings are written at the field level. This
                // requires that settings has not been handed away through copySettingsFrom.
                advertisement.writeXml(server, output, tabCount);
                settings.writeXml(server, output, tabCount);

                server.writeConfigLine(output, tabCount++, "<services>");

                for (int j = 0; j < getServiceCount(); j++) {
                        if (server.isDebugEnabled("config"))
                                System.out.println("\t\tWriting out service: " + getService(j).getName2());

                        // Each service receives its 1-based position, so the first is written with
                        // 1. Count and element are read separately, so the list must not change
                        // while this loop runs.
                        getService(j).writeXml(server, output, tabCount, j + 1);
                }

                // Two decrements undo the two increments: the first closes <services> at the field
                // level, the next closes <zone> at the caller's level.
                tabCount--;
                server.writeConfigLine(output, tabCount, "</services>");

                tabCount--;
                server.writeConfigLine(output, tabCount, "</zone>");
                server.writeConfigLine(output, 0, "");

                if (server.isDebugEnabled("config"))
                        System.out.println("\t\tServices written");
        }
}
