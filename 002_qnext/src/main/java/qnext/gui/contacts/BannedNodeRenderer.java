/*
 * Draws a contact-tree row for a banned peer and also serves as that row's in-place editor. The
 * constructor builds a padded layout around one label styled from a skin template.
 * configureRenderer fills that label with the node's text, the ban icon and a tooltip built from
 * the peer's name and id. configureEditor reuses that setup, then swaps the label for a panel
 * holding the same icon beside a caller-supplied editor. Size, client and skin all come from the
 * ContactTreePainter passed to the constructor.
 */
package qnext.gui.contacts;

import com.zalrelix.skin.InstanceLabel;
import com.zalrelix.utility.Toolbox;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Rectangle;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.tree.DefaultMutableTreeNode;

import qnext.client.server.QNextServer;
import qnext.client.user.PeerList;

public class BannedNodeRenderer
	extends ContactBasePanel
{
	//
	// public methods ---------------------------------------------------------
	//

	public Dimension getPreferredSize() {
		// The layout's preferred size is passed through the painter's sizeToViewport, and that
		// result is what the tree sees.
		return parent.sizeToViewport(super.getPreferredSize());
	}

	///////////////////////////////////////////////////////////////////////////
	// protected methods
	///////////////////////////////////////////////////////////////////////////

	/**
	 * Loads the tooltip.
	 */
	protected void loadTooltip() {
		// The template stays null until this runs; its %1 and %2 are filled per peer in
		// updateTooltip.
		tooltipText = getClient().skin.findStringTableEntry("banned.node.tooltip");
	}

	protected Component configureEditor(Object node,
										boolean leaf,
										Component customEditor) {
		// A mouse press anywhere on this panel ends editing on the painter's tree.
		addStopEditingOnPress(parent.getTree(), true);
		// Reuses the unselected renderer setup, so the panel is transparent and the label already
		// carries this node's text, ban icon and tooltip.
		configureRenderer((DefaultMutableTreeNode)node, false, false);

		//
		// Add the new component
		//
		Container parent = banLabel.getParent();
		// From here on, parent names the label's container, not the painter field; right after
		// construction that container is this panel.
		parent.remove(banLabel);
		JPanel innerPanel = new JPanel();
		innerPanel.setOpaque(false);
		innerPanel.setLayout(new BorderLayout());
		// Only the icon carries over; the editor takes the label's place in the center slot.
		innerPanel.add(new JLabel(banLabel.getIcon()), BorderLayout.WEST);
		innerPanel.add(customEditor, BorderLayout.CENTER);
		parent.add(innerPanel, BorderLayout.CENTER);
		// Copies the skin-styled font and color so text looks the same while editing.
		customEditor.setFont(banLabel.getFont());
		customEditor.setForeground(banLabel.getForeground());
		// The whole panel, not the editor alone, is returned as the editing component.
		return this;
	}		
	
	protected void paintNodeExtras(Graphics g,
								   DefaultMutableTreeNode theNode,
								   Rectangle cellBounds,
								   Rectangle paddedBounds) {
	}
		
	protected Component configureRenderer(Object data,
										  boolean selected,
										  boolean focus) {
		// The selection color shows only when selected, because setBackground has no visible
		// effect while the panel is transparent.
		setOpaque(selected);
		setBackground(parent.getTree().getSelectionBackground());

		// The node's user object must be a PeerList.Peer, or this cast throws.
		updateTooltip((PeerList.Peer)((DefaultMutableTreeNode)data).getUserObject());

		banLabel.setText(data.toString());
		banLabel.setIcon(getClient().getContactsModel().getBanIcon());
		// Runs after the ban icon is set, so any change applyNodeIcon makes to the label acts on
		// top of it.
		parent.applyNodeIcon((DefaultMutableTreeNode)data, banLabel);
		return this;
	}
	
	///////////////////////////////////////////////////////////////////////////
	// private methods
	///////////////////////////////////////////////////////////////////////////

	private QNextServer getClient() {
		return parent.getClient();
	}

	/**
	 * Updates the tooltip
	 *
	 *	@param peer		Associated peer entry.
	 */
	private void updateTooltip(PeerList.Peer peer) {
		// %1 is replaced first, then %2; a template of "%1 (%2)" for a peer named N with id 42
		// gives "N (42)".
		setToolTipText(
			Toolbox.replaceAll(
				Toolbox.replaceAll(tooltipText, "%1", peer.getName()),
				"%2", Integer.toString(peer.getId())));
	}

	///////////////////////////////////////////////////////////////////////////
	// private variables
	///////////////////////////////////////////////////////////////////////////

	/** Parent painter. */
	private ContactTreePainter parent;

	/** Ban label. */
	private JLabel banLabel = new JLabel();

	/** Tooltip text. */
	private String tooltipText = null;

	/** Ban label templates. */
	private InstanceLabel banLabelTemplate;

	///////////////////////////////////////////////////////////////////////////
	// public constructors
	///////////////////////////////////////////////////////////////////////////

	/**
	 * Default constructor.
	 */
	public BannedNodeRenderer(ContactTreePainter parent) {
		this.parent = parent;

		setSkin(parent.getClient().skin);

		banLabelTemplate = parent.getClient().skin.utility.createTemplateLabel(
			"MAIN.friends.template.ban"
		);
		banLabel.setForeground(banLabelTemplate.getForeground());
		banLabel.setFont(banLabelTemplate.getFont());
		banLabel.setOpaque(false);

		setLayout(new BorderLayout());
		setOpaque(false);
		JPanel westPanel = new JPanel();
		// Spacers give a 9-pixel left indent and 2-pixel strips above and below; BorderLayout
		// stretches their other axis, so the 1 there has no effect.
		westPanel.setPreferredSize(new Dimension(9, 1));
		westPanel.setOpaque(false);
		JPanel northPanel = new JPanel();
		northPanel.setPreferredSize(new Dimension(1, 2));
		northPanel.setOpaque(false);
		JPanel southPanel = new JPanel();
		southPanel.setPreferredSize(new Dimension(1, 2));
		southPanel.setOpaque(false);

		banLabel.setIconTextGap(4);

		add(westPanel, BorderLayout.WEST);
		add(northPanel, BorderLayout.NORTH);
		add(southPanel, BorderLayout.SOUTH);
		add(banLabel, BorderLayout.CENTER);

		// A renderer built before the painter is activated has no tooltip template.
		if(parent.isActivated())
			loadTooltip();
	}
}
