package qnext.external.services.common.network;

import java.util.Enumeration;
import java.util.Hashtable;

import qnext.external.services.debuglog.DebugLog;
import qnext.external.services.lib.f.a.util.Destroyable;
import qnext.external.services.lib.f.a.util.MemoryUtil;
import qnext.services.api.BroadcastNode;
import qnext.services.api.ClientAPI;

/**
* Just a generic container for multiple SecureNodeWrappers. 
*/
public class ChannelManager implements Destroyable
{
	public static boolean enabled = true;
	protected Hashtable channels;
	
	public ChannelManager()
	{
		channels = new Hashtable();
	}


	/**
	* Gets an SecureNodeWrapper object for a specified node. If object doesn't exist,
	* a new one is created and returned.
	* 
	* @param encrypted Encryption flag for a newly created wrapper
	* @param node BroadcastNode to wrap
	*/
	public synchronized SecureNodeWrapper getOrCreate(boolean encrypted, BroadcastNode node) 
	{
		// Returns null once destroy() has run.
		SecureNodeWrapper CI = null;

		if (channels != null) {
			CI = (SecureNodeWrapper)channels.get(node);
			if (CI == null) {
				// The id is the lowest one no other wrapper holds, so the first wrapper gets id 0
				// and, with no remove(), the id is the table size.
				int id = 0;
				while (getById(id) != null) {
					id++;
				}
				CI = new SecureNodeWrapper(encrypted, node, id);
				channels.put(node, CI);
			}
		}
		
		return CI;
	}

	/**
	* Creates a thread through the API for the node of the first wrapper.
	*
	* @param api ClientAPI
	* @param node Object passed to the created thread
	* @return boolean      Successful Thread Initialization
	*/
	public synchronized boolean createThreadFor(ClientAPI api, Object node) 
	{
		
		boolean ret = false;
		// Uses the node of the wrapper with id 0, and creates no thread while there is none.
		SecureNodeWrapper first = getById(0);
		if (first != null) 
		{
			ret = api.createThread(first.getNode(), node);
		}
		return ret;
	}	
	
	/**
	 * Not synchronized, unlike getOrCreate; relies on Hashtable's own locking.
	 */
	public SecureNodeWrapper get(BroadcastNode node) 
	{
		SecureNodeWrapper CI = null;
		
		if (channels != null) 
		{
			CI = (SecureNodeWrapper)channels.get(node);
		}
		
		return CI;
	}

	public SecureNodeWrapper remove(BroadcastNode node) 
	{
		SecureNodeWrapper CI = null;
		
		if (channels != null) 
		{
			CI = (SecureNodeWrapper)channels.remove(node);
		}
		
		return CI;
	}

	/**
	 * Linear scan over all wrappers; returns null if no wrapper has that id.
	 */
	public synchronized SecureNodeWrapper getById(int index) {
		SecureNodeWrapper CI = null;
		
		if (channels != null) {
			Enumeration enumeration = channels.elements();
			if (enumeration != null) {
				while (enumeration.hasMoreElements() == true) {
					CI = (SecureNodeWrapper)enumeration.nextElement();
					if (CI.getId() == index) 
					{
						break;
					}
					
					CI = null;
				}
			}
		}
		
		return CI;
	}


	public int size() 
	{
		if (channels != null)
		{
			return channels.size();
		}
		else
		{
			return 0;
		}
	}


	/**
	* Broadcasts an object to the wrapper with the given id.
	* The object is not serialized here but passed on by reference.
	* @param recipient Id of the wrapper
	* @param objectToBroadcast Object to broadcast
	* @return boolean Return value true if success
	*/
	public boolean broadcastOnChannel(int recipient, Object objectToBroadcast) 
	{
		boolean result = false;

		if (channels != null) 
		{
			// Returns false and logs an error when no wrapper has this id.
			SecureNodeWrapper cmd = getById(recipient);
			if (cmd != null) 
			{
				result = cmd.broadcastObject(objectToBroadcast);
				if(result == false)
				{
					DebugLog.log("Broadcast returns false", DebugLog.LogLevel.WARNING, false);
				}
			}
			else
			{
				DebugLog.log("connection is null in broadcastOnChannel", DebugLog.LogLevel.ERROR, false);
			}
		}
		return result;
	}


	public synchronized void setEncryption(boolean encryption) 
	{
		if (channels != null) 
		{
			Enumeration enumeration = channels.elements();
			if (enumeration != null) 
			{
				while (enumeration.hasMoreElements() == true) 
				{
					SecureNodeWrapper CI = (SecureNodeWrapper)enumeration.nextElement();
					CI.setEncrypted(encryption);
				}
			}
		}
	}

	public synchronized void destroy()
	{
		// After this, lookups return null and size() returns 0.
		MemoryUtil.release(channels);
		channels = null;
	}
}
