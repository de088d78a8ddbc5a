/*
 * Runs one contact-tree menu action on its own thread. The constructor stores the tree, the two
 * nodes, the ban entry, the group entry and the action code, and run switches on that code to call
 * the matching ContactTree, server, ban-list or zone method. The fields are assigned only in the
 * constructor, so one instance carries out exactly one action. The model classes used for view
 * switching are resolved by name on first use and cached in static fields that all instances
 * share.
 */
package qnext.gui.contacts;

import java.awt.Window;

import javax.swing.tree.TreePath;

import com.zalrelix.utility.Toolbox;

import qnext.client.events.BanEvent;
import qnext.client.implement.PeerNodeMenu;
import qnext.client.user.ClientTreeNode;
import qnext.client.user.NodeEntry;
import qnext.client.user.PeerNodeClient;
import qnext.client.user.Zone;
import qnext.client.user.PeerList.Peer;
import qnext.gui.LocalZoneTree;

/**
 * The ContactMenuActionThread thread. Runs a ContactTree menu action
 * on its own worker thread.
 * 
 */
public final class ContactMenuActionThread extends Thread 
{
	private ClientTreeNode peer = null;
	private ClientTreeNode otherPeer = null;
	private Peer banTarget = null;
	private NodeEntry targetGroup = null;
	private int action = -1;
	private ContactTree contactTree = null;

	/**
	 * The parameter order differs from the field order: otherPeer comes before peer, target
	 * becomes banTarget, and groupNode becomes targetGroup.
	 */
	public ContactMenuActionThread(ContactTree contactTree,
								   ClientTreeNode otherPeer,
								   ClientTreeNode peer,
							  	   Peer target, 
							  	   NodeEntry groupNode, 
							  	   int action)
	{
		// The name shows up in thread dumps and debuggers, so this worker can be told apart from
		// other threads.
		setName("Contact menu action worker thread");
		this.contactTree = contactTree;
		this.peer = peer;
		this.otherPeer = otherPeer;
		this.banTarget = target;
		this.targetGroup = groupNode;
		this.action = action;
	}
	
	public void run()
	{

		// An action code with no case reaches default and does nothing.
		switch (action)
		{
			// Properties.
			case ContactTree.ACTION_NEW:
			{
		        // A null or non-group peer opens the general properties with a null node, which is
		        // how the key listener asks for it when nothing is selected.
		        if (peer != null && peer.isGroupNode())
		        	contactTree.showProperties(peer, (Window) null);
		        else
		        	contactTree.showProperties(null, (Window) null);
			}
			break;

			// Remove.
			case ContactTree.ACTION_REMOVE:
			{
				if (peer == null)
					break;
				
				// userNode is never set to true, so an unknown client is moved with that flag
				// false, whereas the copy/move-to-group case passes true.
				boolean userNode = false;
		        if (peer.isGroupNode())
		        	contactTree.removeContact(peer, true);
		        else if (peer.isKnown())
		        {
		        	// Remove server side as well.
		        	ContactTreeModel model = (ContactTreeModel)contactTree.getModel();
		        	// The third argument is the inverse of model readiness: a model that is not
		        	// ready yet passes true.
		        	contactTree.removeContactChecked(peer, true, !model.isReady());
		        }
		        else
		        {
		        	// Removing an unknown client. No logic needed, just delete it.
		        	contactTree.moveNode(peer, null, false, userNode);
		        }
			}
			break;
			
	        // Rename actions.
	        case ContactTree.ACTION_RENAME:
	        // These four rename-style actions share one path: make the tree editable, then start
	        // editing the current selection.
	        case ContactTree.ACTION_BAN_RENAME:
	        case ContactTree.ACTION_SET_STATUS:
	        case ContactTree.ACTION_ZONE_RENAME:
	        {
	        	// Enable the tree for editing and start editing the selected node.
	        	contactTree.setEditable(true);

	            // With no selection, the tree is left editable but no editing starts.
	            TreePath path = contactTree.getSelectionPath();
	            if (path != null)
	            	contactTree.startEditingOnEdt(path, true);
	        }
	        break;

			// Properties.
			case ContactTree.ACTION_PROPERTIES:
			{
				if (targetGroup != null)
				{
					// A group entry takes priority; the peer's id and name are sent to
					// updateAccountProperty only when targetGroup is null.
					contactTree.showNodeZoneProperties(targetGroup.getTreeNode());
				}
				else
				{
					contactTree.getServer().updateAccountProperty(peer.getNodeId(), peer.getName());
				}
			}
			break;
			
			// Connect.
			case ContactTree.ACTION_RECONNECT:
			{
				if (peer == null)
					break;

				// Presence is refreshed for any peer, but only a known peer is also reconnected
				// through the server.
				peer.presence.refreshNodes(true, true);
				
				if (peer.isKnown())
					contactTree.getServer().reconnectNode(peer);
			}
			break;

			case ContactTree.ACTION_BAN:
			{
				if (peer == null)
					break;

				// The peer must be a PeerNodeClient; any other ClientTreeNode type fails the cast.
				contactTree.banPeer((PeerNodeClient) peer);
			}
			break;
			
	        case ContactTree.ACTION_RECEIVE:
	        	if (peer != null)
	        		contactTree.handleNodeEvent(peer, 2, false);
	        break;
	
			// Updates a modified server group.
	        case ContactTree.ACTION_ZONE_OPEN:
				contactTree.syncZoneMembership(targetGroup.getTreeNode());
	        break;

			// Change view modes.
			case ContactTree.ACTION_VIEW_FLAT:
	            // On the first flat-view switch, the class is loaded and stored in the static
	            // field, and later switches reuse it; a missing class surfaces as
	            // NoClassDefFoundError from classForName.
	            contactTree.switchModel(flatModelClass == null ? (flatModelClass = classForName("qnext.gui.contacts.FlatModel")) : flatModelClass);
			break;
			case ContactTree.ACTION_VIEW_GROUP:
		        contactTree.switchModel(groupModelClass == null ? (groupModelClass = classForName("qnext.gui.contacts.GroupModel")) : groupModelClass);
			break;

		    // Add group.
		    case ContactTree.ACTION_ADD_GROUP:
	            contactTree.addGroup();
		    break;
		    
			//
			// Explicit Copy/Move To node actions. ACTION_COPY_TO_GROUP copies the node,
			// ACTION_MOVE_TO_GROUP moves it.
            //
            case ContactTree.ACTION_MOVE_TO_GROUP:
            case ContactTree.ACTION_COPY_TO_GROUP:
            {
            	if (peer == null || otherPeer == null)
            		break;
            	// ACTION_COPY_TO_GROUP copies the node, ACTION_MOVE_TO_GROUP moves it.
            	contactTree.moveNode(peer, otherPeer, action == ContactTree.ACTION_COPY_TO_GROUP, true);
            }
            break;
            
			// Explicitly adds a contact manually.
            case ContactTree.ACTION_BAN_MOVE_TO_GROUP:
            {
            	// Returning here ends run just as break would, because nothing follows the switch.
            	if (banTarget == null)
            		return;
    			// Unban first.
    			contactTree.getServer().getUserAccounts().getSelectedSession().getBanList().removePeer(banTarget.getId());

                // Steps run in order: remove from the ban list, add the contact under otherPeer as
                // its group, then post BAN_MOVED_TO_FRIENDS.
                contactTree.addContact(otherPeer, banTarget.getName(), banTarget.getId(), true);
                
                contactTree.getServer().eventHandler.postEvent(
                        new BanEvent(banTarget.getId(), BanEvent.BAN_MOVED_TO_FRIENDS));
            }
            break;
            
            //
            // Ban List Handlings
            //
            
            // Remove id from banList.
            case ContactTree.ACTION_UNBAN:
            {
            	if (banTarget == null)
            		break;
    			// The BAN_REMOVED event is posted only after the id has left the selected
    			// session's ban list.
    			contactTree.getServer().getUserAccounts().getSelectedSession().getBanList().removePeer(banTarget.getId());

                contactTree.getServer().eventHandler.postEvent(
                        new BanEvent(banTarget.getId(), BanEvent.BAN_REMOVED));
            }
            break;
            
            // Remove id from banList and add as contact.
            case ContactTree.ACTION_MOVE_TO_FRIENDS:
            {
            	if (banTarget == null)
            		break;
            	
    			contactTree.getServer().getUserAccounts().getSelectedSession().getBanList().removePeer(banTarget.getId());
    			
                // Unlike ACTION_BAN_MOVE_TO_GROUP, the contact is added with a null group.
                contactTree.addContact(null, banTarget.getName(), banTarget.getId(), true);
                
                contactTree.getServer().eventHandler.postEvent(
                        new BanEvent(banTarget.getId(), BanEvent.BAN_MOVED_TO_FRIENDS));
            }
            break;

            // Update status, etc. on the given id.
            case ContactTree.ACTION_BAN_PROPERTIES:
                // This mirrors the peer branch of ACTION_PROPERTIES, but uses the ban entry's id
                // and name.
                contactTree.getServer().updateAccountProperty(banTarget.getId(), banTarget.getName());
            break;
            
            //
            // Avatar actions
            //
            
            // Refreshes the peer node's avatar.
            case ContactTree.ACTION_CLEAR_AVATAR:
            	if (peer != null)
            		contactTree.refreshAvatar(peer);
            break;
            
            //
            // Zone Context Menu items
            //
            
            case ContactTree.ACTION_ZONE_REMOVE:
            if (targetGroup != null)
            {
            	// The zone is looked up by the group entry's id in the selected session; if no
            	// zone matches, nothing is removed.
            	Zone localZone = contactTree.getServer().getUserAccounts().getSelectedSession().getZones().findZoneById(targetGroup.getId());
            	if (localZone != null)
            		contactTree.getServer().qnextApp.getLocalZoneTree().runZoneAction(localZone, LocalZoneTree.ACTION_REMOVE);
            }
            break;
            
            case ContactTree.ACTION_ZONE_EDIT:
            if (targetGroup != null)
            {
            	// Uses the same lookup as zone removal, but opens the manageQcasts view for the
            	// zone that was found.
            	Zone localZone = contactTree.getServer().getUserAccounts().getSelectedSession().getZones().findZoneById(targetGroup.getId());
            	if (localZone != null)
            		contactTree.getServer().qnextApp.manageQcasts(localZone);
            }
            break;

            // Send Message to an e-mail contact: the instant message plug-in's window for it, opened
            // on the event thread as ContactMenuWorker opens it for a contact of another network.
            case ContactTree.ACTION_EXTERNAL_MESSAGE:
            if (peer != null)
            {
            	// The menu is found by its name; if none matches, nothing happens. The local is
            	// final so the anonymous Runnable can use it, while peer is read from the field
            	// when the Runnable runs.
            	final PeerNodeMenu menu = contactTree.getServer().findMenuByName("Instant Message");
            	if (menu != null)
            		Toolbox.invokeAndWait(new Runnable() {
            			public void run() { menu.actionPerformed(peer.getNodeId(), "perform"); }
            		});
            }
            break;

            default:
            break;
		};
	}
	/**
	 * These static caches are shared by every instance and filled lazily by the view-switch cases.
	 */
	static Class flatModelClass;
	static Class groupModelClass;
	/**
	 * Turns the checked ClassNotFoundException into a NoClassDefFoundError with the cause
	 * attached, so callers need no try block and the error propagates out of run.
	 */
	static Class classForName(String name) 
	{
		try 
		{		
			return Class.forName(name);
		} 
		catch (ClassNotFoundException e) 
		{
			throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
		}
	}
}
