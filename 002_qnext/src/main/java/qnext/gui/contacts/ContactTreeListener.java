/*
 * Handles mouse, selection and popup-menu events for the contact tree. A press selects the row
 * under the pointer and runs its click action. Presses and releases open a popup chosen by the
 * node's user object type. A drag past a small threshold hands contact nodes to the tree's
 * PeerTransferHandler, and moves feed hover tests to the cell renderer. A chosen menu item comes
 * back to actionPerformed, which starts a ContactMenuDispatchThread. pressPoint and
 * consumedOnPress link mousePressed to mouseDragged, and previousNode and restoreNode link
 * valueChanged to mousePressed, so a click can put back a selection kept inside the active
 * contact.
 */
package qnext.gui.contacts;

import com.zalrelix.skin.InstanceMenu;
import com.zalrelix.skin.InstanceMenuItem;
import com.zalrelix.skin.SkinPopupMenu;
import com.zalrelix.utility.QnextPermission;

import java.awt.Component;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;

import javax.swing.MenuElement;
import javax.swing.TransferHandler;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import qnext.client.user.ClientTreeNode;
import qnext.client.user.NodeEntry;
import qnext.client.user.PeerList;
import qnext.client.user.PeerNodeClient;
import qnext.client.user.SubscriberNode;
import qnext.client.user.TemporaryNode;

/**
 * ContactTreeListener mouse adapter for the ContactTree that
 * handles popup menu triggering and delegates other mouse events to the
 * ContactTreeCellRenderer.
 */
public final class ContactTreeListener extends MouseAdapter
                    implements ActionListener,TreeSelectionListener,MouseMotionListener {

	/**
	 * The pointer must move this many pixels from pressPoint, on at least one axis, before a drag
	 * starts.
	 */
	private static final int dragThreshold = 5;
	private ContactTree tree = null;
	/**
	 * Set on each unconsumed press and read by mouseDragged; a consumed press leaves the earlier
	 * point in place.
	 */
	private Point pressPoint = new Point();
	private boolean consumedOnPress = false;
	/**
	 * The selection as it stood before the latest change, saved at the end of valueChanged.
	 */
	private DefaultMutableTreeNode previousNode = null;
	/**
	 * A node inside the active contact that the next non-popup single press selects instead of the
	 * pressed row; every selection change clears it first.
	 */
	private DefaultMutableTreeNode restoreNode = null;


	public ContactTreeListener(ContactTree tree) {
		this.tree = tree;
	}

	public void mouseDragged(MouseEvent e){
		// A press that another listener already consumed never starts a drag from this handler.
		if(consumedOnPress)return;
		// The dragged node is the current selection, not the node under the pointer; with nothing
		// selected, no drag starts.
		TreePath selectionPath = tree.getSelectionPath();
		if(selectionPath!=null) {
			// Movement of under dragThreshold pixels on both axes since the press is treated as a
			// click, so a drag starts only once the pointer leaves a 5-pixel box around
			// pressPoint; a move of 4 right and 7 down starts one.
			if (Math.abs(e.getX()-pressPoint.x)<dragThreshold&&Math.abs(e.getY()-pressPoint.y)<dragThreshold)return;   
			DefaultMutableTreeNode node = (DefaultMutableTreeNode)selectionPath.getLastPathComponent();
			// Only contact-like user objects can be dragged; group and zone nodes are skipped.
			// Holding Control asks for a copy, otherwise the drag is a move.
			if ( node.getUserObject() instanceof PeerNodeClient || node.getUserObject() instanceof TemporaryNode ||  node.getUserObject() instanceof PeerList.Peer || node.getUserObject() instanceof SubscriberNode ){
				((PeerTransferHandler)tree.getTransferHandler()).startDrag(node,tree,e,e.isControlDown()?TransferHandler.COPY:TransferHandler.MOVE );
			}
		}
	}

	public void mouseMoved(MouseEvent e) {
		// The renderer hit-tests the node under the pointer on every move so tool-icon hover
		// highlighting follows the mouse.
		TreePath f = tree.getPathForLocation(e.getX(),e.getY());  
		// Moves over empty space, away from any row, send nothing to the renderer.
		if(f!=null) {
			DefaultMutableTreeNode node = (DefaultMutableTreeNode)f.getLastPathComponent();
			// See if it was a handler slot
			((ContactTreeCellRenderer) tree.getCellRenderer()).contactRenderer.handleMouseClick(node,f,e);
		}
	}

	/**
	 * Leaving the tree clears any hover state the renderer holds.
	 */
	public void mouseExited(MouseEvent e){
		((ContactTreeCellRenderer) tree.getCellRenderer()).contactRenderer.reset();
	}

	/**
	 * Runs the click action for the node at path. The renderer is asked first, and when it reports
	 * the event as taken, nothing else happens. Otherwise the user object's type decides what the
	 * click does.
	 */
	private void handleClick(TreePath path, MouseEvent mouseEvent) {
		DefaultMutableTreeNode node = (DefaultMutableTreeNode)path.getLastPathComponent();
		if(node==null) {
			return;
		}
		// See if it was a handler slot
		if(((ContactTreeCellRenderer) tree.getCellRenderer()).contactRenderer.handleMouseEvent(node,path,mouseEvent))return;
		Object o = node.getUserObject();
		if(o==null){
			return;
		}
		// handleNodeEvent receives every click count, so the tree decides what single and double
		// clicks mean for both group and contact nodes.
		if(o instanceof ClientTreeNode) {
			tree.handleNodeEvent((ClientTreeNode)o,mouseEvent.getClickCount(), false);
		} else if (o instanceof PeerList.Peer) {
			// A double click on a PeerList.Peer node starts ACTION_BAN_PROPERTIES for it; single clicks
			// only select.
			if ( mouseEvent.getClickCount()==2 )tree.startNodeAction(null,null,(PeerList.Peer)o, ContactTree.ACTION_BAN_PROPERTIES);
		} else if (o instanceof NodeEntry) {
			// The tree node itself, not its NodeEntry, is passed, so the sync works from the
			// tree's view of the zone.
			if ( mouseEvent.getClickCount()==2 ) tree.syncZoneMembership(node);
		}
	}

  /**
   * Only InstanceMenuItem entries are tested, so entries of any other type stay in the menu
   * whatever their ID.
   */
  private void removeUnwantedMenuItems(SkinPopupMenu retval) {
    MenuElement[] items = retval.getSubElements();
    // Walks backwards so that removing an item does not shift the indices still to be visited.
    for (int i=items.length-1;i>=0;i--) {
      if (items[i] instanceof InstanceMenuItem) {
        int id = tree.getServer().skin.skinMenu.getMenuItemID(((InstanceMenuItem)items[i]));
        // Items with these menu IDs are left out of the contact popup.
        if ( id == ContactTree.ACTION_SET_STATUS || id == ContactTree.ACTION_RENAME
            || id == ContactTree.ACTION_BAN_RENAME || id == ContactTree.ACTION_EXTERNAL_RENAME
            || id == ContactTree.ACTION_ZONE_RENAME ) {
          retval.remove((InstanceMenuItem)items[i]);
        }
      }
    }

  }

  /**
   * Moves every component of popup, in order, into a new submenu built from the
   * Menu.Friend.Contact skin entry, leaving popup empty. comps is taken before the loop, so
   * removing items from popup does not disturb the iteration.
   */
  private InstanceMenu wrapInContactMenu(SkinPopupMenu popup) {
    InstanceMenu contactMenu = tree.getServer().skin.skinMenu.constructMenu("Menu.Friend.Contact","???");
    Component [] comps = popup.getComponents();
    for (int i=0;i<comps.length;i++) {
      // Each component is removed from the popup before being added, so every item ends up in one
      // menu only.
      popup.remove(comps[i]);
      contactMenu.add(comps[i]);
    }
    return contactMenu;
  }

	/**
	 * Shows the menu for the contact with node type ID r, either alone or, when currentMenu is
	 * given, as a submenu at the top of currentMenu. Client nodes get the peer menu, subscriber
	 * nodes the external friend menu, and temporary nodes the temporary menu; any other kind of
	 * node gets no menu. The status and rename items are removed before the menu is shown.
	 */
	public void showContactPopup(SkinPopupMenu currentMenu, int r, MouseEvent mouseEvent) {
    // Throws SecurityException without the performContactPopup permission. A security manager must
    // be installed, or this call fails.
    System.getSecurityManager().checkPermission(new QnextPermission("performContactPopup"));
    SkinPopupMenu retval = null;
    // r is looked up in the contact list's node table; an unknown r leaves retval null and nothing
    // is shown.
    ClientTreeNode treeNode = tree.getServer().getUserAccounts().getSelectedSession().getPeers().findNodeByType(r);
    if (treeNode != null) {
      // isClientNode is tested before the instanceof checks, so a node reporting itself as a
      // client always gets the peer menu.
      if (treeNode.isClientNode()) {
        retval = tree.createPeerMenu(this,treeNode,true);
      } else if (treeNode instanceof SubscriberNode) {
        retval = tree.createExternalFriendMenu(this,treeNode);
      } else if (treeNode instanceof TemporaryNode) {
        retval = tree.createTemporaryNodeMenu(this, treeNode,true);
      }
      if (retval != null) removeUnwantedMenuItems(retval);
    }
    if (retval != null) {
      // With an existing menu, the contact items go into a submenu at position 0 followed by a
      // separator at position 1, and that combined menu is shown.
      if (currentMenu != null) {
        // retval is emptied here, because its items move into contactMenu, and the show call below
        // then uses currentMenu.
        InstanceMenu contactMenu = wrapInContactMenu(retval);
        currentMenu.insert(contactMenu, 0);
        tree.getServer().skin.skinMenu.insertSeperator(currentMenu, 1);
        retval = currentMenu;
      }
      // The menu appears at the mouse position, in the coordinates of the component that received
      // the event.
      retval.show(mouseEvent.getComponent(),mouseEvent.getX(),mouseEvent.getY());
    }

	}

  /**
   * Shows the contact menu by itself, without merging it into another menu.
   */
  public void showContactPopup(int r, MouseEvent mouseEvent) {
    showContactPopup(null,r,mouseEvent);
  }
    
	/**
	 * Show popup menu if appropriate.
	 * @param path Tree path of item selected.
	 * @param m Associated MouseEvent. 
	 */
	private void maybeShowPopupMenu(TreePath path, MouseEvent m) {
		// Only the platform's popup trigger opens a menu. This is checked on both press and
		// release because platforms differ in which event carries the trigger.
		if (m.isPopupTrigger()) {
			SkinPopupMenu popup = null;
			if(path==null) {
				// A null path means the event was over empty tree space, which gets the background
				// menu.
				popup = tree.createBackgroundMenu(this);
			} else {
				DefaultMutableTreeNode node = (DefaultMutableTreeNode)path.getLastPathComponent();
				if(node==null) {
					return;
				}
				Object o = node.getUserObject();
				if(o==null) {
					return;
				} else if(o instanceof ClientTreeNode) {
					// Group nodes are tested before the concrete types, so a group node never gets
					// a peer or temporary menu.
					if(((ClientTreeNode)o).isGroupNode()){
						popup = tree.createGroupMenu(this,o);
					} else if (o instanceof PeerNodeClient) {
            // The renderer gets first chance to supply a context menu, for example for a tool icon
            // under the pointer; the generic peer menu is the fallback.
            popup = ((ContactTreeCellRenderer) tree.getCellRenderer()).contactRenderer.contactRenderer.createPopupMenu(node,path,m);
            if (popup == null)
						  popup = tree.createPeerMenu(this,o,true);
					} else if (o instanceof TemporaryNode) {
            popup = ((ContactTreeCellRenderer) tree.getCellRenderer()).contactRenderer.contactRenderer.createPopupMenu(node,path,m);
            if (popup == null)
              popup = tree.createTemporaryNodeMenu(this,o,true);
					}
				}
				// These checks run after the ClientTreeNode branch and are not else-chained, so a
				// later match replaces any menu chosen above.
				if (o instanceof PeerList.Peer) {
					popup = tree.createBanMenu(this,o);
				}
				if (o instanceof SubscriberNode) {
					popup = tree.createExternalFriendMenu(this,o);
				}
				if (o instanceof NodeEntry) {
					popup = tree.createZoneMenu(this,(NodeEntry)o);
				}
			}
			// Other node types, or a builder that returns null, leave popup null, and then no menu
			// is shown.
			if(popup!=null) {
				popup.show(m.getComponent(),m.getX(),m.getY());
			}
		}
	}

	public void mousePressed(MouseEvent mouseEvent) {
		// This is recorded so mouseDragged ignores drags that begin with a consumed press.
		consumedOnPress = mouseEvent.isConsumed();
		if(mouseEvent.isConsumed()) {
			return;
		}
		pressPoint = mouseEvent.getPoint();
		// In-place editing is turned off on every unconsumed press, so a press here never opens
		// the cell editor.
		tree.setEditable(false);
		// null when the press is not within any row's bounds.
		TreePath path = tree.getPathForLocation(mouseEvent.getX(),mouseEvent.getY());

		if(path!=null) {
			// Only the first press of a multi-click changes the selection; a double click keeps
			// whatever the first press selected.
			if(mouseEvent.getClickCount()==1) {
				// Select the row on the first click
        if ((restoreNode != null) && (!(mouseEvent.isPopupTrigger()))) { // Restore the kept selection
          TreePath restoreNodePath = new TreePath(restoreNode.getPath());
          if (restoreNodePath != null) tree.setSelectionPath(restoreNodePath);
        } else {
				  tree.setSelectionPath(path);
        }
			}
			// Click handling runs before the popup check, so selection and click actions are done
			// before any menu appears.
			handleClick(path, mouseEvent);
			maybeShowPopupMenu(path, mouseEvent);
		} else {
			// A press on empty space clears the selection and offers the background menu.
			tree.clearSelection();
			maybeShowPopupMenu(null, mouseEvent);
		}
	}

	/**
	 * Releases only open popups, for platforms that report the trigger on release; selection and
	 * click actions happen on press alone. Unlike mousePressed, a release over empty space does
	 * not clear the selection.
	 */
	public void mouseReleased(MouseEvent mouseEvent){
		if(mouseEvent.isConsumed()) {
			return;
		}
		TreePath mousePath = null ;
		// getRowForLocation returns -1 away from any row; that case gets the background menu.
		int MouseCoordRow = tree.getRowForLocation(mouseEvent.getX(),mouseEvent.getY());
		if (MouseCoordRow != -1){
			mousePath = tree.getPathForLocation(mouseEvent.getX(),mouseEvent.getY());
			maybeShowPopupMenu(mousePath, mouseEvent);
		}else{
			maybeShowPopupMenu(null, mouseEvent);
		}
	}

	/**
	 * Handles actions from popup menu items.
	 */
	public void actionPerformed(ActionEvent ae) {
		InstanceMenuItem item = (InstanceMenuItem)ae.getSource();
		// The menu ID names the chosen action and becomes the action number that the dispatch
		// thread passes to ContactTree.
		int menuID = tree.getServer().skin.skinMenu.getMenuItemID(item);
		// Menu items carry their target in the "node" and "group" client properties; which of c, p
		// and r is set depends on the node's type.
		Object o = item.getClientProperty("node");
		// getClientProperty returns null when no group was attached, and the dispatch thread then
		// gets a null parent.
		ClientTreeNode groupNode = (ClientTreeNode) item.getClientProperty("group");
		// An object of none of the types below leaves c, p and r all null, and the dispatch thread
		// then calls startNodeAction with only the group and the action.
		ClientTreeNode c = null;
		if(o instanceof ClientTreeNode) {
			c = (ClientTreeNode)o;
		}
		PeerList.Peer p = null;
		if(o instanceof PeerList.Peer)
			p = (PeerList.Peer)o;
		NodeEntry r = null;
    if(o instanceof NodeEntry)
				r = (NodeEntry)o;
		// The action runs on its own thread, so the menu callback returns at once.
		new ContactMenuDispatchThread(tree, c, p, groupNode,r, menuID).start();
	}
  
  /**
   * TreeSelectedListener implementation.
   */
  public void valueChanged(TreeSelectionEvent evt) {
    // The kept node is cleared on every selection change and set again below only when it still
    // applies.
    restoreNode = null; // Book Keeping
    DefaultMutableTreeNode curr = null;
    TreePath currP = tree.getSelectionPath();
    if (currP != null) curr = (DefaultMutableTreeNode)currP.getLastPathComponent();
    // The toolbar is refreshed on every selection change, including a change to no selection.
    tree.updateToolbar();
    // Add support of contact tree hovering drawing
    ContactTreeCellRenderer r = (ContactTreeCellRenderer)tree.getCellRenderer();
    // The active node changes only when the selection differs from it. A selection that is not a
    // contact node gets null from filterContactNode and leaves the previous active node in place.
    if (r.contactRenderer.getActiveNode() != curr) {
      DefaultMutableTreeNode node = filterContactNode(curr);
      if (node != null) {
        r.contactRenderer.setActiveNode(node);
        // If the newly active contact node contains the previous selection, that previous node is
        // kept so the next plain click can restore it.
        if (node.isNodeDescendant(previousNode)) restoreNode = previousNode;
      }
    }
    // This is updated last so the descendant check above compares against the selection before
    // this change.
    previousNode = curr;
  }

  /**
   * Returns the node only when it holds a contact type that can be active for hover drawing;
   * returns null otherwise, including for a null node.
   */
  private DefaultMutableTreeNode filterContactNode(DefaultMutableTreeNode curr) {
    if (curr != null) {
      Object obj = curr.getUserObject();
      if (obj instanceof TemporaryNode)
        return curr;
      if (obj instanceof PeerNodeClient)
        return curr;
      if (obj instanceof SubscriberNode)
        return curr;
    }
    return null;
  }
}
