package qnext.gui.contacts;

import com.zalrelix.skin.InstanceLabel;
import com.zalrelix.skin.Skin;

import java.awt.BorderLayout;
import java.awt.Component;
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
 * Renders the banner of subgroup nodes.
 */
public class SubgroupRenderer extends ContactBasePanel {
	/**
	 * Left indent in pixels, matching the 9 used by BannedNodeRenderer.
	 */
	protected static final int INDENT_WIDTH = 9;

	@Override
	public Dimension getPreferredSize() {
		return parent.sizeToViewport(super.getPreferredSize());
	}

	protected void setExpandedIcon(Icon expandedIcon) {
		this.expandedIcon = expandedIcon;
	}

	protected void setCollapsedIcon(Icon collapsedIcon) {
		this.collapsedIcon = collapsedIcon;
	}

	protected void setLeafIcon(Icon icon) {
		this.leafIcon = icon;
	}

	/**
	 * <p>
	 * Handles when the expansion state of a node is toggled.
	 * </p>
	 * 
	 * @param atPath
	 *            The current path.
	 * @param click
	 *            The mouse click.
	 * @param alwaysToggle
	 *            Whether to toggle the expansion state of the path.
	 * 
	 * @return Whether or not to toggle the tree.
	 */
	protected boolean handleToggleClick(TreePath atPath, MouseEvent click, boolean alwaysToggle) {
		// Converts the click to the row's own coordinates so it can be tested against the label
		// bounds.
		Rectangle treeBounds = parent.getTree().getRowBounds(parent.getTree().getRowForPath(atPath));
		int relativeX = click.getX() - treeBounds.x;
		int relativeY = click.getY() - treeBounds.y;

		Rectangle iconBounds = nameLabel.getBounds();
		// The hit area is the expanded icon's size at the label's origin, grown by 2 pixels on
		// each side. Example: a 9x9 icon gives a 13x13 target.
		iconBounds.width = expandedIcon.getIconWidth();
		iconBounds.height = expandedIcon.getIconHeight();
		iconBounds.grow(2, 2);
		boolean contains = iconBounds.contains(relativeX, relativeY);
		boolean toggle = false;

		// Any left click toggles, even outside the icon.
		if (contains || ContactTree.isLeftClick(click)) {
			toggle = true;
		}

		if (toggle) {
			// When alwaysToggle is false, only the return value reports the hit and the tree is
			// left unchanged.
			if (alwaysToggle) {
				if (parent.getTree().isCollapsed(atPath)) {
					parent.getTree().expandPath(atPath);
				} else {
					parent.getTree().collapsePath(atPath);
				}
			}
		}

		return toggle;
	}

	protected Component configureCell(DefaultMutableTreeNode theNode, boolean expanded, boolean leaf) {
		// The background is painted only when expanded is true.
		setOpaque(expanded);
		setBackground(parent.getTree().getSelectionBackground());

		nameLabel.setText(theNode.toString());
		// A node with no children always gets the leaf icon. Otherwise the leaf argument chooses
		// the expanded icon and false the collapsed one.
		if (theNode.getChildCount() == 0) {
			nameLabel.setIcon(leafIcon);
		} else {
			nameLabel.setIcon(leaf ? expandedIcon : collapsedIcon);
		}
		return this;
	}

	/**
	 * Paints the banner and the row dividers.
	 * 
	 * @param g
	 *            Graphics handle.
	 * @param treeBounds
	 *            Bounds of the tree itself.
	 * @param cellBounds
	 *            Bounds of the cell we are painting.
	 * @param row
	 *            The row we are painting.
	 */
	protected void paintSubgroupRow(Graphics g, Rectangle treeBounds, Rectangle cellBounds, int row) {
		//
		// Draw the banner
		//
		if (background != null) {
			// The banner is stretched across the full tree width, not just the cell.
			g.drawImage(background.getImage(), treeBounds.x, cellBounds.y, treeBounds.width, cellBounds.height, null);
		} // if(background != null) {

		//
		// Draw the dividers depending on the neighbouring rows
		//
		TreePath nextPath = parent.getTree().getPathForRow(row + 1);
		// For row 0 this asks for row -1, which the tree returns as null, so no top line is drawn.
		TreePath prevPath = parent.getTree().getPathForRow(row - 1);

		if (nextPath != null) {
			DefaultMutableTreeNode nextNode = (DefaultMutableTreeNode) nextPath
					.getLastPathComponent();
			if (nextNode != null) {
				boolean draw = true;
				// A following TreeLabel gets a bottom line only when it is selected; an active
				// node never gets one.
				if (nextNode.getUserObject() instanceof TreeLabel) {
					if (!((TreeLabel) nextNode.getUserObject()).isSelected())
						draw = false;
				} else if (parent.isActiveNode(nextNode)) {
					draw = false;
				}

				if (draw)
					parent.paintRowLines(g, cellBounds, false, false);

			}
		} // if(nextPath != null) {

		if (prevPath != null) {
			DefaultMutableTreeNode prevNode = (DefaultMutableTreeNode) prevPath
					.getLastPathComponent();
			if (prevNode != null) {
				boolean draw = true;

				// A preceding TreeLabel or active node never gets a top line.
				if (prevNode.getUserObject() instanceof TreeLabel) {
					TreeLabel userObject = (TreeLabel) prevNode.getUserObject();
					draw = false;
				} else if (parent.isActiveNode(prevNode)) {
					draw = false;
				}

				if (draw)
					parent.paintRowLines(g, cellBounds, true, false);
			}
		} // if(prevPath != null) {
	}

	/** Expanded icon. */
	private Icon expandedIcon = null;

	/** Collapsed icon. */
	private Icon collapsedIcon = null;

	/** Leaf icon. */
	private Icon leafIcon = null;
	/** Parent painter. */
	private ContactTreePainter parent;
	/** Name label. */
	private JLabel nameLabel = new JLabel();
	/** Background image. */
	private ImageIcon background;

	/**
	 * Default constructor.
	 */
	public SubgroupRenderer(ContactTreePainter parent) {
		this.parent = parent;

		setSkin(parent.getClient().skin);

		InstanceLabel templateLabel = parent.getClient().skin.utility.createTemplateLabel("MAIN.friends.template.subgroup");
		nameLabel.setForeground(templateLabel.getForeground());
		nameLabel.setFont(templateLabel.getFont());
		nameLabel.setOpaque(false);
		Skin.setAntialias(nameLabel);

		background = Skin.findImage("Image.Friends.Subgroup.Banner");

		setLayout(new BorderLayout());
		setOpaque(false);
		JPanel westPanel = new JPanel();
		westPanel.setOpaque(false);
		// The spacer is as tall as the banner image, so the row is at least that high; with no
		// banner the height is 1.
		westPanel.setPreferredSize(new Dimension(SubgroupRenderer.INDENT_WIDTH,
				background != null ? background.getIconHeight() : 1));

		add(westPanel, BorderLayout.WEST);
		add(nameLabel, BorderLayout.CENTER);
	}
}
