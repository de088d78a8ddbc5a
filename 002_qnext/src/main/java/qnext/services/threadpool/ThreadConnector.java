/*
 * Drives one pooled connection attempt from request to result. connect resolves the listener's
 * peer and files a peer request, whose answer arrives in connectCallback; the pool's timer may
 * call expire instead. Every path ends in finish, whose done flag lets at most one result reach
 * the handler and then the listener.
 */
package qnext.services.threadpool;

import qnext.client.server.PeerRequest;
import qnext.client.server.PeerThread;
import qnext.client.server.QNextServer;
import qnext.client.user.ClientTreeNode;
import qnext.client.user.PeerNodeClient;
import qnext.services.api.BroadcastNode;

/**
 * One connection the thread pool opens for a listener: a new peer thread to the listener's peer,
 * asked for through the peer request registry like the host's other extra connections.
 */
public class ThreadConnector implements PeerRequest.RequestCallback
{
	private ThreadHandler handler;
	private ThreadListener listener;
	private PeerRequest request = null;
	private PeerThread thread = null;
	private BroadcastNode node = null;
	private boolean done = false;
	/**
	 * Taken when the pool creates the connector, just before connect is called; the pool measures
	 * its timeout from here.
	 */
	private long startTime = System.currentTimeMillis();

	protected ThreadConnector(ThreadHandler handler, ThreadListener listener)
	{
		this.handler = handler;
		this.listener = listener;
	}

	/**
	 * @return the connection, or null while there is none
	 */
	public BroadcastNode getNode()
	{
		return node;
	}

	protected PeerThread getThread()
	{
		return thread;
	}

	protected long getStartTime()
	{
		return startTime;
	}

	/**
	 * Asks for the connection; the answer comes to connectCallback.
	 */
	protected void connect(QNextServer server)
	{
		ClientTreeNode target = server.getUserAccounts().getSelectedSession().getPeers().findNodeByType(listener.getNodeId());
		// An unknown id, or a node that is not a client node, fails at once, and the listener is
		// called back on the pool's thread.
		if ((target == null) || !target.isClientNode())
		{
			finish(false);
			return;
		}
		request = server.getPeerRequests().createRequest(3);
		request.setCallback(this);
		server.connectToPeer((PeerNodeClient)target, 4, request.getUniqueId(), true);
	}

	public void connectCallback(PeerRequest peerRequest, boolean connected)
	{
		PeerThread connection = connected ? peerRequest.getThread() : null;
		synchronized (this)
		{
			// Once the connector has finished, a late connection is not stored, so thread stays
			// null and the check below closes it.
			if (!done && (connection != null))
			{
				thread = connection;
				node = new BroadcastNode(thread);
			}
		}
		// A connection that comes up after the pool gave up on it is closed again.
		if (!finish(node != null) && (connection != null) && (connection != thread))
			connection.closeAndAbort();
	}

	/**
	 * Gives up on a connection that took longer than the pool's timeout.
	 */
	protected void expire()
	{
		if (request != null)
			request.setCallback(null);
		finish(false);
	}

	/**
	 * @return false when the connection had already been given up on
	 */
	private boolean finish(boolean success)
	{
		// Only the done check is locked; the handler and the listener are called after the lock is
		// released.
		synchronized (this)
		{
			if (done)
				return false;
			done = true;
		}
		handler.connectFinished(this, success);
		listener.connectCallback(this, success);
		return true;
	}
}
