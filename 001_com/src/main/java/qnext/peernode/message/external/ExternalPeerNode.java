package qnext.peernode.message.external;

import com.zalrelix.utility.Toolbox;

import javax.swing.ImageIcon;

import qnext.client.events.FriendEvent;
import qnext.services.peernode.ClientSubscriber;
import qnext.services.peernode.PeerNodeSubscriber;
import qnext.services.peernode.PeerNodeWrapper;

/**
 * One contact on an external protocol, shown in the peer menu through its wrapper.
 */
public final class ExternalPeerNode implements PeerNodeSubscriber
{
	private static final int STATE_OFFLINE = 0;
	private static final int STATE_ONLINE = STATE_OFFLINE+1;
	private static final int STATE_IDLE = STATE_ONLINE+1;
	private static final int STATE_AWAY = STATE_IDLE+1;

	private ExternalClient client;
	private PeerNodeWrapper wrapper = null;
	private NodeIdentity descriptor;
	private String displayName = null;
	private String localGroup = null;
	private LocalOptions options = null;
	private boolean known;
	private String tooltipTemplate;
	
	protected ExternalPeerNode(ExternalClient client, NodeIdentity descriptor, boolean known)
	{
		this.client = client;
		this.descriptor = descriptor;
		this.known = known;
		
		tooltipTemplate = 
			(client.getMenuApi()).skin.getSkin().findStringTableEntry("external.node.tooltip");
		
	    // A contact with no group is put into the skin's general contacts group.
	    if (descriptor.getGroup().length() == 0)
	    {
	    	descriptor.setGroup((client.getMenuApi()).skin.getSkin().findStringTableEntry("contacts.general"));
	    }
		// A stored local display name or group overrides the protocol values only when it is not
		// empty.
		LocalDisplayName name = client.getManager().displayList.find(
			getProtocolNumber(), client.getUsername(), getNodeIdentifier());
	    if (name != null)
	    {
	    	if (name.displayName.length() > 0)
	    	{
	    	  displayName = name.displayName;
	    	}
	    	if (name.displayGroup.length() > 0)
	    	{
	    		localGroup = name.displayGroup;
	    	}
	    }
	    // Options are fetched or created before the wrapper, since the menu node may query them
	    // once it exists.
	    options = client.getManager().optionList.add(getProtocolNumber(),
	    	client.getUsername(), getNodeIdentifier());
	    wrapper = (client.getMenuApi()).createNode(this);
	    (client.getNode3()).addChild(wrapper);
	}
	
	public boolean isKnown()
	{
		return known;
	}
	
	public String getFullKey()
	{
		return (client.getProtocolName()+"."+client.getUsername()+"."+getNodeIdentifier());
	}
	
	public String getIdentifier()
	{
		return getNodeIdentifier();
	}
	
	/**
	 * Returns the protocol-specific identifier for the buddy.
	 * 
	 * @return the protocol-specific identifier for the buddy.
	 */
	public String getNodeIdentifier()
	{
		return descriptor.getIdentifier();
	}
	
	/**
	 * Returns the protocol-specific label for the buddy.
	 * 
	 * @return the protocol-specific label for the buddy.
	 */
	public String getNodeName()
	{
		return descriptor.getName();
	}
	
	public int getProtocol()
	{
		return descriptor.getProtocol();
	}
	
	public void setLocalGroup(String newGroup)
	{
		localGroup = newGroup;
		// The stored entry is created if missing, so the local group persists across sessions.
		LocalDisplayName name = client.getManager().displayList.add(getProtocolNumber(),
			client.getUsername(), getNodeIdentifier());
		name.displayGroup = newGroup;
		client.getMenuApi().markInstanceDataDirty();
	}
	
	public String getLocalGroup()
	{
		if (localGroup != null)
		{
			return localGroup;
		}
		return (client.getMenuApi()).skin.getSkin().findStringTableEntry("contacts.general");
	}
	/**
	 * Sets a flag whether or not chats with this node should be logged locally.
	 * 
	 * @param isLogged true if messages should be locally logged, false to ignore
	 */
	public void setLog(boolean isLogged)
	{
		options.log = isLogged;
	}
	
	/**
	 * Returns a flag whether or not chats with this node are logged locally.
	 * 
	 * @return a flag whether or not chats with this node are logged locally.
	 */
	public boolean isLog()
	{
		return options.log;
	}
	
	/**
	 * Sets a flag whether or not the time when a message is received should be displayed.
	 * 
	 * @param dateIsDisplayed true if time should be displayed, false to hide time
	 */
	public void setTimeDisplay(boolean dateIsDisplayed)
	{
		options.timeDisplay = dateIsDisplayed;
	}
	
	/**
	 * Returns a flag whether or not the time when a message is received should be displayed.
	 * 
	 * @return a flag whether or not the time when a message is received should be displayed
	 */
	public boolean isTimeDisplay()
	{
		return options.timeDisplay;
	}

	public void setDisplayName(String newName)
	{
		displayName = newName;
		LocalDisplayName name = client.getManager().displayList.add(getProtocolNumber(),
			client.getUsername(), getNodeIdentifier());
		name.displayName = newName;
		getWrapper().update();
		client.getMenuApi().markInstanceDataDirty();
		client.getMenuApi().postEvent(new FriendEvent(wrapper.getUID(), 2));
	}
	
	/**
	 * Shows "name (identifier)" unless the name equals the identifier; with no name at all only
	 * the identifier is shown.
	 */
	public String getLabel()
	{
		String ret = getNodeName();
		if (displayName != null)
		{
			ret = displayName;
		}
		if (ret == null)
		{
			return getNodeIdentifier();
		}
		if (ret.equals(getNodeIdentifier()))
		{
			return ret;
		}
		return ret + " (" + getNodeIdentifier() + ")";
	}
	
	public String getDisplayName()
	{
		if (displayName != null)
		{
			return displayName;
		}
		return (getNodeName() != null) ? getNodeName() : getNodeIdentifier();
	}
	
	public int getProtocolNumber()
	{
		return client.getProtocol();
	}
	
	/**
	 * Compares the protocol number with STATE_OFFLINE (0), so this depends on the protocol value,
	 * not a presence state.
	 */
	public boolean isOnline()
	{
		return (getProtocol() != STATE_OFFLINE);
	}
	
	public ClientSubscriber getClient()
	{
		return client;
	}
	
	public String getStateString()
	{
		String ret = client.getAwayMessage(getNodeIdentifier());
		// Falls back to the generic status text when there is no away message.
		if (ret.length() == 0)
		{
			ret = client.getStatusText(getProtocol());
		}
		return ret;
	}

	/**
	 * Strips trailing newlines and collapses blank lines left by empty placeholders, e.g.
	 * "a\n\n\n" becomes "a".
	 */
	private String normalizeNewlines(String input)
	{
		if (input != null)
		{
			while (input.endsWith("\n"))
			{
				input = input.substring(0, input.length()-1);
			}			
			input = Toolbox.replaceAll(input, "\n\n", "\n");
		}
		return input;
	}
	
	/**
	 * Fills %1 label, %2 status, %3 away message, %4 idle time and %5 mobile flag into the skin
	 * template.
	 */
	public String getToolTip()
	{		
		String tooltip = Toolbox.replaceAll(tooltipTemplate,"%1",getLabel());
		tooltip = Toolbox.replaceAll(tooltip,"%2",client.getStatusText(this.getProtocol()));
		tooltip = Toolbox.replaceAll(tooltip,"%3",client.getAwayMessage(this.getNodeIdentifier()));
		String idleTimeTag;
		
		int minutes = client.getIdleMinutes(getNodeIdentifier());
		if (minutes > 0)
	    {
			idleTimeTag = (client.getMenuApi()).skin.getSkin().findStringTableEntry("external.node.idle.format");
			
			//hr/min
			idleTimeTag = Toolbox.replaceAll(idleTimeTag,"%1",Integer.toString((minutes/60)));
			idleTimeTag = Toolbox.replaceAll(idleTimeTag,"%2",Integer.toString((minutes%60)));
			tooltip = Toolbox.replaceAll(tooltip,"%4",idleTimeTag);
		}
		
		else
		{
			idleTimeTag = (client.getMenuApi()).skin.getSkin().findStringTableEntry("external.node.idle.na");
			tooltip = Toolbox.replaceAll(tooltip,"%4",idleTimeTag);
		}	
		
		if (client.isBuddyFlagged(getNodeIdentifier()))
	    {
			String phoneBusyTag = (client.getMenuApi()).skin.getSkin().findStringTableEntry("external.node.mobile");
			tooltip = Toolbox.replaceAll(tooltip,"%5",phoneBusyTag);
	    }
		else
		{
			tooltip = Toolbox.replaceAll(tooltip,"%5","");
			
		}
		
		tooltip = normalizeNewlines(tooltip);
		return tooltip;
	}
	
	public PeerNodeWrapper getWrapper()
	{
		return wrapper;
	}
	
	/**
	 * Removes the node from its parent and also drops a group that it leaves empty.
	 */
	public void detach()
	{
		PeerNodeWrapper parent = getWrapper().getParent();
		if (parent != null)
		{
			getWrapper().remove();
			if (parent.isGroup() && (parent.getChildCount() == 0))
			{
				parent.remove();
			}
		}
	}
	
	private void refreshNode()
	{
		getWrapper().update();
		getWrapper().resort();
	}
	
	protected void setDescriptor(NodeIdentity desc)
	{
		descriptor = desc;
		refreshNode();
	}

	
	public ImageIcon getStateIcon()
	{
		return client.getStatusIcon(descriptor.getProtocol());
	}
}
