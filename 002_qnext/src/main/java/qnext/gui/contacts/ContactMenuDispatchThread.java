/*
 * Runs one contact-menu choice on its own worker thread. The listener builds it with the selected
 * node, peer, group parent, zone entry and menu ID, and then calls start(). run() picks one
 * ContactTree entry point from what was supplied: a SubscriberNode target goes to
 * startExternalAction, any other target or a peer goes to startNodeAction, and a zone entry alone
 * goes to startZoneAction. When nothing is set, startNodeAction still receives the parent and the
 * action. The constructor sets every field once, and only run reads them.
 */
package qnext.gui.contacts;

import qnext.client.user.ClientTreeNode;
import qnext.client.user.NodeEntry;
import qnext.client.user.SubscriberNode;
import qnext.client.user.PeerList.Peer;

/**
 * This class is a <code>Thread</code> which performs the menu task
 * associated with an account.  The action is passed off to
 * <code>ContactTree</code>.
 */
public final class ContactMenuDispatchThread extends Thread {

	/** The target peer associated with the node */
	private ClientTreeNode target;
	/** The side peer associated with the node */
	private Peer side;
	
	/** The contact associated with the node */
	private NodeEntry contact;
	
	/** The action associated with the specified node */
	private int action = 0;
	
	/** The contacts tree hosting this model */
	private ContactTree tree;
	/**
	 * The parent client associated with this rule if processing is to
	 * be performed
	 */
	private ClientTreeNode parent;
	
	/**
	 * Constructs a new <code>ContactMenuDispatchThread</code> using the
	 * specified node, group, contact, and action.
	 * 
	 * @param tree Contact tree which hosts this model item
	 * @param target Client target node for the action
	 * @param side Client target group for the action
	 * @param parent Client tree node for the parent object
	 * @param contact Node and zone of type <code>NodeEntry</code>
	 * @param action Action index used when taking action
	 */
	public ContactMenuDispatchThread(ContactTree tree, 
			ClientTreeNode target, Peer side, ClientTreeNode parent, 
			NodeEntry contact, int action) {
		// Call the superclass constructor
		super();

		// Set the name of the thread
		setName("Contact background menu action worker thread");

		// Store the handler information
		this.target = target;
		// When side is non-null and target is not a SubscriberNode, run passes side to
		// startNodeAction, even if target is null.
		this.side = side;
		// contact is used only when both target and side are null; in every other case it is
		// ignored.
		this.contact = contact;
		// action is the menu item ID, passed unchanged to whichever ContactTree method run
		// chooses.
		this.action = action;
		this.tree = tree;
		// parent is the group the menu item belonged to; it goes to the external and node actions,
		// but startZoneAction never receives it.
		this.parent = parent;
	} 

	/**
	 * Processes the command associated with the specified group and peer
	 * indices.
	 */
	public synchronized void run() {
		// Subscriber targets are handled first; the remaining checks only test for null, since a
		// ClientTreeNode field or Peer field is always of its declared type when not null.
		if(target instanceof SubscriberNode)
			tree.startExternalAction(parent, (SubscriberNode)target, action);
		else
			if(target instanceof ClientTreeNode || side instanceof Peer)
				tree.startNodeAction(parent, target, side, action);
			else
				if(contact != null)
					tree.startZoneAction(contact, action);
				else
					tree.startNodeAction(parent, null, null, action);
	} 
}
