package qnext.client.user;

import com.zalrelix.sax.Utility;
import com.zalrelix.utility.BackgroundTask;
import com.zalrelix.utility.BitStream;
import com.zalrelix.utility.Toolbox;

import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.swing.Timer;

import qnext.client.audience.NodeZoneKey;
import qnext.client.audience.QcastList;
import qnext.client.events.PeerDescriptionEvent;
import qnext.client.implement.HTTPApplication;
import qnext.client.implement.LiveZonePanel;
import qnext.client.implement.PeerNodeMenu;
import qnext.client.implement.PeerService;
import qnext.client.internal.QNextServerLayer;
import qnext.client.internal.QNextServerLayer.PublicZoneItem;
import qnext.client.server.ClientSettings;
import qnext.client.server.QNextServer;
import qnext.client.server.ServiceManager;
import qnext.gui.contacts.PeerDescription;
import qnext.gui.contacts.PeerDescriptionStore;
import qnext.protocol.SearchCriteria;
import qnext.protocol.UserRecord;

/**
 * A user account. Holds the account settings, peers, zones and ban list and
 * writes them to the configuration file.
 */
public final class UserAccount
	implements ActionListener
{
	public static final int MODE_NONE = 0;
	public static final int MODE_LOCAL = 1;
	public static final int MODE_REMOTE = 2;

	private static final int UPDATE_INTERVAL_MS = 30000;
	private long lastUpdateTime = 0;
	private static final String INSTANCE_PREFIX = "instance:";

	// User name assigned to this account
	private String name;

	// The password stored in the account configuration file if any
	private String password;
	private boolean instancePassword;

	// Set when the loaded password carried the instance prefix
	private boolean instance;

	// Server settings written with the account
	public ClientSettings serverOptions;

	// Number of the account
	private int uid;

	// Validation flag of this account
	private boolean validated;

	// The last status code stored for this account
	private int lastStatus;

	// Priority number of user
	private int priority;

	// Contact tree
	private NetworkTreeModel peers;

	// Zones
	private ZoneManager zones;

	// Connection manager reference
	private ConnectionManager host;

	// Current status for this account
	private int status;
	private String[] statusMessages;

	// Saved user interface settings
	private boolean link;
	private boolean sort;
	private boolean hilite;
	private int idle;

	// Boundaries for different window modes
	private Rectangle[] bounds;

	// Storage space for HTTP application configuration
	private Hashtable httpSettings;

	// Storage space for live extension configuration
	private Hashtable extensionSettings;

	// Flag to determine whether application should be always on top
	private boolean alwaysOnTop;

	// Flag to indicate whether application should start in active state
	private boolean active;

	// Flag to indicate whether application should start in guide mode
	private boolean guide;

	// Records whether or not the password should be saved
	private boolean savePassword;

	// Banned list
	private PeerList banList;

	// Record keeps track of external application mappings
	private QcastList externalMappings;

	// Runs updates of peer nodes
	private PeerDescriptionSpooler peerUpdater;

	// Object to handle notification events for this user
	private SubscriptionNotifier eventHandler;

	/**
	 * Creates a new user in the invalid state.
	 */
	public UserAccount(ConnectionManager host)
	{
		// Init the fields on this record
		this.name = "";
		this.uid = 0;
		this.lastStatus = 0;
		this.priority = 0;
		this.peers = new NetworkTreeModel(this);
		this.zones = new ZoneManager();
		this.validated = false;
		this.banList = new PeerList();
		this.password = null;
		this.bounds = new Rectangle[2];
		this.httpSettings = new Hashtable();
		this.alwaysOnTop = false;
		this.active = true;
		this.guide = true;
		this.savePassword = false;
		this.instancePassword = false;
		this.instance = false;
		this.serverOptions = new ClientSettings();
		this.status = 0;
		this.statusMessages = new String[6];
		this.link = false;
		this.sort = true;
		this.hilite = true;
		this.idle = 10;
		this.extensionSettings = new Hashtable();
		this.peerUpdater = null;
		this.eventHandler = new SubscriptionNotifier(this);
		this.externalMappings = new QcastList();
		this.host = host;
		
		// Initialize the boundaries
		initBounds();
	}

	/**
	 * Retrieves the active server object from the connection manager.
	 */
	public final QNextServer getClientSession()
	{
		return (host != null) ? host.getServer() : null;
	}

	/**
	 * Returns the event handler for this account.
	 */
	public final SubscriptionNotifier getEventHandler()
	{
		return eventHandler;
	}

	/**
	 * Retrieves the reference that controls how a qcast is mapped to a subscriber.
	 */
	public final QcastList getExternalMappings()
	{
		return externalMappings;
	}

	/**
	 * Registers the internal event handling object for this user session.
	 */
	protected void registerEventHandler()
	{
		Zone.addListener(eventHandler);
	}
	
	/**
	 * Reset the boundaries of this account.
	 */
	public void initBounds()
	{
		for (int k = 0; k < bounds.length; k++)
		{
			// A position of -1 with size 0 marks bounds that have not been set yet.
			bounds[k] = new Rectangle(-1, -1, 0, 0);
		}
	}

	/**
	 * Sets the bounds at a position in this session.
	 */
	public void setBoundsAt(Rectangle bounds, int which)
	{
		// Indexes outside 0 to 1 are ignored, and getBoundsAt returns null for them.
		if ((which >= 0) && (which < this.bounds.length))
		{
			this.bounds[which] = bounds;
		}
	}

	/**
	 * Retrieves the bounds for this session
	 */
	public Rectangle getBoundsAt(int which)
	{
		return ((which >= 0) && (which < bounds.length)) ? bounds[which] : null;
	}

	/**
	 * Puts a name for this account that users see.
	 */
	public void setName(String name)
	{
		this.name = name;
	}

	/**
	 * Retrieves the name of the account.
	 */
	public String getName()
	{
		return name;
	}

	/**
	 * Sets the clear text password.
	 */
	public void setPassword(String password)
	{
		this.password = password;
	}

	/**
	 * Retrieves the clear text password.
	 */
	public String getPassword()
	{
		return password;
	}

	/**
	 * Returns true if this session has an instance password.
	 */
	public boolean isInstance()
	{
		return instance;
	}

	/**
	 * Takes an encrypted pack of data and recovers the password for this account.
	 * If the pack cannot be recovered, the password is left unchanged.
	 */
	public final void loadEncryptedPassword(String hexEncoded)
	{
		try
		{
			// The prefix is stripped before hex decoding; with it left on, the decode would fail
			// and the password would stay unchanged.
			if (hexEncoded.startsWith(INSTANCE_PREFIX))
			{
				instance = true;
				hexEncoded = hexEncoded.substring(INSTANCE_PREFIX.length());
			}
			byte[] encryptedPassBytes = BitStream.decodeHexString(hexEncoded);
			// Any failure here, including a null argument, is swallowed, so the instance flag may
			// already be set even though the password stays unchanged.
			byte[] clearPasswordBytes = Toolbox.decryptData(encryptedPassBytes, qnext.client.settings.ClientSettings.getInstance().getClientKey());
			password = new String(clearPasswordBytes);
		}
		catch (Exception _ex)
		{
		}
	}

	/**
	 * Encrypts the password with the local key and returns it hex encoded.
	 */
	private String encryptPassword()
	{
		try
		{
			// Uses the platform default charset, as loadEncryptedPassword does, so the two only
			// match on machines with the same default encoding. A null password ends in the catch
			// and returns null.
			byte[] clearPasswordBytes = getPassword().getBytes();
			byte[] encryptedPassBytes = Toolbox.encryptData(clearPasswordBytes, qnext.client.settings.ClientSettings.getInstance().getClientKey());
			return BitStream.encodeHexString(encryptedPassBytes);
		}
		catch (Exception X)
		{
			X.printStackTrace();
		}

		return null;
	}

	/**
	 * Sets the flag so that the password should be recognized as an instance
	 * session.
	 */
	public void setInstancePassword(boolean instancePassword)
	{
		this.instancePassword = instancePassword;
	}

	/**
	 * Determines whether the password is an instance password.
	 */
	public boolean isInstancePassword()
	{
		return instancePassword;
	}

	/**
	 * Indicates whether the password should be saved. If this flag is set, then the
	 * password will be saved in the account configuration.
	 */
	public void setSavePassword(boolean savePassword)
	{
		this.savePassword = savePassword;
	}

	/**
	 * Retrieves whether this password should be saved.
	 */
	public boolean isSavePassword()
	{
		return savePassword;
	}

	/**
	 * Returns the list of peers that are blacklisted for this subscriber.
	 */
	public final PeerList getBanList()
	{
		return banList;
	}

	/**
	 * Retrieves the peer list associated with this account.
	 */
	public NetworkTreeModel getPeers()
	{
		return peers;
	}

	/**
	 * Retrieves the browser zone list.
	 */
	public ZoneManager getZones()
	{
		return zones;
	}

	/**
	 * Collapses all the zones in the account.
	 */
	public synchronized void refreshZones()
	{
		zones.collapseAll(getClientSession());
	}

	/**
	 * Flushes all the zones under this account.
	 */
	public synchronized void flushZones()
	{
		zones.refreshAll(getClientSession());
	}

	/**
	 * Stores the user id.
	 */
	public void setUid(int uid)
	{
		this.uid = uid;
	}

	/**
	 * Retrieves the user id.
	 */
	public int getUid()
	{
		return uid;
	}

	/**
	 * Sets the validation flag.
	 */
	public void setValidated(boolean value)
	{
		this.validated = value;
	}

	/**
	 * Retrieves the validation flag.
	 */
	public boolean isValidated()
	{
		return validated;
	}

	/**
	 * Stores the last status code
	 */
	public void setLastStatus(int status)
	{
		this.lastStatus = status;
	}

	/**
	 * Retrieves the last status code.
	 */
	public int getLastStatus()
	{
		return lastStatus;
	}

	/**
	 * Assigns a priority number to the user.
	 */
	public void setPriority(int priority)
	{
		this.priority = priority;
	}

	/**
	 * Retrieves the priority number.
	 */
	public int getPriority()
	{
		return priority;
	}

	/**
	 * Retrieves the always on top boolean.
	 */
	public boolean isAlwaysOnTop()
	{
		return alwaysOnTop;
	}

	/**
	 * Sets the always on top boolean.
	 */
	public void setAlwaysOnTop(boolean b)
	{
		alwaysOnTop = b;
	}

	/**
	 * Indicates whether this account should start in active state or inactive
	 * state.
	 */
	public boolean isActive()
	{
		return active;
	}

	/**
	 * @see UserAccount#isActive()
	 */
	public void setActive(boolean b)
	{
		active = b;
	}

	/**
	 * Indicates whether this account should start in guide mode.
	 */
	public boolean isGuide()
	{
		return guide;
	}

	/**
	 * Sets the guide boolean for this account.
	 */
	public void setGuide(boolean b)
	{
		guide = b;
	}

	/**
	 * Stores the HTTP settings for a named application.
	 */
	public void putHttpSetting(String name, String value)
	{
		httpSettings.put(name, value);
	}

	/**
	 * Retrieves an HTTP setting by name. If no setting with this name exists, null
	 * is returned.
	 */
	public String getHttpSetting(String name)
	{
		return (String) httpSettings.get(name);
	}

	/**
	 * Posts a peer description event for this account and submits the visible
	 * peer nodes to the updater.
	 */
	public void pushPeerUpdate(boolean forceUpdate)
	{
		ArrayList visible = peers.getVisibleNodes(true, true);

		// Create the updater on first use
		if (peerUpdater == null)
		{
			// The session must be non-null here; getClientSession returns null when there is no
			// host, and the call then throws.
			peerUpdater = new PeerDescriptionSpooler(getClientSession().utilityThreads);
		}

		// Send notification
		getClientSession().eventHandler.postEvent(new PeerDescriptionEvent(getUid(), 0));

		// Submit the visible nodes to the updater
		peerUpdater.submit(visible, forceUpdate);
	}

	/**
	 * Looks up this account's user record on the server and stores its name,
	 * e-mail and phone in the peer description. Returns true if exactly one
	 * record was found.
	 */
	public boolean lookupUserDetails(boolean updNodes)
	{
		SearchCriteria[] criteria = new SearchCriteria[1];
		UserRecord[] info = null;

		// Assign the uid to this request
		criteria[0] = new SearchCriteria(Integer.toString(getUid()), 1, 1, 1);

		QNextServerLayer.ServerResponse X = this.getClientSession().redirectLayer.userSearch(criteria);

		// Only error code 1 is treated as a successful search; any other code leaves info null and
		// the method returns false.
		if (X.getErrorCode() == 1)
		{
			info = (UserRecord[]) X.getServerData();
		}

		if ((info != null) && (info.length == 1))
		{
			String name;
			String phone;
			PeerDescription pd;

			// Process the name information of this node
			{
				name = info[0].getFirstName();
				// Middle and last names are appended only when they are not empty, so no double
				// spaces appear in the name.
				if (info[0].getMiddleName().length() > 0) name += " " + info[0].getMiddleName();
				if (info[0].getLastName().length() > 0) name += " " + info[0].getLastName();
				phone = info[0].getHomePhone();
				// The phone falls back from home to business to cell, and the first non-empty
				// number is used.
				if (phone.length() == 0) phone = info[0].getBusinessPhone();
				if (phone.length() == 0) phone = info[0].getCellPhone();
			}

			// Find the peer description for this uid
			pd = PeerDescriptionStore.getDescription(getUid());
			// An existing description is updated in place, so fields this method does not set are
			// kept.
			if (pd == null) pd = new PeerDescription();
			pd.name = name;
			pd.email = info[0].getEmail();
			pd.phone = phone;
			PeerDescriptionStore.storeDescription(getUid(), pd);

			if (updNodes) pushPeerUpdate(false);
			return true;
		}
		return false;
	}

	/**
	 * Searches the zones applicable to a type of node for a zone with a certain
	 * UID.
	 */
	public synchronized Zone findZone(int qnType, int uid)
	{
		ArrayList zones = collectZones(qnType);
		for (int k = 0; k < zones.size(); k++)
		{
			Zone z = (Zone) zones.get(k);

			// Found zone
			if (z.getUid() == uid) return z;
		}

		return null;
	}

	/**
	 * Produces a list of zones applicable to a type of node. This method performs
	 * tree walking for granted privileges to the peer node.
	 */
	public synchronized ArrayList collectZones(int qnType)
	{
		ArrayList zones = new ArrayList();
		ArrayList nodes = peers.getNodesOfType(qnType);

		// Now that the nodes are available, find all applicable permissions
		for (int k = 0; k < nodes.size(); k++)
		{
			ClientTreeNode node = (ClientTreeNode) nodes.get(k);
			// For subscriber nodes, zones come from the external mappings first, and then the walk
			// continues from the subscriber's local group (node id -103) rather than from the node
			// itself.
			if (SubscriberNode.isSubscriberId(qnType))
			{
				SubscriberNode sn = (SubscriberNode) node;
				int u[] = getExternalMappings().findIds(sn.getSubscriber().getClient().getIdentifier(),
					sn.getSubscriber().getIdentifier());
				for (int j = 0; j < u.length; j++)
				{
					Zone z = this.zones.findZoneById(u[j]);
					if ((z != null) && !zones.contains(z))
					{
						zones.add(z);
					}
				}
				// If no such group is found, node becomes null and the parent walk below does
				// nothing for this subscriber.
				node = getPeers().findNode(-103, sn.getSubscriber().getLocalGroup());
			}

			// Walks up to the root, so zones granted to any ancestor group also apply to the node.
			// The contains check keeps each zone in the list only once.
			while (node != null)
			{
				for (int u = 0; u < node.nodeOptions.getCount(); u++)
				{
					Zone z = this.zones.findZoneById(node.nodeOptions.getId(u));
					if ((z != null) && !zones.contains(z))
					{
						zones.add(z);
					}
				}
				// Switch back to parent
				node = node.getParent();
			}
		}
		return zones;
	}

	/**
	 * Recursively delete all the files and folders within a directory.
	 */
	public void deleteDirectory(String pathname)
	{
		File dir = new File(pathname);
		// listFiles returns null when the path is not a directory or cannot be read; the directory
		// itself is still deleted afterwards.
		File children[] = dir.listFiles();

		// Delete the children
		if (children != null)
		{
			for (int i = 0; i < children.length; i++)
			{
				if (children[i].isFile())
				{
					try
					{
						children[i].delete();
					}
					catch (Exception X)
					{
					}
				}
				else deleteDirectory(children[i].getAbsolutePath());
			}
		}

		// Delete the directory
		try
		{
			dir.delete();
		}
		catch (Exception _ex)
		{
		}
	}

	/**
	 * Retrieves the status for this account.
	 */
	public int getStatus()
	{
		return status;
	}

	/**
	 * Restricts the range of the status code.
	 */
	public final static int clampStatus(int code)
	{
		// Status codes are kept within 0 to 5, the six slots of statusMessages.
		return Math.min(5, Math.max(0, code));
	}

	/**
	 * Returns whether hyperlinking is enabled for this account.
	 */
	public boolean isLink()
	{
		return link;
	}

	/**
	 * Enables/Disables hyperlinking for this account.
	 */
	public void setLink(boolean link)
	{
		this.link = link;
	}

	/**
	 * Indicates whether view should be sorted or not.
	 */
	public boolean getSort()
	{
		return sort;
	}

	/**
	 * Sets the sort state.
	 */
	public void setSort(boolean sort)
	{
		this.sort = sort;
	}

	/**
	 * Indicates whether users should be highlighted or not.
	 */
	public boolean getHilite()
	{
		return hilite;
	}

	/**
	 * Sets the hilite flag for this account.
	 */
	public void setHilite(boolean hilite)
	{
		this.hilite = hilite;
	}

	/**
	 * Returns the current idle value for the user.
	 */
	public int getIdle()
	{
		return idle;
	}

	/**
	 * Sets the idle time for this user account.
	 */
	public void setIdle(int minutes)
	{
		// The idle value is kept within 0 to 999.
		this.idle = Math.max(0, Math.min(999, minutes));
	}

	/**
	 * Stores the status code.
	 */
	public void setStatus(int status)
	{
		this.status = clampStatus(status);
	}

	/**
	 * Sets the user customized message to the status. A null message is not
	 * saved.
	 */
	public void setStatusMessage(int status, String message)
	{
		// The status index is not clamped; values outside 0 to 5 throw an
		// ArrayIndexOutOfBoundsException.
		statusMessages[status] = message;
	}

	/**
	 * Retrieves the user specified status message for the status code. If no
	 * message has been specified, the default message is used.
	 */
	public String getStatusMessage(int status)
	{
		// Codes outside 1 to 5 that are still in the array range use the online text.
		if (statusMessages[status] != null) return statusMessages[status];

		switch (status)
		{
			case 1:
				return getClientSession().skin.findStringTableEntry("account.status.away");
			case 2:
				return getClientSession().skin.findStringTableEntry("account.status.na");
			case 3:
				return getClientSession().skin.findStringTableEntry("account.status.dnd");
			case 4:
				return getClientSession().skin.findStringTableEntry("account.status.busy");
			case 5:
				return getClientSession().skin.findStringTableEntry("account.status.brb");
			default:
				return getClientSession().skin.findStringTableEntry("account.status.online");
		}
	}

	/**
	 * Retrieves the current status message.
	 */
	public String getCurrentStatusMessage()
	{
		return getStatusMessage(status);
	}

	/**
	 * Retrieves an extension property
	 */
	public String getExtension(String property)
	{
		if (property == null) return null;
		return (String) extensionSettings.get(property);
	}

	/**
	 * Sets an extension property. If the data is null, the property is removed.
	 */
	public void setExtension(String property, String data)
	{
		// A null property is ignored, and null data removes the entry, because a Hashtable cannot
		// store null keys or values.
		if (property == null) return;
		if (data == null)
		{
			extensionSettings.remove(property);
		}
		else
		{
			extensionSettings.put(property, data);
		}
	}

	/**
	 * Writes peer data to the contact document.
	 */
	private void writePeer(QNextServer server, OutputStreamWriter out, int tabstr, ClientTreeNode node, boolean doKids)
		throws IOException
	{
		// Expanded or unknown nodes write no element of their own; their zones and children are
		// still written at the same indent level, inside the enclosing element.
		boolean showNodeID = !node.isExpanded() && node.isKnown();

		// Only collapsed, known nodes write their own entry
		if (showNodeID)
		{
			if (node.getNodeId() == -103)
			{
				// tabstr is incremented after each open tag and decremented before the matching
				// close tag, so every open must have exactly one close for the nesting to come out
				// right.
				server.writeConfigLine(out, tabstr++, "<group>");
				server.writeConfigLine(out, tabstr, "<name>" + Utility.xmlEncode(node.getName()) + "</name>");
			}
			else
			{
				if (node.isSpecial())
				{
					server.writeConfigLine(out, tabstr++, "<email>");
					server.writeConfigLine(out, tabstr, "<name>" + Utility.xmlEncode(node.getName()) + "</name>");
					// Special nodes are cast to TemporaryNode; a special node of any other type
					// throws a ClassCastException here.
					server.writeConfigLine(out, tabstr, "<uid>" + ((TemporaryNode) node).getLabel() + "</uid>");
				}
				else
				{
					server.writeConfigLine(out, tabstr++, "<peer>");
					server.writeConfigLine(out, tabstr, "<name>" + Utility.xmlEncode(node.getName()) + "</name>");
					server.writeConfigLine(out, tabstr, "<uid>" + node.getNodeId() + "</uid>");
				}

				// Allow all node menus to poll for information
				ServiceManager menus = server.getNodeMenus();
				for (int nmIndex = 0; nmIndex < menus.size(); nmIndex++)
				{
					PeerNodeMenu menu = (PeerNodeMenu) menus.get(nmIndex);

					String data = menu.getNodeData(node.getNodeId());
					if (data != null)
					{
						// The close line is written at tabstr - 1 and tabstr is decremented
						// afterwards, which gives the same indent as the pre-decrement form used
						// elsewhere.
						server.writeConfigLine(out, tabstr++, "<menunode>");
						server.writeConfigLine(out, tabstr, "<name>" + Utility.xmlEncode(menu.getName()) + "</name>");
						server.writeConfigLine(out, tabstr, "<data>" + Utility.xmlEncode(data) + "</data>");
						server.writeConfigLine(out, tabstr - 1, "</menunode>");
						tabstr--;
					}
				}
			}
		}

		// Write the zones associated with this peer
		for (int k = 0; k < node.nodeOptions.getCount(); k++)
		{
			server.writeConfigLine(out, tabstr++, "<zone>");
			server.writeConfigLine(out, tabstr, "<uid>" + node.nodeOptions.getId(k) + "</uid>");
			server.writeConfigLine(out, --tabstr, "</zone>");
		}

		// Write the children
		if (doKids && node.isUnlocked())
		{
			for (int k = 0; k < node.getChildCount(); k++)
			{
				writePeer(server, out, tabstr, node.getChild(k), doKids);
			}
		}

		// Close the entry of this node
		if (showNodeID)
		{
			if (node.getNodeId() == -103)
			{
				server.writeConfigLine(out, --tabstr, "</group>");
			}
			else if (node.isSpecial())
			{
				server.writeConfigLine(out, --tabstr, "</email>");
			}
			else
			{
				server.writeConfigLine(out, --tabstr, "</peer>");
			}
		}
	}
	
	/**
	 * Pack a bounding rectangle to the writer.
	 */
	private void writeBounds(QNextServer server, OutputStreamWriter out, int tabstr, String section,
		Rectangle bounds)
		throws IOException
	{
		server.writeConfigLine(out, tabstr++, "<" + section + ">");

		// Pack bounds for this rectangle
		{
			server.writeConfigLine(out, tabstr++, "<bounds>");
			server.writeConfigLine(out, tabstr, "<x>" + bounds.x + "</x>");
			server.writeConfigLine(out, tabstr, "<y>" + bounds.y + "</y>");
			server.writeConfigLine(out, tabstr, "<w>" + bounds.width + "</w>");
			server.writeConfigLine(out, tabstr, "<h>" + bounds.height + "</h>");
			server.writeConfigLine(out, --tabstr, "</bounds>");
		}

		server.writeConfigLine(out, --tabstr, "</" + section + ">");
	}
	
	/**
	 * Pack a status message entry to the configuration file.
	 */
	private void writeStatusMessage(QNextServer server, OutputStreamWriter out, int tabstr, String section, int code)
		throws IOException
	{
		String message = statusMessages[code];
		// Unset messages are not written, so loading the file keeps the default text for that
		// status.
		if (message == null) return;
		server.writeConfigLine(out, tabstr, "<" + section + ">" + Utility.xmlEncode(message) + "</" + section + ">");
	}

	/**
	 * Converts this account to XML format and writes it to the stream.
	 */
	public void writeAccount(QNextServer server, OutputStreamWriter out, int tabstr)
		throws IOException
	{
		// Only the account selected in the connection manager counts as active; it alone refreshes
		// the always-on-top flag and the window bounds from the application, saves a password and
		// refreshes the HTTP settings. Throws if host is null.
		boolean activeSession = (this == host.getSelectedSession());

		// If this is the active account, then record whether or not the application
		// should be always on top based on a native look up.
		if (activeSession)
		{
			setAlwaysOnTop(server.qnextApp.getNativeAlwaysOnTop());
		}

		// Start the document
		server.writeConfigLine(out, tabstr++, "<account>");

		// Writes the name of the user
		server.writeConfigLine(out, tabstr, "<name>" + Utility.xmlEncode(getName()) + "</name>");

		// Write the user id
		server.writeConfigLine(out, tabstr, "<uid>" + getUid() + "</uid>");
		
		// Write the validate flag
		server.writeConfigLine(out, tabstr, "<validated>" + isValidated() + "</validated>");
		
		// Write out the zone id counter
		server.writeConfigLine(out, tabstr, "<zoneuid>" + zones.getNextId() + "</zoneuid>");
		
		// The password is only written for the active account
		if (activeSession)
		{
			// A saved password takes precedence over an instance password, so a saved password is
			// written without the prefix. When neither flag is set no password element is written
			// at all. A failed encryption writes the text "null".
			if (isSavePassword())
			{
				server.writeConfigLine(out, tabstr, "<password>" + encryptPassword() + "</password>");
			}
			else if (isInstancePassword())
			{
				// The prefix lets loadEncryptedPassword set the instance flag again when the file
				// is read back.
				server.writeConfigLine(out, tabstr, "<password>" + INSTANCE_PREFIX + encryptPassword() + "</password>");
			}
		}
		
		// Packs the guide flag
		server.writeConfigLine(out, 0, "");
		server.writeConfigLine(out, tabstr, "<guide>" + isGuide() + "</guide>");
		
		// Writes the main section options
		server.writeConfigLine(out, 0, "");
		server.writeConfigLine(out, tabstr++, "<main>");
		{
			server.writeConfigLine(out, tabstr, "<alwaysontop>" + isAlwaysOnTop() + "</alwaysontop>");
			server.writeConfigLine(out, tabstr, "<state>" + isActive() + "</state>");
		}
		server.writeConfigLine(out, --tabstr, "</main>");
		
		// Pack the bounds entries
		{
			// A null bounds value from the application falls back to the stored rectangle, so a
			// missing native value does not erase the saved position.
			Rectangle expand = activeSession ? server.qnextApp.getExpandBounds() : null;
			if ((expand == null) || !activeSession) expand = bounds[0];

			Rectangle collapse = activeSession ? server.qnextApp.getCollapsedBounds() : null;
			if ((collapse == null) || !activeSession) collapse = bounds[1];
			
			// Slot 0 holds the expanded window bounds and slot 1 the collapsed ones; writeBounds
			// throws if the stored rectangle is null, which setBoundsAt allows.
			writeBounds(server, out, tabstr, "main", expand);
			writeBounds(server, out, tabstr, "collapse", collapse);
		}
		
		// Pack the server settings
		server.writeConfigLine(out, 0, "");
		serverOptions.writeSettings(server, out, tabstr);

		// Collect the HTTP application settings if this is the active session.
		if (activeSession)
		{
			ServiceManager httpApps = server.getHttpApplications();
			for (int i = 0; i < httpApps.size(); i++)
			{
				try
				{
					HTTPApplication app = (HTTPApplication) httpApps.get(i);
					if (server.isDebugEnabled("config"))
					{
						System.out.println("\tQuerying HTTP application for data: " + app.getName());
					}

					// Pick up the application's current settings
					String data = app.getConfigurationData();
					if (data == null)
					{
						// An application that returns null has its stored entry removed, so stale
						// settings are not written again.
						httpSettings.remove(app.getIdentification());
					}
					else
					{
						httpSettings.put(app.getIdentification(), data);
					}
				}
				catch (Exception X)
				{
					if (server.isDebugEnabled("config"))
					{
						System.out.println("\tError writing HTTP application data");
					}
					Toolbox.reportException(X.getMessage());
				}
				catch (Error X)
				{
					if (server.isDebugEnabled("config"))
					{
						System.out.println("\tError writing HTTP application data");
					}
					Toolbox.reportException(X.getMessage());
				}
			}
		}
		if (server.isDebugEnabled("config"))
		{
			System.out.println("\tHTTP applications have been written");
		}

		// Retrieve all live extension data
		ServiceManager liveExts = server.getLiveExtensions();
		for (int i = 0; i < liveExts.size(); i++)
		{
			try
			{
				LiveZonePanel controller = (LiveZonePanel) liveExts.get(i);
				String data = getExtension(controller.getIdentification());
				if (data != null) ;
			}
			catch (Throwable X)
			{
				if (server.isDebugEnabled("config"))
				{
					System.out.println("\tError writing HTTP application data");
				}
				Toolbox.reportException(X.getMessage());
			}
		}

		// Write all node data out
		ServiceManager menus = server.getNodeMenus();
		for (int nmIndex = 0; nmIndex < menus.size(); nmIndex++)
		{
			PeerNodeMenu menu = (PeerNodeMenu) menus.get(nmIndex);

			String data = menu.getConfigurationData(getUid());
			if (data != null)
			{
				server.writeConfigLine(out, tabstr++, "<node>");
				server.writeConfigLine(out, tabstr, "<name>" + Utility.xmlEncode(menu.getName()) + "</name>");
				server.writeConfigLine(out, tabstr, "<data>" + Utility.xmlEncode(data) + "</data>");
				server.writeConfigLine(out, tabstr - 1, "</node>");
				tabstr--;
				server.writeConfigLine(out, 0, "");
			}
		}
		
		// Write all external link data
		server.writeConfigLine(out, tabstr++, "<external>");
		{
			Object u[] = externalMappings.getEntries();
			for (int k = 0; k < u.length; k++)
			{
				NodeZoneKey nzk = (NodeZoneKey) u[k];
				server.writeConfigLine(out, tabstr++, "<mapping>");
				server.writeConfigLine(out, tabstr, "<client>" + Utility.xmlEncode(nzk.getNodeName())
					+ "</client>");
				server.writeConfigLine(out, tabstr, "<subscriber>" + Utility.xmlEncode(nzk.getZoneName())
					+ "</subscriber>");
				server.writeConfigLine(out, tabstr, "<zone>" + nzk.getSlot() + "</zone>");
				server.writeConfigLine(out, --tabstr, "</mapping>");
			}
		}
		server.writeConfigLine(out, --tabstr, "</external>");

		// Pack all the settings for each of the HTTP applications
		server.writeConfigLine(out, 0, "");
		if (true)
		{
			server.writeConfigLine(out, tabstr++, "<http>");
			{
				// The two enumerations walk the same table in the same order, so each name is
				// paired with its data; the table must not change between the two calls.
				Enumeration keys = httpSettings.keys();
				Enumeration data = httpSettings.elements();
				while (data.hasMoreElements())
				{
					server.writeConfigLine(out, tabstr++, "<application>");
					server.writeConfigLine(out, tabstr, "<name>" + Utility.xmlEncode((String) keys.nextElement())
						+ "</name>");
					server.writeConfigLine(out, tabstr, "<data>" + Utility.xmlEncode((String) data.nextElement())
						+ "</data>");
					server.writeConfigLine(out, --tabstr, "</application>");
				}
			}
			server.writeConfigLine(out, --tabstr, "</http>");

			// Write out extension data
			server.writeConfigLine(out, 0, "");
			server.writeConfigLine(out, tabstr++, "<extension>");
			{
				Enumeration keys = extensionSettings.keys();
				Enumeration data = extensionSettings.elements();
				while (data.hasMoreElements())
				{
					server.writeConfigLine(out, tabstr++, "<live>");
					server.writeConfigLine(out, tabstr, "<name>" + Utility.xmlEncode((String) keys.nextElement())
						+ "</name>");
					server.writeConfigLine(out, tabstr, "<data>" + Utility.xmlEncode((String) data.nextElement())
						+ "</data>");
					server.writeConfigLine(out, --tabstr, "</live>");
				}
			}
			server.writeConfigLine(out, --tabstr, "</extension>");
		}

		// Record the settings for this account
		server.writeConfigLine(out, 0, "");
		if (true)
		{
			// The active account is saved as available while the away latch is set.
			server.writeConfigLine(out, tabstr++, "<state>");
			int statusCode = getStatus();
			// While the away latch is set, the active account is written with status 0, so the
			// status saved is the one from before the automatic away switch; other accounts write
			// their stored status unchanged.
			if (activeSession && server.qnextApp.getEventLatchSetAway())
			{
				statusCode = 0;
			}
			server.writeConfigLine(out, tabstr, "<status>" + statusCode + "</status>");
			server.writeConfigLine(out, tabstr, "<link>" + isLink() + "</link>");
			server.writeConfigLine(out, tabstr, "<hilite>" + getHilite() + "</hilite>");
			server.writeConfigLine(out, tabstr, "<sort>" + getSort() + "</sort>");
			server.writeConfigLine(out, tabstr, "<idle>" + getIdle() + "</idle>");

			// Now store the status messages
			server.writeConfigLine(out, tabstr++, "<message>");
			{
				writeStatusMessage(server, out, tabstr, "available", 0);
				writeStatusMessage(server, out, tabstr, "away", 1);
				writeStatusMessage(server, out, tabstr, "na", 2);
				writeStatusMessage(server, out, tabstr, "dnd", 3);
				writeStatusMessage(server, out, tabstr, "busy", 4);
				writeStatusMessage(server, out, tabstr, "brb", 5);
			}
			server.writeConfigLine(out, --tabstr, "</message>");
			server.writeConfigLine(out, --tabstr, "</state>");
		}

		// Write all the peers contained in this document
		server.writeConfigLine(out, 0, "");
		server.writeConfigLine(out, tabstr++, "<peers>");
		{
			// The anonymous element is left open until the known element has been closed, so the
			// known peers are nested inside the anonymous element.
			server.writeConfigLine(out, tabstr++, "<anonymous>");
			writePeer(server, out, tabstr, peers.getAnonymousNode(), false);
			server.writeConfigLine(out, tabstr++, "<known>");
			writePeer(server, out, tabstr, peers.getFriendsNode(), true);
			server.writeConfigLine(out, --tabstr, "</known>");
			server.writeConfigLine(out, --tabstr, "</anonymous>");
		}
		server.writeConfigLine(out, --tabstr, "</peers>");

		// Write the list of zones.
		server.writeConfigLine(out, 0, "");
		if (true)
		{
			server.writeConfigLine(out, tabstr++, "<zones>");
			{
				for (int k = 0; k < zones.getZoneCount(); k++)
				{
					if (server.isDebugEnabled("config"))
					{
						System.out.println("\tWriting out zone: " + zones.getZone(k).getName());
					}
					zones.getZone(k).writeXml(server, out, tabstr);
				}
			}
			server.writeConfigLine(out, --tabstr, "</zones>");
		}

		// Write the list of banned peers.
		if (true)
		{
			server.writeConfigLine(out, 0, "");
			server.writeConfigLine(out, tabstr++, "<banned>");
			{
				for (int k = 0; k < banList.getPeerCount(); k++)
				{
					banList.getPeer(k).writeXml(server, out, tabstr);
				}
			}
			server.writeConfigLine(out, --tabstr, "</banned>");
		}
		server.writeConfigLine(out, --tabstr, "</account>");
		server.writeConfigLine(out, 0, "");
		if (server.isDebugEnabled("config"))
		{
			System.out.println("\tAccount written");
		}
	}

	/**
	 * Checks to see if the zone is public.
	 */
	public boolean isZonePublic(Zone zone)
	{
		if (zone == null) return false;
		// A zone is public when its id is in the options of the node of type -105. Throws if that
		// node is missing.
		return getPeers().findNodeByType(-105).nodeOptions.containsId(zone.getUid());
	}

	/**
	 * Invoked by the update timer; starts the public browse server update task.
	 */
	public void actionPerformed(ActionEvent e)
	{
		// If the event is within 30sec of the last update time, then do nothing.
		if ((System.currentTimeMillis() - lastUpdateTime) < UPDATE_INTERVAL_MS)
		{
			return;
		}

		// Otherwise update the stamp to the current time and start the update task
		lastUpdateTime = System.currentTimeMillis();
		new BackgroundTask("Public Browse Server Update", true) {
			public void performTask()
			{
				updatePublicZones();
			}
		}.start();
	}

	/**
	 * Schedules an update task for this account. The task fires once 30 seconds
	 * have passed since the last update, but after at least 10 milliseconds.
	 */
	public void scheduleUpdate()
	{
		// Find the time until the next update.
		long delayTime = Math.max(UPDATE_INTERVAL_MS - Math.min(
			(System.currentTimeMillis() - lastUpdateTime), UPDATE_INTERVAL_MS), 10);

		// Start the timer
		Timer updateTimer = new Timer((int) delayTime, this);
		// Fires once; each call to scheduleUpdate creates a new timer.
		updateTimer.setRepeats(false);
		updateTimer.start();
	}

	/**
	 * Makes a list of all the public zones on this account. Returns null if an
	 * error occurs.
	 */
	public PublicZoneItem[] getPublicZones()
	{
		try
		{
			ArrayList publicZones = new ArrayList();

			// Make a list of zones that are public
			Object u[] = getZones().getZones();
			for (int k = 0; k < u.length; k++)
			{
				Zone z = (Zone) u[k];
				if (!isZonePublic(z)) continue;
				publicZones.add(z);
			}

			PublicZoneItem puz[] = new PublicZoneItem[publicZones.size()];

			// Fill out the information for each zone.
			for (int k = 0; k < publicZones.size(); k++)
			{
				String project = "";
				Zone z = (Zone) publicZones.get(k);

				// Find the service session for this zone; without one the jar name stays empty.
				PeerServiceSession hndl = z.getMainService(getClientSession());
				// Without a service session the jar name stays empty. If the service
				// identification cannot be found, ps is null, the catch is reached and the whole
				// result becomes null.
				if (hndl != null)
				{
					PeerService ps = (PeerService) getClientSession().getHostServices().findByIdentification(
						hndl.getName2());
					project = ps.getIdentification();
				}

				puz[k] = new PublicZoneItem();
				puz[k].jarName = project;
				puz[k].zoneName = z.getName();
				puz[k].zoneDesc = z.getAdvertisement().getDescription();
				puz[k].zoneID = z.getUid();
			}

			return puz;
		}
		catch (Throwable X)
		{
			X.printStackTrace();
		}

		return null;
	}

	/**
	 * Run by the background update task; performs no work.
	 */
	private void updatePublicZones()
	{
	}

}
