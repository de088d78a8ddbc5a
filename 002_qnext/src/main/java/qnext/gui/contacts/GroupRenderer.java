package qnext.gui.contacts;

import com.zalrelix.skin.InstanceLabel;
import com.zalrelix.skin.Skin;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

/**
 * This class displays group node entries in a contact tree.
 */
public class GroupRenderer extends ContactBasePanel {
	/**
	 * This field contains a reference to the contact tree painter.
	 */
	private ContactTreePainter parent;
	/**
	 * This field contains a reference to the label used to show the group
	 * name.
	 */
	private JLabel label = new JLabel();
	/**
	 * This field holds a reference to the background image for the label.
	 */
	private ImageIcon background = null;
	/**
	 * This reference holds the template label for the group.
	 */
	private InstanceLabel templateLabel = null;
	/**
	 * This field contains a reference to the icon that is used to display
	 * the expanded state of the group.
	 */
	private Icon expandedIcon = null;
	/**
	 * This field contains a reference to the icon that is used to display
	 * the collapsed state of the group.
	 */
	private Icon collapsedIcon = null;
	/**
	 * This field contains a reference to the icon that is used to display
	 * an empty folder.
	 */
	private Icon leafIcon = null;
	/**
	 * This method is used to construct a renderer for the contact list.
	 * 
	 * @param parent
	 *            The painter that manages the tree.
	 */
	public GroupRenderer(ContactTreePainter parent) {
		super();
		// Save the element that was specified...
		this.parent = parent;
		setSkin(parent.getClient().skin);
		// Font and colour come from the skin template, so a group row follows the skin rather than
		// the tree's own font.
		templateLabel = parent.getClient().skin.utility.createTemplateLabel("MAIN.friends.template.group");
		// Take the node icons from the person renderer...
		if (parent.personRenderer != null) {
			expandedIcon = parent.personRenderer.expandedIcon;
			collapsedIcon = parent.personRenderer.collapsedIcon;
			leafIcon = parent.personRenderer.leafIcon;
		}
		label.setForeground(templateLabel.getForeground());
		label.setFont(templateLabel.getFont());
		label.setOpaque(false);
		Skin.setAntialias(label);
		background = Skin.findImage("Image.Friends.Group.Banner");
		setLayout(new BorderLayout());
		setOpaque(false);
		JPanel pad = new JPanel();
		pad.setOpaque(false);
		// The 4-pixel pad takes the banner's height so the row is as tall as its image; with no
		// banner it falls back to 1 pixel.
		pad.setPreferredSize(new Dimension(4,
				(background != null) ? background.getIconHeight(): 1));
		add(pad, BorderLayout.WEST);
		add(label, BorderLayout.CENTER);
	}
	/**
	 * This method is used to obtain the preferred size of the component.
	 * 
	 * @return Dimension The value returned should be considered the
	 *         preferred size of this component.
	 */
	public Dimension getPreferredSize() {
		return parent.sizeToViewport(super.getPreferredSize());
	}
	/**
	 * This method is used to set the expanded node icon.
	 * 
	 * @param icon
	 *            The icon to use for the expanded state.
	 */
	protected void setExpandedIcon(Icon icon) {
		expandedIcon = icon;
	}
	/**
	 * This method is used to set the collapsed node icon.
	 * 
	 * @param icon
	 *            The icon to use for the collapsed state.
	 */
	protected void setCollapsedIcon(Icon icon) {
		collapsedIcon = icon;
	}
	/**
	 * This method is used to set the leaf node icon.
	 * 
	 * @param icon
	 *            The icon to use for a leaf node.
	 */
	protected void setLeafIcon(Icon icon) {
		leafIcon = icon;
	}
	/**
	 * This method is used to handle mouse presses and releases.
	 * 
	 * @param treePath
	 *            The tree path of the group row.
	 * @param e
	 *            The mouse event.
	 * @param pressed
	 *            <code>true</code> indicates that the mouse was pressed;
	 *            <code>false</code> indicates that the mouse was released.
	 */
	protected boolean handleToggle(TreePath treePath, MouseEvent e,
			boolean pressed) {
		boolean ret = false;
		// The mouse point is made relative to the row; for example, a click at x 30 on a row that
		// starts at x 20 gives 10.
		Rectangle area = parent.getTree().getRowBounds(
				parent.getTree().getRowForPath(treePath));
		int mouseX = e.getX() - area.x;
		int mouseY = e.getY() - area.y;
		area = label.getBounds();
		// The hit area keeps the label's origin but takes the expanded icon's size, so
		// expandedIcon must be set here or this throws.
		area.width = expandedIcon.getIconWidth();
		area.height = expandedIcon.getIconHeight();
		// Test to see if the mouse press occurred within this label...
		area.grow(2, 2);
		// A left click anywhere on the row also toggles, not only a click on the icon.
		if (area.contains(mouseX, mouseY) || ContactTree.isLeftClick(e)) {
			ret = true;
			// The state changes only on the press; the release is reported as handled so it is not
			// passed on.
			if (pressed) {
				// Toggle the expanded state of the group...
				if (parent.getTree().isCollapsed(treePath)) {
					parent.getTree().expandPath(treePath);
				} else {
					parent.getTree().collapsePath(treePath);
				}
			}
		}
		return ret;
	}
	/**
	 * This method is used to return the renderer component for a group
	 * node.
	 * 
	 * @param value
	 *            The value to be rendered.
	 * @param selected
	 *            <code>true</code> indicates that the item has been
	 *            selected; otherwise, <code>false</code> is returned.
	 * @param expanded
	 *            <code>true</code> indicates that the item has been
	 *            expanded; otherwise, <code>false</code> is returned.
	 * @param component
	 *            The component that is about to be associated with this
	 *            panel.
	 * @return Component The component to be used during rendering.
	 */
	protected Component getGroupRendererComponent(Object value,
			boolean selected, boolean expanded, Component component) {
		addStopEditingOnPress(parent.getTree(), true);
		// Selection is always passed as false, so the editing row is drawn unselected.
		configureNode((DefaultMutableTreeNode) value, false, expanded);
		// The label is swapped for a panel holding its icon and the editor, so the editor sits
		// where the text was drawn.
		Container rendererContainer = label.getParent();
		rendererContainer.remove(label);
		JPanel panel = new JPanel();
		panel.setOpaque(false);
		panel.setLayout(new BorderLayout());
		panel.add(new JLabel(label.getIcon()), BorderLayout.WEST);
		panel.add(component, BorderLayout.CENTER);
		rendererContainer.add(panel, BorderLayout.CENTER);
		component.setFont(label.getFont());
		component.setForeground(label.getForeground());
		return this;
	}
	/**
	 * This method is used to configure the renderer.
	 * 
	 * @param node
	 *            The node to be rendered.
	 * @param selected
	 *            <code>true</code> indicates the node is selected;
	 *            otherwise, <code>false</code> is returned.
	 * @param expanded
	 *            <code>true</code> indicates the node has been expanded;
	 *            otherwise, <code>false</code> is returned.
	 * @return Component The component that is returned for the node.
	 */
	protected Component configureNode(DefaultMutableTreeNode node,
			boolean selected, boolean expanded) {
		// The background is painted only when the row is selected.
		setOpaque(selected);
		setBackground(parent.getTree().getSelectionBackground());
		label.setText(node.toString());
		// A group with no children shows the leaf icon whatever its expanded state.
		if (node.getChildCount() == 0) {
			label.setIcon(leafIcon);
		} else {
			label.setIcon((expanded) ? expandedIcon : collapsedIcon);
		}
		// The group under a current drop gets its icon from the painter instead of the usual one.
		if (PeerTreeDropTarget.getDropNode() == node) {
			parent.applyNodeIcon(node, label);
		}
		return this;
	}
	/**
	 * This method is used to paint the group banner.
	 * 
	 * @param g
	 *            This is the graphics context.
	 * @param viewport
	 *            This is the viewport.
	 * @param bounds
	 *            This is the bounds of the row.
	 */
	protected void paintBanner(Graphics g, Rectangle viewport,
			Rectangle bounds) {
		if (background != null) {
			// The banner is stretched to the viewport's width, not the row's, so it fills the line
			// whatever the indent.
			g.drawImage(background.getImage(), viewport.x, bounds.y,
					viewport.width, bounds.height, null);
		}
	}
}
