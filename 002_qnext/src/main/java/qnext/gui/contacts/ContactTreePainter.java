package qnext.gui.contacts;

import com.zalrelix.skin.GenericTreeModel;
import com.zalrelix.skin.InstanceTree;
import com.zalrelix.skin.Skin;
import com.zalrelix.utility.Toolbox;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.dnd.DnDConstants;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTree;
import javax.swing.plaf.basic.BasicTreeUI;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import qnext.client.server.QNextServer;
import qnext.client.user.ClientTreeNode;
import qnext.client.user.NodeEntry;
import qnext.client.user.PeerNodeClient;
import qnext.client.user.SubscriberNode;
import qnext.client.user.TemporaryNode;
import qnext.client.user.Zone;
import qnext.client.user.PeerList.Peer;

/**
 * Provides painting services for the ContactTree JTree component.
 */
public class ContactTreePainter implements InstanceTree.BackgroundPaint {

	/** Default indentation step for tree nodes */
	protected final static int INDENT_STEP = 2;

	/** Default tree nodes start this many pixels from the left */
	protected final static int MARGIN_WIDTH = 4;
	
	/** The background color used when painting this component */
	private Color backgroundColor;
	
	/** <code>GroupRenderer</code> instance used to paint people nodes */
	protected GroupRenderer		 	 	personRenderer;
	/** <code>SubgroupRenderer</code> instance used to paint subgroup nodes */
	protected SubgroupRenderer			groupRenderer;
	/** <code>ContactNodeRenderer</code> instance used to paint contact nodes */
	protected ContactNodeRenderer		contactRenderer;
	/** <code>ExternalNodeRenderer</code> instance used to paint message nodes */
	protected ExternalNodeRenderer		messageRenderer;
	/** <code>BannedNodeRenderer</code> instance used to paint peer-level nodes */
	protected BannedNodeRenderer		headerRenderer;
	
	/** The parent <code>ContactTree</code> tied to this painter */
	private ContactTree 	tree;
	
	/** The small line icon used when painting subgroup nodes */
	private ImageIcon		groupLineIcon;
	/** The seperator icon used when painting contact nodes */
	private ImageIcon		separatorIcon;
	
	/** <code>true</code> if the painter is initialized and ready to paint */
	private boolean	activated = false;
	
	/** The most recently used node */
	private DefaultMutableTreeNode activeNode = null;
	
	/**
	 * Constructs a new <code>ContactTreePainter</code> object and attaches
	 * it to the specified contact tree 
	 * 
	 * @param tree <code>ContactTree</code> which this cell renderer is to be
	 * 			   attached to
	 */
	public ContactTreePainter(ContactTree tree) {
		// Save the reference to the contact tree
		this.tree = tree;
		
		// Create the background color
		backgroundColor = tree.getFrameComponent().resolveColor(
				"Color.User.Background.Alternate", tree.getBackground());
		
		// Get the expansion icons and get rid of the default indentation
		BasicTreeUI ui = (BasicTreeUI)tree.getUI();
		// Zero child indents leave all horizontal offset to the renderers and MARGIN_WIDTH, so
		// rows line up only through the painter's own layout.
		ui.setRightChildIndent(0);				// Normalize right indent
		ui.setLeftChildIndent(0);			// Normalize left indent
		
		// Save the expansion icons, then remove them from the tree UI
		Icon expandedIcon = ui.getExpandedIcon();
		Icon collapsedIcon = ui.getCollapsedIcon();
		// The tree UI must not draw its own handles; the saved icons are given to the group
		// renderers below, so the handles appear only once.
		ui.setExpandedIcon(null);
		ui.setCollapsedIcon(null);
		// Leaf rows of group renderers use this icon; if the skin has no such image it may be null
		// and leaves show no handle.
		ImageIcon icon = Skin.findImage("Image.Friends.Node.Empty");
		
		// Get icons used when painting background nodes
		groupLineIcon = Skin.findImage("Image.Friends.Group.Line");
		// Either icon may be null; paintHorizontalLines and paintRowLines skip a missing icon.
		separatorIcon = Skin.findImage("Image.Friends.Node.Seperator");
	
		// Install this object as the tree's background painter
		tree.setPainter(this);
		
		// Create the renderer for people and people sub-groups
		personRenderer = new GroupRenderer(this);
		// The saved icons are read before the UI icons are cleared at line 100, so both renderers
		// keep the tree's own expand and collapse images.
		personRenderer.setExpandedIcon(expandedIcon);
		personRenderer.setCollapsedIcon(collapsedIcon);
		personRenderer.setLeafIcon(icon);
		
		groupRenderer = new SubgroupRenderer(this);
		groupRenderer.setExpandedIcon(expandedIcon);
		groupRenderer.setCollapsedIcon(collapsedIcon);
		groupRenderer.setLeafIcon(icon);
		
		// Create the renderer for abstract contact nodes
		contactRenderer = new ContactNodeRenderer(this);
		
		// Create the message node renderer
		messageRenderer = new ExternalNodeRenderer(this);
		
		// Create the banned node renderer
		headerRenderer = new BannedNodeRenderer(this);
	}
	
	/**
	 * Returns the <code>QNextServer</code> instance tied to this object.
	 * 
	 * @return The <code>QNextServer</code> associated with this painter
	 */
	protected QNextServer getClient() { return tree.getServer(); }
	
	/**
	 * Returns the string which corresponds to the specified Swing tree
	 * node.
	 * 
	 * @param value Object for which the tooltip text is requested 
	 * 
	 * @return Text which corresponds to the specified tree node, or
	 * 		   <code>null</code> if no text is configured for this
	 * 		   entry
	 */
	protected String getNodeText(Object value) {
		String result = null;
		
		// Handoff to the correct renderer
		if (value instanceof NodeEntry)
			result = messageRenderer.describeExternal((NodeEntry)value);
		else
		if (value instanceof Zone)
			result = messageRenderer.describeUser((Zone)value);
		else
			result = contactRenderer.buildTooltip(value);
		
		// Return the result to the caller
		return result;
	}

	/**
	 * Sets the currently active node for the specified tree model.  The
	 * node must be of type DefaultMutableTreeNode.  The previous node,
	 * if any, is restored and then the new node is activated.
	 * 
	 * @param node Node to be activated
	 */
	protected void setActiveNode(DefaultMutableTreeNode node) {
		// The old node is redrawn while activeNode is null, so its renderer paints it as inactive;
		// then the new node is redrawn as active.
		if (activeNode != node) {
			DefaultMutableTreeNode	lastNode = activeNode;
			activeNode = null;
			if (lastNode != null)
				((GenericTreeModel)tree.getModel()).nodeChanged(lastNode);
			activeNode = node;
			if (activeNode != null)
				((GenericTreeModel)tree.getModel()).nodeChanged(activeNode);
		}
	}

	/**
	 * Returns the node representing the most recently active node.
	 * 
	 * @return Most recently used node
	 */
	protected DefaultMutableTreeNode getActiveNode() { return activeNode; }

	/**
	 * Returns true if the specified node corresponds to the tree's active
	 * node.
	 * 
	 * @param node Node to be tested
	 * 
	 * @return if the node is the active node
	 */
	protected boolean isActiveNode(DefaultMutableTreeNode node) {
		// Compared by identity, not equals, so only the exact node object counts as active.
		return node == activeNode;
	}
	
	/**
	 * Processes the specified string so that newline characters do not
	 * appear as blank lines.  Any trailing line breaks are removed and any
	 * double-newlines are collapsed into single newlines.
	 * 
	 * @param s String to be normalized
	 * 
	 * @return Normalized string
	 */
	protected String normalizeText(String s) {
		if (s != null) {
			// A loop rather than one strip, so any number of trailing newlines is removed:
			// "a\n\n\n" becomes "a".
			while (s.endsWith("\n"))
				s = s.substring(0, s.length() - 1);
			// A single pass: "a\n\n\nb" becomes "a\n\nb", so runs of three or more newlines can
			// still leave a blank line.
			s = Toolbox.replaceAll(s, "\n\n", "\n");
		}
		return s;
	}
	
	/**
	 * Returns the background color to be used when painting the specified
	 * tree.
	 * 
	 * @return Color instance which is used for the tree's background
	 */
	protected Color getBackgroundColor() { return backgroundColor; }
	
	/**
	 * Sets the width of the specified <code>Dimension</code> object so
	 * that it is synchronized with the visible rectangle of the associated
	 * tree component.
	 * 
	 * @param dimension <code>Dimension</code> object to be laid out to
	 * 					the viewport size
	 * 
	 * @return The <code>Dimension</code> instance passed to this method
	 */
	protected Dimension sizeToViewport(Dimension dimension) {
		// Sets the size of the specified dimension object to that of the tree
		dimension.width = getTree().getVisibleRect().width;
		return dimension;
	}
	
	/**
	 * Returns the tree associated with this cell renderer
	 * 
	 * @return The <code>ContactTree</code> associated with this painter
	 */
	protected ContactTree getTree() { return tree; }
	
	/**
	 * Calculates the bounds for the specified component and stores these
	 * bounds in the specified rectangle.  Processing is restricted to the
	 * parent container specified, allowing nested components to be
	 * positioned within other containers.
	 * 
	 * @param pc	Component whose bounds are to be calculated
	 * @param pa	Parent container which <code>pc</code> derives from
	 * @param r	Rectangle object to be used for storing the component's
	 * 			bounds inside <code>pa</code>
	 * 
	 * @return A <code>Rectangle</code> which contains the component's
	 * 		   bounds inside <code>pa</code>
	 */
	protected Rectangle computeBounds(JComponent pc, Container pa,
			Rectangle r) {
		// Calculate the coordinates of the component in relation to the
		// top-level tree container.
		int x = 0, y = 0;
		Container c = pc.getParent();
		// The walk stops at pa, or at the top of the hierarchy if pa is not an ancestor; in that
		// case the offsets of every ancestor are added.
		while (c != pa && c != null) {
			x += c.getX();
			y += c.getY();
			c = c.getParent();
		}
		
		// All done.  Store the component's bounds in the rectangle passed
		// and then return it to the caller
		pc.getBounds(r);
		// Only the offsets of the parent and the containers above it are summed, so getBounds,
		// which is relative to the parent, must be shifted by them. For example, a parent at
		// (10,5) inside pa and a component at (3,2) give (13,7).
		r.x += x;
		r.y += y;
		return r;
	}

	/**
	 * Handles the mouse click of the specified tree node.  If the click
	 * corresponds to a contact entry, control is transferred to the
	 * contact renderer for further processing.
	 * 
	 * @param n Node which has been clicked
	 * @param p Path for the specified node
	 * @param e Event which triggered this behavior
	 */
	public void handleMouseClick(DefaultMutableTreeNode n, TreePath p,
			MouseEvent e) {
		// A click outside any node closes open menus.
		if (n == null) {
			// Hide any menus which may be visible
			contactRenderer.refreshState(true);
		} else {
			// Forward the click to the contact renderer for contact nodes
			Object o = n.getUserObject();
			if (o instanceof PeerNodeClient || o instanceof SubscriberNode ||
					o instanceof TemporaryNode) {
				// A click on the active contact goes straight to the contact renderer; a first
				// click on another contact closes its menus before the event is passed on, with
				// false marking it as not active.
				if (isActiveNode(n)) {
				    // Forward this event to the client
				    contactRenderer.forwardMouseEvent(n, p, e, true);
				} else {
				    // Hide any menus which may be visible
				    contactRenderer.refreshState(false);
				    contactRenderer.forwardMouseEvent(n, p, e, false);
				}
		    } else {
		        // Hide any other menus which may be visible
		        contactRenderer.refreshState(true);
		    }
		}
	}

	/**
	 * Handles mouse events, such as the mouse button either being pressed
	 * or released, and forwards them to the contact renderer when they
	 * apply to the active contact node.  The result indicates if any
	 * further processing should take place.
	 * 
	 * @param n Node which this event applies to
	 * @param p Path to associated node
	 * @param e <code>MouseEvent</code> instance to be processed
	 * 
	 * @return <code>true</code> if no further processing should take
	 * 		   place for this event, or <code>false</code> if processing
	 * 		   should be transfered on to other components
	 */
	public boolean handleMouseEvent(DefaultMutableTreeNode n, TreePath p,
			MouseEvent e) {
		boolean	result = false;
		
		// Only the active contact node handles the event
		if (n != null) {
			Object	o = n.getUserObject();
			// Only the active contact node may consume press and release events; all other nodes
			// return false, so processing goes on to other components.
			if (isActiveNode(n) && (o instanceof PeerNodeClient ||
					o instanceof SubscriberNode || o instanceof TemporaryNode))
				result = contactRenderer.performMenuAction(n, p, e);
		}

		// Return if processing should proceed to other components
		return result;
	}

	/**
	 * Resets the state held by the contact renderer.
	 */
	public void reset() { contactRenderer.resetState(); }
	
	/**
	 * Activates this cell renderer such that it is ready to be called by
	 * the tree component for display purposes.
	 */
	protected void activate() {
		// Activate the cell renderers
		contactRenderer.loadLabels();
		messageRenderer.loadDescriptions();
		headerRenderer.loadTooltip();
		activated = true;
	}	
	
	/**
	 * Returns <code>true</code> if this renderer has been activated and is
	 * ready to be used.  The activated state is used so that any class
	 * which uses the nested renderer can determine if it needs to call
	 * the <code>activate</code> method.
	 * 
	 * @return If this object has been activated
	 */
	protected boolean isActivated() { return activated; }
	
	/**
	 * Decorates the label with a notification badge.
	 */
	protected void decorateWithBadge(ClientTreeNode n, JLabel r) {
		// A blinking node gets the badge only if the model supplies one; otherwise the label keeps
		// its icon.
		if (n.shouldBlink() && getClient().getContactsModel().getOnlineHiliteIcon() != null) {
			Icon i = r.getIcon();
			if(i == null)
				r.setIcon(getClient().getContactsModel().getOnlineHiliteIcon());
			else
			{
				// The badge is drawn onto a copy so the shared label icon is not changed; it is
				// placed at the top right corner by lining up the right edges of the two icons.
				BufferedImage b = new BufferedImage(
						i.getIconWidth(), i.getIconHeight(),
						BufferedImage.TYPE_4BYTE_ABGR);
				Graphics g = b.getGraphics();
				i.paintIcon(r, g, 0, 0);
				getClient().getContactsModel().getOnlineHiliteIcon().paintIcon(
						r, g, i.getIconWidth() -
						getClient().getContactsModel().getOnlineHiliteIcon().getIconWidth(), 0);
				r.setIcon(new ImageIcon(b));
			}
		}
	}
	
	/**
	 * Applies the drag-and-drop icon for the specified tree node to the
	 * specified label
	 * 
	 * @param n Tree node whose drag-and-drop state is checked
	 * @param r Label to which the icon is to be applied
	 */
	protected void applyNodeIcon(DefaultMutableTreeNode n, JLabel r) {
		Object o = n.getUserObject();
		
		// If a contact is being hovered over during a drag, show the
		// hover icon
		if (PeerTreeDropTarget.getHoverNode() == n && (o instanceof PeerNodeClient
				|| o instanceof Peer
				|| o instanceof SubscriberNode
				|| o instanceof TemporaryNode)) 
			r.setIcon(getClient().getContactsModel().getDragIcon());
		
		// If the node is the drop target, show the icon matching the
		// drop action
		if (PeerTreeDropTarget.getDropNode() == n)
			if (o instanceof ClientTreeNode) {
				// Only client nodes tell copy from move; a TreeLabel drop target always shows the
				// plain drop icon.
				if (PeerTreeDropTarget.getLastDropAction() == DnDConstants.ACTION_COPY)
					r.setIcon(getClient().getContactsModel().getCopyToIcon());
		        else
		        	r.setIcon(getClient().getContactsModel().getMoveToIcon());
			} else
				if (o instanceof TreeLabel)
					r.setIcon(getClient().getContactsModel().getMoveToIcon());
	}
	
	/**
	 * Processes clicks made on the associated node by handing them to the
	 * renderer responsible for the node.
	 * 
	 * @param p	Path for this node
	 * @param e		Event which caused this method to be called
	 * @param m		Flag passed on to the node's renderer
	 * 
	 * @return		<code>true</code> if the click was processed
	 */
	protected boolean handleClick(TreePath p, MouseEvent e, boolean m) {
		// Get the source of the click and update it
        DefaultMutableTreeNode n = 
        	(DefaultMutableTreeNode)p.getLastPathComponent();
        // A null last component is treated as handled, so callers take no further action.
        if (n == null) return true;
		Object o = n.getUserObject();
		
		// Handoff node updates as required
		if (o instanceof TreeLabel) {
			// A selected TreeLabel is a subgroup and an unselected one a person group, the same
			// split used in getRendererComponent and paintBackground; these three must stay in
			// step.
			if (!((TreeLabel)o).isSelected())
				return personRenderer.handleToggle(p, e, m);
			else
				return groupRenderer.handleToggleClick(p, e, m);
		} else
		if (o instanceof ClientTreeNode) {
			ClientTreeNode ctm = (ClientTreeNode)o;
			// Group nodes are checked before the node types, so a group node is never passed to
			// the contact renderer.
			if (ctm.isGroupNode()) {
				return personRenderer.handleToggle(p, e, m);
			} else
			if (ctm instanceof TemporaryNode) {
				return contactRenderer.handleClick(n, p, e, m);
			} else
			if (ctm instanceof PeerNodeClient) {
				return contactRenderer.handleClick(n, p, e, m);
			} else
			if (ctm instanceof SubscriberNode) {
				return contactRenderer.handleClick(n, p, e, m);
			}
		}
		
		// If we get this far, then no action should be taken
		return false;
	}
	
	/**
	 * Renders the specified object to a tree cell.  The method is
	 * described completely in TreeCellRenderer.
	 * 
	 * @see javax.swing.tree.TreeCellRenderer
	 */
	public Component getRendererComponent(JTree tr, Object v, boolean s,
			boolean e, boolean l, int r, boolean h) {
		// Stays null for values this painter does not recognise.
		Component	n = null;

		// Make sure that this is a tree node
		if (v instanceof DefaultMutableTreeNode) {
			// Get the associated client tree node
			DefaultMutableTreeNode dmtn = (DefaultMutableTreeNode)v;
			Object o = dmtn.getUserObject();
			
			// Get the associated renderer object
			if (o instanceof TreeLabel) {
				if (((TreeLabel)o).isSelected()) {
					n = groupRenderer.configureCell(dmtn, s, e);
				} else
					n = personRenderer.configureNode(dmtn, s, e);
			} else
			if (o instanceof ClientTreeNode) {
				if(((ClientTreeNode)o).isGroupNode()) {
					n = personRenderer.configureNode(dmtn, s, e);
				} else
				if (o instanceof TemporaryNode) {
					n = contactRenderer.configureRenderer(
							dmtn, s, e, h);
				} else
				if (o instanceof PeerNodeClient) {
					n = contactRenderer.configureRenderer(
							dmtn, s, e, h);
				} else
				if (o instanceof SubscriberNode) {
					// Subscriber nodes are always drawn as collapsed and, in paintBackground, as
					// unselected.
					n = contactRenderer.configureRenderer(
							dmtn, s, false, h);
				}
			} else
			if (o instanceof NodeEntry) {
				n = messageRenderer.configureExternalNode(dmtn, s, h);
			} else
			if (o instanceof Peer) {
				n = headerRenderer.configureRenderer(dmtn, s, h);
			}
		}

		// Return the component to the caller
		return n;
	}
	
	/**
	 * Returns the one-based index of the specified node within its
	 * parent, computed by counting the node's previous siblings.
	 * 
	 * @param n			Node whose "index" is to be returned, where
	 * 			   		a value of one is the first node
	 * 
	 * @return The one-based index of the requested node
	 */
	protected int getSiblingIndex(DefaultMutableTreeNode n) {
		int	count = 1;
		// This walks every earlier sibling, so the cost grows with the node's position; a first
		// child returns 1.
		while ((n = n.getPreviousSibling()) != null)
			++count;
		return count;
	}
	
	/**
	 * Paints an image which spans horizontally across the specified
	 * display area, repeating the line icon from the left edge of the
	 * rectangle to its full width.
	 * 
	 * @param g		Graphics context in which the image is painted
	 * @param r	Rectangle inside which the image is painted
	 * @param s	<code>true</code> if the separator image should be
	 * 				used, <code>false</code> otherwise for group lines
	 * @param os	Vertical offset for painting the image
	 */
	protected void paintHorizontalLines(Graphics g, Rectangle r, boolean s,
			int os) {
		// Get the appropriate line icon for the group state
		ImageIcon i = (s ? separatorIcon : groupLineIcon);
		if (i != null) {
			// Cache the icon dimensions for later calculations
			int h = i.getIconHeight();
			// The last tile may run past the right edge of r by up to w minus one pixels; the
			// graphics clip is left to trim it.
			int x = r.x, w = i.getIconWidth();
			
			// Copy this image to cover the full width of the clip area
			while (x < r.x + r.width) {
				// Slam in the image for this segment
				g.drawImage(i.getImage(), x, os, w, h, null);
				x += w;
			}
		}
	}

	/**
	 * Paints a horizontal line along the top or bottom edge of a row.
	 * 
	 * @param g		Graphics context used to output lines
	 * @param r	Rectangle which is to be painted on
	 * @param t			Whether a line is to be painted on the top side
	 * 					of the rectangle (<code>true</code>) or the bottom
	 * 					side (<code>false</code>)
	 * @param s	If the separator image should be used when painting
	 * 					(<code>true</code>), or just a small line
	 * 					(<code>false</code>)
	 */
	protected void paintRowLines(Graphics g, Rectangle r, boolean t,
			boolean s) {
		// Get the appropriate line icon for the group state
		ImageIcon i = (s ? separatorIcon : groupLineIcon);
		if (i == null)
			return;

		// Align the line to the requested edge of the row
		paintHorizontalLines(g, r, s, (t ? r.y : r.y + r.height -
				i.getIconHeight()));
	}

	/**
	 * Paints the background for the specified row.  This call is made
	 * before each row is required to be painted.
	 * 
	 * @param g		Graphics context used for paint operations
	 * @param r	Row rectangle indicating the area to be painted
	 * @param c		Clipping rectangle indicating the area to be painted
	 * @param n		Path of the node to be painted
	 * @param i			Index of the row
	 * @param s		If the row is currently selected
	 * 
	 * @return <code>true</code> to request that foreground painting
	 * 		   resume as usual, <code>false</code> to request that
	 * 		   no other foreground operations occur
	 */
	public boolean paintBackground(Graphics g, Rectangle r, Insets m, 
			Rectangle c, TreePath n, int i, boolean s, boolean e, boolean l) {
		// Handle subgroup rows and contact rows separately
		Object	o = n.getLastPathComponent();
		// Every branch returns false, so this painter always takes over the whole row and asks the
		// tree to skip its usual foreground painting.
		if (o instanceof DefaultMutableTreeNode) {
			// Are we painting a subgroup?
			DefaultMutableTreeNode	node = (DefaultMutableTreeNode)o;
			o = node.getUserObject();
			if (o instanceof TreeLabel) {
				if (((TreeLabel)o).isSelected()) {
					// Paint the subgroup row
					groupRenderer.paintSubgroupRow(g, r, c, i);
				} else {
					personRenderer.paintBanner(g, r, c);
				}
				
				// Do not paint anything else
				return false;
			} else if (o instanceof ClientTreeNode) {
				if (((ClientTreeNode)o).isGroupNode()) {
					// Paint the banner row and return
					personRenderer.paintBanner(g, r, c);
					return false;
				} else if (o instanceof TemporaryNode) {
					contactRenderer.paintRowBackground(g,
							node, r, c, i, s);
					return false;
				} else if (o instanceof PeerNodeClient) {
					contactRenderer.paintRowBackground(g,
							node, r, c, i, s);
					return false;
				} else if (o instanceof SubscriberNode) {
					contactRenderer.paintRowBackground(g,
							node, r, c, i, false);
					return false;
				}
			} else if (o instanceof NodeEntry) {
				messageRenderer.paintRow(g, node, r, c, i);
				return false;
			} else if (o instanceof Peer) {
				headerRenderer.paintNodeExtras(g, node, r, c);
				return false;
			}
		}
		
		// Indicate if processing should proceed
		return false;
	}
}
