package qnext.client.user;

import java.util.ArrayList;

import qnext.client.server.PeerThread;

/**
 * List of peer entries for a given peer node client
 */
public class PeerEntryList
{
	private PeerNodeClient client;
	/**
	 * Guarded by this object's lock; every access goes through the synchronized helpers below.
	 */
	private ArrayList entries = new ArrayList();


	/**
	 * Constructor for the PeerEntryList object
	 *
	 * @param c The PeerNodeClient tied to the list of PeerEntry records
	 */
	public PeerEntryList(PeerNodeClient c)
	{
		client = c;
	}


	/**
	 * Gets the entryCount attribute of the PeerEntryList object
	 *
	 * @return The entryCount value
	 */
	private synchronized int entryCount()
	{
		return entries.size();
	}


	/**
	 * Gets the entry attribute of the PeerEntryList object
	 *
	 * @param pos Position of entry in the list
	 * @return The entry value
	 */
	private synchronized PeerEntry getEntry(int pos)
	{
		return (PeerEntry)entries.get(pos);
	}


	/**
	 * Appends an entry to the backing list
	 *
	 * @param e Entry to append
	 * @return true if the list changed
	 */
	private synchronized boolean appendEntry(PeerEntry e)
	{
		return entries.add(e);
	}


	/**
	 * Removes an entry from the backing list
	 *
	 * @param e Entry to remove
	 * @return true if the entry was in the list
	 */
	private synchronized boolean removeEntry(PeerEntry e)
	{
		return entries.remove(e);
	}


	/**
	 * Returns the entries of this list with unique IDs
	 *
	 * @return The uniqueEntries value
	 */
	protected synchronized ArrayList getUniqueEntries()
	{
		if(!client.isOnline())
			return null;

		ArrayList ret = new ArrayList();
		for(int i = 0; i < entryCount(); i++)
		{
			PeerEntry entry = getEntry(i);

			//is that entry ID already in the return list -- if so ignore
			boolean find = false;
			for(int j = 0; j < ret.size(); j++)
			{
				if(((PeerEntry)ret.get(j)).getId() == entry.getId())
				{
					find = true;
					break;
				}
			}
			if(!find)
				ret.add(entry);
		}
		return ret;
	}


	/**
	 * Gets the entryByName attribute of the PeerEntryList object
	 *
	 * @param name The indexed name
	 * @return The entryByName value
	 */
	public synchronized PeerEntry getEntryByName(String name)
	{
		for(int i = 0; i < entryCount(); i++)
		{
			PeerEntry entry = getEntry(i);
			if(entry.getName().equalsIgnoreCase(name))
				return entry;
		}
		return null;
	}


	/**
	 * Gets the entryById attribute of the PeerEntryList object
	 *
	 * @param id The indexed ID
	 * @return The entryById value
	 */
	public synchronized PeerEntry getEntryById(int id)
	{
		for(int i = 0; i < entryCount(); i++)
		{
			PeerEntry entry = getEntry(i);
			if(entry.getId() == id)
				return entry;
		}
		return null;
	}


	/**
	 * Appends entry to this list
	 *
	 * @param e : Entry to add
	 * @return true if successful, false otherwise
	 */
	protected boolean addEntry(PeerEntry e)
	{
		//Maximum of 64 entries in this list
		if(entryCount() >= 64)
			return false;

		if(!client.isOnline())
			return false;

		// The peer is added to the tree before the entry is stored, and for every added entry,
		// even one whose ID is already listed.
		client.services.addNode(e.getName(), e.getDescription(), e.getId(), e.getIcon());

		synchronized(this)
		{
			appendEntry(e);
		}
		return true;
	}


	/**
	 * Removes all entries attached to the specified thread
	 *
	 * @param thread Thread to invalidate
	 * @return true if successful, false otherwise
	 */
	protected synchronized boolean removeEntriesFor(PeerThread thread)
	{
		if(!client.isOnline())
			return false;

		// Walks backwards so removing an entry does not shift the indexes still to be visited.
		for(int i = entryCount() - 1; i >= 0; i--)
		{
			PeerEntry entry = getEntry(i);
			if(entry.getThread() == thread)
			{
				//Remove that entry from the list
				removeEntry(entry);

				//Remove entry from tree if it no longer exists
				if(getEntryById(entry.getId()) == null)
					client.services.removeNode(entry.getId());
			}
		}
		return true;
	}
}
