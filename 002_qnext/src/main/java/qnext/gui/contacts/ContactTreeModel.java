package qnext.gui.contacts;

import com.zalrelix.skin.GenericTreeModel;
import com.zalrelix.skin.SkinFrame;
import com.zalrelix.utility.Toolbox;

import java.util.ArrayList;

import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import qnext.client.user.ClientTreeNode;
import qnext.client.user.NodeEntry;
import qnext.client.user.PeerList;
import qnext.client.user.PeerNodeClient;
import qnext.client.user.SubscriberNode;
import qnext.client.user.TemporaryNode;
import qnext.client.user.Zone;

/**
 * Base model for the contact tree. Subclasses supply matching, sorting and lock handling; this
 * class holds the batching queue and the recursive node searches, which walk the subtree depth
 * first and return the first hit.
 */
public abstract class ContactTreeModel
	extends GenericTreeModel
	implements GenericTreeModel.GenericTreeLock, GenericTreeModel.GenericTreeSort, TreeModelListener
{
	//
	// public methods ---------------------------------------------------------
	//

	/**
	 * Compares two tree nodes.
	 * 
	 *	@param lhs  The left-hand side of the comparison.
	 *	@param rhs  The right-hand side of the comparison.
	 */
	public abstract boolean compareNodes(DefaultMutableTreeNode lhs,
										 DefaultMutableTreeNode rhs);

	/**
	 * Called when a lock on the model is established.
	 * 
	 *	@param owner	The owning object.
	 */
	public abstract void lockEstablished(
		Object owner
	);

	/**
	 * Refreshes the contact tree.
	 */
	public abstract void refreshTree();

	/**
	 * Returns true if the model is ready.
	 * 
	 *	@return True if the list model is ready. False if not.
	 */
	public abstract boolean isReady();

	/**
	 * Returns the display name of the model.
	 * 
	 *	@return The model display name.
	 */
	public abstract String getDisplayName();

	/**
	 * Called when a lock on the model is released.
	 *
	 *	@param owner	The owning object.
	 */
	public abstract void lockReleased(Object owner);

	/**
	 * Finds the owner node for a given child node.
	 *
	 *	@param childNode	The node to find owner for.
	 *
	 *	@return The owner node or null if not found.
	 */
	public abstract DefaultMutableTreeNode findOwnerNode(
		DefaultMutableTreeNode childNode
	);

	/**
	 * Matches two nodes to see if they are the same.
	 *
	 *	@param node1		The first node.
	 *	@param node2		The second node.
	 *	@param matchId  	Whether or not to match by ID.
	 *
	 *	@return True if they are the same node, false if not.
	 */
	public abstract boolean matchesNode(
		DefaultMutableTreeNode node1,
		DefaultMutableTreeNode node2,
		boolean matchId
	);

	/**
	 * Begins a grouping of atomic updates to the tree, that get
	 * batched up.
	 *
	 *	@param src	The source of the batch.
	 */
	public synchronized void beginBatch(
		Object src
	) {
		// Only sets the flag; the source argument is not used, and nested begin calls do not
		// count, so the first endBatch flushes everything.
		startBatch();
	}

	/**
	 * Ends a grouping of atomic updates to the tree.
	 */
	public synchronized void endBatch(
		boolean invoke
	) {
		// The invoke argument is ignored; queued events are replayed on the calling thread.
		flushBatch();
	}
	
	/**
	 * Notifies the nodes changed.
	 *
	 *	@param node The node that was changed.
	 */
	protected void notifyNodesChanged(
		final DefaultMutableTreeNode node
	) {
		// Runs later on the toolkit queue. Each child schedules its own runnable, so a deep tree
		// is notified over several queue passes and not in one step.
		Toolbox.invokeLater(new Runnable() {
			public void run() {
				nodeChanged(node);

				// The child count is read when the runnable runs, not when it was queued, so
				// children added in between are also notified.
				for(int n = 0; n < node.getChildCount(); n++)
					notifyNodesChanged((DefaultMutableTreeNode)node.getChildAt(n));
			}
		});
	}

	/**
	 * Finds a group node, by its unique ID.
	 *
	 *	@param parent		The node to update.
	 *	@param id			The id to check for.
	 *
	 *	@return The node or null if not found.
	 */
	protected DefaultMutableTreeNode findGroupNode(
		DefaultMutableTreeNode parent,
		int id
	) {
		// Only PeerList.Peer user objects carry group ids here; any other user object is skipped,
		// but its children are still searched.
		Object userObject = parent.getUserObject();
		if(userObject instanceof PeerList.Peer &&
			((PeerList.Peer)userObject).getId() == id)
			return parent;

		for(int n = 0; n < parent.getChildCount(); n++) {
			DefaultMutableTreeNode node =
				findGroupNode((DefaultMutableTreeNode)parent.getChildAt(n), id);
				
			if(node != null)
				return node;
		}
		
		return null;
	}

	/**
	 * Finds a node that has a particular user object.
	 * 
	 *	@param parent		The parent node.
	 *	@param userObject	The user object to look for.
	 *	@return The node or null if not found.
	 */
	protected DefaultMutableTreeNode findNodeByUserObject(
		DefaultMutableTreeNode parent,
		Object userObject
	) {
		// Compares by reference, not by equals, so an equal but different object is not found.
		if(parent.getUserObject() == userObject)
			return parent;
		for(int n = 0; n < parent.getChildCount(); n++) {
			DefaultMutableTreeNode node =
				findNodeByUserObject((DefaultMutableTreeNode)parent.getChildAt(n),
									 userObject);
			if(node != null)
				return node;
		}
		return null;
	}

	/**
	 * Collects all contact nodes according to a particular node ID
	 *
	 *	@param data		 The data list to collect into.
	 *	@param parent	 The parent node to search.
	 *	@param nodeId	 The node ID to search for.
	 */
	protected void collectNodesByType(
		ArrayList data,
		DefaultMutableTreeNode parent,
		int nodeId
	) {
		Object userObject = parent.getUserObject();
		// Nodes whose user object is not a ClientTreeNode are never collected, but their subtrees
		// are still walked.
		if(userObject instanceof ClientTreeNode) {
			if(((ClientTreeNode)userObject).getNodeId() == nodeId)
				data.add(parent);
		}

		for(int n = 0; n < parent.getChildCount(); n++) {
			collectNodesByType(data, (DefaultMutableTreeNode)parent.getChildAt(n),
							   nodeId);
		}
	}

	/**
	 * Finds a contact node with a given node ID
	 *
	 *	@param parent	 The parent node to search through.
	 *	@param nodeId	 The node id to search for.
	 *	@return The child node or null if not found.
	 */
	protected DefaultMutableTreeNode findContactNode(
		DefaultMutableTreeNode parent,
		int nodeId
	) {
		Object userObject = parent.getUserObject();
		// Only the three contact node types match; the cast is reached only after one of these
		// instanceof checks has passed.
		if(((userObject instanceof PeerNodeClient) ||
			(userObject instanceof SubscriberNode) ||
			(userObject instanceof TemporaryNode)) && 
			((ClientTreeNode)userObject).getNodeId() == nodeId)
			return parent;

		for(int n = 0; n < parent.getChildCount(); n++) {
			DefaultMutableTreeNode node = findContactNode(
				(DefaultMutableTreeNode)parent.getChildAt(n), nodeId);
				
			if(node != null)
				return node;
		}
		
		return null;
	}

	/**
	 * Finds a particular child node that occupies a particular group ID.
	 *
	 *	@param parent	The parent node to lookin.
	 *	@param groupId	The group node ID value.
	 */
	protected DefaultMutableTreeNode findChildByGroupId(
		DefaultMutableTreeNode parent,
		int groupId
	) {
		// Looks only at direct children, not deeper levels, unlike the other find methods.
		for(int n = 0; n < parent.getChildCount(); n++) {
			DefaultMutableTreeNode node =
				(DefaultMutableTreeNode)parent.getChildAt(n);
			
			Object userObject = node.getUserObject();
			if((userObject instanceof NodeEntry) &&
				((NodeEntry)userObject).getId() == groupId)
				return node;
		}
		return null;
	}

	/**
	 * Selects a user node.
	 *
	 *	@param user		The user account.
	 */
	protected void selectUserNode(
		Zone user
	) {
		// Finds the local user's own contact node; the zone is searched only beneath that node.
		DefaultMutableTreeNode ownerNode = 
			findContactNode(rootNode, tree.getServer().getUserAccounts().getSelectedSession().getUid());

		if(ownerNode != null) {
			//
			// Expand the owner node
			//
			tree.expandPath(new TreePath(ownerNode.getPath()));

			//
			// Make the zone visible
			//
			DefaultMutableTreeNode zoneNode =
				findChildByGroupId(ownerNode, user.getUid());
				
			// If the zone has no child node under the owner, the owner stays expanded but nothing
			// is selected.
			if(zoneNode != null) {
				TreePath zonePath = new TreePath(zoneNode.getPath());
				tree.setSelectionPath(zonePath);
				tree.makeVisible(zonePath);
			}
		}
	}

	///////////////////////////////////////////////////////////////////////////
	// protected methods
	///////////////////////////////////////////////////////////////////////////

	/**
	 * Begins a grouping of atomic updates to the tree, that get
	 * batched up.
	 */
	protected void startBatch() {
		batching = true;
	}

	/**
	 * Flushes a batch of tree updates.
	 */
	protected void flushBatch() {
		// A flush with no batch open does nothing, so any events left in the list stay there.
		if(batching) {
			batching = false;

			// Events are replayed in the order they were queued. Unknown types are dropped
			// silently.
			for(int n = 0; n < pendingEvents2.size(); n++) {
				TreeEvent event = (TreeEvent)pendingEvents2.get(n);
				switch(event.type) {
				case TreeEvent.TYPE_NODES_CHANGED:
					treeNodesChanged(event.event);
					break;
				case TreeEvent.TYPE_STRUCTURE_CHANGED:
					treeStructureChanged(event.event);
					break;
				case TreeEvent.TYPE_NODES_INSERTED:
					treeNodesInserted(event.event);
					break;
				case TreeEvent.TYPE_NODES_REMOVED:
					treeNodesRemoved(event.event);
					break;
				}
			} // for(int n = 0; n < pendingEvents2.size(); n++) {

			// Cleared after the replay, so events queued during the replay would also be cleared.
			pendingEvents2.clear();
		}
	}

	/**
	 * Queues an event, if the tree is batching.
	 *
	 *	@param event	The event to fire.
	 *	@param type		The event type to fire.
	 *
	 *	@return True if queued, false if not.
	 */
	protected boolean queueEvent(TreeModelEvent event, int type) {
		// When this returns false, the caller must fire the event itself.
		if(batching)
			pendingEvents2.add(new TreeEvent(event, type));
		return batching;
	}

	///////////////////////////////////////////////////////////////////////////
	// inner classes
	///////////////////////////////////////////////////////////////////////////

	protected class NodeFlag {
		protected DefaultMutableTreeNode node;
		protected boolean flag;

		public NodeFlag(
			DefaultMutableTreeNode node,
			boolean flag
		) {
			this.node = node;
			this.flag = flag;
		}
	}

	/**
	 * A queued model event and its type, one of the TYPE_ constants below.
	 */
	protected class TreeEvent {
		protected static final int TYPE_NODES_CHANGED = 0;
		protected static final int TYPE_STRUCTURE_CHANGED = 1;
		protected static final int TYPE_NODES_INSERTED = 2;
		protected static final int TYPE_NODES_REMOVED = 3;
		private TreeModelEvent event;
		private int type;

		public TreeEvent(TreeModelEvent event, int type) {
			this.event = event;
			this.type = type;
		}
	}

	///////////////////////////////////////////////////////////////////////////
	// protected variables
	///////////////////////////////////////////////////////////////////////////

	/** The contact tree. */
	protected ContactTree tree;
	/** The skin frame. */
	protected SkinFrame frame;
	/** The root node. */
	protected DefaultMutableTreeNode rootNode;

	///////////////////////////////////////////////////////////////////////////
	// private variables
	///////////////////////////////////////////////////////////////////////////

	private boolean batching = false;
	/**
	 * Holds TreeEvent entries; it is filled only while batching is set.
	 */
	private ArrayList pendingEvents2 = new ArrayList();
	
	///////////////////////////////////////////////////////////////////////////
	// protected constructors
	///////////////////////////////////////////////////////////////////////////

	/**
	 * Default constructor.
	 *
	 *	@param tree			The tree the model is for.
	 *	@param frame		The main frame.
	 *	@param rootNode		The root node for the model.
	 */
	protected ContactTreeModel(ContactTree tree,
							   SkinFrame frame,
							   DefaultMutableTreeNode rootNode) {
		// The root is passed to the superclass and is also kept here for the recursive searches.
		super(rootNode);
		this.tree = tree;
		this.frame = frame;
		this.rootNode = rootNode;
	}
}
