/*
 * Endpoint for broadcast objects on one node. It tracks connections in a ConnectionRegistry,
 * decrypts incoming data through the node's connection and hands it to a single receiver, and
 * sends or broadcasts through the same registry. Thread IDs and the label are resolved once, at
 * construction, through ClientRegistry helpers. Disposing the node disposes its connection
 * registry.
 */
package qnext.external.services.common.client;

import qnext.external.services.common.broadcast.BroadcastHost;
import qnext.external.services.common.broadcast.Broadcaster;
import qnext.external.services.common.broadcast.Connection;
import qnext.external.services.common.broadcast.ConnectionRegistry;
import qnext.external.services.common.broadcast.ObjectReceiver;
import qnext.services.api.BroadcastNode;
import qnext.services.api.ClientAPI;
import qnext.services.api.CommonAPI;

public class ServiceNode implements BroadcastHost, ThreadIdentity, qnext.external.services.lib.external.util.dispose.Resettable {
	protected CommonAPI api;
	protected String identifier;
	/**
	 * ownThreadId is this side's thread ID and serverThreadId the node's active thread; when they
	 * are equal, isServerThread is true.
	 */
	protected int ownThreadId, serverThreadId;
	protected ConnectionRegistry threadStore;
	protected ObjectReceiver receiver;
	protected Broadcaster objectStore;

	protected ServiceNode(CommonAPI api, BroadcastNode node) {
		this.api = api;
		threadStore = new ConnectionRegistry();
		objectStore = new ObjectAdapter();
		ownThreadId = ClientRegistry.getServerOrClientThreadID(api);
		serverThreadId = ClientRegistry.activeThreadIdOf(api, node);
		identifier = ClientRegistry.userNameOf(api, serverThreadId);
	}

	public boolean isServerThread() {
		return ownThreadId == serverThreadId;
	}

	protected boolean canReceive() {
		return true;
	}

	public ConnectionRegistry getThreadStore() {
		return threadStore;
	}

	public Broadcaster getBroadcaster() {
		return objectStore;
	}

	/**
	 * Only one receiver is kept, so this replaces any earlier one; without a receiver, deliverData
	 * delivers nothing.
	 */
	public void addReceiver(ObjectReceiver objectReceiver) {
		receiver = objectReceiver;
	}

	/**
	 * Looked up on every call, unlike getNodeId, which returns the ID fixed at construction.
	 */
	public int getThreadId() {
		return ClientRegistry.threadIdOf(api);
	}

	public String getIdentifierOf() {
		return ClientRegistry.userNameOf(api, ClientRegistry.threadIdOf(api));
	}

	public int getNodeId() {
		return serverThreadId;
	}

	public String getLabel() {
		return identifier;
	}

	public String getDescription() {
		return ClientRegistry.zoneNameOf(api);
	}

	public Object getExtra() {
		return null;
	}

	/**
	 * Returns false for an unknown node or when no receiver is set. Non-null data that decrypts to
	 * null is rejected, while null data is passed on as null.
	 */
	public boolean deliverData(BroadcastNode node, Object data) {
		boolean result = false;

		Connection connection = threadStore.getConnection(node);

		if (null != connection && null != receiver) {

			Object decoded = connection.decryptObject(data);
			if (null != data && null == decoded)
				return false;

			result = receiver.receiveObject(getBroadcaster(), this, connection.getIndex(), decoded);
		}

		return result;
	}

	/**
	 * Sends only through a client API and returns false on any other. It shares the instance lock
	 * with releaseStore, so sends and disposal of the store do not overlap.
	 */
	public synchronized boolean sendObject(Object data) {
		boolean wasSent = false;

		if (api instanceof ClientAPI) {
			ClientAPI client = (ClientAPI) api;
			wasSent = threadStore.sendToFirst(client, data);
		}

		return wasSent;
	}

	protected Connection getThreadEntry(boolean trySki, BroadcastNode node) {
		return threadStore.getOrCreateConnection(trySki, node);
	}

	public synchronized void releaseStore() {
		qnext.external.services.lib.external.util.dispose.CollectionUtil.dispose(threadStore);
	}

	/**
	 * A registry disposing its nodes releases each node's store.
	 */
	public void dispose() {
		releaseStore();
	}

	/**
	 * broadcast is broadcastTo on channel 0.
	 */
	private class ObjectAdapter implements Broadcaster {
		public boolean broadcast(Object data) {
			return broadcastTo(0, data);
		}

		public boolean broadcastTo(int channel, Object data) {
			return threadStore.broadcastOnChannel(channel, data);
		}
	}
}
