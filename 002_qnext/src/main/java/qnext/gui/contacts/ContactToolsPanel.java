/*
 * Builds a transparent strip of contact action icons (message, file, audio, video), set below a
 * thin top spacer and after a left indent, for a contact tree painter that hit-tests mouse
 * positions against each label. updateHover records the label under the mouse as hitComponent,
 * which picks the tooltip, and makes it the hover component only when that action is enabled; each
 * hover change tells the tree model that the node changed. updateIcons then picks the highlight,
 * normal or disabled icon for each label from the hover state, so it should run after updateHover.
 * Tooltip texts hold their initial values until refreshTooltips loads them from the client's skin
 * string table.
 */
package qnext.gui.contacts;

import com.zalrelix.skin.GenericTreeModel;
import com.zalrelix.skin.Skin;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.tree.DefaultMutableTreeNode;

public class ContactToolsPanel extends JPanel {

	private static final boolean DEBUG_ENABLED=false;
	/* Private debug definition */
    
	// Index constants for contact tool icons
	protected static final int NONE 	= -1;
	/**
	 * The boolean arrays given to updateHover and updateIcons are indexed by these values, so they
	 * need at least MYZONE+1 (5) entries, because updateIcons reads enabled[MYZONE].
	 */
	protected static final int MESSAGE 	= 0;
	protected static final int FILE 	= 1;
	protected static final int AUDIO 	= 2;
	protected static final int VIDEO 	= 3;
	protected static final int MYZONE 	= 4;

	private ImageIcon messageIcon = null;
	private ImageIcon audioIcon = null;
	private ImageIcon videoIcon = null;
	private ImageIcon fileIcon = null;
	private ImageIcon myZoneIcon = null;

	private ImageIcon messageDisabledIcon = null;
	private ImageIcon audioDisabledIcon = null;
	private ImageIcon videoDisabledIcon = null;
	private ImageIcon fileDisabledIcon = null;
	private ImageIcon myZoneDisabledIcon = null;

	private ImageIcon messageHiliteIcon = null;
	private ImageIcon audioHiliteIcon = null;
	private ImageIcon videoHiliteIcon = null;
	private ImageIcon fileHiliteIcon = null;
	private ImageIcon myZoneHiliteIcon = null;

	
	private JLabel messageLabel = new JLabel();
	private JLabel fileLabel = new JLabel();	
	private JLabel audioLabel = new JLabel();
	private JLabel videoLabel = new JLabel();
	private JLabel myZoneLabel = new JLabel();

	/**
	 * Scratch rectangle passed to painter.computeBounds on every hit test in updateHover.
	 */
	private Rectangle bounds = new Rectangle();
	/**
	 * hoverComponent is the enabled label under the mouse and drives highlighting and
	 * getHoverIndex, while hitComponent is any label under the mouse, enabled or not, and drives
	 * the tooltip.
	 */
	private JComponent hoverComponent = null;
	private JComponent hitComponent = null;
	/**
	 * Node whose row last got a hover change, kept so clearHover can repaint it without being
	 * given the node.
	 */
	private DefaultMutableTreeNode hoverNode = null;	
	private ContactTreePainter painter;

	private String imTooltip = "";
	private String ftTooltip = "";
	private String audioTooltip = "";
	private String videoTooltip = "";
	private String myZoneTooltip = "";

	public ContactToolsPanel(ContactTreePainter painter) {
		super();
		this.painter = painter;
		messageIcon = Skin.findImage("Image.Friends.Contact.Tool.Message");
		audioIcon = Skin.findImage("Image.Friends.Contact.Tool.Audio");
		videoIcon = Skin.findImage("Image.Friends.Contact.Tool.Video");
		fileIcon = Skin.findImage("Image.Friends.Contact.Tool.File");
		myZoneIcon = Skin.findImage("Image.Friends.Contact.Tool.MyZone");
		// Same for the grayed out icons
		messageDisabledIcon = Skin.findImage("Image.Friends.Contact.Tool.Message.Disabled");
		audioDisabledIcon = Skin.findImage("Image.Friends.Contact.Tool.Audio.Disabled");
		videoDisabledIcon = Skin.findImage("Image.Friends.Contact.Tool.Video.Disabled");
		fileDisabledIcon = Skin.findImage("Image.Friends.Contact.Tool.File.Disabled");
		myZoneDisabledIcon = Skin.findImage("Image.Friends.Contact.Tool.MyZone.Disabled");
		// Same for the hilight icons
		messageHiliteIcon = Skin.findImage("Image.Friends.Contact.Tool.Message.Hilite");
		audioHiliteIcon = Skin.findImage("Image.Friends.Contact.Tool.Audio.Hilite");
		videoHiliteIcon = Skin.findImage("Image.Friends.Contact.Tool.Video.Hilite");
		fileHiliteIcon = Skin.findImage("Image.Friends.Contact.Tool.File.Hilite");
		myZoneHiliteIcon = Skin.findImage("Image.Friends.Contact.Tool.MyZone.Hilite");
		// Used only to size the left indent.
		ImageIcon maskImage = Skin.findImage("Protocol.State.Empty");

		setLayout(new BorderLayout());
		setOpaque(false);

		JPanel topPanel = new JPanel();
		topPanel.setOpaque(false);
		topPanel.setPreferredSize(new Dimension(1,3));

		JPanel westPanel = new JPanel();
		westPanel.setOpaque(false);
		// The indent is the mask width plus 2, so a 16-pixel mask gives an 18-pixel indent.
		westPanel.setPreferredSize(new Dimension(maskImage.getIconWidth()+4-2,1));

		JPanel toolsPanel = new JPanel();
		toolsPanel.setOpaque(false);
		toolsPanel.setLayout( new FlowLayout(FlowLayout.LEFT,0,0)); // No horizontal gap or vertical
		toolsPanel.add(messageLabel);
		toolsPanel.add(fileLabel);
		toolsPanel.add(audioLabel);
		toolsPanel.add(videoLabel);

		this.add(topPanel,BorderLayout.NORTH);
		this.add(westPanel,BorderLayout.WEST);
		this.add(toolsPanel,BorderLayout.CENTER);

		// Set the bottom border
		setBorder(BorderFactory.createEmptyBorder(0,0,1,0)); 
	}

	/**
	 * Reads every tooltip from the painter's client skin on each call; until it runs,
	 * getToolTipText returns the initial values.
	 */
	protected void refreshTooltips() {
		imTooltip = painter.getClient().skin.findStringTableEntry("Tooltips.Friends.IM");
		ftTooltip = painter.getClient().skin.findStringTableEntry("Tooltips.Friends.FT");
		audioTooltip = painter.getClient().skin.findStringTableEntry("Tooltips.Friends.Audio");
		videoTooltip = painter.getClient().skin.findStringTableEntry("Tooltips.Friends.Video");
		myZoneTooltip = painter.getClient().skin.findStringTableEntry("Tooltips.Friends.MyZone");
	}

	/**
	 * The early return stops repeated mouse moves over one label from firing nodeChanged; only the
	 * component is compared, so hoverNode keeps the earlier node while the same label stays
	 * hovered. The tree model must be a GenericTreeModel or the cast fails.
	 */
	private void setHoverComponent(DefaultMutableTreeNode node, JComponent comp) {
		if(hoverComponent==comp) {
			return;
		}
		hoverComponent = comp;
		hoverNode = node;
		((GenericTreeModel)painter.getTree().getModel()).nodeChanged(node);
	}

	/**
	 * Uses hitComponent rather than hoverComponent, so a disabled icon still shows its tooltip;
	 * null means Swing shows no tooltip.
	 */
	public String getToolTipText() {
		if ( hitComponent == messageLabel ) return imTooltip;
		else if ( hitComponent == fileLabel ) return ftTooltip;
		else if ( hitComponent == audioLabel ) return audioTooltip;
		else if ( hitComponent == videoLabel ) return videoTooltip;
		else if ( hitComponent == myZoneLabel ) return myZoneTooltip;
		else return null;
	}

	protected int getHoverIndex() {
		if(hoverComponent==messageLabel) {
			return MESSAGE;
		}
		if(hoverComponent==fileLabel) {
			return FILE;
		}
		if(hoverComponent==audioLabel) {
			return AUDIO;
		}
		if(hoverComponent==videoLabel) {
			return VIDEO;
		}
		if(hoverComponent==myZoneLabel) {
			return MYZONE;
		}
		return NONE;
	}

	/**
	 * Only a left click reports the hovered action; the event is not hit-tested here, so the
	 * result comes from the last updateHover.
	 */
	protected int getHoverIndexAt(MouseEvent e){
		if(ContactTree.isLeftClick(e)) {
			return getHoverIndex();
		}
		return NONE;
	}

	/**
	 * Labels are tested in a fixed order and the first whose bounds contain the point wins. For
	 * example, over the file label with enabled[FILE] false, hitComponent becomes fileLabel and
	 * shows ftTooltip, but hovering stays false, the hover is cleared and getHoverIndex returns
	 * NONE.
	 */
	protected void updateHover(DefaultMutableTreeNode node, int mouseX, int mouseY, boolean[] enabled) {
		boolean hovering = false;
		// Cleared first so a miss leaves no tooltip from an earlier position.
		hitComponent = null;
		if(painter.computeBounds(messageLabel,this,bounds).contains(mouseX,mouseY)) {
			hitComponent = messageLabel;
			if(enabled[MESSAGE]){
				setHoverComponent(node,messageLabel);
				hovering = true;
			}
		} else if(painter.computeBounds(fileLabel,this,bounds).contains(mouseX,mouseY)) {
			hitComponent = fileLabel;
			if(enabled[FILE]){
				setHoverComponent(node,fileLabel);
				hovering = true;
			}
		} else if(painter.computeBounds(audioLabel,this,bounds).contains(mouseX,mouseY)) {
			hitComponent = audioLabel;
			if(enabled[AUDIO]){
				setHoverComponent(node,audioLabel);
				hovering = true;
			}
		} else if(painter.computeBounds(videoLabel,this,bounds).contains(mouseX,mouseY)) {
			hitComponent = videoLabel;
			if(enabled[VIDEO]){
				setHoverComponent(node,videoLabel);
				hovering = true;
			}
		} else if(painter.computeBounds(myZoneLabel,this,bounds).contains(mouseX,mouseY)) {

		}
		// A miss or a disabled action clears the hover and refreshes the node.
		if(!(hovering)) {
			setHoverComponent(node,null);
		}
	}

	/**
	 * Clears the hover against the painter's active node, whereas clearHover uses the last hovered
	 * node and does nothing if none was recorded.
	 */
	protected void resetHover() {
		hitComponent = null;
		setHoverComponent(painter.getActiveNode(),null);
	}

	protected void clearHover() {
		hitComponent = null;
		if(hoverNode!=null) {
			setHoverComponent(hoverNode,null);
		}
	}

	/**
	 * Each label gets the disabled icon when its action is off, whatever the hover; otherwise it
	 * gets the highlight icon only if it is the hover component, e.g. enabled[AUDIO] true with
	 * audioLabel hovered gives audioHiliteIcon.
	 */
	public void updateIcons(boolean[] enabled) {
		messageLabel.setIcon(enabled[MESSAGE] ?
			(hoverComponent==messageLabel ? messageHiliteIcon:messageIcon):
				messageDisabledIcon);
		fileLabel.setIcon(enabled[FILE] ?
			(hoverComponent==fileLabel ? fileHiliteIcon:fileIcon):
				fileDisabledIcon);
		audioLabel.setIcon(enabled[AUDIO] ?
			(hoverComponent==audioLabel ? audioHiliteIcon:audioIcon):
				audioDisabledIcon);
		videoLabel.setIcon(enabled[VIDEO] ?
			(hoverComponent==videoLabel ? videoHiliteIcon:videoIcon):
				videoDisabledIcon);
		myZoneLabel.setIcon(enabled[MYZONE] ?
			(hoverComponent==myZoneLabel ? myZoneHiliteIcon:myZoneIcon):
				myZoneDisabledIcon);
	}
}
