package qnext.services.peernode;

import qnext.services.api.BroadcastNode;

/**
 * Receives the peer data objects of the classes it registered with PeerDataRegistry.
 */
public interface PeerDataCallback
{
	/**
	 * @param node the link the data came in on
	 * @param data the object as received
	 * @return true when the data was handled
	 */
	public boolean parseData(BroadcastNode node, Object data);
}
