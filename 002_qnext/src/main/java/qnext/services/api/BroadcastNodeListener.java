package qnext.services.api;

/**
 * A receiver of notifications about the state of a broadcast node.
 */
public interface BroadcastNodeListener
{
	/**
	 * Indicates that a particular broadcast node is closing.
	 * 
	 * @param node the node that is closing
	 * @see	qnext.client.server.PeerThread
	 */
	void broadcastNodeClosing(BroadcastNode node);
}
