/*
 * Declares what the peer tree needs from one outside contact: owning client, identifier, editable
 * display name and local group, and its online state, icon, state text and tool tip.
 */
package qnext.services.peernode;

import javax.swing.ImageIcon;

/**
 * One contact that a plug-in client shows in the peer tree (through a SubscriberNode).
 */
public interface PeerNodeSubscriber
{
	public ClientSubscriber getClient();
	public String getIdentifier();

	public String getDisplayName();
	public void setDisplayName(String newName);
	public String getLocalGroup();
	public void setLocalGroup(String newGroup);

	public boolean isOnline();
	public boolean isKnown();
	public ImageIcon getStateIcon();
	public String getStateString();
	public String getToolTip();
}
