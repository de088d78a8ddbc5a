package qnext.external.services.core.broadcast;

import java.util.Enumeration;
import java.util.Hashtable;

import qnext.external.services.debuglog.DebugLog;
import qnext.external.services.debuglog.DebugLog.LogLevel;
import qnext.external.services.diagnostics.memory.shortkeys.MemoryMonitor;
import qnext.external.services.diagnostics.memory.shortkeys.Releasable;
import qnext.services.api.BroadcastNode;
import qnext.services.api.ClientAPI;

/**
 * 
 * A simple hash table cluster of BroadcastConnections indexed by broadcast node.
 * It may also be used like an array of connections with new entries
 * appended to the end of the array.
 * 
 */
public class BroadcastRegistry implements Releasable {

    /**
     * This flag is public and mutable, and nothing in this class reads it.
     */
    public static boolean enabled = true;
	/**
	 * The Hashtable is keyed by node. It becomes null after release, so every accessor checks for
	 * null.
	 */
	protected Hashtable connections = new Hashtable();

	/**
	 * Gets or creates a connection to a peer specified by identifier.
	 * 
	 * @param node the broadcast node
	 * @param encrypted whether the connection should be encrypted for privacy
	 * @return the broadcast connection
	 */
	public synchronized BroadcastConnection getOrCreateConnection(boolean encrypted, BroadcastNode node) {
		BroadcastConnection out = null;
		if (this.connections != null) {
			out = (BroadcastConnection) this.connections.get(node);
			if (out == null) {
				int id = 0;
				while (null != getConnectionByIndex(id)) {
					id++;
				}
				out = new BroadcastConnection(encrypted, node, id);
				this.connections.put(node, out);
			}
		}
		return out;
	}

	/**
	 * 
	 * @param api the server connector
	 * @param res to send
	 * @return true if thread was created on first connection
	 */
	public synchronized boolean createThreadOnFirst(ClientAPI api, Object res) {
		boolean out = false;
		// Index 0 is the first connection added; while there is none, no thread is created.
		BroadcastConnection first = getConnectionByIndex(0);
		if (first != null) {
			out = api.createThread(first.getNode(), res);
		}
		return out;
	}

	/**
	 * Gets a pre-existent connection to a peer specified by identifier.  If
	 * no connection to this peer exists, the method returns null.
	 * 
	 * @param node
	 * @return broadcast connection
	 */
	public BroadcastConnection getConnection(BroadcastNode node) {
		BroadcastConnection out = null;
		if (this.connections != null) {
			out = (BroadcastConnection) this.connections.get(node);
		}
		return out;
	}
	

	public BroadcastConnection removeConnection(BroadcastNode node) {
		BroadcastConnection out = null;
		if (this.connections != null) {
			out = (BroadcastConnection) this.connections.remove(node);
		}
		return out;
	}

	/**
	 * Gets a connection to a peer specified by its unique index.
	 * Each connection to a node is assigned an integer Id.  This is the
	 * lowest Id no other connection holds: the size of the list when the
	 * connection is added, if none was removed.
	 * 
	 * @param index
	 * @return broadcast connection
	 */
	public synchronized BroadcastConnection getConnectionByIndex(int index) {
		BroadcastConnection out = null;
		if (this.connections != null) {
			Enumeration e = this.connections.elements();
			if (e != null) {
				while (e.hasMoreElements()) {
					BroadcastConnection c = (BroadcastConnection) e.nextElement();
					if (c.getId() == index) {
						out = c;
						break;
					}
				}
			}
		}		
		return out;
	}

	/**
	 * Returns the number of connections in this registry.
	 * 
	 * @return number of connections in registry
	 */
	public int getConnectionCount() {
		int out = 0;
		if (this.connections != null) {
			out = this.connections.size();
		}
		return out;
	}

	/**
	 * 
	 * Sends an object to the peer specified by channel index.
	 * 
	 * @param channel
	 * @param object
	 * @return true if object is sent
	 */	
	public boolean broadcastOnChannel(int channel, Object object) {
		// This returns false without logging after release.
		boolean out = false;
		if (this.connections != null) {
			BroadcastConnection conn = getConnectionByIndex(channel);
			if (conn != null) {
				out = conn.sendObject(object);
				if (false == out) {
					DebugLog.log("Broadcast returns false", LogLevel.WARNING, false);
				}
			}
			else {
				DebugLog.log("connection is null in broadcastOnChannel", LogLevel.ERROR, false);
			}
		}
		return out;
	}
	
	/**
	 * 
	 * Sets encryption status on all registered connections.
	 * 
	 * @param encrypted
	 */
	public synchronized void  setBufferingAll(boolean encrypted) {
		if (this.connections != null) {
			Enumeration e = connections.elements();
			if (e != null) {
				while (e.hasMoreElements()) {
					BroadcastConnection conn = 
						(BroadcastConnection) e.nextElement();
					conn.setEncrypted(encrypted);
				}
			}
		}
	}
    
    /**
     * After release every lookup returns null and counts are 0.
     */
    public synchronized void release() {
        MemoryMonitor.disposeMap(this.connections);
        this.connections = null;
    }

}
