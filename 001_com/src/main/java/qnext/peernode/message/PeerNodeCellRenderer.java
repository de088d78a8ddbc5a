package qnext.peernode.message;

import com.zalrelix.skin.ComponentCheckBox;
import com.zalrelix.skin.InstanceCheckBox;
import com.zalrelix.skin.InstanceLabel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;

import qnext.services.peernode.PeerNodeWrapper;

//---- class to draw icon info next to each entry in the peerList
public class PeerNodeCellRenderer extends DefaultListCellRenderer {
	// -----------------------------------------------------------------
	// Private Members
	// -----------------------------------------------------------------
	private InstantMessagePanel parent;
	/**
	 * The row panel, content panel and check box are built on the first render and then reused for
	 * every row, so each call must reset every property it sets.
	 */
	private JPanel rowPanel = null;
	private JPanel contentPanel = null;
	private InstanceCheckBox checkBox = null;

	private Color alternateColor;
	private InstanceLabel onlineLabel;
	private InstanceLabel offlineLabel;

	// -----------------------------------------------------------------
	// Constructors
	// -----------------------------------------------------------------
	public PeerNodeCellRenderer(InstantMessagePanel parent) {
		
		// Set the Parent Panel
		this.parent = parent;

		// Get the Skin
		alternateColor = parent.getPeerMenuAPI().skin.getSkin().resolveColor("Service.Color.List.Alternate", new Color(255,255,255)); //alternate row
		// The template labels are never shown; only their foreground and font are copied onto the
		// row label.
		onlineLabel = parent.getPeerMenuAPI().skin.getUtility().createTemplateLabel("MAIN.friends.template.online");
		offlineLabel = parent.getPeerMenuAPI().skin.getUtility().createTemplateLabel("MAIN.friends.template.offline");
	}

	// -----------------------------------------------------------------
	// Override Methods
	// -----------------------------------------------------------------
	public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {

		// The superclass returns the same label on every call, so after the first call it is
		// already a child of contentPanel.
		JLabel label = (JLabel)super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);

		String tooltip = null;

		//---- if rowPanel doesn't exist, then create it
		if (rowPanel == null) {

			rowPanel = new JPanel(new BorderLayout());
			contentPanel = new JPanel(new BorderLayout());
			rowPanel.add(contentPanel, BorderLayout.CENTER);
			
			checkBox = parent.getPeerMenuAPI().skin.getUtility().createTemplateCheckBox();

	        //---- preset some default properties
	        contentPanel.setOpaque(false);
	        checkBox.setOpaque(false);

	        //---- set the size of the checkbox based on the check image
	        Dimension prefSize = checkBox.getPreferredSize();
	        // The check box width is set to the base image's icon width, while the height stays at
	        // the preferred height.
	        prefSize.width = ((ComponentCheckBox)(Object)checkBox.getComponentTemplate()).getBaseImage().getIconWidth();
	        checkBox.setPreferredSize(prefSize);

			rowPanel.setOpaque(true);
			contentPanel.add(checkBox, BorderLayout.WEST);
			contentPanel.add(label, BorderLayout.CENTER);

		}

		//---- update the rowPanel info based on the current row being rendered
		if (value instanceof PeerNodeWrapper) {

			tooltip = ((PeerNodeWrapper)value).getToolTip();

			PeerNodeWrapper node = (PeerNodeWrapper)value;
			label.setIcon(node.getStateIcon(false));
			// Email clients are drawn with the online style even when isOnline is false.
			if (!node.isOnline() && !node.isEmailClient()) {
				label.setForeground(offlineLabel.getForeground());
				label.setFont(offlineLabel.getFont());
			}
			else {
				label.setForeground(onlineLabel.getForeground());
				label.setFont(onlineLabel.getFont());
			}
			
		}

		// This runs for every value, not only PeerNodeWrapper, so the parent decides how to answer
		// for other entries.
		checkBox.setSelected(parent.isContactSelected(value));

		//---- unselected odd rows get the alternate colour, others keep the label's background
		if (index%2 != 0 && !isSelected) {
			rowPanel.setBackground(alternateColor);
		}
		else {
			rowPanel.setBackground(label.getBackground());
		}
		// The label's background is matched to the panel's, so the label shows the same colour as
		// the row behind it.
		label.setBackground(rowPanel.getBackground());
		
		// The focus border moves from the label to the whole row, and the label's border is
		// cleared so it is not drawn twice.
		rowPanel.setBorder(label.getBorder());
		label.setBorder(null);

		label.setIconTextGap(0);
		
		// The tooltip is set on every call, so non-peer rows get null and no stale tip is left
		// behind.
		rowPanel.setToolTipText(tooltip);
		
		//---- return the rowPanel
		return rowPanel;

	}
}
