package qnext.gui.contacts;

import com.zalrelix.skin.Skin;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Rectangle;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.tree.DefaultMutableTreeNode;

import qnext.client.user.PeerNodeClient;

/**
 * The NodeCountBadge class. Shows the child count of a client node
 * together with an open/close icon in the tree view.
 * 
 */
public class NodeCountBadge extends JPanel
{
	
	public final static int badgeWidth = 30;

    /** The count label. */
    private JLabel countLabel = new JLabel("3");
    
    /** The icon label. */
    private JLabel iconLabel = new JLabel();
    
    /** The open icon. */
    private ImageIcon openIcon = null;
    
    /** The close icon. */
    private ImageIcon closeIcon = null;
    
    /**
     * NodeCountBadge creates a new instance.
     *
     */
    public NodeCountBadge()
    {
        setOpaque(false);
        setLayout(new FlowLayout(FlowLayout.RIGHT, 2, 0));
        setBorder(BorderFactory.createEmptyBorder(0,0,1,0));

        openIcon = Skin.findImage("Image.Friends.Node.Open");
        closeIcon = Skin.findImage("Image.Friends.Node.Close");
        
        add(countLabel);
        add(iconLabel);
        
        iconLabel.setIcon(openIcon);
        
        setPreferredSize(new Dimension(badgeWidth, 15));
    }
    
    /**
     * @see java.awt.Component#setFont(java.awt.Font)
     */
    public void setFont(Font font)
    {
    	super.setFont(font);
    	
    	// The super constructor can call these setters before the field initializers run, so the
    	// labels may still be null.
    	if (countLabel != null)
    		countLabel.setFont(font);
    }
    
    /**
     * @see java.awt.Component#setForeground(java.awt.Color)
     */
    public void setForeground(Color color)
    {
    	super.setForeground(color);
    	
    	if (countLabel != null)
    		countLabel.setForeground(color);
    }
    
    /**
     * Whether the icon has been hit.
     * @param bounds the bounds of the badge.
     * @param relX x coordinate.
     * @param relY y coordinate.
     * @return true if hit, false otherwise.
     */
    protected boolean isInsideIcon(Rectangle bounds, int relX, int relY)
    {
    	// The padding mirrors the FlowLayout gap of 2 and the bottom border of 1 plus spacing,
    	// placing the icon at the bottom-right corner of the badge.
    	int iconWidth = openIcon.getIconWidth() + 2;
    	int iconHeight = openIcon.getIconHeight() + 3;
    	
    	Rectangle iconBounds = new Rectangle(bounds.width - iconWidth, 
    										 bounds.height - iconHeight, 
    										 iconWidth, 
    										 iconHeight);
    	// Widens each side by 2; e.g. a 10x10 icon gives a 16x17 area before growing, 20x21 after.
    	iconBounds.grow(2, 2); // Make it a little easier to select with the mouse.

    	return iconBounds.contains(relX, relY);
    }

	/**
	 * Update/repaint this badge with a new node.
	 * @param renderer the cell renderer hosting us.
	 * @param node the node to display using this badge.
	 * @param selected selection state.
	 */
    protected void updateForNode(ContactTreePainter renderer, 
    							 DefaultMutableTreeNode node,
    							 boolean selected)
    {
    	// Cleared first so a reused renderer component never shows the previous node's count.
    	iconLabel.setIcon(null);
    	countLabel.setText("");
    	
        if (node.getUserObject() instanceof PeerNodeClient)
        {
        	int count = node.getChildCount();
        	if (count > 0)
        	{
        		countLabel.setText(" " + count);
        		// A selected node shows the close icon, an unselected one the open icon.
        		iconLabel.setIcon(selected ? closeIcon : openIcon);
        	}
        }
    }

}
