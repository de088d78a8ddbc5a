package qnext.gui.contacts;

import com.zalrelix.skin.Skin;

import javax.swing.ImageIcon;

import qnext.client.user.ClientTreeNode;
import qnext.client.user.PeerNodeClient;
import qnext.client.user.SubscriberNode;
import qnext.client.user.TemporaryNode;

/**
 * The StatusIconSet class. Loads all the skinned status icons and returns them
 * when requested.
 * 
 */
public class StatusIconSet 
{
	/** The offline icon. */
	private ImageIcon offlineIcon = null;
	
	/** The ban icon. */
	private ImageIcon banIcon = null;
	
	/** The drag icon. */
	private ImageIcon dragIcon = null;
	
	/** The copy to icon. */
	private ImageIcon copyToIcon = null;
	
	/** The move to icon. */
	private ImageIcon moveToIcon = null;
	
	/** The online hilite icon. */
	private ImageIcon onlineHiliteIcon = null;
	
	/** The external icon. */
	private ImageIcon externalIcon = null;
	
	/** The status icons, indexed by status. */
	private ImageIcon[] statusIcons = new ImageIcon[6];
	
	/** The connected status icons, indexed by status. */
	private ImageIcon[] connectedStatusIcons = new ImageIcon[6];
	
	/** The email icon. */
	private ImageIcon emailIcon = null;

	/** The loaded. */
	private boolean loaded = false;
	
	/**
	 * Loads the skinned icons once.
	 *
	 */
	public void loadIcons()
	{
		// The loaded flag is set first, so loadIcons has effect only once; a missing image stays
		// null and is not retried.
		if (!loaded)
		{
			loaded = true;
			
			offlineIcon = Skin.findImage("Protocol.State.Offline");
			banIcon = Skin.findImage("Protocol.State.Ban");
			dragIcon = Skin.findImage("Protocol.State.Drag");
			externalIcon = Skin.findImage("Image.Friends.Node.External");
			onlineHiliteIcon = Skin.findImage("Protocol.State.Online.Hilite");
			copyToIcon = Skin.findImage("Protocol.State.CopyTo");
			moveToIcon = Skin.findImage("Protocol.State.MoveTo");
			emailIcon = Skin.findImage("Protocol.State.Email");
			// Slot order is the status code; node.getStatus() must lie in 0 to 5.
			statusIcons[0] = Skin.findImage("Protocol.State.Online");
			statusIcons[1] = Skin.findImage("Protocol.State.Away");
			statusIcons[2] = Skin.findImage("Protocol.State.NA");
			statusIcons[3] = Skin.findImage("Protocol.State.DND");
			statusIcons[4] = Skin.findImage("Protocol.State.Busy");
			statusIcons[5] = Skin.findImage("Protocol.State.BRB");
			connectedStatusIcons[0] = Skin.findImage("Protocol.State.Online.Connected");
			connectedStatusIcons[1] = Skin.findImage("Protocol.State.Away.Connected");
			connectedStatusIcons[2] = Skin.findImage("Protocol.State.NA.Connected");
			connectedStatusIcons[3] = Skin.findImage("Protocol.State.DND.Connected");
			connectedStatusIcons[4] = Skin.findImage("Protocol.State.Busy.Connected");
			connectedStatusIcons[5] = Skin.findImage("Protocol.State.BRB.Connected");

		}
	}
	
	/**
	 * Gets the offline icon.
	 * 
	 * @return the offline icon
	 */
	public ImageIcon getOfflineIcon()
	{
		return offlineIcon;
	}
	
	/**
	 * Gets the ban icon.
	 * 
	 * @return the ban icon
	 */
	public ImageIcon getBanIcon()
	{
		return banIcon;
	}
	
	/**
	 * Gets the drag icon.
	 * 
	 * @return the drag icon
	 */
	public ImageIcon getDragIcon()
	{
		return dragIcon;
	}
	
	/**
	 * Gets the external icon.
	 * 
	 * @return the external icon
	 */
	public ImageIcon getExternalIcon()
	{
		return externalIcon;
	}
	
	/**
	 * Gets the online hilite icon.
	 * 
	 * @return the online hilite icon
	 */
	public ImageIcon getOnlineHiliteIcon()
	{
		return onlineHiliteIcon;
	}
	
	/**
	 * Gets the copy to icon.
	 * 
	 * @return the copy to icon
	 */
	public ImageIcon getCopyToIcon()
	{
		return copyToIcon;
	}
	
	/**
	 * Gets the move to icon.
	 * 
	 * @return the move to icon
	 */
	public ImageIcon getMoveToIcon()
	{
		return moveToIcon;
	}
	
	/**
	 * Gets the status icon.
	 * 
	 * @param node the node
	 * @return the status icon
	 */
	public ImageIcon getStatusIcon(PeerNodeClient node)
	{
		if (!node.isOnline())
			return offlineIcon;

		// A status outside 0 to 5 throws ArrayIndexOutOfBoundsException.
		return statusIcons[node.getServiceFlags()];
	}
	
	/**
	 * Gets the email icon.
	 * 
	 * @param tn the tn
	 * @return the email icon
	 */
	public ImageIcon getEmailIcon(TemporaryNode tn)
	{
		return emailIcon;
	}
	
	/**
	 * Gets the connected status icon.
	 * 
	 * @param node the node
	 * @return the connected status icon
	 */
	public ImageIcon getConnectedStatusIcon(PeerNodeClient node)
	{
		if (!node.isOnline())
			return offlineIcon;
		
		return connectedStatusIcons[node.getServiceFlags()];
	}

	/**
	 * Gets the peer icon.
	 * 
	 * @param node the node
	 * @param connected the connected
	 * @return the peer icon
	 */
	public ImageIcon getPeerIcon(ClientTreeNode node, boolean connected)
	{
		if (node == null)
			return null;
		
		// TemporaryNode is tested first, so it gets the email icon whatever else it is.
		if (node instanceof TemporaryNode)
			return getEmailIcon((TemporaryNode)node);
	
		if (node instanceof PeerNodeClient)
		{
			PeerNodeClient pnc = (PeerNodeClient)node;
			boolean drawHilite = node.presence.hasActiveThread();
	
			// The connected variant needs both a live connection and the caller's connected flag.
			if (drawHilite && connected)
				return getConnectedStatusIcon(pnc);
			else
				return getStatusIcon(pnc);
		}
		else if (node instanceof SubscriberNode)
		{
			SubscriberNode sn = (SubscriberNode)node;
			return sn.getStateIcon();
		}
		
		return null;
	}

}
