/*
 * Runs one outgoing connection attempt on its own daemon thread. start launches run and, for a
 * synchronous initiator, blocks the caller until run sets ready or finished. run refreshes the
 * address list if needed, calls connect once or up to three times, and on failure either asks the
 * node to connect back or fails the pending request. The address list is shared with updateIp
 * under this object's lock; cancelled and ready are volatile because other threads read or set
 * them. The manager is always told to forget the initiator at the end.
 */
package qnext.client.server;

import java.net.InetSocketAddress;
import java.net.Socket;

import javax.net.ssl.SSLSocket;

import qnext.client.user.HostAddress;
import qnext.client.user.PeerNodeClient;

/**
 * Opens one outgoing peer link to a node: tries the node's addresses (the local network one first
 * when the node shares our network), makes a TLS connection and hands it on as an initiating peer
 * thread. A primary initiator keeps the node's main link; others carry a request (the object id).
 * When no address answers and a link to the node exists, the node is asked to connect back.
 */
public class ConnectionInitiator extends Thread
{
	private static final int CONNECT_TIMEOUT_MS = 10000;
	private static final int RETRY_DELAY_MS = 5000;
	private static final int RETRIES = 3;

	private PulseManager manager;
	private PeerNodeClient node;
	private String[] addresses;
	private boolean sync = false;
	private boolean retry = false;
	private boolean force = false;
	private int mode = 0;
	private int objectId = 0;
	private PeerThread thread = null;
	/**
	 * Set by pulse from another thread; the loops check it before each attempt and each address.
	 */
	private volatile boolean cancelled = false;
	private boolean finished = false;

	/** Set once the link is made and handed on. */
	public volatile boolean ready = false;
	/** Set for the initiator that makes the node's main link. */
	public volatile boolean primary = false;

	public ConnectionInitiator(PulseManager manager, PeerNodeClient node)
	{
		super(manager.getServer().connectionInitiators, "Connection initiator: " + node.getNodeId());
		setDaemon(true);
		this.manager = manager;
		this.node = node;
		// The addresses are taken now: the node may carry a passing address only while this is made
		this.addresses = node.getAddresses(false);
	}

	public PeerNodeClient getPeerNode()
	{
		return node;
	}

	public void setSync(boolean sync)
	{
		this.sync = sync;
	}

	public void setRetry(boolean retry)
	{
		this.retry = retry;
	}

	public void setForce(boolean force)
	{
		this.force = force;
	}

	public void setMode(int mode)
	{
		this.mode = mode;
	}

	public int getMode()
	{
		return mode;
	}

	public void setObjectId(int objectId)
	{
		this.objectId = objectId;
	}

	public void setInitiating(boolean initiating)
	{
		this.primary = initiating;
	}

	public void setThread(PeerThread thread)
	{
		this.thread = thread;
	}

	/**
	 * An initiator to this client's own node: the listener goes live once the last one is done.
	 */
	public boolean isTrigger()
	{
		return node.getNodeId() == manager.getServer().getUserAccounts().getCurrentSessionId();
	}

	public void setLive(boolean live)
	{
		manager.getServer().connectionManager.setAllActive(live);
	}

	/**
	 * Stops waiting and gives up.
	 */
	public void pulse()
	{
		cancelled = true;
		// The interrupt wakes run from its retry wait, and the loop then stops at its cancelled
		// check.
		interrupt();
	}

	/**
	 * Takes a new address list for the node and tries it at once.
	 */
	public synchronized boolean updateIp(String ipList, int attributes)
	{
		node.setAddress(ipList);
		node.setFlags2(attributes);
		addresses = node.getAddresses(false);
		// Wakes a retry wait in run so the next attempt uses the new list. A synchronous caller
		// waiting in start rechecks its flags and waits again.
		notifyAll();
		return true;
	}

	/**
	 * Starts the attempt; a synchronous initiator returns once it is done (or after the connect
	 * timeouts of all its attempts).
	 */
	public void start()
	{
		super.start();
		if (sync)
		{
			synchronized (this)
			{
				// The wait is capped at 10000 * 3 * 2 = 60000 ms whether or not retry is set. An
				// interrupt of the calling thread also ends it early.
				long end = System.currentTimeMillis() + (long)CONNECT_TIMEOUT_MS * RETRIES * 2;
				while (!finished && !ready)
				{
					long left = end - System.currentTimeMillis();
					if (left <= 0) break;
					try
					{
						wait(left);
					}
					catch (InterruptedException e)
					{
						break;
					}
				}
			}
		}
	}

	public void run()
	{
		QNextServer server = manager.getServer();
		try
		{
			// A node without an address is refreshed from the server first, unless force is set.
			if (!node.hasAddress() && !force)
			{
				node.updateFromServer(server);
				synchronized (this)
				{
					// Only a list taken without an address is replaced; a passing address stays
					if (addresses.length == 0 || addresses[0].startsWith("0.0.0.0-0")) addresses = node.getAddresses(false);
				}
			}
			// Without retry there is one attempt; with retry up to three, spaced 5000 ms apart.
			int attempts = retry ? RETRIES : 1;
			for (int attempt = 0; attempt < attempts && !cancelled && !ready; attempt++)
			{
				if (attempt > 0)
				{
					synchronized (this)
					{
						try
						{
							wait(RETRY_DELAY_MS);
						}
						catch (InterruptedException e)
						{
						}
					}
					// Further attempts stop once the node reports itself online.
					if (cancelled || node.isOnline()) break;
				}
				ready = connect(server);
			}
			if (!ready && !cancelled)
			{
				// Runs only after an uncancelled failure. With an object id and an open link, the
				// node is asked to connect back. With an id but no open link, the request is
				// dropped and its callback told of failure. With id 0, neither happens.
				if (thread != null && objectId != 0 && !thread.isClosed())
				{
					// Ask the node to connect back for this request
					thread.sendObject(new PeerWrapper(11, Integer.toString(objectId), null));
				}
				else if (objectId != 0)
				{
					PeerRequest request = server.getPeerRequests().findById(objectId);
					if (request != null)
					{
						server.getPeerRequests().removeRequest(request);
						request.notifyCallback(false);
					}
				}
			}
		}
		catch (Throwable t)
		{
			// Any error is only printed; the finally block still signals waiters and deregisters.
			t.printStackTrace();
		}
		finally
		{
			synchronized (this)
			{
				// finished is set under the lock before the manager is told, so a synchronous
				// start returns even after an error.
				finished = true;
				notifyAll();
			}
			manager.removeConnection(this);
		}
	}

	private boolean connect(QNextServer server)
	{
		String[] targets;
		synchronized (this)
		{
			targets = addresses;
		}
		// On the local network only the first two addresses are kept, and the second comes first:
		// [public, local] becomes [local, public].
		if (targets.length > 1 && server.getNetworkRelation(node) == QNextServer.MODE_LOCAL)
			targets = new String[] { targets[1], targets[0] };
		for (int i = 0; i < targets.length && !cancelled; i++)
		{
			if (targets[i].startsWith("0.0.0.0")) continue;
			HostAddress address = new HostAddress(targets[i]);
			if (address.getHost() == null || address.getPort() <= 0) continue;
			Socket socket = new Socket();
			try
			{
				socket.connect(new InetSocketAddress(address.getHost(), address.getPort()), CONNECT_TIMEOUT_MS);
				// TLS is layered over the already connected socket with autoClose true, so closing
				// the TLS socket also closes the plain one.
				SSLSocket ssl = (SSLSocket)TcpPortListener.getSslContext(server).getSocketFactory().createSocket(
					socket, address.getHost(), address.getPort(), true);
				ssl.setUseClientMode(true);
				ssl.startHandshake();
				// Every connected socket goes to the entry with id 0, which is created if missing.
				// Only acceptance by attachSocket ends the loop with true.
				Zone entry = server.connectionManager.getGroupTree().addEntry("Limbo", 0);
				if (entry.attachSocket(ssl, true, node.getNodeId(), false, objectId, address)) return true;
			}
			catch (Exception e)
			{
				if (server.isDebugEnabled("initiator"))
					System.out.println("Initiator for UID " + node.getNodeId() + ": " + targets[i] + " - " + e.getMessage());
				// On any failure the plain socket is closed and the next address is tried. The
				// message is printed only when the initiator debug token is set.
				try { socket.close(); } catch (Exception ce) { }
			}
		}
		return false;
	}
}
