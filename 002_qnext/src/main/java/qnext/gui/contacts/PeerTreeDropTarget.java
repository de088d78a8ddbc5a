package qnext.gui.contacts;

import com.zalrelix.skin.InstanceTree;
import com.zalrelix.utility.FileTools;
import com.zalrelix.utility.ImageTools;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.io.File;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import qnext.client.implement.PeerNodeMenu;
import qnext.client.server.QNextServer;
import qnext.client.server.ServiceManager;
import qnext.client.user.PeerNodeClient;
import qnext.client.user.SubscriberNode;
import qnext.client.user.TemporaryNode;
import qnext.client.user.PeerList.Peer;

/**
 * The PeerTreeDropTarget drop/drag target class. Handles the underlying
 * operations when the user interacts with the tree.
 * 
 */
public class PeerTreeDropTarget extends DropTarget 
{	

	/** The containing tree. */
	private InstanceTree tree = null;
	
	/** The qnext server object. */
	private QNextServer client = null;
	
	/** The hover node. */
	private static DefaultMutableTreeNode hoverNode = null;
	
	/** The drop node. */
	private static DefaultMutableTreeNode dropNode = null;
	
	/** The last drop action. */
	private static int lastDropAction = DnDConstants.ACTION_COPY;
	
	/**
	 * Returns the hover node. The hover node is the destination of the
	 * drag action. A different node may have received the drop action
	 * due to group selection.
	 * 
	 * @return the hover node
	 */
	public static DefaultMutableTreeNode getHoverNode()
	{
		// Static, so the value is shared by every drop target instance and survives until the next
		// drag clears or replaces it.
		return hoverNode;
	}
	
	/**
	 * Returns the drop node. The drop node is the destination of the
	 * acutal drop action. This may be a different node, than the one
	 * originally hovered over by the cursor.
	 * @return the drop node
	 */
	public static DefaultMutableTreeNode getDropNode()
	{
		return dropNode;
	}
	
	/**
	 * Returns the last drop action.
	 * @return the last drop action
	 */
	public static int getLastDropAction()
	{
		return lastDropAction;
	}
	
    /**
     * PeerTreeDropTarget creates a new instance.
     *
     * @param client the qnext server object.
     * @param tree the containing tree.
     */

    public PeerTreeDropTarget(QNextServer client, InstanceTree tree)
    {
        this.client = client;
        this.tree = tree;
    }

    /**
     * Zap any previous highlighting on the tree.
     * @param keepDropNode if set, the drop node will be kept.
     */
    private void clearHighlight(boolean keepDropNode)
    {   
        // Repaints the old bounds before nulling, so the renderer redraws the row without its
        // highlight.
        if (hoverNode != null)
        {
        	tree.repaint(tree.getPathBounds(new TreePath(hoverNode.getPath())));
        	hoverNode = null;
        }

        // With keepDropNode set the group owner stays highlighted while the hover moves between
        // its members, avoiding a flicker.
        if (dropNode != null && !keepDropNode)
        {
        	tree.repaint(tree.getPathBounds(new TreePath(dropNode.getPath())));
            dropNode = null;
        }

    }

    /**
     * Whether the data flavor supports peer node drop/drag sources.
     * @param flavors the data flavors supported.
     * @return true if peer node drop/drag operation, false otherwise.
     */
    private boolean hasPeerTransferFlavor(DataFlavor[] flavors)
    {
        // The class is looked up once and cached in peerTransferDataClass; a missing class
        // surfaces as NoClassDefFoundError, not false.
        for (int i = 0; i < flavors.length; i++)
            if (flavors[i].getRepresentationClass() == (peerTransferDataClass == null 
            		? (peerTransferDataClass = classForName("qnext.gui.contacts.PeerTransferHandler$PeerTransferData")) : peerTransferDataClass))
                return true;
        return false;
    }

    /**
     * Check whether a node can be dropped onto another node.
     * @param dropTarget the node to drop another node on.
     * @param dragNode the node to be dragged.
     * @return true if the node can be dropped, false otherwise.
     */
    private boolean isDroppable(DefaultMutableTreeNode dropTarget, DefaultMutableTreeNode dragNode)
    {
    	// The drop target is not consulted; any of these four user object types may be dropped
    	// anywhere.
    	if (dragNode.getUserObject() instanceof TemporaryNode)
    		return true;

    	if (dragNode.getUserObject() instanceof PeerNodeClient)
    		return true;

    	if (dragNode.getUserObject() instanceof Peer)
    		return true;
    	
    	if (dragNode.getUserObject() instanceof SubscriberNode)
    		return true;
    		
    	return false;
    }
    
    /**
     * Perform drop/drag operation onto the drop target.
     * @param evt the drop event object.
     * @param node the node being dropped on.
     * @param dragNode the node being dragged.
     * @return true if the drop was successful, false otherwise.
     */
    private boolean performDrop(DropTargetDropEvent evt, DefaultMutableTreeNode node, DefaultMutableTreeNode dragNode)
    {
        // Any failure, including a cast of the tree or model to the contact types, counts as a
        // refused drop.
        try
        {
	        if (!isDroppable(node, dragNode))
	            return false;

	        ContactTree tree = (ContactTree)this.tree;
            ContactTreeModel model = (ContactTreeModel)tree.getModel();

	        // Copy contact?
	        boolean copy = (evt.getDropAction() == DnDConstants.ACTION_COPY);
	        
	        // The drop action picks copy or move: only ACTION_COPY copies, every other action
	        // moves.
	        return model.matchesNode(dragNode, node, copy);
        }
        catch (Throwable t)
        {
        	return false;
        }
    }

    /**
     * Clean up highlight on dragExit.
     * @param dte the drop target event.
     */
    public void dragExit(DropTargetEvent dte) 
    {
        super.dragExit(dte);
        clearHighlight(false);
    }

    /**
     * Perform highlighting/hover for a drop node.
     * @param dtde the drag target event being dragged over.
     */
    public void dragOver(DropTargetDragEvent dtde)
    {
        // Errors below are swallowed so a drag over an unexpected node never breaks the drag
        // session.
        super.dragOver(dtde);

        // Peer Transfer or other handler?
        try
        {
	        boolean peerTransfer = hasPeerTransferFlavor(dtde.getCurrentDataFlavors());

            // Update hover node.
	        TreePath path = tree.getPathForLocation(dtde.getLocation().x, dtde.getLocation().y);
	        if (path == null)
	            { clearHighlight(false); return; }
	
	        // Update drop node as well?
	        DefaultMutableTreeNode node = (DefaultMutableTreeNode)path.getLastPathComponent();
	        if (node == null)
	        	{ clearHighlight(false); return; }
	        
	        Object $o = node.getUserObject();
	
	        DefaultMutableTreeNode dropTarget = null;
	        // Skips the repaint while the cursor stays on the same row with the same action;
	        // changing between copy and move still refreshes the copy/move icon.
	        if (hoverNode == node && lastDropAction == dtde.getDropAction())
	        	return;
	
	        // Stored before the checks below, so a rejected node still records the action.
	        lastDropAction = dtde.getDropAction();
	        if (peerTransfer)
	        {
	        	ContactTree tree = (ContactTree)this.tree;
	            ContactTreeModel model = (ContactTreeModel)tree.getModel();
	            // The highlighted drop node is the owner found by the model, which may differ from
	            // the row under the cursor.
	            dropTarget = model.findOwnerNode(node);
	        	
		        // Check to make sure that this node is permissible to drop on.
	            DefaultMutableTreeNode dragNode = ((PeerTransferHandler)tree.getTransferHandler()).getSelectedNode();
	            if (!isDroppable(node, dragNode))
	            { clearHighlight(false); return; }
	        }
	        else
	        {
	
		        // Handle file transfers only for client nodes.
		        if (!($o instanceof PeerNodeClient))
	            { clearHighlight(false); return; }
	        }
	
	        // Update icon for hover node and drop nodes (if different).
	        clearHighlight(dropNode == dropTarget);
	        hoverNode = node;
	        dropNode = dropTarget;
	        tree.repaint(tree.getPathBounds(new TreePath(hoverNode.getPath())));
	        if (dropNode != null)
	        	tree.repaint(tree.getPathBounds(new TreePath(dropNode.getPath())));
	        
        }
        catch (Throwable t)
        {
        }
    }

    /**
     * Perform drop action onto the given drop target.
     * @param dtde the drop event being dropped on.
     */
    public void drop(DropTargetDropEvent dtde)
    {
    	// Autoscroll is stopped first, so the tree does not keep scrolling after the drop.
    	clearAutoscroll();
    	boolean accepted = false;

    	try
    	{
	        // Remove highlight
	        clearHighlight(false);
	
	        // Peer Transfer or other handler?
	        boolean peerTransfer = hasPeerTransferFlavor(dtde.getCurrentDataFlavors());
	
	        // Update hover node.
	        TreePath path = tree.getPathForLocation(dtde.getLocation().x, dtde.getLocation().y);
	        if (path == null)
	        	{ dtde.rejectDrop(); return; }
	
	        DefaultMutableTreeNode node = (DefaultMutableTreeNode)path.getLastPathComponent();
	        if (node == null)
	        	{ dtde.rejectDrop(); return; }
	
	        Object $o = node.getUserObject();
		        
	        // Peer Transfer or other handler?
	        if (peerTransfer)
	        {
	        	// Check drop permission.
	        	ContactTree tree = (ContactTree)this.tree;
	            PeerTransferHandler handler = (PeerTransferHandler)tree.getTransferHandler();
	            // Peer transfers are handled wholly by the model; file handling below is skipped
	            // for them.
	            if (!performDrop(dtde, node, handler.getSelectedNode()))
	            	{ dtde.rejectDrop(); return; }
	        	
	        	// Mark drop as accepted.
	        	dtde.acceptDrop(dtde.getDropAction());
	        	accepted = true;
	        	return;
	        }
	
	        // Handle file transfers only for client nodes.
	        if (!($o instanceof PeerNodeClient))
        		{ dtde.rejectDrop(); return; }
	        PeerNodeClient pnc = (PeerNodeClient)$o;
	        
	        Object data = null;
	
	        // The drop is accepted before the data is read; a later exception completes it as
	        // failed.
	        if (dtde.getCurrentDataFlavors().length > 0)
	        {	
	            dtde.acceptDrop(dtde.getDropAction());
	            accepted = true;
	
	            // Try a file drop first.
	            Transferable tr = dtde.getTransferable();
	            if (tr.isDataFlavorSupported(DataFlavor.javaFileListFlavor))
	            {
	                data = tr.getTransferData(DataFlavor.javaFileListFlavor);
	            }
	            else
	            {
	                // Try the string flavor and parse out the file list.
	                if (tr.isDataFlavorSupported(DataFlavor.stringFlavor))
	                {
	                    String s = (String)tr.getTransferData(DataFlavor.stringFlavor);
	
	                    // Each line of the text is a candidate; only file: URIs naming existing
	                    // files are kept, so text with none yields null and the drop is ignored.
	                    StringTokenizer st = new StringTokenizer(s, "\n\r");
	
	                    List files = new ArrayList();
	                    while (st.hasMoreTokens())
	                    {
	                        String t = st.nextToken();
	                        if (t.toLowerCase().startsWith("file:"))
	                        {
	                            // A malformed URI throws here and the whole drop is rejected by
	                            // the catch below.
	                            File f = new File(new URI(t));
	                            if (f.exists())
	                                files.add(f);
	                        }
	                    }
	                    // An empty list becomes null so the check below ends the drop.
	                    data = (files.size() > 0 ? files : (Object)null);
	                }
	            }
	        }
	        else
	        // No flavors given: nothing to drop.
	            return;

        	if (data == null)
        		return;
        	

        	// Dropping a single image onto the avatar of our own node
        	// makes it the new avatar.
    		if (pnc.getNodeId() == client.getUserAccounts().getCurrentSessionId())
    		{
        		ContactTree tree = (ContactTree)this.tree;
        		ContactTreeCellRenderer renderer = (ContactTreeCellRenderer)tree.getCellRenderer();
        		
        		// The avatar shortcut applies only when the point lies inside the avatar cell of
        		// our own node and exactly one image file is dropped; otherwise the data goes to
        		// the menus.
        		if (renderer.contactRenderer.contactRenderer.hitTestAvatar(node, path, dtde.getLocation().x, dtde.getLocation().y))
    			{
        			// Dropping image?
        			List files = (List)data;
        			// This cast assumes a list; a string drop already became a list above.
        			if (files.size() == 1)
        			{
        				File ff = (File)files.get(0);
        				String ext = FileTools.getExtension(ff);
        				if (ImageTools.isImageFile(ext))
        				{
        					tree.setAvatarFromFile(ff);
        					return;
        				}
        				
        			}
    			}
    		}  
        	
            ServiceManager nodeMenus = client.getNodeMenus();
            PeerNodeMenu menuItem = null;
            // Status 0 wins at once; otherwise the first menu reporting 1 is used. Other statuses
            // never take the data.
            for (int i=0; i < nodeMenus.size(); i++)
            {
                PeerNodeMenu m = (PeerNodeMenu)nodeMenus.get(i);

	            int dropStatus = m.getDropStatus(data);
	            // 0: the menu takes the data.
	            if (dropStatus == 0)
	            {
	                menuItem = m;
	                break;
	            }
	            
	            // 1: the menu may take the data; keep looking for a better one.
	            if (dropStatus == 1 && menuItem == null)
	            {
	                menuItem = m;
	                // Don't break.
	            }
            }

	        if (menuItem != null)
	        {
	            // The cursor stays in the wait state while dropData runs on this thread.
	            client.qnextApp.setCursor(client.waitCursor);
	            menuItem.dropData(pnc.getNodeId(), data);
	            client.qnextApp.setCursor(client.busyCursor);
	        }
        }
        catch (Exception e)
        	{
		  		if (accepted) { dtde.dropComplete(false); accepted = false; }
		  		else dtde.rejectDrop();
        	}
        finally
        {
        	if (accepted)
        		dtde.dropComplete(true);
        }

    }
    
    static Class peerTransferDataClass;
    static Class classForName(String name) 
	{
		try 
		{		
			return Class.forName(name);
		} 
		catch (ClassNotFoundException e) 
		{
			// Rethrown as an error so a missing class fails loudly, with the cause kept.
			throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
		}
	}
}
