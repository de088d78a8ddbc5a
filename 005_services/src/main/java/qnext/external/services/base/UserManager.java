package qnext.external.services.base;

import java.util.Hashtable;

import qnext.external.services.core.broadcast.BroadcastConnection;
import qnext.external.services.core.broadcast.BroadcastRegistry;
import qnext.external.services.debuglog.DebugLog;
import qnext.external.services.diagnostics.memory.shortkeys.MemoryMonitor;
import qnext.external.services.diagnostics.memory.shortkeys.Releasable;
import qnext.external.services.timer.Scheduler;
import qnext.services.api.BroadcastNode;
import qnext.services.api.ClientAPI;
import qnext.services.api.CommonAPI;
import qnext.services.api.ServiceAPI;

/**
 * Manages a set of client objects of type ThreadHandler, keyed by the remote thread ID.
 * Responsible for finding client objects by ID, creating or removing them.
 */
public class UserManager implements Releasable {
	protected CommonAPI api;
	protected Hashtable userObjects = new Hashtable();

	protected ClientObjectFactory factory;
	
	public UserManager(CommonAPI a_api, ClientObjectFactory a_factory) {
		super();
		
		this.factory = a_factory;
		api = a_api;
		// Each manager holds one Scheduler reference from construction until release(), so every
		// constructed instance must be released exactly once.
		Scheduler.acquire();
	}

	public UserManager(CommonAPI a_api) {
		super();
		
		// Without a factory, getOrCreateClientObject builds plain ThreadHandler objects.
		this.factory = null;
		api = a_api;
		Scheduler.acquire();
	}

	// ***************************************
	// * HELPERS FOR API CALLS
	// ***************************************

	/**
	 * Returns the thread ID of the current API.
	 */
	public int getThreadID() {
		return threadIdOf(api);
	}

	/**
	 * Returns the thread ID for the currently running thread.
	 * This supports two modes of operations: client and server.
	 * 
	 * If running on the server, it is the server thread ID.
	 * If running on the client, it is the thread ID of the client thread.
	 * 
	 * @param api - ServiceAPI or ClientAPI
	 * @return - the thread ID, or -1 if failed
	 */
	public static int threadIdOf(CommonAPI api) {
		// -1 is the failure value: a null api, or an api that is neither a ServiceAPI nor a
		// ClientAPI, yields -1, and -1 is never used as a map key.
		int nRet = -1;
		
		if (null != api) {
			if (api instanceof ServiceAPI) {
				ServiceAPI sAPI = (ServiceAPI)api;
				nRet = sAPI.getServerThreadID();
			} else if (api instanceof ClientAPI) {
				ClientAPI cAPI = (ClientAPI)api;
				nRet = cAPI.getClientThreadID();
			}
		} else {
			DebugLog.log("getUserID called with null api", DebugLog.LogLevel.WARNING, false);
		}
		return nRet;
	}

	/**
	 * Returns a thread ID for the specified remote peer.
	 * 
	 * @param api - ServiceAPI or ClientAPI
	 * @param bNode - the connection node
	 * @return - the thread ID, or -1 if failed
	 */
	public static int remoteThreadIdOf(CommonAPI api, BroadcastNode bNode) {
		int nRet = -1;
		
		if ((null != api) && (null != bNode)) {
			if (api instanceof ServiceAPI) {
				ServiceAPI sAPI = (ServiceAPI)api;
				nRet = sAPI.getActiveThreadID(bNode);
			} else if (api instanceof ClientAPI) {
				ClientAPI cAPI = (ClientAPI)api;
				nRet = cAPI.getActiveThreadID(bNode);
			}
		} else {
			DebugLog.log("getRemotePeerID called with null api or broadcastNode", DebugLog.LogLevel.WARNING, false);
		}
		return nRet;
	}
	
	/**
	 * Unlike threadIdOf, a null api is not logged here; it simply falls through both instanceof
	 * checks and returns -1.
	 */
	public static int localThreadIdOf(CommonAPI api) {
		int nRet = -1;
		
		if (api instanceof ServiceAPI) {
			ServiceAPI sAPI = (ServiceAPI)api;
			nRet = sAPI.getServerThreadID();
		} else if (api instanceof ClientAPI) {
			ClientAPI cAPI = (ClientAPI)api;
			nRet = cAPI.getClientThreadID();
		}
		return nRet;
	}

	public static String zoneNameOf(CommonAPI api) {
		String strRet = null;
	
		// No null check, so a null api throws NullPointerException here.
		strRet = api.getZoneName();
		
		return strRet;
	}
	
	public String getZoneName() {
		return zoneNameOf(api);
	}

	// thread ID -> user name
	protected static String userNameOf(CommonAPI api, int threadID) {
		String strName = null;
		
		if (-1 != threadID) {
			if (api instanceof ServiceAPI) {
				ServiceAPI sAPI = (ServiceAPI)api;
				strName = sAPI.getUser(threadID);
			} else if (api instanceof ClientAPI) {
				ClientAPI cAPI = (ClientAPI)api;
				strName = cAPI.getClientName();
			}
		}
		return strName;
	}

	// ********************************************
	// * CREATION, DELETION and SEARCH of EXISTING
	// ********************************************
	
	/**
	 * Returns a client object from the list.
	 * If the object does not exist in the list, then creates a new object
	 * 
	 * @param startSession - passed to the client object for the node
	 * @param bNode - the server instance
	 * @param data - the container of information to be passed to the newly created client object
	 * @return - the client object, or null if it is not active
	 */
	public synchronized ThreadHandler getOrCreateClientObject(boolean startSession, BroadcastNode bNode,
			Object data) {
		int remotePeerID;
	
		ThreadHandler pbRet = null;
		remotePeerID = remoteThreadIdOf(api, bNode);
		
		// userObjects is null after release(), so every lookup after release returns null instead
		// of throwing.
		if (null != userObjects && -1 != remotePeerID) {
			Object objRet;
			// Keys are boxed thread IDs; Integer equality makes equal IDs map to the same entry.
			Integer key = new Integer(remotePeerID);
			objRet = userObjects.get(key);

			if (null != objRet && objRet instanceof ThreadHandler)
				pbRet = (ThreadHandler)objRet;

			// if the client object does not exist in the list, create a new object
			if (null == pbRet) {
				if (null != factory) {
					pbRet = factory.newClientObject(api, bNode, data);
				} else {
					pbRet = new ThreadHandler(api, bNode);
				}
				// The new object is stored before findEntry runs, so an object that turns out
				// inactive is still released through removeClientObject below.
				userObjects.put(key, pbRet);
			}

			if (null != pbRet) {
				pbRet.findEntry(startSession, bNode);
				if (false == pbRet.isActive()) {
					// Inactive objects are removed and released at once, so a null return means
					// either no valid peer ID or an inactive peer.
					removeClientObject(pbRet.getThreadId());
					// an inactive object is not returned
					pbRet = null;
				}
			}
		}
		
		return pbRet;
	}

	/**
	 * Returns the client object for the node, creating it if needed,
	 * using the default session flag.
	 * 
	 * @param bNode - the server instance
	 * @param data - passed to the newly created client object
	 * @return
	 */
	public synchronized ThreadHandler getClientObject(BroadcastNode bNode, Object data) {
		return getOrCreateClientObject(BroadcastRegistry.enabled, bNode, data);
	}

	public synchronized BroadcastConnection getClientEntry(BroadcastNode bNode) {
		BroadcastConnection connRet = null;
		ThreadHandler pbPeer;
		
		pbPeer = findClientObjectByNode(bNode);
		if (null != pbPeer) {
			// The connection is detached from the peer's store; once the store holds no
			// connections, the whole client object is dropped and released.
			connRet = pbPeer.getStore().removeConnection(bNode);
			if (0 ==pbPeer.getStore().getConnectionCount()) {
				removeClientObject(pbPeer.getThreadId());
			}
		}
		return connRet;
	}
	
	/**
	 * Removes the existing client object from the list and releases it.
	 * 
	 * @param nUserID - the thread ID
	 * @return - the removed client object
	 */
	public synchronized ThreadHandler removeClientObject(int nUserID) {
		ThreadHandler pbRet = null;
		
		if (null != userObjects && -1 != nUserID) {
			Object objRet;
			objRet = userObjects.remove(new Integer(nUserID));
			pbRet = (ThreadHandler)objRet;
			// Assumes an entry exists for the ID: removing an unknown ID gives null here and
			// release() throws NullPointerException.
			pbRet.release();
		}
		return pbRet;
	}

	/**
	 * 
	 * @param nUserID - the thread ID
	 * @return - the client object associated with the thread ID
	 */
	public synchronized ThreadHandler findClientObject(int nUserID) {
		ThreadHandler pbRet = null;
		
		if (null != userObjects && -1 != nUserID) {
			Object objRet;
			objRet = userObjects.get(new Integer(nUserID));
			pbRet = (ThreadHandler)objRet;
		}
		return pbRet;
	}
	
	/**
	 * Not synchronized; the size may already be stale when read.
	 */
	public int getClientCount() {
		if (null == userObjects)
			return 0;
		
		return userObjects.size();
	}
	
	/**
	 * An unknown node yields -1, which findClientObject answers with null.
	 */
	public ThreadHandler findClientObjectByNode(BroadcastNode bNode) {
		int nPeerID = remoteThreadIdOf(api, bNode);
		return findClientObject(nPeerID);
	}
	
	/**
	 * Returns one of the STATUS_ codes below: NOT_FOUND when no object exists for the node,
	 * otherwise OK or FAILED according to dispatch.
	 */
	public int routeData(BroadcastNode bNode, Object data) {
		ThreadHandler pb;
		int nRet = 0;
		
		pb = findClientObjectByNode(bNode);
		if (null == pb)
			nRet = STATUS_NOT_FOUND;
		else if (pb.dispatch(bNode, data))
			nRet = STATUS_OK;
		else
			nRet = STATUS_FAILED;
		return nRet;
	}

	// ************
	// * RELEASABLE
	// ************
	
	public static final int STATUS_OK = 0;
	public static final int STATUS_NOT_FOUND = 1;
	public static final int STATUS_FAILED = 2;
	
	public synchronized void release() {
		// The map is set to null after disposal, and the guards above rely on that to turn later
		// calls into no-ops.
		MemoryMonitor.disposeMap(userObjects);
		userObjects = null;
		
		// Balances the Scheduler.acquire() from the constructor; a second release() would release
		// the Scheduler twice.
		Scheduler.release();
	}
}
