/*
 * Gives plug-ins one handle for reading and editing a peer-tree node. Every accessor goes through
 * findNode, which returns the held node or, for an id-only wrapper, searches the selected
 * session's tree anew. Each call therefore answers for the node as it is now, and gives an empty,
 * false or zero result when the node is gone. Edits go through the tree model, and identity is the
 * node id alone.
 */
package qnext.services.peernode;

import javax.swing.ImageIcon;

import qnext.client.server.QNextServer;
import qnext.client.user.ClientTreeNode;
import qnext.client.user.NetworkTreeModel;
import qnext.client.user.SubscriberNode;
import qnext.client.user.TemporaryNode;

/**
 * The plug-ins' handle on one node of the peer tree. A wrapper made from a node id finds the
 * node of the current account's tree each time it is used, so it follows the node as it comes
 * and goes; a wrapper made from a node keeps that node.
 */
public final class PeerNodeWrapper
{
	/**
	 * Ids of protocol subscriber nodes (PeerMenuAPI counts them down from -200), above the
	 * subscriber ids (-1000 and below).
	 */
	private static final int FIRST_PROTOCOL_ID = -200;
	/**
	 * The range is inclusive at both ends: ids -200 and -999 are protocol nodes, -199 and -1000
	 * are not.
	 */
	private static final int LAST_PROTOCOL_ID = -999;

	private QNextServer server;
	private int nodeId;
	/**
	 * Set only by the node constructor; while null, findNode looks the id up in the tree on each
	 * call.
	 */
	private ClientTreeNode node = null;

	public PeerNodeWrapper(QNextServer server, int nodeId)
	{
		this.server = server;
		this.nodeId = nodeId;
	}

	public PeerNodeWrapper(QNextServer server, ClientTreeNode node)
	{
		this.server = server;
		this.node = node;
		this.nodeId = node.getNodeId();
	}

	private NetworkTreeModel getPeers()
	{
		// Resolved on every call, so after the user switches accounts an id-only wrapper searches
		// the newly selected session's tree.
		return server.getUserAccounts().getSelectedSession().getPeers();
	}

	private ClientTreeNode findNode()
	{
		if (node != null)
			return node;
		return getPeers().findNodeByType(nodeId);
	}

	public boolean nodeExists()
	{
		return findNode() != null;
	}

	public int getUID()
	{
		// Read from the held node each time rather than from the copy taken at construction.
		return (node != null) ? node.getNodeId() : nodeId;
	}

	public String getName()
	{
		ClientTreeNode found = findNode();
		return (found == null) ? "" : found.getName();
	}

	/**
	 * @return the e-mail address of an e-mail contact, else ""
	 */
	public String getEmail()
	{
		ClientTreeNode found = findNode();
		return (found instanceof TemporaryNode) ? ((TemporaryNode)found).getLabel() : "";
	}

	public String getToolTip()
	{
		ClientTreeNode found = findNode();
		return (found == null) ? "" : server.qnextApp.getUserTree().getToolTip(found);
	}

	public ImageIcon getStateIcon(boolean connected)
	{
		return server.getContactsModel().getPeerIcon(findNode(), connected);
	}

	public PeerNodeSubscriber getPeerNodeSubscriber()
	{
		ClientTreeNode found = findNode();
		return (found instanceof SubscriberNode) ? ((SubscriberNode)found).getSubscriber() : null;
	}

	public boolean isOnline()
	{
		ClientTreeNode found = findNode();
		return (found != null) && found.isOnline();
	}

	public boolean isKnown()
	{
		ClientTreeNode found = findNode();
		return (found != null) && found.isKnown();
	}

	/**
	 * @return true for a contact of the program's own network
	 */
	public boolean isQnextClient()
	{
		ClientTreeNode found = findNode();
		return (found != null) && found.isClientNode();
	}

	public boolean isEmailClient()
	{
		return findNode() instanceof TemporaryNode;
	}

	/**
	 * @return true for a contact of a plug-in client (an outside network)
	 */
	public boolean isExternalNode()
	{
		return findNode() instanceof SubscriberNode;
	}

	public boolean isProtocolNode()
	{
		int id = getUID();
		// Works on the id alone, so it answers even when the node is not in the tree; e.g. id -350
		// gives true.
		return (id <= FIRST_PROTOCOL_ID) && (id >= LAST_PROTOCOL_ID);
	}

	public boolean isGroup()
	{
		ClientTreeNode found = findNode();
		return (found != null) && found.isGroupNode();
	}

	public int getChildCount()
	{
		ClientTreeNode found = findNode();
		return (found == null) ? 0 : found.getChildCount();
	}

	/**
	 * @return the node's parent in the tree, or null when the node is not in the tree
	 */
	public PeerNodeWrapper getParent()
	{
		ClientTreeNode found = findNode();
		if ((found == null) || (found.getParent() == null))
			return null;
		// The parent wrapper holds that node itself rather than an id.
		return new PeerNodeWrapper(server, found.getParent());
	}

	/**
	 * @return the node's pending events (NodeEvent objects)
	 */
	public Object[] getEvents()
	{
		ClientTreeNode found = findNode();
		// An empty array, never null, when the node is missing.
		return (found == null) ? new Object[0] : found.childList.toArray();
	}

	/**
	 * Puts the given node into the tree under this one.
	 */
	public boolean addChild(PeerNodeWrapper child)
	{
		ClientTreeNode found = findNode();
		ClientTreeNode childNode = child.findNode();
		if ((found == null) || (childNode == null))
			return false;
		// False without touching the tree when either node cannot be found; otherwise the tree
		// model's linkNodes result.
		return getPeers().linkNodes(found, childNode);
	}

	/**
	 * Takes the node out of the tree.
	 */
	public boolean remove()
	{
		ClientTreeNode found = findNode();
		// A missing node, or one whose getParent is null, gives false.
		if ((found == null) || (found.getParent() == null))
			return false;
		return getPeers().linkNodesWithCheck(found.getParent(), found);
	}

	/**
	 * Shows the node's changed name or state.
	 */
	public void update()
	{
		ClientTreeNode found = findNode();
		if (found != null)
			found.getTreeModel().nodeChanged(found.getTreeNode());
	}

	/**
	 * Moves the node to its sorted place among its siblings.
	 */
	public void resort()
	{
		ClientTreeNode found = findNode();
		if (found != null)
			found.getTreeModel().resortNode(found.getTreeNode());
	}

	/**
	 * Two wrappers are equal when they stand for the same node id, so a list reloaded with new
	 * wrappers finds the old ones' entries.
	 */
	public boolean equals(Object other)
	{
		// Compares getUID only, so an id-only wrapper and a node wrapper for the same node are
		// equal, as are wrappers from different sessions that share an id.
		return (other instanceof PeerNodeWrapper) && (((PeerNodeWrapper)other).getUID() == getUID());
	}

	public int hashCode()
	{
		// Uses the same id as equals, which keeps the two consistent for hash-based collections.
		return getUID();
	}

	public String toString()
	{
		// Returns "" for a node that is not in the tree.
		return getName();
	}
}
