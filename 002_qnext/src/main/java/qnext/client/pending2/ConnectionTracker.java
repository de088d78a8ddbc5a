/*
 * Holds the client's view of other peers' reachability behind one lock. Tracked peers are keyed by
 * uid with an address and an external-proxy flag; alongside them sit a separate uid-to-address
 * table, callback times, an offline list and per-peer proxy failure counts. isUnreachable combines
 * the failure count with the offline list, and refresh wipes the session parts of this state, and
 * the tracked peers too when asked. The nested registries keep the relaying peer threads, the
 * peers this client proxies for and the failure counts; each locks on itself, so they can be used
 * apart from the tracker. A PendingQueue is built from the server's utilityThreads and started on
 * first request.
 */
package qnext.client.pending2;

import java.util.ArrayList;
import java.util.Hashtable;

import qnext.client.internal.QNextServerLayer;
import qnext.client.server.PeerThread;
import qnext.client.server.QNextServer;
import qnext.client.user.PeerNodeClient;

/**
 * Keeps what the client knows about other peers' reachability: the peers the server reported on
 * this network, the proxies in use, proxy failures and callback times, the peers marked offline,
 * and the queue of requests waiting for a peer to connect back.
 */
public class ConnectionTracker
{
	/** Failures after which a peer no longer counts as reachable through this client. */
	private static final int MAX_FAILURES = 3;

	private QNextServer server;
	/**
	 * Tracked peers, from Integer uid to PeerEntry; Integer keys compare by value, so a new
	 * Integer for the same uid finds the entry.
	 */
	private Hashtable peers = new Hashtable();
	/**
	 * Node addresses are kept apart from peers, so removePeer and refresh leave them in place.
	 */
	private Hashtable nodeAddresses = new Hashtable();
	/**
	 * Cleared by refresh; getCallbackTimes hands out this table itself.
	 */
	private Hashtable callbackTimes = new Hashtable();
	/**
	 * Uids marked offline, each held at most once; addPeer and refresh take them off.
	 */
	private ArrayList offline = new ArrayList();
	/**
	 * Created and started on the first getThreadRegistry call.
	 */
	private PendingQueue threadRegistry = null;
	private ProxyRegistry proxyRegistry = new ProxyRegistry();
	private ProxyFailures proxyFailures = new ProxyFailures();
	private ProxyList proxyList = new ProxyList();

	private static class PeerEntry
	{
		String address;
		boolean externalProxy;
		/**
		 * Set when the entry is created and cleared by the first updatePeer; isNewNode reports it.
		 */
		boolean fresh = true;
	}

	public ConnectionTracker(QNextServer server)
	{
		this.server = server;
	}

	/**
	 * Adds a peer reported on this network (or as an external proxy, when external is set).
	 */
	public synchronized void addPeer(int uid, String address, boolean external)
	{
		PeerEntry entry = new PeerEntry();
		entry.address = address;
		entry.externalProxy = external;
		peers.put(new Integer(uid), entry);
		// Re-adding a peer replaces its entry with a fresh one and takes it off the offline list.
		offline.remove(new Integer(uid));
	}

	/**
	 * Updates a tracked peer, adding it when unknown; a null address keeps the known one.
	 */
	public synchronized void updatePeer(int uid, String address, boolean external)
	{
		PeerEntry entry = (PeerEntry)peers.get(new Integer(uid));
		if (entry == null)
		{
			addPeer(uid, address, external);
			return;
		}
		if (address != null) entry.address = address;
		// Updates can only turn the external flag on: once it is set, a later update with false
		// keeps it set.
		entry.externalProxy = entry.externalProxy || external;
		entry.fresh = false;
	}

	public synchronized void removePeer(int uid)
	{
		peers.remove(new Integer(uid));
	}

	public synchronized boolean isTracked(int uid)
	{
		return peers.containsKey(new Integer(uid));
	}

	/**
	 * True for a peer this client has not seen before: not tracked, or tracked but never updated.
	 */
	public synchronized boolean isNewNode(int uid)
	{
		PeerEntry entry = (PeerEntry)peers.get(new Integer(uid));
		return entry == null || entry.fresh;
	}

	public synchronized boolean isExternalProxy(int uid)
	{
		PeerEntry entry = (PeerEntry)peers.get(new Integer(uid));
		return entry != null && entry.externalProxy;
	}

	/**
	 * True when requests through this client to the peer failed too often, or it was marked offline.
	 */
	public synchronized boolean isUnreachable(int uid)
	{
		// Example: after three recordFailure calls for uid 12, getCount is 3, so uid 12 is
		// unreachable until clearFailures or refresh, even while it is tracked.
		return proxyFailures.getCount(uid) >= MAX_FAILURES || offline.contains(new Integer(uid));
	}

	/**
	 * Forgets the per-session state; with all set, the tracked peers too.
	 */
	public synchronized void refresh(boolean all)
	{
		// Node addresses, the proxy registry and the proxy list survive a refresh; only the
		// tracked peers depend on all.
		if (all) peers.clear();
		offline.clear();
		callbackTimes.clear();
		proxyFailures.clear();
	}

	public synchronized void markOffline(int uid)
	{
		Integer key = new Integer(uid);
		if (!offline.contains(key)) offline.add(key);
	}

	public synchronized boolean isOffline(int uid)
	{
		return offline.contains(new Integer(uid));
	}

	/**
	 * Returned without copying or taking this tracker's lock; Hashtable's own methods lock on the
	 * table itself.
	 */
	public Hashtable getCallbackTimes()
	{
		return callbackTimes;
	}

	public synchronized void setNodeAddress(int uid, String address)
	{
		// Hashtable rejects null values, so a null address removes the entry instead of storing
		// it.
		if (address == null) nodeAddresses.remove(new Integer(uid));
		else nodeAddresses.put(new Integer(uid), address);
	}

	public synchronized String getNodeAddress(int uid)
	{
		return (String)nodeAddresses.get(new Integer(uid));
	}

	/**
	 * The address list of this client as the directory server knows it (the local node's).
	 */
	public String getPublicAddress()
	{
		PeerNodeClient local = server.getLocalNode();
		// Before the server has a local node, this returns a fixed zero address in the same
		// two-part form.
		return local == null ? "0.0.0.0-0:0.0.0.0-0" : local.getAddress();
	}

	public String getNetworkInfo()
	{
		return getPublicAddress();
	}

	/**
	 * True when this client serves as a proxy for others: it listens and takes part in relaying.
	 */
	public boolean isProxyEnabled()
	{
		return server.isProxyAvailable();
	}

	public synchronized PendingQueue getThreadRegistry()
	{
		// Synchronized so that two first callers cannot each build and start a queue.
		if (threadRegistry == null)
		{
			threadRegistry = new PendingQueue(server.utilityThreads);
			threadRegistry.start();
		}
		return threadRegistry;
	}

	public ProxyRegistry getProxyRegistry()
	{
		return proxyRegistry;
	}

	/**
	 * Returns the same registry as getProxyRegistry.
	 */
	public ProxyRegistry getProxyManager()
	{
		return proxyRegistry;
	}

	public ProxyFailures getProxyFailures()
	{
		return proxyFailures;
	}

	public ProxyList getProxyList()
	{
		return proxyList;
	}

	/**
	 * The peers this client serves as proxy for, with the description each was granted with.
	 */
	public static class ProxyList
	{
		private Hashtable clients = new Hashtable();

		public synchronized boolean contains(int uid)
		{
			return clients.containsKey(new Integer(uid));
		}

		public synchronized QNextServerLayer.ProxyDescription get(int uid)
		{
			return (QNextServerLayer.ProxyDescription)clients.get(new Integer(uid));
		}

		/**
		 * Adds a proxied peer; replace decides whether an entry already there is overwritten.
		 */
		public synchronized void add(int uid, QNextServerLayer.ProxyDescription description, boolean replace)
		{
			Integer key = new Integer(uid);
			// With replace false the first description stays: add(5, a, false) followed by add(5,
			// b, false) keeps a.
			if (replace || !clients.containsKey(key)) clients.put(key, description);
		}

		public synchronized void remove(int uid)
		{
			clients.remove(new Integer(uid));
		}

		public synchronized Object[] toArray()
		{
			return clients.values().toArray();
		}
	}

	/**
	 * The peer threads currently relaying for another peer.
	 */
	public static class ProxyRegistry
	{
		private ArrayList proxies = new ArrayList();

		public synchronized void addProxy(PeerThread thread)
		{
			// A thread is held at most once, so a single removeProxy drops it.
			if (!proxies.contains(thread)) proxies.add(thread);
		}

		public synchronized void removeProxy(PeerThread thread)
		{
			proxies.remove(thread);
		}

		/**
		 * The relaying threads that carry the given peer, on either side of the relay.
		 */
		public synchronized Object[] getProxies(int uid)
		{
			ArrayList result = new ArrayList();
			for (int i = 0; i < proxies.size(); i++)
			{
				PeerThread thread = (PeerThread)proxies.get(i);
				PeerThread other = thread.getProxyThread();
				// A thread matches if its own uid or the uid of the thread it is paired with
				// equals uid, so both ends of a relay are found from either peer.
				if (thread.getUid() == uid || (other != null && other.getUid() == uid)) result.add(thread);
			}
			return result.toArray();
		}
	}

	/**
	 * Counts the failed proxy requests per requested peer.
	 */
	public static class ProxyFailures
	{
		private Hashtable counts = new Hashtable();

		public synchronized void recordFailure(PeerThread requestor, int uid)
		{
			// getCount runs under the same lock, so the read and the increment act as one step; a
			// uid with no entry starts from 0.
			counts.put(new Integer(uid), new Integer(getCount(uid) + 1));
		}

		public synchronized void clearFailures(int uid)
		{
			counts.remove(new Integer(uid));
		}

		public synchronized int getCount(int uid)
		{
			Integer count = (Integer)counts.get(new Integer(uid));
			return count == null ? 0 : count.intValue();
		}

		/**
		 * Package-private, so outside code cannot wipe all counts; refresh uses it.
		 */
		synchronized void clear()
		{
			counts.clear();
		}
	}
}
