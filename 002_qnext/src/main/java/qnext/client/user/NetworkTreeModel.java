package qnext.client.user;

import com.zalrelix.skin.GenericTreeModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.tree.DefaultMutableTreeNode;

import qnext.client.events.FriendEvent;
import qnext.client.events.ZoneEvent;
import qnext.client.server.PeerThread;
import qnext.client.server.QNextServer;

/**
 * Tree model for the network view: builds the fixed group-node skeleton and keeps a flat list of
 * every registered node for lookups by node id. Also supplies the sort order used by the generic
 * tree model.
 */
public class NetworkTreeModel implements GenericTreeModel.GenericTreeSort
{
	public static final int PEER_TIMEOUT_MS = 60 * 1000;
    public static final int REFRESH_INTERVAL_MS = 60 * 1000;

	private StatusTable nodeStore = new StatusTable();
	private ClientTreeNode worldNode = new ClientTreeNode(this, "World_Network", -100, 3);
	private ClientTreeNode protocolsNode = new ClientTreeNode(this, "Protocols", -107, 2);
	private ClientTreeNode browsersNode = new ClientTreeNode(this, "Browsers", -101, 10);
	private ClientTreeNode peersNode = new ClientTreeNode(this, "Peers", -102, 6);
	private ClientTreeNode onlineNode = new ClientTreeNode(this, "Online", -104, 134);
	private ClientTreeNode friendsNode = new ClientTreeNode(this, "Friends", -106, 6);
	private ClientTreeNode proxiesNode = new ClientTreeNode(this, "Proxies", -108, 130);
	private ClientTreeNode limboNode = new ClientTreeNode(this, "Limbo", -109, 130);
	private ClientTreeNode anonymousNode = new ClientTreeNode(this, "Anonymous", -105, 6);

	private GenericTreeModel treeModel = new GenericTreeModel(worldNode.getTreeNode(), this);

	/**
	 * Synchronized list; readers iterate over a toArray() snapshot so concurrent add or remove
	 * calls cannot break a loop in progress.
	 */
	private List nodes = Collections.synchronizedList(new ArrayList());
	private UserAccount client = null;
	private String offlineLabel = null;

	/**
	 *  Class constructor.
	 */
	public NetworkTreeModel(UserAccount which) 
	{
		// Immediate mode is turned off before any node is linked, so the links made below go
		// through the model in its deferred mode.
		treeModel.setImmediateMode(false);
		client = which;

		worldNode.setExpanded(true);
		browsersNode.setExpanded(true);
		peersNode.setExpanded(true);
		onlineNode.setExpanded(true);
		anonymousNode.setExpanded(true);
		friendsNode.setExpanded(true);
		protocolsNode.setExpanded(true);

		//  Assemble the framework node tree.
		nodes.add(worldNode);
		// Link order fixes the skeleton: World holds Browsers, Protocols and Peers; Peers holds
		// Anonymous; Anonymous holds Limbo, Proxies and Friends; Friends holds Online.
		linkNodes(worldNode, browsersNode);
		linkNodes(worldNode, protocolsNode);
		linkNodes(worldNode, peersNode);
		linkNodes(peersNode, anonymousNode);
		linkNodes(anonymousNode, limboNode);
		linkNodes(anonymousNode, proxiesNode);
		linkNodes(anonymousNode, friendsNode);	
		linkNodes(friendsNode, onlineNode);	     
	}

	/**
	 *  Returns the node store.
	 *
	 *  @return    The node store.
	 */
	protected StatusTable getNodeStore()
	{
		return nodeStore;
	}

	/**
	 *  Returns a complete list of nodes added to the model.
	 *
	 *  @return    The complete list of nodes added to the model.
	 */
	public Object[] getNodes()
	{
		return nodes.toArray();
	}

	/**
	 *  Adds a node to the model.
	 *
	 *  @param  node  The node to add.
	 *  @return       True if succeeded, false otherwise.
	 */
	protected boolean addNode(ClientTreeNode node)
	{
		return nodes.add(node);
	}

	/**
	 *  Removes a node from the model.
	 *
	 *  @param  node  The node to remove.
	 *  @return       True if succeeded, false otherwise.
	 */
	protected boolean removeNode(ClientTreeNode node)
	{
		return nodes.remove(node);
	}

	/**
	 *  Gets the server for this user account.
	 *
	 *  @return    The server for this user account.
	 */
	public QNextServer getServer()
	{
		return (client != null) ? client.getClientSession() : null;
	}

	/**
	 *  Gets the network offline label.
	 *
	 *  @return    The network offline label.
	 */
	public String getOfflineLabel()
	{
		if (offlineLabel == null)
		{
			QNextServer svr = getServer();
			if (svr != null)
			{
				// The label is cached only once a server exists; until then an empty string is
				// returned and the lookup is retried on the next call.
				offlineLabel = svr.skin.findStringTableEntry("protocol.state.Offline");
			}
		}
		return (offlineLabel == null) ? "" : offlineLabel;
	}

	/**
	 * When a node of this type already exists, its root container is reused and given the new
	 * settings, and label and known are ignored. Otherwise a new temporary or peer node is built
	 * and marked known as requested.
	 */
	public ClientTreeNode getOrCreateNode(String label, int nodeType, int settings, boolean known)
	{
		ClientTreeNode node = null;
		ClientTreeNode clusterNode = findNodeByType(nodeType);
		if (clusterNode != null)
		{
			node = clusterNode.getRootContainer();
			node.setFlags(settings);
		}
		else
		{            
			if (TemporaryNode.isTemporaryId(nodeType))
			{
				node = new TemporaryNode(this, label, settings);
			}
			else
			{
				node = new PeerNodeClient(this, label, nodeType, settings);
			}
			node.setKnown(known);
		}
		return node;
	}

	/**
	 * Marks every node of the type as known when at least one of them sits under Friends, and
	 * unknown otherwise. The result is always false.
	 */
	public boolean refreshGroup(int nodeType)
	{
		boolean needPrune = false;

		ArrayList list = getNodesOfType(nodeType);
		for (int i = 0; i < list.size(); i++)
		{
			ClientTreeNode node = (ClientTreeNode)list.get(i);
			if (node.isDescendantOf(getFriendsNode()))
			{
				needPrune = true;
				break;
			}
		}

		for (int i = 0; i < list.size(); i++)
		{
			ClientTreeNode node = (ClientTreeNode)list.get(i);
			node.setKnown(needPrune);
		}

        return false;
	}

	/**
	 *  Gets the nodeType of a node by its name.
	 *
	 *  @param  name  The name of the node to find.
	 *  @return       The nodeType of the node, or 0 if not found.
	 */
	public int findNodeIdByName(String name)
	{
		Object[] arr = nodes.toArray();
		for (int i = 0; i < arr.length; i++)
		{
			ClientTreeNode node = (ClientTreeNode)arr[i];
			// Casts any special node to TemporaryNode, so every node that reports isSpecial must
			// be a TemporaryNode or a ClassCastException follows.
			if (node.isSpecial() && ((TemporaryNode)node).getLabel().equals(name))
			{
				return node.getNodeId();
			}
		}
		// Zero is the not-found value, so no node should use id 0 as a valid id.
		return 0;
	}

	/**
	 *  Gets the node by computer name and uid, if node exists.
	 *
	 *  @param  nodeId    The uid of the node to find.
	 *  @param  name      The computer name of the node, if looking for a client node.
	 *  @return           The node, if found, null otherwise.
	 */
	public ClientTreeNode findNode(int nodeId, String name)
	{
		Object[] arr = nodes.toArray();
		ClientTreeNode droppable = null;

		for (int i = 0; i < arr.length; i++)
		{
			ClientTreeNode node = (ClientTreeNode)arr[i];
			if (node.getNodeId() == nodeId)
			{
				// The name is compared only for id -103 with a non-null name, and that comparison
				// ignores case. For every other lookup a non-droppable match wins at once, and a
				// droppable one is kept as a fallback; if several are droppable, the last one seen
				// is returned.
				if (name == null || nodeId != -103)
				{
					if (!node.isDroppable())
					{
						return node;
					}
					droppable = node;
				}
				else if (node.getName().equalsIgnoreCase(name))
				{
					return node;
				}
			}
		}
		return droppable;
	}

	/**
	 *  Gets the node by a nodeType.
	 *
	 *  @param  nodeType  The nodeType of the node to find.
	 *  @return           The node, if found, null otherwise.
	 */
	public ClientTreeNode findNodeByType(int nodeType)
	{
		return findNode(nodeType, null);
	}

	/**
	 *  Gets all nodes of a particular type.
	 *
	 *  @param  nodeType  The nodeType of the nodes to find.
	 *  @return           A list of the nodes of that type.
	 */
	public ArrayList getNodesOfType(int nodeType)
	{
		ArrayList list = new ArrayList();
		Object[] arr = nodes.toArray();
		for (int i = 0; i < arr.length; i++)
		{
			ClientTreeNode node = (ClientTreeNode)arr[i];    
			if (node.getNodeId() == nodeType)
			{
				list.add(node);
			}
		}
		return list;
	}

	/**
	 *  Gets the node by computer name and uid, if node exists.
	 *
	 *  @param  computerName  The computer name of the client.
	 *  @param  userId        The id of the user on the client.
	 *  @return               The node, if found, null otherwise.
	 */
	public ClientTreeNode findUserNode(String computerName, String userId)
	{
		Object[] arr = nodes.toArray();
		for (int i = 0; i < arr.length; i++)
		{
			ClientTreeNode node = (ClientTreeNode)arr[i];
			// Only SubscriberNode entries can match; both the user id and the client computer name
			// must be equal, and those compares are case-sensitive.
			if (node instanceof SubscriberNode)
			{   
				SubscriberNode snode = (SubscriberNode)node;
				if (snode.getSubscriber().getIdentifier().equals(userId))
				{
					if (snode.getSubscriber().getClient().getIdentifier().equals(computerName))
					{
						return snode;
					}
				}
			}
		}   
		return null;
	}

	/**
	 *  Gets a list of all "visible" nodes registered with network tree.
	 *
     *  @param  showUnknown   Whether to return nodes which aren't known yet or not (e.g. offline).
     *  @param  removeClients  Whether to return client nodes only.
     *  @param  keepSpecial   Whether to keep special nodes in output.            
     *  @param  keepDroppable Whether to keep droppable nodes in output.                   
	 *  @return               A list of all "visible" nodes registered with network tree.
     *
     */
	public ArrayList getVisibleNodes(boolean showUnknown, boolean removeClients, boolean keepSpecial, boolean keepDroppable)
	{
		ArrayList output = new ArrayList();
		Object[] arr = nodes.toArray();

		for (int i = 0; i < arr.length; i++)
		{            
			ClientTreeNode node = (ClientTreeNode)arr[i];
			boolean duplicate = false;

			// Non-group nodes are kept only for the first occurrence of their id. For example, ids
			// [5, 7, 5] yield the first 5 and the 7, since the later 5 matches an earlier entry in
			// the snapshot. Group nodes are never treated as duplicates.
			if (!node.isGroupNode())
			{
				for (int j = 0; j < i; j++)
				{
					ClientTreeNode temp = (ClientTreeNode)arr[j];
					if (node.getNodeId() == temp.getNodeId())
					{
						duplicate = true;
						break;
					}
				}
			}

			//  Check to see if node should be included.
			if (!duplicate)
			{
				// With removeClients set, only client nodes pass, plus special nodes when
				// keepSpecial is set. The visibility test then admits unknown nodes only if
				// showUnknown is set or they are droppable with keepDroppable.
				if (!removeClients || node.isClientNode() || // use client flag
					(keepSpecial && node.isSpecial()))       // special flag
				{           
					if (showUnknown || node.isKnown() || (node.isDroppable() && keepDroppable))
					{
						output.add(node);
					}
				}
			}
		}
		return output;
	}

	/**
	 *  Gets a list of all "visible" nodes registered with network tree.
	 *
     *  @param  showUnknown   Whether to return nodes which aren't known yet or not (e.g. offline).
     *  @param  removeClients  Whether to return client nodes only.
	 *  @return               A list of all "visible" nodes registered with network tree.
     *
     */
	public ArrayList getVisibleNodes(boolean showUnknown, boolean removeClients)
	{
		return getVisibleNodes(showUnknown, removeClients, false, false);
	}

	/**
	 *  Gets a list of all "visible" nodes registered with network tree.
	 *
     *  @param  showUnknown   Whether to return nodes which aren't known yet or not (e.g. offline).
     *  @param  removeClients  Whether to return client nodes only.
     *  @param  keepSpecial   Whether to keep special nodes in output.                
	 *  @return               A list of all "visible" nodes registered with network tree.
     *
     */
	public ArrayList getVisibleNodes(boolean showUnknown, boolean removeClients, boolean keepSpecial)
	{
		return getVisibleNodes(showUnknown, removeClients, keepSpecial, false);
	}

	/**
	 *  Gets the contacts (Qnext, e-mail and external IM contacts) that pass the given filters,
	 *  one per node id.
	 *
	 *  @param  recent  Only nodes that are online.
	 *  @param  known   Only known nodes.
	 *  @param  local   Only the user's own contacts: an id with a node under Friends (groups,
	 *                  e-mail contacts) or under Protocols (external IM contacts), whatever its
	 *                  network; visitors stand under Anonymous. The user's own node, which
	 *                  stands in a group under Friends too, is left out.
	 *  @return         The matching nodes.
	 */
	public ArrayList filterUsers(boolean recent, boolean known, boolean local)
	{
		ArrayList output = new ArrayList();
		ArrayList candidates = getVisibleNodes(!known, false);
		for (int i = 0; i < candidates.size(); i++)
		{
			ClientTreeNode node = (ClientTreeNode)candidates.get(i);
			if (!node.isClientNode() && !node.isSpecial() && !(node instanceof SubscriberNode))
				continue;
			if (recent && !node.isOnline())
				continue;
			if (local && (!isContact(node.getNodeId()) || node.getNodeId() == client.getUid()))
				continue;
			output.add(node);
		}
		return output;
	}

	private boolean isContact(int nodeType)
	{
		ArrayList list = getNodesOfType(nodeType);
		for (int i = 0; i < list.size(); i++)
		{
			ClientTreeNode node = (ClientTreeNode)list.get(i);
			if (node.isDescendantOf(friendsNode) || node.isDescendantOf(protocolsNode))
				return true;
		}
		return false;
	}

	/**
	 *  Records that the nodes of a type came online or went offline (nodes whose presence is
	 *  kept outside the peer links, such as protocol contacts): they are redrawn and the plug-ins
	 *  are told.
	 */
	public void setOnline(int nodeType, boolean online)
	{
		ArrayList list = getNodesOfType(nodeType);
		for (int i = 0; i < list.size(); i++)
		{
			ClientTreeNode node = (ClientTreeNode)list.get(i);
			getTreeModel().nodeChanged(node.getTreeNode());
			getServer().dispatchNodeUpdate(node, online);
		}
		refreshNodes(nodeType, online);
	}

	public int getNodeCount()
	{
		return nodes.size();
	}

	/**
	 *  Returns the model associated with the tree.
	 *
	 *  @return    The model associated with the tree.
	 */
	public GenericTreeModel getTreeModel()
	{
		return treeModel;
	}

	/**
	 *  Returns the world tree node.
	 *
	 *  @return    The world tree node.
	 */
	public ClientTreeNode getWorldNode()
	{
		return worldNode;
	}

	/**
	 *  Returns the protocols tree node.
	 *
	 *  @return    The protocols tree node.
	 */
	public ClientTreeNode getProtocolsNode()
	{
		return protocolsNode;
	}

	/**
	 *  Returns the proxies tree node.
	 *
	 *  @return    The proxies tree node.
	 */
	public ClientTreeNode getProxiesNode()
	{
		return proxiesNode;
	}

	/**
	 *  Returns the connection holding area tree node.
	 *
	 *  @return    The connection holding area tree node.
	 */
	public ClientTreeNode getLimboNode()
	{
		return limboNode;
	}

	/**
	 *  Returns the peers tree node.
	 *
	 *  @return    The peers tree node.
	 */
	public ClientTreeNode getPeersNode()
	{
		return peersNode;
	}

	/**
	 *  Returns the online tree node.
	 *
	 *  @return    The online tree node.
	 */
	public ClientTreeNode getOnlineNode()
	{
		return onlineNode;
	}

	/**
	 *  Returns the anonymous tree node.
	 *
	 *  @return    The anonymous tree node.
	 */
	public ClientTreeNode getAnonymousNode()
	{
		return anonymousNode;
	}

	/**
	 *  Returns the friends tree node.
	 *
	 *  @return    The friends tree node.
	 */
	public ClientTreeNode getFriendsNode()
	{
		return friendsNode;
	}

	/**
	 *  Returns the browsers tree node.
	 *
	 *  @return    The browsers tree node.
	 */
	public ClientTreeNode getBrowsersNode()
	{
		return browsersNode;
	}

	/**
	 *  Updates the status of the client nodes of a type.
	 *
	 *  @param  nodeType  The node's uid.
	 *  @param  settings  The node's status flags.
	 *  @param  value     The status text.
	 */
	public void updateNodeSetting(int nodeType, int settings, String value)
	{
		// Status is clamped before use, so every node of the type gets the same bounded value.
		settings = UserAccount.clampStatus(settings);
		
		ArrayList list = getNodesOfType(nodeType);
		for (int i = 0; i < list.size(); i++)
		{
			ClientTreeNode node = (ClientTreeNode)list.get(i);
			if (node.isClientNode())
			{
				PeerNodeClient clientNode = (PeerNodeClient)node;
				clientNode.setServiceInfo(settings, value);
				getTreeModel().nodeChanged(node.getTreeNode());
			}
		}

		// The event is posted even when no client node of the type exists. It needs a non-null
		// server.
		getServer().eventHandler.postEvent(new FriendEvent(nodeType, 7));
	}

	/**
	 *  Sets flag on entire subtree of nodes (including current).
	 *
	 *  @param  flag   The flag to set.
	 *  @param  value  Whether to set the flag on, or off.
	 */
	public void setSubtreeFlag(ClientTreeNode treeNode, int flag, boolean value)
	{
		Object[] children = treeNode.getChildren();
		for (int i = 0; i < children.length; i++)
		{
			setSubtreeFlag((ClientTreeNode)children[i], flag, value);
		}
		// Children are flagged before their parent: a post-order walk over the whole subtree.
		treeNode.setFlags(value ? (treeNode.getFlags() | flag) : (treeNode.getFlags() & ~flag));
	}

	/**
	 *  Updates a zone on the client nodes of a type.
	 *
	 *  @param  nodeType  The node's uid.
	 *  @param  peer      The zone entry.
	 */
	public void updateZone(int nodeType, PeerEntry peer)
	{
		boolean isExistingZone = false;

		ArrayList list = getNodesOfType(nodeType);
		for (int i = 0; i < list.size(); i++)
		{
			ClientTreeNode node = (ClientTreeNode)list.get(i);
			if (node.isClientNode())
			{
				// Only the first node in the list decides whether the zone is new. If that node is
				// not a client node, the zone is treated as new and the event is posted.
				if (i == 0)
				{
					isExistingZone = (((PeerNodeClient)node).session.getEntryById(peer.getId()) != null);
				}
				((PeerNodeClient)node).session.addEntry(peer);
			}
		}

		if (!isExistingZone)
		{
			getServer().eventHandler.postEvent(new ZoneEvent(nodeType, peer.getId(), 0));
		}
	}

	/**
	 *  Called when a thread connects to refresh zones.
	 *
	 *	@param	nodeType Which port to connect to.
	 *  @param  thread   The thread to use when connecting.
	 */
	public void onPeerConnected(int nodeType, PeerThread thread)
	{
		// The zone list is captured before the refresh so that zones that vanish afterward can be
		// reported as removed (event code 1).
		ArrayList oldBroadcastList = getZoneList(nodeType);
		ArrayList list = getNodesOfType(nodeType);

		PeerNodeClient docView = null;
		for (int i = 0; i < list.size(); i++)
		{
			ClientTreeNode node = (ClientTreeNode)list.get(i);
			if (node.isClientNode())
			{
				docView = (PeerNodeClient)node;
				docView.session.removeEntriesFor(thread);
			}
		}

		// Only the last client node refreshed is compared against the old list.
		if (oldBroadcastList != null && docView != null)
		{
			for (int i = 0; i < oldBroadcastList.size(); i++)
			{
				PeerEntry peer = (PeerEntry)oldBroadcastList.get(i);
				if (docView.session.getEntryById(peer.getId()) == null)
				{
					getServer().eventHandler.postEvent(new ZoneEvent(nodeType, peer.getId(), 1));
				}
			}
		}
	}

	/**
	 *  Returns information about first client node on a particular port.
	 *
	 *	@param	nodeType  Which node type to use.
	 *  @return  Port information.
	 */
	public ArrayList getZoneList(int nodeType)
	{
		ArrayList list = getNodesOfType(nodeType);
		if (list.size() > 0)
		{
			ClientTreeNode node = (ClientTreeNode)list.get(0);
			if (node.isClientNode())
			{
				PeerNodeClient docView = (PeerNodeClient)node;
				return docView.session.getUniqueEntries();
			}
		}
		return null;
	}

	/**
	 *  Updates last activity times for node.
	 */
	public final void refreshTimestamps()
	{
		long time = System.currentTimeMillis();

		Object[] arr = nodes.toArray();
		for (int i = 0; i < arr.length; i++)
		{
			((ClientTreeNode)arr[i]).setLastActivity(time);
		}
	}

    /**
     *  Updates last activity times for the nodes of a type.
     *
	 *	@param	nodeType  Which port to update.
	 *  @param	refresh	  Whether to update information or not.
     */
	public final void refreshNodes(int nodeType, boolean refresh)
	{
		ArrayList list = getNodesOfType(nodeType);

		long time = System.currentTimeMillis();
		for (int i = 0; i < list.size(); i++)
		{
			ClientTreeNode node = (ClientTreeNode)list.get(i);      
			//  Flash this peer node if we haven't heard from it in a minute or more. 
			if (refresh && time - node.getLastActivity() >= REFRESH_INTERVAL_MS)
			{
				// Dereferences the account, so a model built with a null account fails here when a
				// highlight is due.
				if (client.getHilite())
				{   
					node.startHighlight(time);
				}
			}
			node.setLastActivity(time);
		}
	}

	public void addThreadToNodes(int nodeType, PeerThread peer)
	{
		ArrayList list = getNodesOfType(nodeType);
		for (int i = 0; i < list.size(); i++)
		{
			ClientTreeNode node = (ClientTreeNode)list.get(i);
			node.presence.onThreadAdded(peer);
		}

		//  Sentinel.
		if (list.size() == 0)
		{
			PeerNodeClient sentinelNode = new PeerNodeClient(this, getServer().skin.findStringTableEntry("node.unknown"), peer.getUid(), 0);
			sentinelNode.setKnown(false);
			linkNodes(getLimboNode(), sentinelNode);
			sentinelNode.presence.onThreadAdded(peer);
		}
	}

	public void handlePeerThread(int nodeType, PeerThread peer)
	{
		ArrayList list = getNodesOfType(nodeType);
		for (int i = 0; i < list.size(); i++)
		{
			ClientTreeNode node = (ClientTreeNode)list.get(i);
			node.presence.onThreadRemoved(peer);
		}

		ClientTreeNode clusterNode = findNodeByType(nodeType);
		if (clusterNode != null)
		{
			// Only nodes that are neither known nor droppable are detached. A main-pipe thread
			// detaches the node at once; any other thread does so only after the last thread is
			// gone.
			if (!clusterNode.isKnown() && !clusterNode.isDroppable())
			{
				if (peer.isMainPipe())
				{
					linkNodesWithCheck(clusterNode.getParent(), clusterNode);
				}
				else                            
				{
					if (clusterNode.presence.size() == 0)
					{
						linkNodesWithCheck(clusterNode.getParent(), clusterNode);
					}
				}
			}
		}
	}

	/**
	 *  Returns information about first node on a particular port.
	 *
	 *	@param	nodeType  Which node type to use.
	 *  @return  Node information.
	 */
	public Object[] getFirstNodeChildren(int nodeType)
	{
		ArrayList list = getNodesOfType(nodeType);
		if (list.size() > 0)
		{
			ClientTreeNode node = (ClientTreeNode)list.get(0);
			return node.getMenuItems();
		}
		return null;
	}

	/**
	 *  Compares two nodes in tree, used by sorting algorithms.
	 *
	 *	@param	a  The first node.
	 *	@param	b  The second node.
	 *  @return  True if the first node sorts before the second.
	 */
	public boolean compareNodes(DefaultMutableTreeNode a, DefaultMutableTreeNode b)
	{
		// The branch is chosen from a's user object alone; b is assumed to carry the same kind, or
		// the cast fails.
		if (a.getUserObject() instanceof NodeEntry)
		{
			return (a.toString().compareTo(b.toString()) < 0);
		}
		else if (a.getUserObject() instanceof ClientTreeNode)
		{
			ClientTreeNode nodeA = (ClientTreeNode)a.getUserObject();
			ClientTreeNode nodeB = (ClientTreeNode)b.getUserObject();
			// Order: expanded nodes first, then id -103 nodes, then online nodes, and within each
			// tier by label. True means a sorts before b.
			if (nodeA.isExpanded())
			{
				if (!nodeB.isExpanded())
				{
					return true;
				}
				else
				{
					return (a.toString().compareTo(b.toString()) < 0);
				}
			}
			else if (nodeB.isExpanded())
			{
				return false;
			}
			else
			{
				if (nodeA.getNodeId() == -103)
				{
					if (nodeB.getNodeId() != -103)
					{
						return true;
					}        
					else
					{
						return (a.toString().compareTo(b.toString()) < 0);
					}               
				}
				else if (nodeA.isOnline() && nodeB.getNodeId() != -103)
				{
					if (!nodeB.isOnline())
					{
						return true;
					}  
					else
					{
						return (a.toString().compareTo(b.toString()) < 0);
					}       
				}
				else if (nodeB.isOnline())
				{
					return false;
				}
				else if (nodeB.getNodeId() == -103)
				{
					return false;
				}  
				else
				{
					return (a.toString().compareTo(b.toString()) < 0);
				}            
			}
		}
		// Any other user object type is rejected instead of being given an arbitrary order.
		throw new IllegalArgumentException("Unknown Class Type: " + a.getClass());
	}

	/**
	 *  Removes a port from the Holding Area for unidentified nodes and groups.
	 *
	 *  @param  nodeType  Type of the node to remove.
	 */
	public void removeNodeByType(int nodeType)
	{
		ClientTreeNode treeNode = getLimboNode().findChildById(nodeType);
		if (treeNode != null)
		{
			getLimboNode().removeChild(treeNode, false);
		}
	}

	/**
	 *  All purpose function to link together two nodes.
	 *
	 *  @param  left   Node to link to.
	 *  @param  right  Node to add.
	 *  @return     Whether the operation succeeded or not.
	 */
	public boolean linkNodes(ClientTreeNode left, ClientTreeNode right)
	{
		return left.addChild(right);
	}

	/**
	 *  Links together two nodes and, if requested, updates the existing
	 *  client node of the same type.
	 *
	 *  @param  left      Node to link to.
	 *  @param  right     Node to add.
	 *  @param  recycle   Update the existing node if there is one.
	 *  @return           Whether the operation succeeded or not.
	 */
	public boolean linkNodesAndUpdate(ClientTreeNode left, ClientTreeNode right, boolean recycle)
	{
		ClientTreeNode clusterNode = findNodeByType(right.getNodeId());
		boolean retval = linkNodes(left, right);

		// The existing node is looked up before linking, so recycle refreshes the node that was
		// already registered, and only after the link succeeded.
		if (clusterNode != null && retval && clusterNode.isClientNode() && recycle)
		{
            if (clusterNode != null)
            {
			    clusterNode.presence.refreshNodes(true, true);
            }
		}

		return retval;
	}

	/**
	 *  Detaches a child node from a node.
	 *
	 *  @param  left   Node to detach from.
	 *  @param  right  Node to detach.
	 *  @return     Whether the operation succeeded or not.
	 */
	public boolean linkNodesWithCheck(ClientTreeNode left, ClientTreeNode right)
	{
		return left.removeChild(right, true);
	}
}
