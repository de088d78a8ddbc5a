package qnext.external.services.common.base;

import java.util.Hashtable;

import qnext.external.services.common.network.ChannelManager;
import qnext.external.services.common.network.SecureNodeWrapper;
import qnext.external.services.debuglog.DebugLog;
import qnext.external.services.debuglog.DebugLog.LogLevel;
import qnext.external.services.lib.f.a.util.Destroyable;
import qnext.external.services.lib.f.a.util.MemoryUtil;
import qnext.external.services.lib.scheduling.TaskScheduler;
import qnext.services.api.BroadcastNode;
import qnext.services.api.ClientAPI;
import qnext.services.api.CommonAPI;
import qnext.services.api.ServiceAPI;

/**
 * Keeps one client object per remote user of a service, keyed by the
 * remote user id, and routes incoming data to it.
 */
public class ClientManager implements Destroyable {
    
    /**
     * Mode constants; not used by the code shown here.
     */
    public static final int MODE_NONE = 0;
    public static final int MODE_SINGLE = 1;
    public static final int MODE_MULTIPLE = 2;

    /**
     * Represents the client hashtable
     */
    protected Hashtable clientTable = null;
	/**
	 * Represents the API to connect back to the server (or that which provides it)
	 */
	protected CommonAPI api = null;
    
    protected ClientFactory clientFactory = null;
    
    /**
     * Creates a new instance of the base client
     * @param api api to use to connect back to server
     */
    public ClientManager(CommonAPI api, ClientFactory clientFactory) {   
        // Hashtable is synchronized itself; the synchronized methods here also keep the
        // get-then-put below atomic.
        this.clientTable = new Hashtable();
        this.clientFactory = clientFactory;
       	this.api = api;
        // Each manager takes one hold on the shared scheduler; destroy releases it, so every
        // manager must be destroyed exactly once.
        TaskScheduler.retain();
    }

    public ClientManager(CommonAPI api) {   
        this.clientTable = new Hashtable();
        this.clientFactory = null;
       	this.api = api;
        TaskScheduler.retain();
    }

    /**
     * Return the user id associated with this clients's thread.
     * @return User id of this client.
     */

    public int getLocalUserID() {
        return getUserID(this.api);
    }

    /**
     * Return the user id associated with the client/server thread communicating
     * via this api.
     *@param api which is associate with a client/server pair.
     * @return User id of associated server or client.
     */
    public static int getUserID(CommonAPI api) {
        // -1 means no user: the api is null or neither a service nor a client api.
        int lResult = -1;
        if (api != null) {
        	if (api instanceof ServiceAPI) {
        		lResult = ((ServiceAPI)api).getServerThreadID();
        	} else if (api instanceof ClientAPI) {
        		lResult = ((ClientAPI)api).getClientThreadID();
        	}
        } else {
            DebugLog.log("getUserID called with null api",LogLevel.WARNING,false); 
        }
        
        return lResult;    
    }

    /**
     * return the remote user ID as seen from the server.
     * @param api client/server active API
     * @param node BroadCastNode for direction of communication
     *@return user ID of client/server connected to an active broadcast node.
     */
    public static int getRemotePeerID(CommonAPI api,BroadcastNode node) {
        // -1 when api or node is null, or the api is of another kind; lookups ignore -1.
        int lResult = -1;
        if (api != null && node != null) {
        	if (api instanceof ServiceAPI) {
        		lResult = ((ServiceAPI)api).getActiveThreadID(node);
        	} else if (api instanceof ClientAPI) {
        		lResult = ((ClientAPI)api).getActiveThreadID(node);
        	}
        } else {
            DebugLog.log("getRemotePeerID called with null api or broadcastNode",LogLevel.WARNING,false); 
        }
        return lResult;    
    }

    /**
     * Return the thread number associated with this api.
     * @param api client or server api for a client/server thread pair.
     *@return server thread ID for a service api, client thread ID for a client api.
     */
    public static int getThreadID(CommonAPI api) {
        int lResult = -1;
        if (api instanceof ServiceAPI) {
            lResult = ((ServiceAPI)api).getServerThreadID();
        } else if (api instanceof ClientAPI) {
            lResult = ((ClientAPI)api).getClientThreadID();
        }
        return lResult;
    }
    /** Get zone name by user.
     * @param api service or client API oject
     * @return zone name of this user
     */
    public static String getZoneName(CommonAPI api) {
        return api.getZoneName();
    }

    /** Get zone name for this user.
     */
    public String getLocalZoneName() {
        return getZoneName(this.api);
    }
    
    /**
     * Returns the user name associated with this client's api based upon the 
     * userId passed.
     */    
    protected static String getUserName(CommonAPI api,int userId) {
        // A service api looks the name up by id; a client api always returns its own name,
        // whatever the id.
        String lResult = null;
        if (userId != -1) {
            if (api instanceof ServiceAPI) {
                lResult = ((ServiceAPI)api).getUser(userId);
            } else if (api instanceof ClientAPI) {
                lResult = ((ClientAPI)api).getClientName();
            }
        }           
        return lResult;
    } 
    
	
	/**
	 * This method should retrieve an existing client handler or create a new one
	 * @param local true if connection to this service came from this server's loopback
	 * @param node broadcast node of the remote user
	 * @param initData object handed to the client factory
	 * @return a client handler to be used with this user, or null if it is not enabled
	 */
	public synchronized KBaseClient getOrCreateClient(boolean local, BroadcastNode node, Object initData) {
		KBaseClient lResult = null;
		// Clients are keyed by the remote peer's id, so every node from the same peer shares one
		// client.
		int userID = getRemotePeerID(this.api,node);
		// An unknown peer (-1) or a destroyed manager gives null and creates nothing.
		if (this.clientTable != null && userID != -1) {
			Integer lUserID = new Integer(userID);
			Object lResult2 = this.clientTable.get(lUserID);
			if (lResult2 != null && lResult2 instanceof KBaseClient) {
				lResult = (KBaseClient)lResult2;
			}
			if (lResult == null) {
                if (this.clientFactory != null) {
                    lResult = this.clientFactory.newClientObject(this.api,node,initData);
                } else {
                    lResult = new KBaseClient(this.api, node);
                }
				this.clientTable.put(lUserID,lResult);
			}
			if (lResult != null) {
			    // Runs on each call, also for an existing client, so every new node is attached to
			    // its client.
			    lResult.findHandler(local, node);
				if (!lResult.isEnabled()) {
					// Removes the entry stored under the peer id.
					removeClient(userID);
					lResult = null;
				}
			}
            lUserID = null;
		}
		return lResult;
	}

    public synchronized KBaseClient connectClient(BroadcastNode node, Object configurationData) {
        // The channel manager's global flag is passed as the local flag.
        return getOrCreateClient(ChannelManager.enabled, node, configurationData);
    }

    public synchronized SecureNodeWrapper releaseConnection(BroadcastNode node) {
        SecureNodeWrapper lResult = null;
        KBaseClient client = findClient(node);
        if (null!=client) {
            lResult = client.getRegistry().remove(node);
            // The client is dropped once its last node is gone.
            if (client.getRegistry().size()==0) {
                removeClient(getRemotePeerID(this.api, node));
            }
        }
        
        return lResult;        
    }

    /**
     * This method should remove an existing client handler.
     * @param userId the id of user to remove client
     */
    public synchronized KBaseClient removeClient(int userId) {
        KBaseClient result = null;
        if (this.clientTable!=null && userId!=-1) {
            result = (KBaseClient) this.clientTable.remove(new Integer(userId));
            // Returns null when no client is stored under this id.
            if (result != null) {
                result.destroy();
            }
        }
        return result;
    }
    
    public synchronized KBaseClient getClient(int userId) {
   		KBaseClient result = null;
        if (this.clientTable!=null && userId!=-1) {
            result = (KBaseClient) this.clientTable.get(new Integer(userId));
        }
        return result;
    }

    public int getClientCount() {
        if (null==clientTable) {
            return 0;
        } else {
            return clientTable.size();
        }
    }
    
    /** return Client for input node data.
    * @param node BroadCastNode for direction of communication
    */
    public KBaseClient findClient(BroadcastNode node) {
        return getClient(getRemotePeerID(this.api, node));
    }
    /**
    * Notify a client that has message waiting in its input buffer.
    * @param dataObject Object from client to decode
    * @param node BroadCastNode for direction of communication
    * @return 0 if the client handled the data, 1 if there is no client, 2 if the client did not handle it
    */
    public int dispatchData(BroadcastNode node, Object dataObject) {
        // Result codes: 0 handled, 1 no client for this node, 2 the client refused the data.
        int result = 0;  // Assume no errors
        KBaseClient client = null;
        client = findClient(node);
        if (client == null) {
            // Nothing to do.
            result = 1;
        } else {
            // Send data out to client
            if (true==client.dispatch(node, dataObject)) {
                result = 0;
            } else {
                result = 2;
            }
        }
        return (result);
    }


    /**
     * This method should destroy this clientManager
     */
    public synchronized void destroy() {
        // Clears the table before dropping it; after this, lookups return null and getClientCount
        // returns 0.
        MemoryUtil.release(clientTable);
        clientTable = null;
        TaskScheduler.release();
    }
    
}
