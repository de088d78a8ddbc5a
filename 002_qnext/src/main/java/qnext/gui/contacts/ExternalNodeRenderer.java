package qnext.gui.contacts;

import com.zalrelix.skin.InstanceLabel;
import com.zalrelix.skin.Skin;
import com.zalrelix.utility.Toolbox;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Rectangle;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.tree.DefaultMutableTreeNode;

import qnext.client.server.QNextServer;

/**
 * This class displays external node entries in a contact tree.
 */
public class ExternalNodeRenderer extends ContactBasePanel {
	/**
	 * This field contains a reference to the contact tree painter.
	 */
	private ContactTreePainter parent;
	/**
	 * This field contains a reference to the label used to show information
	 * about an external item.
	 */
	private JLabel label = new JLabel();
	/**
	 * This field contains the description to be shown when the user has
	 * specified a custom description.
	 */
	private String descriptionFormat = null;
	/**
	 * This field contains the description to be shown when the user has not
	 * specified any custom description.
	 */
	private String noneDescriptionFormat = null;
	/**
	 * This field holds the empty protocol state icon, used to size the left
	 * padding.
	 */
	private ImageIcon stateIcon;
	/**
	 * This reference holds the template label for the external node.
	 */
	private InstanceLabel template = null;
	/**
	 * This field contains a reference to the panel that is used to pad the
	 * contact entry on the north side.
	 */
	private JPanel northSpacer = new JPanel();
	/**
	 * This field contains a reference to the panel that is used to pad the
	 * contact entry on the south side.
	 */
	private JPanel southSpacer = new JPanel();
	/**
	 * This field contains the default size of the bottom spacer.
	 */
	private Dimension spacerSize = new Dimension(1, 1);
	/**
	 * This field contains the size of the bottom spacer for the last entry
	 * of an active group.
	 */
	private Dimension expandedSpacerSize = new Dimension(1, 3);
	/**
	 * This method is used to construct a renderer for the contact list.
	 * 
	 * @param parent
	 *            The painter that manages the tree.
	 */
	public ExternalNodeRenderer(ContactTreePainter parent) {
		super();
		// Save the element that was specified...
		this.parent = parent;
		setSkin(parent.getClient().skin);
		template = parent.getClient().skin.utility.createTemplateLabel("MAIN.friends.template.external.node");
		label.setForeground(template.getForeground());
		label.setFont(template.getFont());
		label.setOpaque(false);
		setLayout(new BorderLayout());
		setOpaque(false);
		stateIcon = Skin.findImage("Protocol.State.Empty");
		JPanel pad = new JPanel();
		pad.setOpaque(false);
		// The left pad is 9 pixels, then the empty state icon's width, then 4 more; a 16-pixel
		// icon gives 29. This throws if the skin has no such image.
		pad.setPreferredSize(new Dimension(9 + stateIcon.getIconWidth() + 4, 1));
		northSpacer.setPreferredSize(new Dimension(1, 1));
		northSpacer.setOpaque(false);
		southSpacer.setPreferredSize(new Dimension(1, 1));
		southSpacer.setOpaque(false);
		add(pad, BorderLayout.WEST);
		add(northSpacer, BorderLayout.NORTH);
		add(southSpacer, BorderLayout.SOUTH);
		add(label, BorderLayout.CENTER);
		// The formats load only when the painter is already activated; until then they are null
		// and a description with status text would be built from null.
		if (parent.isActivated()) {
			loadDescriptions();
		}
	}
	/**
	 * This method is used to obtain a reference to the active session.
	 * 
	 * @return {@link QNextServer} A reference to a remote session object.
	 */
	private QNextServer getSession() {
		// Return a reference to the current session...
		return parent.getClient();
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
	 * This method is used to load the description formats for user and
	 * external items.
	 */
	protected void loadDescriptions() {
		descriptionFormat = getSession().skin
				.findStringTableEntry("external.node.description");
		noneDescriptionFormat = getSession().skin
				.findStringTableEntry("external.node.description.none");
	}
	/**
	 * This method is used to construct a description for a user.
	 * 
	 * @param info
	 *            The entry for which the description is to be constructed.
	 * @return String The description for the specified item is returned.
	 */
	protected String describeUser(qnext.client.user.Zone info) {
		String name = info.getName();
		String descriptionText = info.getAdvertisement().getDescription();
		String ret = name;
		// Status text must not be null, since its length is read directly.
		if (descriptionText.length() > 0) {
			// %1 takes the name and %2 the status text; with "%1 - %2", "Ann" and "away" the
			// result is "Ann - away".
			ret = Toolbox.replaceAll(descriptionFormat, "%1", name);
			ret = Toolbox.replaceAll(ret, "%2", descriptionText);
		} else {
			// Empty status text uses the second format, which takes only the name.
			ret = Toolbox.replaceAll(noneDescriptionFormat, "%1",
					name);
		}
		return ret;
	}
	/**
	 * This method is used to construct a description for an external item.
	 * 
	 * @param info
	 *            The entry for which the description is to be constructed.
	 * @return String The description for the specified item is returned.
	 */
	protected String describeExternal(qnext.client.user.NodeEntry info) {
		String description = info.getName();
		String descriptionText = info.getDescription();
		String ret = description;
		// As with users, an empty description selects the format without %2; the description must
		// not be null.
		if (descriptionText.length() > 0) {
			ret = Toolbox.replaceAll(descriptionFormat, "%1", description);
			ret = Toolbox.replaceAll(ret, "%2", descriptionText);
		} else {
			ret = Toolbox.replaceAll(noneDescriptionFormat, "%1", description);
		}
		return ret;
	}
	/**
	 * This method is used to update the tooltip.
	 * 
	 * @param info
	 *            The contact information for the node.
	 */
	private void updateTooltip(qnext.client.user.NodeEntry info) {
		// Generate the tooltip from the specified information...
		String tooltip = describeExternal(info);
		setToolTipText(tooltip);
	}
	/**
	 * This method is used to return the renderer component for an external
	 * node.
	 * 
	 * @param value
	 *            The value to be rendered.
	 * @param selected
	 *            <code>true</code> indicates that the item has been
	 *            selected; otherwise, <code>false</code> is returned.
	 * @param component
	 *            The component that is about to be associated with this
	 *            panel.
	 * @return Component The component to be used during rendering.
	 */
	protected Component getRendererComponent(Object value,
			boolean selected, Component component) {
		addStopEditingOnPress(parent.getTree(), true);
		// The node is configured as unselected and collapsed while being edited.
		configureExternalNode((DefaultMutableTreeNode) value, false, false);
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
	protected Component configureExternalNode(DefaultMutableTreeNode node,
			boolean selected, boolean expanded) {
		// Extract information about the external node...
		qnext.client.user.NodeEntry entry = (qnext.client.user.NodeEntry) node.getUserObject();
		// Update the tooltip and icon for the node...
		updateTooltip(entry);
		label.setIcon(entry.getIcon());
		// A state above zero is shown after the name in brackets; for example, state 3 gives "name
		// [3]".
		String state = "";
		// Update the text for the label object...
		if (entry.getState() > 0) {
			state = " [" + entry.getState() + "]";
		}
		label.setText(entry.getName() + state);
		// The south spacer is reset on each call because this single renderer is reused for every
		// row.
		southSpacer.setPreferredSize(spacerSize);
		DefaultMutableTreeNode parentNode = (DefaultMutableTreeNode) node
				.getParent();
		// Only the last child of an active group gets the 3-pixel bottom spacer.
		if (parent.isActiveNode(parentNode)
				&& parent.getSiblingIndex(node) == parentNode
						.getChildCount()) {
			southSpacer.setPreferredSize(expandedSpacerSize);
		}
		return this;
	}
	/**
	 * This method is used to paint this row.
	 * 
	 * @param g
	 *            This is the graphics context.
	 * @param node
	 *            This is the tree node for the row.
	 * @param viewport
	 *            This is the viewport.
	 * @param bounds
	 *            This is the bounds of the row.
	 * @param row
	 *            This is the row to render.
	 */
	protected void paintRow(Graphics g, DefaultMutableTreeNode node,
			Rectangle viewport, Rectangle bounds, int row) {
		DefaultMutableTreeNode parentNode = (DefaultMutableTreeNode) node
				.getParent();
		// The parent group's position among its siblings picks the shaded stripe, so all rows of a
		// group share a shade.
		int siblingIndex = parent.getSiblingIndex(parentNode);
		boolean selected = parent.getTree().isRowSelected(row);
		if (selected) {
			g.setColor(parent.getTree().getSelectionBackground());
			g.fillRect(viewport.x, bounds.y, viewport.width, bounds.height);
		}
		// If this group is not active, then paint the background in a
		// different color...
		if (!parent.isActiveNode(parentNode)) {
			// Inactive groups at even positions are shaded unless the row is selected, so the
			// selection colour is not painted over.
			if (siblingIndex % 2 == 0 && !selected) {
				g.setColor(parent.getBackgroundColor());
				g.fillRect(viewport.x, bounds.y, viewport.width, bounds.height);
			}
		} else if ((parent.getSiblingIndex(node)) == parentNode.getChildCount()) {
			parent.paintRowLines(g, bounds, false, true);
		}
	}
}
