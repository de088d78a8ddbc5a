package qnext.external.services.common.base;

import qnext.external.services.common.network.Channel;
import qnext.external.services.common.network.ChannelListener;
import qnext.external.services.common.network.ChannelManager;
import qnext.external.services.common.network.ChannelProvider;
import qnext.external.services.common.network.SecureNodeWrapper;
import qnext.external.services.lib.f.a.util.Destroyable;
import qnext.external.services.lib.f.a.util.MemoryUtil;
import qnext.services.api.BroadcastNode;
import qnext.services.api.ClientAPI;
import qnext.services.api.CommonAPI;

/**
 * Management of network data
 */
public class KBaseClient implements ChannelProvider, ClientDescriptor,
		Destroyable {

	protected CommonAPI commonApi;

	protected int initialMode;
	protected int currentMode;
	protected String modeName;
	protected ChannelManager networkRegistry;
	protected Channel sink;
	protected ChannelListener listener;

	/**
	 * The thread ID becomes the initial mode and the remote peer ID for the server becomes the
	 * current mode, so isInitialMode is true only when the two IDs match.
	 */
	protected KBaseClient(CommonAPI api, BroadcastNode server) {
		this.commonApi = api;
		this.networkRegistry = new ChannelManager();
		this.sink = new SinkAdapter();

		this.initialMode = ClientManager.getThreadID(api);
		this.currentMode = ClientManager.getRemotePeerID(api, server);
		this.modeName = ClientManager.getUserName(api, this.currentMode);
	}

	/**
	 * Checks whether this client is in its initial mode
	 * 
	 * @return true if current and default modes are same
	 */
	public boolean isInitialMode() {
		return this.initialMode == this.currentMode;
	}

	/**
	 * @return always true (may be changed by subclasses)
	 */
	protected boolean isEnabled() {
		return true;
	}

	/**
	 * {@inheritDoc}
	 */
	public ChannelManager getRegistry() {
		return this.networkRegistry;
	}

	/**
	 * {@inheritDoc}
	 */
	public Channel getChannel() {
		return this.sink;
	}

	/**
	 * {@inheritDoc}
	 */
	public void setListener(ChannelListener listener) {
		this.listener = listener;
	}

	/**
	 * {@inheritDoc}
	 */
	public int getPort() {
		return ClientManager.getUserID(commonApi);
	}

	/**
	 * Get a string representation of the user of this client
	 * 
	 * @return description
	 */
	public String getDescription() {
		return ClientManager.getUserName(commonApi, ClientManager
				.getUserID(commonApi));
	}

	/**
	 * {@inheritDoc}
	 */
	public int getMode() {
		return this.currentMode;
	}

	/**
	 * {@inheritDoc}
	 */
	public String getModeName() {
		return this.modeName;
	}

	/**
	 * Virtual client name (zone name)
	 * 
	 * @return name
	 */
	public String getClientName() {
		return ClientManager.getZoneName(commonApi);
	}

	/**
	 * {@inheritDoc}
	 */
	public Object getPayload() {
		return null;
	}

	/**
	 * Passes data received by a node to the registered listener.
	 * 
	 * @param node
	 *            in which data received
	 * @param data
	 *            received
	 */
	public boolean dispatch(BroadcastNode node, Object data) {
		// This stays false when the node is unregistered or no listener is set, so the caller can
		// tell the data was not consumed.
		boolean processed = false;
		// retrieve table
		SecureNodeWrapper node2Client = this.networkRegistry.get(node);
		// check parameters
		if ((null != node2Client) && (null != this.listener)) {
			// decrypt payload
			Object message = node2Client.decrypt(data);
			// return failed if failed to decrypt
			if ((null != data) && (null == message)) {
				processed = false;
			}
			else {
				// notify callee
				processed = this.listener.onMessage(this.getChannel(), this,
						node2Client.getId(), message);
			}
		}
		return processed;
	}

	/**
	 * Registers the payload in the local network table
	 * 
	 * @param payload
	 * @return true if registered
	 */
	public synchronized boolean register(Object payload) {
		// definition of flag
		boolean registered = false;
		// cast common api to client's one
		if (this.commonApi instanceof ClientAPI) {
			ClientAPI clientAPI = (ClientAPI) this.commonApi;

			// register in manager
			registered = this.networkRegistry.createThreadFor(clientAPI,
					payload);
		}
		return registered;
	}

	/**
	 * Retrieve secure wrapper for a client
	 * 
	 * @param useMainThread
	 * @param thread
	 */
	protected SecureNodeWrapper findHandler(final boolean useMainThread,
			BroadcastNode thread) {
		// When useMainThread is true, the registry may reuse the main thread's wrapper instead of
		// one keyed by the given node.
		return this.networkRegistry.getOrCreate(useMainThread, thread);
	}

	/**
	 * Releases locked resources
	 */
	public synchronized void destroy() {
		MemoryUtil.release(this.networkRegistry);
	}

	/**
	 * Simple channel aggregator
	 */
	private class SinkAdapter implements Channel {

		/**
		 * {@inheritDoc}
		 */
		public boolean send(Object data) {
			// A plain send always goes out on channel 0.
			return sendOnChannel(0, data);
		}

		/**
		 * {@inheritDoc}
		 */
		public boolean sendOnChannel(int id, Object data) {
			return KBaseClient.this.networkRegistry.broadcastOnChannel(id, data);
		}
	}
}
