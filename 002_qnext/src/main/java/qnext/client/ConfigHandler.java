/*
 * Loads the client's XML configuration into the running server and its account list through
 * SAX-style callbacks. parse builds a Parser over this handler and tagNames; the parser then calls
 * startElement, characters and endElement with integer tag ids. startElement creates or resets the
 * object for an opening element, characters fills that object or parks values in pending fields,
 * and endElement hands the finished object to its owner and clears the slot. The fields hold one
 * object under construction per level, so the elements must be nested the way the path checks
 * expect. A version below 1001 aborts parsing and marks the data out of date.
 */
package qnext.client;

import com.zalrelix.sax.Parser;
import com.zalrelix.sax.SAXHandler;

import java.awt.Rectangle;
import java.io.IOException;
import java.util.ArrayList;

import org.xml.sax.SAXException;

import qnext.client.implement.PeerNodeMenu;
import qnext.client.implement.PeerService;
import qnext.client.server.ServiceManager;
import qnext.client.server.QNextServer;
import qnext.client.user.PeerNodeClient;
import qnext.client.user.Zone;
import qnext.client.user.TemporaryNode;
import qnext.client.user.UserAccount;
import qnext.client.user.ClientTreeNode;
import qnext.client.user.PeerServiceSession;
import qnext.client.user.ConnectionManager;

/**
 * This class reads the configuration file.
 */
public class ConfigHandler extends SAXHandler {
	/**
	 * Stack of tree nodes enclosing the element being read; its last entry is the parent that a
	 * finished peer or group is linked under. Created fresh for each account and dropped when the
	 * account closes.
	 */
	private ArrayList nodeStack = null;
	/**
	 * Account list taken from the server in parse; each finished account is added to it.
	 */
	private ConnectionManager configRoot = null;
	private UserAccount accountData = null;
	/**
	 * Node being filled while a peer, email entry or group is open; after a peer or group closes
	 * it holds the parent that node was attached to.
	 */
	private ClientTreeNode currentPeer = null;
	private Zone zoneData = null;
	private PeerServiceSession serviceEntry = null;
	private QNextServer serverContext = null;	
	/**
	 * Anchor rectangle for the open service, handed to serviceEntry when the anchor element
	 * closes.
	 */
	private Rectangle anchorBounds = null;
	/**
	 * True between the opening and closing peers tags; decides whether a closing peer is attached
	 * to the tree.
	 */
	private boolean inPeers = false;
	/**
	 * True inside banned; every peer or email entry closing while it is set goes onto the
	 * account's ban list.
	 */
	private boolean inBanned = false;		
	/**
	 * Menu name and data wait here until both have arrived; see applyPendingMenu.
	 */
	private String pendingMenuName = null;
	private String pendingMenuData = null;	
	/**
	 * Bounds rectangle being read; stored in slot 0 or 1 of the account when bounds closes.
	 */
	private Rectangle boundsRect = null;
	/**
	 * Stays 1000 until a version element is read, so checkVersion fails if it runs before one.
	 */
	private int configVersion = 1000;
	/**
	 * Set only by checkVersion; lets parse and callers tell a deliberate version stop from a real
	 * error.
	 */
	private boolean outOfDate = false;
	/**
	 * HTTP application name and data, committed together when application closes.
	 */
	private String pendingAppName = null;
	private String pendingAppData = null;
	/**
	 * Extension name and value, committed together when live closes.
	 */
	private String pendingExtName = null;
	private String pendingExtValue = null;
	/**
	 * Parts of one external mapping, committed when mapping closes.
	 */
	private String pendingMappingClient;
	private String pendingMappingSubscriber;
	private int pendingMappingZoneId;
	/**
	 * Invite id and time, added to the current zone's settings when invite closes.
	 */
	private String pendingInviteId;
	private long pendingInviteTime;
	/**
	 * Set once the root qnext element opens; parse returns false when it never does.
	 */
	private boolean inConfig = false;
	
	/**
	 * Tag ids count up from 0 in the same order as the first names in tagNames, so TAG_SERVER is 1
	 * and tagNames[1] is "server"; adding a tag means keeping both lists in step.
	 */
	private static final int TAG_QNEXT = 0;
	private static final int TAG_SERVER = TAG_QNEXT + 1;
	private static final int TAG_ACCOUNTS = TAG_SERVER + 1;
	private static final int TAG_ACCOUNT = TAG_ACCOUNTS + 1;
	private static final int TAG_NAME = TAG_ACCOUNT + 1;
	private static final int TAG_UID = TAG_NAME + 1;
	private static final int TAG_PEERS = TAG_UID + 1;
	private static final int TAG_GROUP = TAG_PEERS + 1;
	private static final int TAG_PEER = TAG_GROUP + 1;
	private static final int TAG_ACTIVE = TAG_PEER + 1;
	private static final int TAG_ZONES = TAG_ACTIVE + 1;
	private static final int TAG_ZONE = TAG_ZONES + 1;
	private static final int TAG_SERVICES = TAG_ZONE + 1;
	private static final int TAG_SERVICE = TAG_SERVICES + 1;
	private static final int TAG_ANCHOR = TAG_SERVICE + 1;
	private static final int TAG_DATA = TAG_ANCHOR + 1;
	private static final int TAG_WIDTH = TAG_DATA + 1;
	private static final int TAG_HEIGHT = TAG_WIDTH + 1;
	private static final int TAG_PROXYUSE = TAG_HEIGHT + 1;
	private static final int TAG_PROXYACT = TAG_PROXYUSE + 1;
	private static final int TAG_KNOWN = TAG_PROXYACT + 1;
	private static final int TAG_ANONYMOUS = TAG_KNOWN + 1;
	private static final int TAG_VALIDATED = TAG_ANONYMOUS + 1;
	private static final int TAG_X = TAG_VALIDATED + 1;
	private static final int TAG_Y = TAG_X + 1;
	private static final int TAG_W = TAG_Y + 1;
	private static final int TAG_H = TAG_W + 1;
	private static final int TAG_TOP = TAG_H + 1;
	private static final int TAG_LEFT = TAG_TOP + 1;
	private static final int TAG_FORMAT = TAG_LEFT + 1;
	private static final int TAG_DETECTION = TAG_FORMAT + 1;
	private static final int TAG_TRIGGER = TAG_DETECTION + 1;
	private static final int TAG_START = TAG_TRIGGER + 1;
	private static final int TAG_VALUE = TAG_START + 1;
	private static final int TAG_LENGTH = TAG_VALUE + 1;
	private static final int TAG_END = TAG_LENGTH + 1;
	private static final int TAG_PLAY = TAG_END + 1;
	private static final int TAG_STREAM = TAG_PLAY + 1;
	private static final int TAG_BUFFER = TAG_STREAM + 1;	
	private static final int TAG_BANNED = TAG_BUFFER + 1;
	private static final int TAG_DND = TAG_BANNED + 1;
	private static final int TAG_TCP = TAG_DND + 1;
	private static final int TAG_MENUNODE = TAG_TCP + 1;
	private static final int TAG_SKIN = TAG_MENUNODE + 1;
	private static final int TAG_PROXY = TAG_SKIN + 1;	
	private static final int TAG_HOST = TAG_PROXY + 1;
	private static final int TAG_PORT = TAG_HOST + 1;
	private static final int TAG_AUTHENTICATE = TAG_PORT + 1;
	private static final int TAG_USERNAME = TAG_AUTHENTICATE + 1;
	private static final int TAG_PASSWORD = TAG_USERNAME + 1;
	private static final int TAG_BOUNDS = TAG_PASSWORD + 1;
	private static final int TAG_MAIN = TAG_BOUNDS + 1;
	private static final int TAG_LIVE = TAG_MAIN + 1;
	private static final int TAG_LAYOUT = TAG_LIVE + 1;	
	private static final int TAG_ALWAYSONTOP = TAG_LAYOUT + 1;
	private static final int TAG_ADVERTISEMENT = TAG_ALWAYSONTOP + 1;
	private static final int TAG_CONTENT = TAG_ADVERTISEMENT + 1;
	private static final int TAG_DESCRIPTION = TAG_CONTENT + 1;
	private static final int TAG_KEYWORDS = TAG_DESCRIPTION + 1;
	private static final int TAG_OSKIN = TAG_KEYWORDS + 1;
	private static final int TAG_SKINTEST = TAG_OSKIN + 1;
	private static final int TAG_UDP = TAG_SKINTEST + 1;
	private static final int TAG_DEBUG = TAG_UDP + 1;
	private static final int TAG_TOKEN = TAG_DEBUG + 1;
	private static final int TAG_HTTP = TAG_TOKEN + 1;
	private static final int TAG_APPLICATION = TAG_HTTP + 1;
	private static final int TAG_SDATA = TAG_APPLICATION + 1;
	private static final int TAG_DICTIONARY = TAG_SDATA + 1;
	private static final int TAG_LNETMASK = TAG_DICTIONARY + 1;
	private static final int TAG_ENETMASK = TAG_LNETMASK + 1;
	private static final int TAG_OEM = TAG_ENETMASK + 1;
	private static final int TAG_OPTIONS = TAG_OEM + 1;
	private static final int TAG_CLOSE = TAG_OPTIONS + 1;
	private static final int TAG_SHOW = TAG_CLOSE + 1;
	private static final int TAG_ACTION = TAG_SHOW + 1;
	private static final int TAG_WARN = TAG_ACTION + 1;
	private static final int TAG_NODE = TAG_WARN + 1;
	private static final int TAG_BANDWIDTH = TAG_NODE + 1;
	private static final int TAG_THROTTLE = TAG_BANDWIDTH + 1;
	private static final int TAG_BPS = TAG_THROTTLE + 1;	
	private static final int TAG_LOCAL = TAG_BPS + 1;
	private static final int TAG_EXTERNAL = TAG_LOCAL + 1;
	private static final int TAG_VERSION = TAG_EXTERNAL + 1;	
	private static final int TAG_STATE = TAG_VERSION + 1;
	private static final int TAG_SOCKS = TAG_STATE + 1;
	private static final int TAG_WIZARD = TAG_SOCKS + 1;	
	private static final int TAG_STATUS = TAG_WIZARD + 1;	
	private static final int TAG_MESSAGE = TAG_STATUS + 1;
	private static final int TAG_AVAILABLE = TAG_MESSAGE + 1;
	private static final int TAG_AWAY = TAG_AVAILABLE + 1;
	private static final int TAG_NA = TAG_AWAY + 1;
	private static final int TAG_BUSY = TAG_NA + 1;
	private static final int TAG_BRB = TAG_BUSY + 1;	
	private static final int TAG_LINK = TAG_BRB + 1;
	private static final int TAG_HILITE = TAG_LINK + 1;
	private static final int TAG_SORT = TAG_HILITE + 1;
	private static final int TAG_IDLE = TAG_SORT + 1;
	private static final int TAG_EXTENSION = TAG_IDLE + 1;
	private static final int TAG_CONTACTS = TAG_EXTENSION + 1;
	private static final int TAG_DISPLAY = TAG_CONTACTS + 1;
	private static final int TAG_ZONEUID = TAG_DISPLAY + 1;
	private static final int TAG_COLLAPSE = TAG_ZONEUID + 1;
	private static final int TAG_HASH = TAG_COLLAPSE + 1;
	private static final int TAG_EMAIL = TAG_HASH + 1;
	private static final int TAG_MAPPING = TAG_EMAIL + 1;
	private static final int TAG_CLIENT = TAG_MAPPING + 1;
	private static final int TAG_SUBSCRIBER = TAG_CLIENT + 1;
	private static final int TAG_INVITATIONS = TAG_SUBSCRIBER + 1;
	private static final int TAG_INVITE = TAG_INVITATIONS + 1;
	private static final int TAG_ID = TAG_INVITE + 1;
	private static final int TAG_TIME = TAG_ID + 1;
	private static final int TAG_GUIDE = TAG_TIME + 1;

	/**
	 * Passed to the Parser together with this handler; the switch statements and path checks
	 * compare against the TAG_ positions of these names.
	 */
	private String[] tagNames = new String[]{
		 "qnext",
		 "server",
		 "accounts",
		 "account",
		 "name",
		 "uid",
		 "peers",
		 "group",
		 "peer",
		 "active",
		 "zones",
		 "zone",
		 "services",
		 "service",
		 "anchor",
		 "data",
		 "width",
		 "height",
		 "proxyuse",
		 "proxyact",
		 "known",
		 "anonymous",
		 "validated",
		 "x",
		 "y",
		 "w",
		 "h",
		 "top",
		 "left",
		 "format",
		 "detection",
		 "trigger",
		 "start",
		 "value",
		 "length",
		 "end",
		 "play",
		 "stream",
		 "buffer",
		 "banned",
		 "dnd",
		 "tcp",
		 "menunode",
		 "skin",
		 "proxy",
		 "host",
		 "port",
		 "authenticate",
		 "username",
		 "password",
		 "bounds",
		 "main",
		 "live",
		 "layout",
		 "alwaysontop",
		 "advertisement",
		 "content",
		 "description",
		 "keywords",
		 "oskin",
		 "skintest",
		 "udp",
		 "debug",
		 "token",
		 "http",
		 "application",
		 "sdata",
		 "dictionary",
		 "lnetmask",
		 "enetmask",
		 "oem",
		 "options",
		 "close",
		 "show",
		 "action",
		 "warn",
		 "node",
		 "bandwidth",
		 "throttle",
		 "bps",
		 "local",
		 "external",
		 "version",
		 "state",
		 "socks",
		 "wizard",
		 "status",
		 "message",
		 "available",
		 "away",
		 "na",
		 "busy",
		 "brb",
		 "link",
		 "hilite",
		 "sort",
		 "idle",
		 "extension",
		 "contacts",
		 "display",
		 "zoneuid",
		 "collapse",
		 "hash",
		 "email",
		 "mapping",
		 "client",
		 "subscriber",
		 "invitations",
		 "invite",
		 "id",
		 "time",
		 "guide",
		 "audio",
		 "record",
		 "mixer",
		 "autoanswer",
		 "video",
		 "encode",
		 "broadcast",
		 "fps",
		 "volume",
		 "redirect",
		 "netmask",
		 "reconnect",
		 "connect",
		 "protocol",
	};
	
	/**
	 *  Parse the startup XML configuration data.
	 *  @param xmlData String which contains the configuration data in XML format.
	 *  @param server QNext server instance for data lookup.
	 *  @return Returns true if the parser completed without error and the
	 *  data contained a qnext token.
	 */
	public boolean parse (String xmlData, QNextServer server) {
		// Start time for the debug timing printed in the finally block.
		long t1 = System.currentTimeMillis();
		
		try {		
			Parser xmlWalker = new Parser(this, tagNames);
			// Both fields must be set before xmlWalker.parse runs, because the callbacks create
			// accounts and zones from them as soon as elements arrive.
			serverContext = server;
			configRoot = server.getUserAccounts();
			// This true result stands only when the finally block does not return, that is, when a
			// qnext element was seen.
			xmlWalker.parse(xmlData);			
			return true;
		}
		catch (IOException ex) {	}
		catch (SAXException ex) {
			// An out-of-date version throws on purpose from checkVersion, so its trace is not
			// printed; other SAX errors are printed.
			if (!isOutOfDate()) {
				ex.printStackTrace();
			}
		}
		finally {
			// A return inside finally replaces the try's result and discards any exception still
			// in flight, so input without a qnext element yields false even when it parsed
			// cleanly.
			if (!this.inConfig) {
				if (server.isDebugEnabled("config")) {
					System.out.println("Configuration file did not contain a qnext token");
				}
				
				return false;
			}
			
			// Timing is reported only for input that contained the qnext element.
			long t2 = System.currentTimeMillis();
			
			if (server.isDebugEnabled("config")) {
				System.out.println(new StringBuffer().append("Parsing XML required: ").
					append(t2 - t1).append(" millseconds").toString());
			}
		}
			
		// Reached after a caught IOException or SAXException once qnext was seen, including the
		// out-of-date stop, so callers use isOutOfDate to tell the cases apart.
		return false;
	}//end parse
	
	/**
	 * Indicates if the configuration file needs to be re-written. This
	 * function can be used to determine if the configuration data is out
	 * of date and needs to be re-written.
	 * @return Returns true if the configuration data needs to be regenerated.
	 */
	public boolean isOutOfDate() { return outOfDate; }
	
	
	/**
	 * Creates or resets state as each tag opens; tags without a case do nothing here.
	 */
	public void startElement(int element) throws SAXException {
		switch (element) {
			case TAG_QNEXT:
				this.inConfig = true;
				break;
			case TAG_ACCOUNT:
				// Each account gets a new node stack, so tree state never carries over from one
				// account to the next.
				accountData = new UserAccount(configRoot);
				nodeStack = new ArrayList();
				break;
			case TAG_PEERS:
				this.inPeers = true;
				break;				
			case TAG_PEER:
				// Peers and email entries start empty and take their name and id from child
				// elements; clearing the pending menu pair keeps a half-collected pair from a
				// previous node from being applied to this one.
				currentPeer = new PeerNodeClient(accountData.getPeers(), "", 
					0, 22);
				pendingMenuName = null;
				pendingMenuData = null;
				break;
			case TAG_GROUP:
				// Groups are pushed so that peers and nested groups inside them find this group at
				// the top of the stack as their parent.
				currentPeer = new ClientTreeNode(accountData.getPeers(), "",
					-103, 6);
				nodeStack.add(currentPeer);
				break;
			case TAG_BANNED:
				inBanned = true;
				break;
			case TAG_ZONE:
				// Creation is gated by the path so that a zone element nested elsewhere, such as
				// under a peer or a mapping, does not replace zoneData.
				if (tokenPath(new int[] {TAG_ACCOUNT, TAG_ZONES, TAG_ZONE})) {
					zoneData = new Zone(serverContext);				
				}
				break;	
			case TAG_SERVICE:
				if (tokenPath(new int[] {TAG_ZONE, TAG_SERVICES, TAG_SERVICE})) {
					serviceEntry = new PeerServiceSession(serverContext, zoneData);						
				}
				break;
			case TAG_ANCHOR:
				// Default anchor at 0,0 with size 100x100; child x, y, w and h elements overwrite
				// single fields.
				anchorBounds = new Rectangle(0, 0, 100, 100);
				break;
			case TAG_KNOWN:
				// The friends node goes on top of the anonymous node pushed earlier, so groups
				// read inside known are linked under friends.
				nodeStack.add(accountData.getPeers().getFriendsNode());
				break;
			case TAG_ANONYMOUS:
				nodeStack.add(accountData.getPeers().getAnonymousNode());
				break;
			case TAG_EMAIL:
				currentPeer = new TemporaryNode(accountData.getPeers(), "", 4);
				pendingMenuName = null;
				pendingMenuData = null;
				break;
			case TAG_BOUNDS:
				// Starts at -1,-1 with zero size; any of x, y, w or h missing from the file keeps
				// its starting value.
				boundsRect = new Rectangle(-1, -1, 0, 0);
				break;
			case TAG_APPLICATION:
				// Clears the pair so that a previous application's leftover half is not committed
				// with this one.
				if (tokenPath(new int[] {TAG_HTTP, TAG_APPLICATION})) {
					this.pendingAppName = null;
					this.pendingAppData = null;
				}
				break;
			case TAG_LIVE:
				if (tokenPath(new int[] {TAG_EXTENSION, TAG_LIVE})) {
					pendingExtName = null; 
					pendingExtValue = null; //reset
				}
				break;	
		}
	}

	/**
	 * Commits or unwinds state as each tag closes, mirroring startElement.
	 */
	public void endElement(int element) throws SAXException {
		switch (element) {
			case TAG_ACCOUNT:
				// The account joins the list only when it closes, after all of its children have
				// been read; its per-account state is then dropped.
				configRoot.addSession(accountData);
				accountData = null;
				nodeStack = null;
				break;
			case TAG_PEERS:
				this.inPeers = false;
				break;				
			case TAG_PEER:
			case TAG_EMAIL:
				// Inside peers the parent is the top of nodeStack. The node is linked only when
				// that parent is a group (id -103); a peer directly under the known or anonymous
				// node is not linked here. currentPeer then falls back to the parent.
				if (this.inPeers) {
					//finalize data, assign node to a parent node
					ClientTreeNode parentNode = (ClientTreeNode)nodeStack.get(nodeStack.size() - 1);
					// groups are created with node id -103
					if (parentNode.getNodeId() == -103) {						
						// A node reporting isSpecial is read as a TemporaryNode; a peer whose name
						// equals its label supplies the id, and a result of 0 keeps the id the
						// node was created with.
						if (currentPeer.isSpecial()) {
							int peerId = accountData.getPeers().findNodeIdByName(((TemporaryNode)currentPeer).getLabel());
							if (peerId != 0) {
								currentPeer.setNodeId(peerId);
							}
						}
												
						accountData.getPeers().linkNodes(parentNode, currentPeer);
					}
					currentPeer = parentNode;
				}
				
				// Runs after the peers step, so it records the name and id of whatever node
				// currentPeer refers to by then.
				if (this.inBanned) {
					//this is a banned peer, add to ban list
					accountData.getBanList().addPeer(currentPeer.getName(), 
						currentPeer.getNodeId());					
				}
				break;							
			case TAG_GROUP:
				//finalize data, assign node to a parent node
				nodeStack.remove(nodeStack.size() - 1);
				// The group is popped first so the entry below it is its parent; for example, with
				// the stack [anonymous, friends, group], the group is linked under friends and
				// currentPeer becomes friends.
				ClientTreeNode parentNode = (ClientTreeNode)nodeStack.get(nodeStack.size() - 1);
				accountData.getPeers().linkNodes(parentNode, currentPeer);
				currentPeer = parentNode;
				break;
			case TAG_ZONE:
				if (tokenPath(new int[] {TAG_ZONES, TAG_ZONE})) {
					// Only zones that resolve against the server are added to the account;
					// zoneData is cleared either way, ready for the next zone.
					if (zoneData.resolve(serverContext) != null) {
						accountData.getZones().addZone(zoneData);
					}
					zoneData = null; //clear for next instance
				}
				break;			
			case TAG_SERVICE:
				if (tokenPath(new int[] {TAG_ZONE, TAG_SERVICES, TAG_SERVICE})) {
					// The service is looked up by the name read through setName2 and attached
					// before the entry joins the zone that was open when the entry was created.
					PeerService ps = serverContext.findService(serviceEntry.getName2());
					serviceEntry.setService(ps);
					zoneData.addService(serviceEntry); 
					serviceEntry = null; //clear instance
				}
				break;			
			case TAG_ANCHOR:
				// No path check here, so an anchor element is expected only inside an open
				// service.
				serviceEntry.setAnchor(anchorBounds);
				anchorBounds = null; //clear instance
				break;
			case TAG_KNOWN:
				// Popping the friends node leaves the anonymous node on top, which becomes
				// currentPeer.
				nodeStack.remove(nodeStack.size() - 1);
				currentPeer = (ClientTreeNode)nodeStack.get(nodeStack.size() - 1);
				break;
			case TAG_ANONYMOUS:
				// Clearing the stack ends the peer tree for this account.
				nodeStack.clear();
				break;
			case TAG_BANNED:
				inBanned = false;
				break;
			case TAG_BOUNDS:
				final int[] mainBounds = new int[] {TAG_MAIN, TAG_BOUNDS};
				final int[] collapseBounds = new int[] {TAG_COLLAPSE, TAG_BOUNDS};
				
				// Bounds under main go to slot 0 and bounds under collapse to slot 1; bounds
				// anywhere else are read and then discarded.
				if (tokenPath(mainBounds)) {
					accountData.setBoundsAt(boundsRect, 0);
				}
				
				if (tokenPath(collapseBounds)) {
					accountData.setBoundsAt(boundsRect, 1);
				}
				
				boundsRect = null;	
				break;
			case TAG_APPLICATION:
				if (tokenPath(new int[]{TAG_HTTP, TAG_APPLICATION})) {
					// A setting is stored only when both name and data were seen; a partial pair
					// is dropped, and both are reset either way.
					if (pendingAppData != null && pendingAppName != null) {
						accountData.putHttpSetting(pendingAppName, pendingAppData);
					}
					
					pendingAppData = null;
					pendingAppName = null; //clear
				}					
				
				break;
			case TAG_LIVE:
				if (tokenPath(new int[] {TAG_EXTENSION, TAG_LIVE})) {
					if (pendingExtValue != null && pendingExtName != null) {
						accountData.setExtension(pendingExtName, pendingExtValue);
					}
					
					pendingExtValue = null;
					pendingExtName = null; //clear
				}
				break;	
			case TAG_MAPPING:
				if (tokenPath(new int[] {TAG_EXTERNAL, TAG_MAPPING})) {
					// Adds the mapping from the client, subscriber and zone id gathered by
					// characters.
					accountData.getExternalMappings().add(this.pendingMappingClient, 
						this.pendingMappingSubscriber, this.pendingMappingZoneId);
						
					this.pendingMappingClient = null;
					this.pendingMappingSubscriber = null;
				}
				break;
			case TAG_INVITE:
				if (tokenPath(new int[] {TAG_INVITATIONS, TAG_INVITE})) {
					// The invite goes into the settings of the zone still open, so invitations
					// must sit inside a zone.
					zoneData.getSettings().addInvite(pendingInviteId, pendingInviteTime);
					pendingInviteId = null;
				}
				break;
		}
	}

	/**
	 * Forwards a collected menu name and data pair to the matching node menu. It runs after each
	 * half arrives and does nothing until both are set, so name and data may come in either order;
	 * for example, data first leaves the pair waiting, and the later name completes it.
	 */
	private void applyPendingMenu(boolean nodeData) {
		//has data been collected yet?
		if (pendingMenuName != null && pendingMenuData != null) {
			//push down to menu service
			ServiceManager nm = serverContext.getNodeMenus();
			
			// Only the first menu whose name matches, ignoring case, receives the data; the pair
			// is still cleared when no menu matched.
			for(int i=0; i<nm.size(); i++) {
				PeerNodeMenu p = (PeerNodeMenu)nm.get(i);
				
				if (!p.getName().equalsIgnoreCase(pendingMenuName)) { continue; } //didn't match
				
				try {
					// true stores the data against currentPeer's node id (menunode elements);
					// false stores it against the account uid (node elements).
					if (nodeData) {						
						p.setNodeData(currentPeer.getNodeId(), pendingMenuData);
					}
					else { 
						p.setConfigurationData(accountData.getUid(), pendingMenuData);
					}
				}
				catch(Exception ex) {
					// A menu that rejects the data is reported and skipped, so one bad entry does
					// not stop the configuration load.
					ex.printStackTrace();
				}
				
				break; //found match
			}
			
			//clear
			pendingMenuName = null;
			pendingMenuData = null;			
		}
	}
	
	/**
	 * Throws to stop the parse when the recorded version is below 1001 and sets outOfDate so that
	 * parse stays quiet. For example, version 1000 sets the flag, while 1001 passes. It also runs
	 * after the oem value, where the version is still the default 1000 unless a version element
	 * came earlier.
	 */
	public void checkVersion() throws SAXException {
		if (this.configVersion < 1001) {
			this.outOfDate = true;
			throw new SAXException("config.xml version out of date. A new config.xml will be generated...");
		}
	}
	
	/**
	 * Routes each text value by tag path through one if/else chain; where two sequences could both
	 * match, only the earlier branch runs. Numeric values are trimmed before parsing, while most
	 * strings are stored as given.
	 */
	public void characters(String data) throws SAXException {
		if (tokenPath(new int[] {TAG_QNEXT, TAG_VERSION})) {
			//config version check
			this.configVersion = Integer.parseInt(data.trim());
			checkVersion();
		}
		else if (tokenPath(new int[] {TAG_QNEXT, TAG_OEM})) {
			serverContext.setOemId(Integer.parseInt(data.trim()));
			checkVersion();
		}
		else if (tokenPath(new int[] {TAG_QNEXT, TAG_SKIN})) {
			// Skin name, language and OEM skin name are applied straight to the server, not to an
			// account.
			serverContext.setSkinName(data);
		}
		else if (tokenPath(new int[] {TAG_QNEXT, TAG_SKINTEST})) {
			serverContext.setLanguage(data);
		}
		else if (tokenPath(new int[] {TAG_QNEXT, TAG_OSKIN})) {
			serverContext.setOemSkinName(data);
		}
		else if (tokenPath(new int[] {TAG_QNEXT, TAG_BANDWIDTH, TAG_LOCAL, TAG_THROTTLE})) {
			// Throttle slot 1 is local bandwidth, 2 is external and 3 is proxy, each with an
			// on/off flag and a bps value.
			serverContext.getThrottle(1).setThrottled(parseBoolean(data));
		}
		else if (tokenPath(new int[] {TAG_QNEXT, TAG_BANDWIDTH, TAG_LOCAL, TAG_BPS})) {
			serverContext.getThrottle(1).setBps(Integer.parseInt(data.trim()));
		}
		else if (tokenPath(new int[] {TAG_QNEXT, TAG_BANDWIDTH, TAG_EXTERNAL, TAG_THROTTLE})) {
			serverContext.getThrottle(2).setThrottled(parseBoolean(data));
		}
		else if (tokenPath(new int[] {TAG_QNEXT, TAG_BANDWIDTH, TAG_EXTERNAL, TAG_BPS})) {
			serverContext.getThrottle(2).setBps(Integer.parseInt(data.trim()));
		}
		else if (tokenPath(new int[] {TAG_QNEXT, TAG_BANDWIDTH, TAG_PROXY, TAG_THROTTLE})) {
			serverContext.getThrottle(3).setThrottled(parseBoolean(data));
		}
		else if (tokenPath(new int[] {TAG_QNEXT, TAG_BANDWIDTH, TAG_PROXY, TAG_BPS})) {
			serverContext.getThrottle(3).setBps(Integer.parseInt(data.trim()));
		}
		else if (tokenPath(new int[] {TAG_QNEXT, TAG_DEBUG, TAG_TOKEN})) {
			// Each token element adds one debug token to the server, such as the "config" token
			// that parse checks.
			serverContext.addDebugToken(data);
		}
		else if (tokenPath(new int[] {TAG_ACCOUNT, TAG_EXTERNAL, TAG_MAPPING, TAG_CLIENT})) {
			// Mapping parts are only held here; endElement adds them once the mapping closes.
			this.pendingMappingClient = data;
		}
		else if (tokenPath(new int[] {TAG_ACCOUNT, TAG_EXTERNAL, TAG_MAPPING, TAG_SUBSCRIBER})) {
			this.pendingMappingSubscriber = data;
		}
		else if (tokenPath(new int[] {TAG_ACCOUNT, TAG_EXTERNAL, TAG_MAPPING, TAG_ZONE})) {
			this.pendingMappingZoneId = Integer.parseInt(data.trim());
		}
		else if (tokenPath(new int[] {TAG_ZONE, TAG_INVITATIONS, TAG_INVITE, TAG_ID})) {
			// Invite parts are held until the invite closes.
			this.pendingInviteId = data;
		}
		else if (tokenPath(new int[] {TAG_ZONE, TAG_INVITATIONS, TAG_INVITE, TAG_TIME})) {
			this.pendingInviteTime = Long.parseLong(data.trim());
		}
		else if (tokenPath(new int[] {TAG_ACCOUNTS, TAG_ACCOUNT, TAG_NAME})) {
			// The account name is stored untrimmed; the password text is handed over as already
			// encrypted data.
			accountData.setName(data);
		}
		else if (tokenPath(new int[] {TAG_ACCOUNTS, TAG_ACCOUNT, TAG_PASSWORD})) {
			accountData.loadEncryptedPassword(data);
		}
		else if (tokenPath(new int[] {TAG_BOUNDS, TAG_X })) {
			// Each child overwrites one field of the rectangle created when bounds opened.
			boundsRect.x = Integer.parseInt(data.trim());
		}
		else if (tokenPath(new int[] {TAG_BOUNDS, TAG_Y})) {
			boundsRect.y = Integer.parseInt(data.trim());
		}
		else if (tokenPath(new int[] {TAG_BOUNDS, TAG_W})) {
			boundsRect.width = Integer.parseInt(data.trim());
		}
		else if (tokenPath(new int[] {TAG_BOUNDS, TAG_H})) {
			boundsRect.height = Integer.parseInt(data.trim());
		}
		else if (tokenPath(new int[] {TAG_ACCOUNTS, TAG_ACCOUNT, TAG_ZONEUID})) {
			// Sets the next id the account's zone list will use.
			accountData.getZones().setNextId(Integer.parseInt(data.trim()));
		}
		else if (tokenPath(new int[] {TAG_ACCOUNTS, TAG_ACCOUNT, TAG_GUIDE})) {
			accountData.setGuide(parseBoolean(data));
		}
		else if (tokenPath(new int[] {TAG_ACCOUNTS, TAG_ACCOUNT, TAG_MAIN, TAG_ALWAYSONTOP })) {
			accountData.setAlwaysOnTop(parseBoolean(data));
		}
		else if (tokenPath(new int[] {TAG_ACCOUNTS, TAG_ACCOUNT, TAG_MAIN, TAG_STATE })) {
			accountData.setActive(parseBoolean(data));
		}
		else if (tokenPath(new int[] {TAG_MENUNODE, TAG_NAME})) {
			// menunode pairs apply per node; the node branches below apply per account.
			pendingMenuName = data; 
			applyPendingMenu(true);
		}
		else if (tokenPath(new int[] {TAG_MENUNODE, TAG_DATA})) {
			pendingMenuData = data;
			applyPendingMenu(true);
		}	
		else if (tokenPath(new int[] {TAG_NODE, TAG_NAME})) {
			pendingMenuName = data;
			applyPendingMenu(false);
		}
		else if (tokenPath(new int[] {TAG_NODE, TAG_DATA})) {
			pendingMenuData = data;
			applyPendingMenu(false);
		}
		else if (tokenPath(new int[] {TAG_ACCOUNTS, TAG_ACCOUNT, TAG_UID})) {
			// Uid is needed before node elements call applyPendingMenu, which passes it to
			// setConfigurationData.
			accountData.setUid(Integer.parseInt(data.trim()));
		}
		else if (tokenPath(new int[] {TAG_ACCOUNTS, TAG_ACCOUNT, TAG_UID})) {
			accountData.setUid(Integer.parseInt(data.trim()));
		}
		else if (tokenPath(new int[] {TAG_ACCOUNTS, TAG_ACCOUNT, TAG_VALIDATED})) {
			accountData.setValidated(parseBoolean(data));
		}
		else if (tokenPath(new int[] {TAG_QNEXT, TAG_ACCOUNTS, TAG_ACTIVE})) {
			// Index of the active account within the account list.
			configRoot.setActiveIndex(Integer.parseInt(data.trim()));
		}
		else if (tokenPath(new int[] {TAG_PEER, TAG_NAME}) || tokenPath(new int[] {TAG_EMAIL, TAG_NAME}) ||
				tokenPath(new int[] {TAG_GROUP, TAG_NAME })) {
			// Peers, email entries and groups all take their display name from a name child.
			currentPeer.setName(data);
		}
		else if (tokenPath(new int[] {TAG_EMAIL, TAG_UID})) {
			((TemporaryNode)currentPeer).setLabel(data.trim());
		}
		else if (tokenPath(new int[] {TAG_PEER, TAG_UID})) {
			// initNodeId sets the peer's id from its uid child.
			currentPeer.initNodeId(Integer.parseInt(data.trim()));			 
		}
		else if (tokenPath(new int[] {TAG_PEER, TAG_ZONE, TAG_UID }) || 
				tokenPath(new int[] {TAG_GROUP, TAG_ZONE, TAG_UID }) ||
				tokenPath(new int[] {TAG_EMAIL, TAG_ZONE, TAG_UID}))
		{
			// Zone uids under a node are added to that node's options; the branches below do the
			// same for the fixed friends and anonymous nodes.
			currentPeer.nodeOptions.addIdToNodes(Integer.parseInt(data.trim()), false);
		}
		else if (tokenPath(new int[] {TAG_PEERS, TAG_ANONYMOUS, TAG_KNOWN, TAG_ZONE, TAG_UID })) {
			accountData.getPeers().getFriendsNode().nodeOptions.addIdToNodes(Integer.parseInt(data.trim()), false);
		}
		else if (tokenPath(new int[] {TAG_PEERS, TAG_ANONYMOUS, TAG_ZONE, TAG_UID })) {
			accountData.getPeers().getAnonymousNode().nodeOptions.addIdToNodes(Integer.parseInt(data.trim()), false);
		}
		else if (tokenPath(new int[] {TAG_ZONES, TAG_ZONE, TAG_NAME })) {			
			// Zone name, uid and hash are trimmed before being stored on the open zone.
			zoneData.setName(data.trim());
		}
		else if (tokenPath(new int[] {TAG_ZONES, TAG_ZONE, TAG_UID})) {
			zoneData.setUid(Integer.parseInt(data.trim()));
		}
		else if (tokenPath(new int[] {TAG_ZONES, TAG_ZONE, TAG_HASH})) {
			zoneData.setHash(data.trim());
		}
		else if (tokenPath(new int[] {TAG_ZONES, TAG_ZONE, TAG_WIZARD})) {
			zoneData.setWizard(parseBoolean(data));
		}
		else if (tokenPath(new int[] {TAG_ZONES, TAG_ZONE, TAG_ADVERTISEMENT, TAG_ACTIVE})) {
			// Advertisement settings belong to the open zone; description and keywords are kept
			// untrimmed.
			zoneData.getAdvertisement().setActive(parseBoolean(data));
		}
		else if (tokenPath(new int[] {TAG_ZONES, TAG_ZONE, TAG_ADVERTISEMENT, TAG_CONTENT})) {
			zoneData.getAdvertisement().setContent(parseBoolean(data));
		}
		else if (tokenPath(new int[] {TAG_ZONES, TAG_ZONE, TAG_ADVERTISEMENT, TAG_DESCRIPTION})) {
			zoneData.getAdvertisement().setDescription(data);
		}
		else if (tokenPath(new int[] {TAG_ZONES, TAG_ZONE, TAG_ADVERTISEMENT, TAG_KEYWORDS})) {
			zoneData.getAdvertisement().setKeywords(data);
		}
		else if (tokenPath(new int[] {TAG_SERVICES, TAG_SERVICE, TAG_NAME})) {
			// This name is used to look up the service when the service element closes.
			serviceEntry.setName2(data);
		}
		else if (tokenPath(new int[] {TAG_SERVICES, TAG_SERVICE, TAG_WIDTH})) {
			// Size and position of the service come from width, height, top and left children.
			serviceEntry.setWidth(Integer.parseInt(data.trim()));
		}
		else if (tokenPath(new int[] {TAG_SERVICES, TAG_SERVICE, TAG_HEIGHT})) {
			serviceEntry.setHeight(Integer.parseInt(data.trim()));
		}
		else if (tokenPath(new int[] {TAG_SERVICES, TAG_SERVICE, TAG_TOP})) {
			serviceEntry.setTop(Integer.parseInt(data.trim()));
		}
		else if (tokenPath(new int[] {TAG_SERVICES, TAG_SERVICE, TAG_LEFT})) {
			serviceEntry.setLeft(Integer.parseInt(data.trim()));
		}
		else if (tokenPath(new int[] {TAG_SERVICES, TAG_SERVICE, TAG_ANCHOR, TAG_X})) {
			// Anchor children overwrite the 0,0,100,100 defaults one field at a time.
			anchorBounds.x = Integer.parseInt(data.trim());
		}
		else if (tokenPath(new int[] {TAG_SERVICES, TAG_SERVICE, TAG_ANCHOR, TAG_Y})) {
			anchorBounds.y = Integer.parseInt(data.trim());
		}
		else if (tokenPath(new int[] {TAG_SERVICES, TAG_SERVICE, TAG_ANCHOR, TAG_W})) {
			anchorBounds.width = Integer.parseInt(data.trim());
		}
		else if (tokenPath(new int[] {TAG_SERVICES, TAG_SERVICE, TAG_ANCHOR, TAG_H})) {
			anchorBounds.height = Integer.parseInt(data.trim());
		}
		else if (tokenPath(new int[] {TAG_SERVICES, TAG_SERVICE, TAG_DATA})) {
			// data and sdata are separate values, stored as given.
			serviceEntry.setData(data);
		}
		else if (tokenPath(new int[] {TAG_SERVICES, TAG_SERVICE, TAG_SDATA})) {
			serviceEntry.setServerData(data);
		}
		else if (tokenPath(new int[] {TAG_SERVICES, TAG_SERVICE, TAG_UID})) {
			serviceEntry.setLocalId(Integer.parseInt(data.trim()));
		}
		else if (tokenPath(new int[] {TAG_SERVICES, TAG_SERVICE, TAG_HASH})) {
			serviceEntry.setHash(data.trim());
		}
		else if (tokenPath(new int[] {TAG_HTTP, TAG_APPLICATION, TAG_NAME})) {
			// Collected for endElement, which stores the setting only when both parts are present.
			this.pendingAppName = data;
		}
		else if (tokenPath(new int[] {TAG_HTTP, TAG_APPLICATION, TAG_DATA})) {
			this.pendingAppData = data;
		}		
		else if (tokenPath(new int[] {TAG_EXTENSION, TAG_LIVE, TAG_NAME})) {
			// Collected for endElement, which sets the extension only when both parts are present.
			pendingExtName = data;
		}
		else if (tokenPath(new int[] {TAG_EXTENSION, TAG_LIVE, TAG_DATA})) {
			pendingExtValue = data;
		}
		else if (tokenPath(new int[] {TAG_ACCOUNT, TAG_OPTIONS, 
			TAG_CONTACTS, TAG_DISPLAY}))
		{
			// Options under contacts and close are stored in the account's serverOptions.
			accountData.serverOptions.setContactDisplay(data);
		}
		else if (tokenPath(new int[] {TAG_ACCOUNT, TAG_OPTIONS, 
			TAG_CLOSE, TAG_SHOW}))
		{
			accountData.serverOptions.setShowOnClose(parseBoolean(data));
		}
		else if (tokenPath(new int[] {TAG_ACCOUNT, TAG_OPTIONS, 
			TAG_CLOSE, TAG_ACTION}))
		{
			accountData.serverOptions.setCloseAction(Integer.parseInt(data.trim()));
		}
		else if (tokenPath(new int[] {TAG_ACCOUNT, TAG_OPTIONS, 
			TAG_CLOSE, TAG_WARN}))
		{
			accountData.serverOptions.setWarnOnClose(parseBoolean(data));
		}
		else if (tokenPath(new int[] {TAG_ACCOUNT, 
			TAG_STATE, TAG_STATUS}))
		{
			// Status and idle values are stored as integers; link, hilite and sort are booleans.
			accountData.setStatus(Integer.parseInt(data.trim()));
		}
		else if (tokenPath(new int[] {TAG_ACCOUNT, 
			TAG_STATE, TAG_LINK}))
		{
			accountData.setLink(parseBoolean(data));
		}
		else if (tokenPath(new int[] {TAG_ACCOUNT, 
			TAG_STATE, TAG_HILITE}))
		{
			accountData.setHilite(parseBoolean(data));
		}
		else if (tokenPath(new int[] {TAG_ACCOUNT, 
			TAG_STATE, TAG_SORT}))
		{
			accountData.setSort(parseBoolean(data));
		}
		else if (tokenPath(new int[] {TAG_ACCOUNT, 
			TAG_STATE, TAG_IDLE}))
		{
			accountData.setIdle(Integer.parseInt(data.trim()));
		}
		else if (tokenPath(new int[] {TAG_ACCOUNT, 
			TAG_STATE, TAG_MESSAGE, TAG_AVAILABLE}))
		{
			// Status message slots: 0 available, 1 away, 2 na, 3 dnd, 4 busy, 5 brb, each trimmed.
			accountData.setStatusMessage(0, data.trim());
		}
		else if (tokenPath(new int[] {TAG_ACCOUNT, 
			TAG_STATE, TAG_MESSAGE, TAG_AWAY}))
		{
			accountData.setStatusMessage(1, data.trim());
		}
		else if (tokenPath(new int[] {TAG_ACCOUNT, 
			TAG_STATE, TAG_MESSAGE, TAG_NA}))
		{
			accountData.setStatusMessage(2, data.trim());
		}
		else if (tokenPath(new int[] {TAG_ACCOUNT, 
			TAG_STATE, TAG_MESSAGE, TAG_DND}))
		{
			accountData.setStatusMessage(3, data.trim());
		}
		else if (tokenPath(new int[] {TAG_ACCOUNT, 
			TAG_STATE, TAG_MESSAGE, TAG_BUSY}))
		{
			accountData.setStatusMessage(4, data.trim());
		}
		else if (tokenPath(new int[] {TAG_ACCOUNT, 
			TAG_STATE, TAG_MESSAGE, TAG_BRB}))
		{
			accountData.setStatusMessage(5, data.trim());
		}
		
	}
	
}
