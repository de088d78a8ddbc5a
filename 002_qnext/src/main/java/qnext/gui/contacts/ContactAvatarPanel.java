package qnext.gui.contacts;

import com.zalrelix.skin.FrameLabel;
import com.zalrelix.skin.InstanceLabel;
import com.zalrelix.skin.Skin;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Rectangle;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.tree.DefaultMutableTreeNode;

/**
 * Displays the contact's avatar as part of hover over a node in the contacts
 * list.
 */
public class ContactAvatarPanel extends JPanel {

	/** Width of an expanded avatar label (if it were to be expanded) */
	public static final int LARGE_WIDTH = 120;
	
	/** Width of a medium avatar label (if it were to be expanded) */
	public static final int MEDIUM_WIDTH = 96;

	/** Width of an avatar without hover */
	public static final int AVATAR_WIDTH = 60;
	
	/** Height of an avatar (including slop) */
	public static final int AVATAR_HEIGHT = 48;
	
	/** Small gap to specify right after a normal icon */
	public static final int SMALL_GAP = 30;

	/** Spacer width used with some panels */
	public static final int SPACER_WIDTH = 24;

	/** This panel padding applied to all sides */
	public static final int PADDING = 2;

	/** Default avatar used for everything */
	private ImageIcon	defaultAvatar = null;
	/** Custom user avatar if available */
	private ImageIcon	customAvatar = null;

	/** <code>true</code> if the mouse is over this panel */
	private boolean		selected = false;

	/** String being presented as the ToolTip string */
	protected String	toolTip = "";
	
	/** Determines if the avatar should be visible */
	private boolean		avatarVisible = false;
	
	/** The label being painted on top of the avatar image */
	private InstanceLabel	avatarLabel;
	
	/** Spacer in the NORTH  */
	private JLabel	topSpacer = new JLabel();
	
	/** Spacer in the WEST */
	private JLabel	leftSpacer = new JLabel();
	
	/** Spacer in the EAST */
	private JLabel	rightSpacer = new JLabel();
	
	/**
	 * Constructs a new <code>ContactAvatarPanel</code> using the specified
	 * skin.
	 * 
	 * @param skinner	<code>Skin</code> instance which determines the
	 * 					skin settings used when rendering the object
	 */
	public ContactAvatarPanel(Skin skinner) {
		// Get the avatar associated with this component
		defaultAvatar = Skin.findImage("Image.Friends.Contact.Avatar");
		// Not opaque, so the tree row behind the avatar shows through around the image.
		setOpaque(false);
		// With 60x48 avatar space and 2 pixels of padding on each side the panel asks for 64x52,
		// matching the 2 pixel empty border below.
		setPreferredSize(new Dimension(
				AVATAR_WIDTH + 2 * PADDING, 
				AVATAR_HEIGHT + 2 * PADDING));
		setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
		
		// Align the label in the specified location.  This text is what
		// should appear on hover over a contact node
		avatarLabel = skinner.utility.createTemplateLabel();
		
		// The hover text comes from the skin's string table, so changing it means changing the
		// skin, not this code.
		String msg = skinner.findStringTableEntry("contact.avatar.msg");
		avatarLabel.setText(msg);
		((FrameLabel)avatarLabel.getFrameComponent()).setJustification(2);
		((FrameLabel)avatarLabel.getFrameComponent()).setWrap(true);
		setLayout(new BorderLayout());
		add(avatarLabel, BorderLayout.CENTER);
		
		// Add spacers around the edge when wrapping the text
		topSpacer.setPreferredSize(new Dimension(1, 10));
		topSpacer.setOpaque(false);
		add(topSpacer, BorderLayout.NORTH);
		leftSpacer.setPreferredSize(new Dimension(5, 1));
		leftSpacer.setOpaque(false);
		add(leftSpacer, BorderLayout.WEST);	
		rightSpacer.setPreferredSize(new Dimension(5, 1));
		rightSpacer.setOpaque(false);
		add(rightSpacer, BorderLayout.EAST);	
	}
	
	/**
	 * Configures the avatar label so that it matches the display
	 * settings of the specified label.
	 */
	protected void syncLabelStyle(InstanceLabel l) {
		// Synchronize the foreground	
		avatarLabel.setForeground(l.getForeground());
		
		// Copy the font from the specified label
		((FrameLabel)avatarLabel.getFrameComponent()).setFont(l.getFont());
	}
	
	/**
	 * Sets the selection state for this panel.
	 * 
	 * @param n	The selection state for this panel
	 */
	private void setSelected(boolean n) {
		if (selected != n) {
			selected = n;
		}
	}
	
	/**
	 * Returns if the avatar panel is currently being rendered in the
	 * selected state (i.e. the user is giving the contact icon the
	 * hover).
	 * 
	 * @return If the avatar is displayed
	 */
	private boolean isSelected() { return selected; }
	
	/**
	 * Determines if this panel should be handling the current location.
	 */
	protected boolean containsPoint(DefaultMutableTreeNode n, int x, int y) {
		// The bounds are moved to the origin because x and y are given relative to this panel; the
		// node argument is not used.
		Rectangle r = getBounds();
		r.x = 0;
		r.y = 0;
		return r.contains(x, y);
	}
	
	/**
	 * Updates the selection state from the specified mouse location.  The
	 * panel is selected if the location lies inside it.
	 * 
	 * @param n Node to be processed
	 * @param x Horizontal position of the mouse
	 * @param y Vertical position of the mouse
	 */
	protected void updateSelection(DefaultMutableTreeNode n, int x, int y) {
		setSelected(containsPoint(n, x, y));
	}

	/**
	 * Clears the selected state for this panel
	 */
	public void clearSelection() { setSelected(false); }
	
	/**
	 * Resets the selected state for this panel.
	 */
	protected void resetSelection() { setSelected(false); }
	
	/**
	 * Returns the ToolTip string for this panel while it is selected.
	 * 
	 * @return <code>String</code> to be used when hovering over the
	 * 		   avatar, or <code>null</code> if the panel is not selected
	 */
	public String getToolTipText() {
		// The tooltip appears only while the mouse is over the panel.
		return isSelected() ? toolTip : null;
	}
	
	/**
	 * Sets the custom avatar for this contact.  If <code>null</code>, the
	 * default avatar is used.
	 */
	public void setCustomAvatar(ImageIcon i) { customAvatar = i; }

	/**
	 * Determines if the avatar is being shown or hiding
	 */
	public void setAvatarVisible(boolean m) { avatarVisible = m; }
	
	/**
	 * Paints the child components only while the avatar is visible and no
	 * custom avatar is set.
	 * 
	 * @param g Graphics context used for paint operations
	 */
	public void paintChildren(Graphics g) {
		// The hover text is drawn over the avatar only when it is visible and only for the default
		// avatar; a custom avatar is never covered by it.
		if(avatarVisible && customAvatar == null)
			super.paintChildren(g);
	}

	/**
	 * Draws the custom avatar, or the default avatar if none is set,
	 * centered within the panel.
	 * 
	 * @param g Graphics context used for paint operations
	 */
	public void paintComponent(Graphics g) {
		Rectangle r = getBounds();
		// The 60x48 avatar box is centred in the panel, then the image is centred in the box. For
		// example, a 64 wide panel and a 40 wide image give 2 + 10 = 12.
		int x = (r.width - AVATAR_WIDTH) / 2;
		int y = (r.height - AVATAR_HEIGHT) / 2;
	
		// Get the avatar to be drawn
		ImageIcon	avatarIcon = (customAvatar != null ? customAvatar :
			defaultAvatar);
		// An image larger than the box gives a negative offset, so it spills evenly on both sides
		// rather than being cut off.
		x += (AVATAR_WIDTH - avatarIcon.getIconWidth()) / 2;
		y += (AVATAR_HEIGHT - avatarIcon.getIconHeight()) / 2;
		g.drawImage(avatarIcon.getImage(), x, y, null);
	}
}
