/*
 * Indexes one client's external peer nodes by identifier and keeps the peer menu in step. Adding a
 * node posts a friend event with reason 0. Removing one drops its menu entries, detaches it from
 * its tree and posts a friend event with reason 1.
 */
package qnext.peernode.message.external;

import java.util.Enumeration;
import java.util.Hashtable;

import qnext.client.events.FriendEvent;

public class NodeTable {

	private Hashtable nodes = new Hashtable();
	private ExternalClient client;
	
	protected NodeTable(ExternalClient protocolClient)
	{
		client = protocolClient;
	}
	protected ExternalPeerNode getNode(String identifier)
	{
		try
		{
			ExternalPeerNode ret = (ExternalPeerNode)nodes.get(identifier);
			
			// protocol 10 falls back to a lower-case identifier lookup
			if (ret == null)
			{
				if (client.getProtocol() == 10)
				{
					ret = (ExternalPeerNode)nodes.get(identifier.toLowerCase());
				}
			}
			return ret;
		}
		catch(Exception e)
		{
			// A null identifier makes Hashtable.get throw, and that ends here as null.
			return null;
		}
	}

	protected void addNode(ExternalPeerNode node)
	{
		// A node with the same identifier replaces the earlier entry in the table.
		nodes.put(node.getNodeIdentifier(), node);
		client.getMenuApi().postEvent(new FriendEvent(node.getWrapper().getUID(), 0));
	}
	
	protected synchronized void removeNode(ExternalPeerNode node)
	{
		synchronized(nodes)
		{
			client.getMenuApi().removeMenuNodes(node.getWrapper().getUID());
			node.detach();
			nodes.remove(node.getNodeIdentifier());
		}
		// The event is posted after the table lock is released.
		client.getMenuApi().postEvent(new FriendEvent(node.getWrapper().getUID(), 1));
	}
	
	protected synchronized void removeAllNodes()
	{
		synchronized(nodes)
		{
			Enumeration keys = nodes.elements();
			while (keys.hasMoreElements())
			{
				// Each node goes through removeNode so that it gets the same menu cleanup and
				// event as a single removal.
				removeNode((ExternalPeerNode)keys.nextElement());
			}
		}
	}
}
