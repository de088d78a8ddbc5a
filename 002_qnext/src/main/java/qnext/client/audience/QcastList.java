/*
 * Keeps a synchronized list of node, zone and slot keys. add turns away null names and keys
 * already present. The finders scan the list while holding its lock and return arrays or null,
 * never the list itself. removeMissing prunes keys whose node name is no longer among the children
 * of the selected session's protocols node.
 */
package qnext.client.audience;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import qnext.client.server.QNextServer;
import qnext.client.user.ClientTreeNode;

public class QcastList
{
	/**
	 * Iterating this list needs its lock, which the scans here hold. Single calls such as size,
	 * add and remove lock on their own.
	 */
	private List entries = Collections.synchronizedList(new ArrayList());

	
	public QcastList()
	{
	}
	
	
	// drops every entry whose node is no longer a child of the protocols node
	public void removeMissing(QNextServer session)
	{
		Object [] nodes = session.getUserAccounts().getSelectedSession().getPeers().getProtocolsNode().getChildren();
		
		
		synchronized (entries)
		{
			int entryIndex;

			// The loop runs backwards, so a removal does not shift entries that are still
			// unchecked. With three entries, removing index 2 leaves indexes 0 and 1 in place.
			for (entryIndex = entries.size() - 1; entryIndex >= 0; entryIndex--)
			{
				NodeZoneKey entry = (NodeZoneKey) entries.get(entryIndex);
				int i;
				boolean found = false;
				
				for (i=0; i < nodes.length && !found; i++)
				{
					found = entry.getNodeName().equals(((ClientTreeNode)nodes[i]).getName());
				}
				
				if (!found)
					removeEntry(entry);
			}
		}
	}
	
	
	public int count()
	{
		return entries.size();
	}

	
	public NodeZoneKey getEntry(int index)
	{
		return (NodeZoneKey)entries.get(index);
	}
	
	
	public Object [] getEntries()
	{
		return entries.toArray();
	}
	
	
	/**
	 * Returns the slots of all entries that match both names, in list order, or an empty array if
	 * none match. For example, entries (a,z,1), (a,z,4) and (b,z,2) with (a,z) give [1,4].
	 */
	public int [] findIds(String nodeName, String zoneName)
	{
		ArrayList iList = new ArrayList();
		int i;
		
		synchronized (entries)
		{
			for (i=0; i < entries.size(); i++)
			{
				NodeZoneKey entry = (NodeZoneKey)entries.get(i);
				
				if (entry.getNodeName().equals(nodeName) && entry.getZoneName().equals(zoneName))
					iList.add(new Integer(entry.getSlot()));
			}
		}

		int [] ids = new int[iList.size()];
		
		for (i=0; i < iList.size(); i++)
			ids[i] = ((Integer)iList.get(i)).intValue();
		
		return ids;
	}
	
	public Object [] findByOwner(String nodeName)
	{
		int i;
		ArrayList iList = new ArrayList();
		
		synchronized (entries)
		{
			for (i=0; i < entries.size(); i++)
			{
				NodeZoneKey entry = (NodeZoneKey)entries.get(i);
				
				if (entry.getNodeName().equals(nodeName))
					iList.add(entry);
			}
		}
		
		return iList.toArray();
	}
	
	
	public Object [] findByKind(int type)
	{
		int i;
		ArrayList iList = new ArrayList();
		
		synchronized (entries)
		{
			for (i=0; i < entries.size(); i++)
			{
				NodeZoneKey entry = (NodeZoneKey)entries.get(i);
				
				// The type argument is matched against each entry's slot.
				if (entry.getSlot() == type)
					iList.add(entry);
			}
		}
		
		return iList.toArray();
	}
	
	
	public NodeZoneKey findEntry(String nodeName, String zoneName, int slot)
	{
		// The probe key is compared with NodeZoneKey.equals, and the stored instance is returned,
		// not the probe.
		NodeZoneKey key = new NodeZoneKey(nodeName, zoneName, slot);
		int i;
		
		synchronized (entries)
		{
			for (i=0; i < entries.size(); i++)
			{
				NodeZoneKey entry = (NodeZoneKey)entries.get(i);
				
				if (entry.equals(key))
					return entry;
			}
		}

		return null;
	}
	
	
	public boolean add(String nodeName, String zoneName, int slot)
	{
		// Returns false for a null name or an existing key, and true after appending a new one.
		if (nodeName == null || zoneName == null)
			return false;
		
		if (findEntry(nodeName, zoneName, slot) == null)
		{
			NodeZoneKey entry = new NodeZoneKey(nodeName, zoneName, slot);
			
			this.entries.add(entry);
			return true;
		}
		
		return false;
	}
	
	
	public boolean removeEntry(NodeZoneKey entry)
	{
		return this.entries.remove(entry);
	}
	
	
	public boolean removeEntryByKey(String nodeName, String zoneName, int slot)
	{
		NodeZoneKey entry = findEntry(nodeName, zoneName, slot);
		
		if (entry != null)
		{
			this.entries.remove(entry);
			return true;
		}
		else
			return false;
	}	
}
