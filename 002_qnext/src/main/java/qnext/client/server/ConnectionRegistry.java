/*
 * Keeps a peer group's entries by id and mirrors them as a branch of the server's Swing tree. The
 * branch is attached lazily, once the server has a root. While it is unattached, children are
 * added to the branch directly; after that, every change goes through the tree model, locked on
 * that model, so tree listeners are notified.
 */
package qnext.client.server;

import java.util.ArrayList;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * The group entries of a peer group (server.Zone), by id, shown as a branch of the server's
 * connection tree: each entry's node holds the peer threads connected under it.
 */
public class ConnectionRegistry
{
	private PeerGroup group;
	private ArrayList entries = new ArrayList();
	/**
	 * The tree node's user object is this registry, so the tree shows the toString label.
	 */
	private DefaultMutableTreeNode treeNode = new DefaultMutableTreeNode(this);

	public ConnectionRegistry(PeerGroup group)
	{
		this.group = group;
	}

	public QNextServer getClient()
	{
		return group.getServer();
	}

	public DefaultMutableTreeNode getTreeNode()
	{
		return treeNode;
	}

	public String toString()
	{
		return "Connections";
	}

	/**
	 * Hangs this branch under the server's tree root, once the server has one.
	 */
	private void attach()
	{
		// Attaches only once, and only after the server has a root node; until then, addEntry
		// builds the branch off-tree.
		if (treeNode.getParent() == null && getClient().getRootNode() != null)
		{
			synchronized (getClient().getTreeModel())
			{
				getClient().getTreeModel().insertNodeInto(treeNode, getClient().getRootNode(),
					getClient().getRootNode().getChildCount());
			}
		}
	}

	/**
	 * Adds an entry with the given name and id, or returns the one that has the id.
	 */
	public synchronized Zone addEntry(String name, int id)
	{
		Zone entry = findById(id);
		// An existing id wins and the new name is ignored: addEntry("A", 0) after
		// addEntry("Limbo", 0) returns the Limbo entry.
		if (entry != null) return entry;
		attach();
		entry = new Zone(this, name, id);
		entries.add(entry);
		if (treeNode.getParent() != null)
		{
			synchronized (getClient().getTreeModel())
			{
				getClient().getTreeModel().insertNodeInto(entry.getTreeNode(), treeNode, treeNode.getChildCount());
			}
		}
		else treeNode.add(entry.getTreeNode());
		return entry;
	}

	public synchronized Zone findById(int id)
	{
		for (int i = 0; i < entries.size(); i++)
		{
			Zone entry = (Zone)entries.get(i);
			if (entry.getId() == id) return entry;
		}
		return null;
	}

	public synchronized Object[] getEntries()
	{
		return entries.toArray();
	}

	public synchronized boolean removeEntry(Zone entry)
	{
		boolean removed = entries.remove(entry);
		// Only an entry whose node is in the tree needs a model removal; the list removal alone
		// covers the rest.
		if (removed && entry.getTreeNode().getParent() != null)
		{
			synchronized (getClient().getTreeModel())
			{
				getClient().getTreeModel().removeNodeFromParent(entry.getTreeNode());
			}
		}
		return removed;
	}

	/**
	 * A peer thread's pipe status changed (1 known peer, 2 unknown, 100 and up a zone connection):
	 * its node is redrawn.
	 */
	public void updateStatus(Zone entry, PeerThread thread, int status)
	{
		// Only nodes already in the tree are redrawn; a thread not yet shown is left alone.
		if (thread.getTreeNode().getParent() != null)
		{
			synchronized (getClient().getTreeModel())
			{
				getClient().getTreeModel().nodeChanged(thread.getTreeNode());
			}
		}
	}

	/**
	 * Disconnects the peers of every entry and removes the entries.
	 */
	public void closeAll()
	{
		// Walks a copy, so entries can remove themselves from the registry during the loop without
		// disturbing it.
		Object[] list = getEntries();
		for (int i = 0; i < list.length; i++)
			((Zone)list[i]).register();
	}
}
