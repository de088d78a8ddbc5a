package qnext.external.services.common.client;

import java.util.Hashtable;

import qnext.external.services.common.broadcast.Connection;
import qnext.external.services.common.broadcast.ConnectionRegistry;
import qnext.external.services.debuglog.DebugLog;
import qnext.external.services.lib.diagnostics.instances.InstanceCounter;
import qnext.external.services.lib.external.util.dispose.CollectionUtil;
import qnext.external.services.lib.external.util.dispose.Resettable;
import qnext.services.api.BroadcastNode;
import qnext.services.api.ClientAPI;
import qnext.services.api.CommonAPI;
import qnext.services.api.ServiceAPI;

/**
 * Maintains the ServiceNodes of the clients, keyed by their thread ID.
 *
 */
public class ClientRegistry implements Resettable
{
	/**
	 * Result of parseData: a registered client accepted the data.
	 */
	public static final int STATUS_NONE = 0;
	/**
	 * Result of parseData: no client is registered for the sending node, so the caller may still
	 * treat it as active.
	 */
	public static final int STATUS_ACTIVE = 1;
	/**
	 * Result of parseData: the client refused the data.
	 */
	public static final int STATUS_CLOSED = 2;

	protected ClientObjectFactory factory;
	protected CommonAPI api;
	/**
	 * Maps an Integer thread ID to its ServiceNode. Set to null by dispose, after which every
	 * lookup finds nothing and clientCount returns 0.
	 */
	protected Hashtable clients;

	/**
	 * Associates a ClientObjectFactory with the registry.
	 * New client objects are created with the ClientObjectFactory.
	 * @param api CommonAPI
	 * @param factory ClientObjectFactory
	 */
	public ClientRegistry(CommonAPI api, ClientObjectFactory factory)
	{
		this.clients = new Hashtable();
		this.factory = factory;
		this.api = api;

		// Paired with the decrement in dispose, so each registry must be disposed exactly once to
		// keep the count balanced.
		InstanceCounter.increment();
	}

	/**
	 * Creates a client registry without a corresponding ClientObjectFactory.
	 * New client objects are plain ServiceNode objects.
	 * @param api CommonAPI
	 */
	public ClientRegistry(CommonAPI api)
	{
		this.clients = new Hashtable();
		this.factory = null;
		this.api = api;

		InstanceCounter.increment();
	}

	/**
	 * Returns the active thread ID for the Common API object
	 * associated with this ClientRegistry
	 * @return int The ID of the current active client or server thread.
	 */
	public int getThreadID()
	{
		return threadIdOf(this.api);
	}

	/**
	 * Returns the active thread ID for the common API specified
	 *
	 * @param api CommonAPI
	 * @return int The ID of the current active client or server thread.
	 */
	public static int threadIdOf(CommonAPI api)
	{
		// -1 is the "no thread" value; it is returned for a null API and for an API that is
		// neither a ServiceAPI nor a ClientAPI.
		int userID = -1;
		if (api != null)
		{
			if (api instanceof ServiceAPI)
			{
				userID = ((ServiceAPI)api).getServerThreadID();
			}
			else if (api instanceof ClientAPI)
			{
				userID = ((ClientAPI)api).getClientThreadID();
			}
		}
		else
		{
			DebugLog.log("getUserID called with null api",
			                      DebugLog.LogLevel.WARNING, false);
		}
		return userID;
	}

	/**
	 * Returns the active thread ID for the client or server
	 * @param api CommonAPI object for the associated client or server
	 * @param broadcastNode Common BroadcastNode
	 * @return int The active thread ID of the client or server
	 */
	public static int activeThreadIdOf(CommonAPI api, BroadcastNode broadcastNode)
	{
		// Stays -1 when either argument is null or the API is of neither known kind; callers treat
		// -1 as "no client".
		int userID = -1;
		if (api != null && broadcastNode != null)
		{
			if (api instanceof ServiceAPI)
			{
				userID = ((ServiceAPI)api).getActiveThreadID(broadcastNode);
			}
			else if (api instanceof ClientAPI)
			{
				userID = ((ClientAPI)api).getActiveThreadID(broadcastNode);
			}
		}
		else
		{
			DebugLog.log("getRemotePeerID called with null api or broadcastNode",
			                      DebugLog.LogLevel.WARNING, false);
		}
		return userID;
	}

	/**
	 * Returns the server or client thread ID
	 * @param api CommonAPI
	 * @return int The server or client thread ID, or -1
	 */
	public static int getServerOrClientThreadID(CommonAPI api)
	{
		// Same as threadIdOf, but a null API fails both instanceof tests and yields -1 without
		// logging.
		int userID = -1;
		if (api instanceof ServiceAPI)
		{
			userID = ((ServiceAPI)api).getServerThreadID();
		}
		else if (api instanceof ClientAPI)
		{
			userID = ((ClientAPI)api).getClientThreadID();
		}
		return userID;
	}

	/**
	 * Returns the zone name for the given Common API object
	 *
	 * @param api CommonAPI
	 * @return String The name of the client or server zone.
	 */
	public static String zoneNameOf(CommonAPI api)
	{
		// Unlike the thread ID helpers, this does not guard against a null API.
		return api.getZoneName();
	}

	/**
	 * Returns the zone name for the API associated with this ClientRegistry
	 * @return String
	 */
	public String getZoneName()
	{
		return zoneNameOf(this.api);
	}

	/**
	 * Returns the user name associated with the client or server Common API object
	 * @param userID int
	 * @return String
	 */
	protected static String userNameOf(CommonAPI api, int userID)
	{
		String userName = null;
		// A service looks the name up by ID, while a client returns its own name whatever the ID
		// is.
		if (userID != -1)
		{
			if (api instanceof ServiceAPI)
			{
				userName = ((ServiceAPI)api).getUser(userID);
			}
			else if (api instanceof ClientAPI)
			{
				userName = ((ClientAPI)api).getClientName();
			}
		}
		return userName;
	}

	/**
	 * Returns a ServiceNode for the client.
	 * If a client for the specified node is not found, one will be
	 * created and added to the registered list.
	 * @param dynamic boolean Passed on to the ServiceNode together with the node
	 * @param broadcastNode BroadcastNode representing the client
	 * @param data Object
	 * @return ServiceNode that represents the thread and maintains its state
	 */
	public synchronized ServiceNode getOrCreateClient(boolean dynamic,
			BroadcastNode broadcastNode, Object data)
	{
		// The registry key is the active thread ID of the node, so two nodes on the same thread
		// share one ServiceNode.
		int userID = activeThreadIdOf(this.api, broadcastNode);

		ServiceNode client = null;
		if ((this.clients != null) && (userID != -1))
		{
			Integer userKey = new Integer(userID);
			Object o = this.clients.get(userKey);
			if (o != null)
			{
				// An entry that is not a ServiceNode is treated as missing and is overwritten by
				// the new object.
				if (o instanceof ServiceNode)
				{
					client = (ServiceNode)o;
				}
			}
			if (client == null)
			{
				if (this.factory != null)
				{
					client = this.factory.newClientObject(this.api, broadcastNode, data);
				}
				else
				{
					client = new ServiceNode(this.api, broadcastNode);
				}
				// The new node is stored before canReceive is checked, so a node that cannot
				// receive is added and then removed again, which also releases its store.
				this.clients.put(userKey, client);
			}

			if (null != client)
			{
				// Called on every lookup, not only on creation, so the thread entry for this node
				// is refreshed each time.
				client.getThreadEntry(dynamic, broadcastNode);

				if (!client.canReceive())
				{
					// Removal goes by the node's own ID. This relies on getNodeId matching the
					// userID key; otherwise removeClient finds no entry.
					removeClient(client.getNodeId());
					client = null;
				}
			}
		}
		return client;
	}

	/**
	 * Returns an existing or new ServiceNode given a broadcast
	 * node and client/server data
	 *
	 * @param broadcastNode BroadcastNode representing the client
	 * @param data Object associated with the broadcast
	 * @return ServiceNode representing the client
	 */
	public synchronized ServiceNode acquireClient(BroadcastNode broadcastNode, Object data)
	{
		// The dynamic flag comes from the global ConnectionRegistry setting rather than from the
		// caller.
		return getOrCreateClient(ConnectionRegistry.enabled, broadcastNode, data);
	}

	/**
	 * Removes the connection for the specified node; the client is removed
	 * once it has no connections left.
	 *
	 * @param broadcastNode BroadcastNode
	 * @return Connection
	 */
	public synchronized Connection fetchItem(BroadcastNode broadcastNode)
	{
		Connection result = null;
		ServiceNode aClient = this.getClientFor(broadcastNode);
		if (null != aClient)
		{
			result = aClient.getThreadStore().removeConnection(broadcastNode);
			int nr = aClient.getThreadStore().getConnectionCount();
			// The whole client goes only when its last connection is gone. For example, with two
			// connections the first call keeps it and the second removes it.
			if (nr == 0)
			{
				this.removeClient(aClient.getNodeId());
			}
		}
		return (result);
	}

	/**
	 * Removes the ServiceNode corresponding to the specified
	 * client thread id from the list of clients as well as
	 * releases its store.
	 *
	 * @param threadID int
	 * @return ServiceNode
	 */
	public synchronized ServiceNode removeClient(int threadID)
	{
		ServiceNode client = null;

		if ((this.clients != null) && (threadID != -1))
		{
			Integer userKey = new Integer(threadID);
			client = (ServiceNode)this.clients.remove(userKey);
			// remove returns null when the ID is not registered; there is then no store to
			// release.
			if (client != null)
			{
				client.releaseStore();
			}
		}
		return client;
	}

	/**
	 * Returns a ServiceNode of client associated with the specified thread id
	 * @param threadID int
	 * @return ServiceNode
	 */
	public synchronized ServiceNode getClient(int threadID)
	{
		ServiceNode client = null;

		// An ID of -1 always yields null, so failed ID lookups never match an entry.
		if ((this.clients != null) && (threadID != -1))
		{
			Integer userKey = new Integer(threadID);
			client = (ServiceNode)this.clients.get(userKey);
		}
		return client;
	}

	/**
	 * Returns the number of clients that have been added.
	 * @return int
	 */
	public int clientCount()
	{
		// After dispose the map is null, and this reports 0 instead of failing.
		if (null == this.clients)
			return (0);
		return this.clients.size();
	}

	/**
	 * Returns a ServiceNode for the client represented by the specified BroadcastNode
	 * @param broadcastNode BroadcastNode
	 * @return ServiceNode
	 */
	public ServiceNode getClientFor(BroadcastNode broadcastNode)
	{
		int userID = activeThreadIdOf(this.api, broadcastNode);
		return getClient(userID);
	}

	 /**
	  * Parse the structured data coming in from the specified BroadcastNode
	  * @param broadcastNode BroadcastNode
	  * @param data Object
	  * @return int One of ClientRegistry.STATUS_XYZ values
	  */
	public int parseData(BroadcastNode broadcastNode, Object data)
	{
		ServiceNode client = getClientFor(broadcastNode);
		if (client != null)
		{
			if (client.deliverData(broadcastNode, data))
			{
				return STATUS_NONE;
			}
			else
			{
				return STATUS_CLOSED;
			}
		}
		else
		{
			return STATUS_ACTIVE;
		}
	}

	/**
	 * Disposes every client before dropping the map; calling this twice decrements InstanceCounter
	 * twice.
	 */
	public synchronized void dispose()
	{
		CollectionUtil.dispose(clients);
		clients = null;

		InstanceCounter.decrement();
	}
}
