package qnext.services.threadpool;

/**
 * A user of a plug-in thread pool (PeerMenuAPI.createThreadPool): it asks the pool for a peer
 * connection of its own and is called back when the connection is up or has failed.
 */
public interface ThreadListener
{
	/**
	 * @param connector the connection made for this listener
	 * @param success false when no connection could be made in time
	 */
	public void connectCallback(ThreadConnector connector, boolean success);

	/**
	 * @return the node id of the peer to connect to
	 */
	public int getNodeId();
}
