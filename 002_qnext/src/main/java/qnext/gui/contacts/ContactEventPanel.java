package qnext.gui.contacts;

import com.zalrelix.skin.GenericTreeModel;
import com.zalrelix.skin.Skin;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.tree.DefaultMutableTreeNode;

import qnext.client.user.ClientTreeNode;
import qnext.client.user.NodeEvent;

/**
 * Shows a node's content label with a row of event icons to its right and tracks which event icon
 * the mouse is over.
 */
public class ContactEventPanel extends JPanel {
	
	/** The parent client associated with this painter */
	private ContactTreePainter parent = null;

	/** Main content label in the panel */
	protected JLabel	contentLabel = new JLabel();
	
	/** Event icons used when rendering the node */
	protected JLabel	eventIconsLabel = new JLabel();
	
	/** Icon drawn when there are no events associated with a label */
	private ImageIcon	emptyEventIcon = null;
	
	/** Array that holds info about event icons */
	private NodeEvent[]	events = new NodeEvent[10];
	
	/** Cached rectangle holding the event icons label */
	private Rectangle	cachedBounds = new Rectangle();

	/**
	 * Last event icon hovered over, represented by the array index in the
	 * event icons label.  If <code>-1</code>, no event is hovered over
	 */
	private int	hoveredIndex = -1;
	
	/** Last node hovered over.  This will be <code>null</code> if no hover */
	private DefaultMutableTreeNode		hoveredNode = null;
	
	/**
	 * Last event icon hovered over.  If <code>null</code>, no event is
	 * hovered over.
	 */
	private NodeEvent	hoveredEvent = null;
	
	/**
	 * Constructs a new <code>ContactEventPanel</code> panel via the
	 * specified parent painter and label object.
	 * 
	 * @param parent Parent <code>ContactTreePainter</code> instance which hosts
	 * 			     this node renderer
	 * @param contentLabel	Label which holds the primary content to be presented
	 * 						via this object
	 */
	public ContactEventPanel(ContactTreePainter parent, JLabel contentLabel) {
		this.parent = parent;
		
		// Transparent panel with a border layout
		setOpaque(false);
		setLayout(new BorderLayout());
		
		// Retrieve the empty event icon image
		emptyEventIcon = Skin.findImage("Image.Event.Empty");
		
		// Set the layout for the event icon panel
		eventIconsLabel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		eventIconsLabel.setOpaque(false);
		
		// Insert the icon label and event panel into the areas specified
		add(contentLabel, BorderLayout.CENTER);
		add(eventIconsLabel, BorderLayout.EAST);
	}
	
	/**
	 * Returns the ToolTip string which corresponds to the event icon
	 * currently hovered over, or <code>null</code> if there is none.
	 */
	public String getToolTipText() {
		// The description is looked up each time the tooltip is asked for, never cached.
		return (hoveredEvent == null ? null : parent.getClient().nodeEventMonitor.describeEvent(
				hoveredEvent));
	}
	
	/**
	 * Clears the internal hover state for contact events.
	 */
	protected void clearHover() { resetHoverState(); }
	
	/**
	 * Resets the internal event hover state.  If a node is currently
	 * hovered over, its hover index is cleared and it is repainted.
	 */
	protected void resetHoverState() {
		// Clear the hover state
		hoveredEvent = null;
		
		// Update the message tooltip parent if required
		if (hoveredNode != null)
			setHover(hoveredNode, null, -1);
	}
	
	/**
	 * Updates the internal hover state.  This will also call the node's
	 * state change so that the node is repainted on-screen.
	 * 
	 * @param n Node which is to be updated
	 * @param h Event which is hovered over
	 * @param i Event icon location
	 */
	private void setHover(DefaultMutableTreeNode n, NodeEvent h, int i) {
		// Is the state changing, or are we staying on the same entry
		if (hoveredIndex == i && hoveredNode == n) return;
		
		// Save the event icon selected and notify the node's parent
		DefaultMutableTreeNode old = hoveredNode;
		hoveredIndex = i;
		// The early return compares both the index and the node, so moving to the same index on
		// another node still updates the hover state.
		hoveredNode = n;
		hoveredEvent = h;
		
		// Now that the selection is set, update all of the parent nodes
		if (old != null && old != n)
			((GenericTreeModel)parent.getTree().getModel()).nodeChanged(old);
		((GenericTreeModel)parent.getTree().getModel()).nodeChanged(n);
	}	
	
	/**
	 * Processes click events for this panel
	 * 
	 * @param n Node which has been clicked
	 * @param mouse Registered mouse event
	 * 
	 * @return <code>true</code> if the click was handled, <code>
	 * 		   false</code> if no action should be taken
	 */
	protected boolean handleEventClick(DefaultMutableTreeNode n,
			MouseEvent mouse) {
		// Pass control to the event handler if the left mouse button was depressed
		if (ContactTree.isLeftClick(mouse) && hoveredEvent != null) {
			// Only the left button acts on an event, and only on the event currently under the
			// mouse, so a click with no hover falls through.
			int i = ((ClientTreeNode)n.getUserObject()). 
				getNodeId();
			String c = hoveredEvent.getHandler().
				getPerformCommand(i, hoveredEvent);
			hoveredEvent.getHandler().actionPerformed(i, c);
			return true;
		}

		return false;
	}
	
	/**
	 * Updates the hover state from the specified mouse location.  If an
	 * event icon is being hovered over, then the associated entry will be
	 * selected.
	 * 
	 * @param n Tree node of type Node Entry object which  is being painted
	 * @param rc Rectangle object being painted
	 * @param el Left margin for the event icons label
	 * @param x Horizontal position of the mouse, or <code>-1</code> if
	 *  		the mouse is off the panel
	 * @param y Vertical position of the mouse, or <code>-1</code> if
	 * 			the mouse is off the panel
	 */
	protected void updateHoverFromMouse(DefaultMutableTreeNode n, 
			Rectangle rc, int el, int x, int y) {
		// Width reserved to the right of the panel
		int ROWHEIGHT = 64;

		// Is the mouse inside the label's space?
		int		hoveredIndex = -1;
		NodeEvent	e = null;
		getBounds(cachedBounds);
		// The hover area is the row width less 64 pixels and the left margin; a point outside it
		// clears the hover with index -1.
		cachedBounds.width = rc.width - ROWHEIGHT - el;
		if (cachedBounds.contains(x, y)) {
			// Calculate the event icon being hovered over
			int	count = (cachedBounds.width - x) / emptyEventIcon.
					getIconWidth();
			// Icons are counted from the right edge: count is how many icon widths lie right of x,
			// so the rightmost icon gets the last event index; a negative result means no event.
			hoveredIndex = ((ClientTreeNode)n.getUserObject()).childList.collectDistinctHandlerEvents(
					events) - count - 1;
			if (hoveredIndex >= 0)
				e = events[hoveredIndex];
		}
		
		// Update the hover label
		setHover(n, e, hoveredIndex);
	}
	
	/**
	 * Updates the icons currently shown next to the specified cell.  Any
	 * associated icons are also updated in the process.
	 * 
	 * @param n Node which is to be painted
	 * @param n2 	Client tree node associated with the tree node
	 */
	protected void rebuildEventIcons(DefaultMutableTreeNode n, ClientTreeNode n2) {
		// Determine the events associated with the specified node
		int size = 0, height = 0;
		
		eventIconsLabel.removeAll();
		// The events array holds only 10 entries and is reused for every node; the count returned
		// sets how many are valid.
		int count = n2.childList.collectDistinctHandlerEvents(events);
		for (int i = 0; i < count; ++i) {
			// Show the event's own icon when the blink phase covers this
			// slot or the icon is hovered over, otherwise the empty icon
			boolean flip = (hoveredNode == n && hoveredIndex == i);
			// Slots map to phases in the order 0,2,1 and repeat every three: slot i shows its own
			// icon while the blink phase lies in [index, index+3), or while it is hovered.
			int index = i % 3;
			if (index == 1 || index == 2)
				index = 3 - index;
			ImageIcon ico =  ((n2.childList.getFlashCount() >= index && 
					n2.childList.getFlashCount() < index + 3) || flip ?
					(ImageIcon)events[i].getHandler().getTreeNodeImage(
						n2.getNodeId(),
						events[i]) : emptyEventIcon);
			SplitIconLabel	r = new SplitIconLabel(ico, JLabel.LEFT, flip);
            eventIconsLabel.add(r);
            size += ico.getIconWidth();
            // The height is half the tallest icon, taking SplitIconLabel as drawing only half of
            // each image.
            height = Math.max(height, ico.getIconHeight() / 2);
		}

		// If no events are present, show the empty icon
		int width;
		// With no events one empty icon still holds the space, so the row width stays steady.
		if (count == 0) {
			// Add the image leader
			SplitIconLabel	r = new SplitIconLabel(emptyEventIcon,
					JLabel.LEFT, false);
            eventIconsLabel.add(r);
            width = emptyEventIcon.getIconWidth();
            height = emptyEventIcon.getIconHeight() / 2;
        } else
        	// Set the event icon panel size
        	width = size + (parent.isActiveNode(n) ? 0 : 34);
		eventIconsLabel.setPreferredSize(new Dimension(width, height));
	}
}
