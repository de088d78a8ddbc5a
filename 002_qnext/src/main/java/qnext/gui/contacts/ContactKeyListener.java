package qnext.gui.contacts;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import qnext.client.user.ClientTreeNode;
import qnext.client.user.NodeEntry;
import qnext.client.user.PeerList.Peer;

/**
 * The ContactKeyListener listens for key assignments with the contact
 * tree and starts the matching tree actions.
 * 
 */
public class ContactKeyListener implements KeyListener 
{
	private ContactTree tree = null;

	/**
	 * Creates a new instance.
	 * 
	 * @param tree the containing tree.
	 */
	public ContactKeyListener(ContactTree tree)
	{
		this.tree = tree;
	}
	
	/**
	 * @see java.awt.event.KeyListener#keyPressed(java.awt.event.KeyEvent)
	 */
	public void keyPressed(KeyEvent e) 
	{
        // Insert opens properties for the selected group, or the nearest group above a client;
        // with nothing selected it opens the general properties.
        if (e.getKeyCode() == KeyEvent.VK_INSERT)
        {
            // Try finding the group node.
        	ClientTreeNode ctn = tree.getSelectedContact(false);
        	if (ctn != null)
        	{
        		// If selected, show the group node's properties.
        		if (ctn.isGroupNode())
        		{
        			tree.startExternalAction(ctn, null, ContactTree.ACTION_NEW);
        			e.consume();
        		}
        		else if (ctn.isClientNode())
        		{
        			// Walks up to the nearest group; with none above, the key is left unconsumed.
        			do
        			{
        				ctn = ctn.getParent();
        				if (ctn == null)
        					return;
        			}
        			while (!ctn.isGroupNode());

        			// Show the properties of the enclosing group node.
        			tree.startExternalAction(ctn, null, ContactTree.ACTION_NEW);
        			e.consume();
        		}
        	}
        	else
        	{
        		// If we're not actually on a peer node, simply handle the tree generally.
        		tree.startExternalAction(null, null, ContactTree.ACTION_NEW);
    			e.consume();
        	}
        }
        
        // Process DELETE.
        if (e.getKeyCode() == KeyEvent.VK_DELETE)
        {
        	// Any selected items.
        	ClientTreeNode ctn = tree.getSelectedContact(false);
        	// A selected contact ends Delete handling, even one not removed, so bans and entries
        	// are only checked when no contact is selected.
        	if (ctn != null)
        	{
        		// Our own node is never removed.
        		if (tree.getServer().getActiveAccountId() == ctn.getNodeId())
        			return;
        		
        		// A group or client which was NOT us? then we delete it.
        		if (ctn.isGroupNode() || ctn.isClientNode())
        		{
        			tree.startExternalAction(ctn, null, ContactTree.ACTION_REMOVE);
        			e.consume();
        		}
        		return;
        	}

        	// Any selected bans?
        	Peer peer = tree.getSelectedBan();
        	if (peer != null)
        	{
	        	tree.startNodeAction(null, null, peer, ContactTree.ACTION_UNBAN);
	        	e.consume();
	        	return;
        	}

        	// A selected group entry owned by us?
        	NodeEntry entry = tree.getSelectedZone();
        	// Only entries owned by the active account may be deleted this way.
        	if (entry != null && entry.getClient().getNodeId() == tree.getServer().getActiveAccountId())
        	{
        		tree.startZoneAction(entry, ContactTree.ACTION_ZONE_REMOVE);
        		e.consume();
        		return;
        	}
        	
        }
	}

	/**
	 * @see java.awt.event.KeyListener#keyReleased(java.awt.event.KeyEvent)
	 */
	public void keyReleased(KeyEvent e) 
	{
	}

	/**
	 * @see java.awt.event.KeyListener#keyTyped(java.awt.event.KeyEvent)
	 */
	public void keyTyped(KeyEvent e) 
	{
	}

}
