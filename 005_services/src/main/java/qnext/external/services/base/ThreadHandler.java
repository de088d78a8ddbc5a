package qnext.external.services.base;

import qnext.external.services.core.broadcast.BroadcastConnection;
import qnext.external.services.core.broadcast.BroadcastFilter;
import qnext.external.services.core.broadcast.BroadcastHost;
import qnext.external.services.core.broadcast.BroadcastRegistry;
import qnext.external.services.core.broadcast.Broadcaster;
import qnext.external.services.diagnostics.memory.shortkeys.MemoryMonitor;
import qnext.external.services.diagnostics.memory.shortkeys.Releasable;
import qnext.services.api.ClientAPI;
import qnext.services.api.CommonAPI;

/**
 * Wrap environment Ids in session info for easier use in other classes.
 */
public class ThreadHandler implements BroadcastHost, ThreadState, Releasable {

    /**
     * The client/server data services.
     */
    protected CommonAPI api;
    /**
     * Local thread id.
     */
    protected int primaryId;
    /**
     * Thread id.
     */
    protected int threadId;
    /**
     * The key label.
     */
    protected String key;
    /**
     * Registry of the broadcast connections.
     */
    protected BroadcastRegistry store;
    /**
     * The thread signal sender.
     */
    protected Broadcaster broadcaster;
    /**
     * Filter applied to dispatched broadcasts.
     */
    protected BroadcastFilter filter;

    /////////////////////////// Constructors

    /**
     * Create a new holder of session state.
     *
     * @param api    client/server connection services
     * @param thread current connection
     */
    protected ThreadHandler(CommonAPI api, qnext.services.api.BroadcastNode thread) {
        // The registry and broadcaster are built before the ids are read, so they exist even if an
        // id lookup throws.
        this.api = api;
        this.store = new BroadcastRegistry();
        this.broadcaster = new ThreadListener();
        // set the environment ids
        primaryId = UserManager.localThreadIdOf(api);
        threadId = UserManager.remoteThreadIdOf(api, thread);
        // The label is the user name for the remote thread id, not for the local one.
        key = UserManager.userNameOf(api, threadId);
    }

    ///////////////////////////// Support

    /**
     * Return whether this is the main thread.
     */
    public boolean isMainThread() {
        // True when the connection's remote thread id equals the local thread id.
        return primaryId == threadId;
    }

    /**
     * Return whether the session state is active.
     */
    protected boolean isActive() {
        return true;
    }

    /**
     * Return the interface to store and retrieve thread data.
     *
     * @see BroadcastRegistry
     */
    public BroadcastRegistry getStore() {
        return store;
    }

    /**
     * Return the broadcaster service associated with this
     * notification interface.
     *
     * @see Broadcaster
     */
    public Broadcaster getBroadcaster() {
        return this.broadcaster;
    }

    /**
     * Set a filter to capture forwarded notifications.
     *
     * @param filter filter to set
     */
    public void setFilter(BroadcastFilter filter) {
        this.filter = filter;
    }

    /**
     * Return the server thread id.
     */
    public int getServerCount() {
        return UserManager.threadIdOf(api);
    }

    /**
     * Return the server (configuration) key.
     */
    public String getServerKey() {
        return UserManager.userNameOf(api, UserManager.threadIdOf(api));
    }

    /**
     * Return the thread id.
     */
    public int getThreadId() {
        return threadId;
    }

    /**
     * Return the key name.
     */
    public String getLabel() {
        return key;
    }

    /**
     * Return a signature.
     */
    public String getSignature() {
        return UserManager.zoneNameOf(api);
    }

    /**
     * Return a useful data object for this specific location.  This is
     * implemented to return null.
     *
     * @return null
     */
    public Object getPayload() {
        return null;
    }

    /**
     * Call-back informed about data broadcast to this location. The data is
     * decoded by the location's entry and passed to the filter, if one is set.
     *
     * @param id id for the location sending/receiving
     * @param o  data to be broadcast
     */
    public boolean dispatch(qnext.services.api.BroadcastNode id, Object o) {
        boolean ok = false;
        BroadcastConnection entry = store.getConnection(id);
        // Nothing is dispatched without both a known connection and a filter; the result is then
        // false.
        if (null != entry && null != filter) {
            Object decoded = entry.decrypt(o);
            // If non-null data decodes to null, it is rejected before the filter sees it; null
            // data is passed on as null.
            if (null != o && null == decoded) {
                return false;
            }
            ok = filter.allowBroadcast(getBroadcaster(), this, entry.getId(), decoded);
        }
        return ok;
    }

    /**
     * Offer data to the store; only done for client APIs.
     *
     * @param object used to initialize the new page
     */
    public synchronized boolean offerData(Object object) {
        boolean ok = false;
        if (api instanceof ClientAPI) {
            ClientAPI clientAPI = (ClientAPI) api;
            // Only a client API can create the thread; for any other API this returns false and
            // the store is untouched.
            ok = store.createThreadOnFirst(clientAPI, object);
        }
        return ok;
    }

    ///////////////////////////// Utilities

    /**
     * Return an entry holding state values for the given location.
     *
     * @param enable whether the new state should be enable
     * @param id     connection location
     */
    protected BroadcastConnection findEntry(boolean enable, qnext.services.api.BroadcastNode id) {
        return store.getOrCreateConnection(enable, id);
    }

    ////////////////////////// Destruction

    /**
     * Release resources.
     */
    public synchronized void release() {
        // Only the registry is disposed; the filter and broadcaster fields are left as they are.
        MemoryMonitor.disposeObject(store);
    }

    ////////////////////////////////// Contributed

    /**
     * Enable broadcasting on the thread state.
     */
    private class ThreadListener implements Broadcaster {

        /**
         * Send data on channel 0.
         *
         * @param object data to broadcast
         */
        public boolean broadcast(Object object) {
            return broadcastOnChannel(0, object);
        }

        /**
         * Send data on the given channel.
         *
         * @param channel the channel type for the broadcast
         * @param object  data to broadcast
         */
        public boolean broadcastOnChannel(int channel, Object object) {
            // Every broadcast goes through the shared registry; the no-channel form uses channel
            // 0.
            return store.broadcastOnChannel(channel, object);
        }
    }
}
