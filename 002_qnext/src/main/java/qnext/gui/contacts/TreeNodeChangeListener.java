package qnext.gui.contacts;

import com.zalrelix.skin.GenericTreeModel;

import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.DefaultMutableTreeNode;

import qnext.client.user.PeerNodeClient;
import qnext.client.user.UserAccount;

/**
 * TreeNodeChangeListener tree model listener. Manages updates (changes)
 * to the contact list to track contact renames made by editing
 * a tree node directly.
 * 
 */
public class TreeNodeChangeListener implements TreeModelListener
{
    /** The containing tree. */
    private ContactTree tree = null;
    
    /** The tree model we listen for changes. */
    private GenericTreeModel model = null;
    
    /**
     * Creates a new TreeNodeChangeListener instance.
     *
     * @param tree the containing tree.
     * @param model the generic tree model.
     */
    public TreeNodeChangeListener(ContactTree tree, GenericTreeModel model)
    {
        this.tree = tree;
        this.model = model;
        
        model.addTreeModelListener(this);
    }

    /**
     * Applies an edited node text: our own node takes it as status message,
     * any other node is renamed.
     *
     * @param tme the tree node change event.
     */
    public void treeNodesChanged(TreeModelEvent tme)
    {
        DefaultMutableTreeNode node;
        // The changed child from the event holds the edited text as its user object.
        node =
            (DefaultMutableTreeNode)tme.getTreePath().getLastPathComponent();

        // Locate the node.
        if (node == null)
            return;

        Object[] signal = tme.getChildren();
        if (signal != null && signal.length > 0)
        {
           	// Only the first changed child is read; its user object must be a String.
           	String toName = (String)((DefaultMutableTreeNode)signal[0]).getUserObject();
           	boolean isAccount = false;
           	
           	if (node.getUserObject() instanceof PeerNodeClient)
           	{
           		PeerNodeClient pnc = (PeerNodeClient)node.getUserObject();
           		UserAccount user = tree.getServer().getUserAccounts().getSelectedSession();

           		// Editing our own node sets the status message instead of renaming the contact.
           		isAccount = (pnc.getNodeId() == user.getUid());

           		// If we are the user, update the status message as well.
           		if (isAccount)
           		{
           			int status = user.getStatus();
           			
           			// Trigger the default message if no message was supplied.
           			if (toName.length() == 0)
           			{
           				user.setStatusMessage(status, null);
           				toName = user.getCurrentStatusMessage();
           			}
           			
           			// Update status message and broadcast.
           			user.setStatusMessage(status, toName);
           			// Setting the status again broadcasts the new message.
           			tree.getServer().qnextApp.setStatus(status);
           		}
           	}

           	if (!isAccount)
           		tree.renameContact(node.getUserObject(), toName);
        }
    }

    /**
     * treeNodesInserted handler.
     *
     * @param tme the tme event.
     */
    public void treeNodesInserted(TreeModelEvent tme)
    {
    }

    /**
     * treeNodesRemoved handler.
     *
     * @param tme the tme event.
     */
    public void treeNodesRemoved(TreeModelEvent tme)
    {
    }

    /**
     * treeStructureChanged handler.
     *
     * @param tme the tme event.
     */
    public void treeStructureChanged(TreeModelEvent tme)
    {
    }


}
