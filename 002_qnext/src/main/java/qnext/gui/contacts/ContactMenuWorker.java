package qnext.gui.contacts;

import com.zalrelix.utility.Toolbox;

import javax.swing.tree.TreePath;

import qnext.client.implement.PeerNodeMenu;
import qnext.services.peernode.ClientSubscriber;

/**
 * This class performs some contact menu action on a new thread.
 */
public final class ContactMenuWorker extends Thread {
	/**
	 * This is the contact the action applies to.
	 */
	private qnext.client.user.SubscriberNode contact = null;
	/**
	 * This reference holds the tree node used by the association action.
	 */
	private qnext.client.user.ClientTreeNode user = null;
	/**
	 * This field contains the command to be performed by this thread.
	 */
	private int action = 0;
	/**
	 * This reference holds the contact tree on which the action is
	 * performed.
	 */
	private ContactTree contactTree = null;
	/**
	 * This constructor is used to create a thread that performs a contact
	 * menu action.
	 * 
	 * @param contactTree
	 *            The contact tree on which the action is performed.
	 * @param user
	 *            The tree node used by the association action.
	 * @param contact
	 *            The contact the action applies to.
	 * @param action
	 *            The action to perform.
	 */
	public ContactMenuWorker(ContactTree contactTree, qnext.client.user.ClientTreeNode user,
			qnext.client.user.SubscriberNode contact, int action) {
		super();
		setName("Contact menu action worker thread");
		this.contactTree = contactTree;
		this.contact = contact;
		this.user = user;
		this.action = action;
	}
	/**
	 * This method is called when this thread is executed. It runs the
	 * requested action on the event dispatch thread.
	 */
	public void run() {
		// Validate the parameters before continuing...
		if (contact == null) {
			return;
		}
		// The action runs on the event dispatch thread and this worker blocks until it finishes,
		// so Swing state is changed only from that thread.
		Toolbox.invokeAndWait(new Runnable() {
			public void run() {
				// Get a reference to the current session...
				final ClientSubscriber client = contact
						.getSubscriber().getClient();
				// Dispatch on the requested action...
				switch (action) {
					// The action codes are ContactTree's ACTION_* values; a code with no case falls
					// to the default branch and does nothing.
					case ContactTree.ACTION_MOVE_TO_GROUP:
						contactTree.setExternalGroup(
								contact, user);
						break;
					case ContactTree.ACTION_EXTERNAL_ADD: {
						// Show the add friend dialog...
						client.showAddFriend();
						break;
					}
					case ContactTree.ACTION_EXTERNAL_REMOVE:
						// Remove the peer node from the friends...
						client.removeFriend(contact.getNodeId(), true);
						break;
					case ContactTree.ACTION_EXTERNAL_MOVE:
						client.moveToFriends(contact.getNodeId());
						break;
					case ContactTree.ACTION_EXTERNAL_RENAME: {
						// Force the tree to enable editing...
						contactTree.setEditable(true);
						final TreePath selectedPath = contactTree
								.getSelectionPath();
						// With no selected row there is nothing to edit, so the tree is left
						// editable but idle.
						if (selectedPath != null) {
							contactTree.startEditingOnEdt(
									selectedPath, true);
						}
						break;
					}
					case ContactTree.ACTION_EXTERNAL_PROPERTIES:
						if (contact != null) {
							contactTree.getServer().updateAccountProperty(
									contact.getNodeId(), contact.getName());
						}
						break;
					case ContactTree.ACTION_EXTERNAL_RECEIVE:
						if (contact != null) {
							contactTree.handleNodeEvent(contact, 2,
									false);
						}
						break;
					case ContactTree.ACTION_EXTERNAL_MESSAGE: {
						// The menu is looked up by its name; if no menu by that name exists the
						// request is dropped.
						PeerNodeMenu menu = contactTree.getServer().findMenuByName("Instant Message");
						if (menu != null) {
							menu.actionPerformed(contact.getNodeId(), "perform");
						}
						break;
					}
					default:
						break;
				}
			}
		});
	}
}
