/*
 * Keeps one instant-messaging account connected and relays its traffic into the peer menu. A
 * background thread, the run method, compares the requested state (wantConnected) with the
 * connection's online state and connects or disconnects whenever the two differ. Other threads
 * make requests through connect2, disconnect2 and stopClient and wake that thread through this
 * object's monitor. Callbacks from the connection (incomingBuddy, incomingMessage, adminMessage,
 * connectionLost) update a table of peer nodes under a separate lock. A Reconnector thread retries
 * after a lost connection, and the authorization lists and queued events are saved under
 * per-account keys when the client shuts down.
 */
package qnext.peernode.message.external;

import com.zalrelix.audio.SoundEffects;
import com.zalrelix.sax.Utility;
import com.zalrelix.skin.InstanceMenu;
import com.zalrelix.utility.BitStream;
import com.zalrelix.utility.LockObject;
import com.zalrelix.utility.QnextPermission;
import com.zalrelix.utility.Toolbox;
import com.bravirel.jbuddy.IGateway;
import com.bravirel.jbuddy.a_2;
import com.bravirel.jbuddy.c_2;
import com.bravirel.jbuddy.d_2;
import com.bravirel.jbuddy.g_2;
import com.bravirel.jbuddy.y;
import com.bravirel.jbuddy.z;

import java.awt.Image;
import java.awt.Toolkit;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;

import javax.swing.ImageIcon;

import qnext.client.events.FriendEvent;
import qnext.client.user.NodeEvent;
import qnext.peernode.message.MessageNode;
import qnext.peernode.message.MessageWrapper;
import qnext.services.api.PeerMenuAPI;
import qnext.services.peernode.ClientSubscriber;
import qnext.services.peernode.PeerNodeWrapper;
import qnext.services.peernode.ProtocolSubscriber;

/**
 * The run loop holds this object's monitor except while it waits, so synchronized callers such as
 * connect2, doConnect and stopClient only get in while it is waiting, and their own waits hand the
 * monitor back.
 */
public class ExternalClient extends Thread implements IGateway, ClientSubscriber, ProtocolSubscriber {
	/**
	 * Protocol ids; createClient, loadProtocolIcon and getProtocolName(int) switch on these and
	 * give null or "" for any other value.
	 */
	public static final int ICQ = 20;
	public static final int AIM = 10;
	public static final int MSN = 30;
	public static final int YAHOO = 40;
	/**
	 * Values returned by getConnectionState and passed as the state to loadProtocolIcon.
	 */
	public static final int CONNECTED = 0;
	public static final int NOT_CONNECTED = 1;
	public static final int CONNECTING = 2;
	/**
	 * waitForOnlineState rechecks the online state every POLL_DELAY_MS and gives up after
	 * CONNECT_TIMEOUT_MS.
	 */
	private static final int POLL_DELAY_MS = 500;
	private static final int CONNECT_TIMEOUT_MS = 20000;
	private static final int TICK_DELAY_MS = 1000;
	/**
	 * Results of addBuddy; ADD_SELF when the id matches this account's own username,
	 * ADD_REQUEST_CAP when the earlier request refuses another try.
	 */
	public static final int ADD_SUCCESS = 0;
	public static final int ADD_REQUEST_CAP = 1;
	public static final int ADD_EXISTS = 2;
	public static final int ADD_FAILED = 3;
	public static final int ADD_SELF = 4;

	// status codes
	public static final int STATE_ONLINE = 1;
	public static final int STATE_OFFLINE = 0;
	public static final int STATE_AWAY = 2;
	public static final int STATE_IDLE = 3;
	public static final int STATE_DND = 0x0e;
	public static final int STATE_NA = 0x10;
	public static final int STATE_INVISIBLE = 0x0f;
	public static final int STATE_OCCUPIED = 0x11;

	public static final int STATE_BUSY = 0x07;
	public static final int STATE_BRB = 0x04;
	public static final int STATE_ONPHONE = 0x05;
	public static final int STATE_ATLUNCH = 0x06;
	public static final int STATE_NOT_AT_HOME = 0x08;
	public static final int STATE_NOT_AT_DESK = 0x09;
	public static final int STATE_NOT_IN_OFFICE = 0x0a;
	public static final int STATE_ON_VACATION = 0x0b;
	public static final int STATE_STEPPED_OUT = 0x0c;

	protected static final String DEFAULT_GROUP = "General";
	protected static final String AUTH_REQUEST_LABEL = "Authorization Request";

	/**
	 * The Reconnector waits the initial delay before its first attempt and the maximum delay
	 * before every later one; scheduleReconnect also skips reconnecting within the initial delay
	 * after a boot notice.
	 */
	private static final int INITIAL_RECONNECT_DELAY_MS = (10 * 1000);
	private static final int MAX_RECONNECT_DELAY_MS = (60 * 1000);

	/**
	 * Private copy of the descriptor; after construction its alias always holds the decoded
	 * password.
	 */
	private NodeDescriptor config;

	protected g_2 connection;
	/**
	 * True only between a successful doConnect and the next connectionLost; connectionLost ignores
	 * calls while it is false.
	 */
	private boolean connected = false;
	private boolean connecting = false;

	protected ExternalProtocolManager manager;
	/**
	 * Connection state requested by connect2 and disconnect2; the run loop acts whenever it
	 * differs from connection.isOnline().
	 */
	private boolean wantConnected = false;
	private boolean shuttingDown = false;
	public PeerNodeWrapper node = null;

	private ProtocolAdminDialog notifier = null;
	/**
	 * Peer nodes of this account, looked up by buddy identifier; emptied when the connection is
	 * lost.
	 */
	private NodeTable subscriberMap = new NodeTable(this);

	private Reconnector reconnector; // retries the connection after it is lost
	/**
	 * Time of the last boot notice, read by scheduleReconnect.
	 */
	private long lastBootTime;

	/**
	 * Runs on the manager's thread group but does not start the thread, so the caller must call
	 * start before connect requests take effect.
	 */
	protected ExternalClient(ExternalProtocolManager manager, NodeDescriptor config, boolean encodedPassword) {
		super(ExternalProtocolManager.getThreadGroup(), "External Client: " + config.address);
		reconnector = null;
		lastBootTime = 0;
		this.manager = manager;
		this.config = config.copy();
		this.config.alias = encodedPassword ? decryptPassword(config.alias) : config.alias;
		// Built from the copied config, so the connection always gets the decoded password and
		// never the encoded form.
		this.connection = c_2.if__3(this, config.index, config.address,
				this.config.alias);
		try {
			// Any failure here is ignored and construction goes on.
			this.connection.setPermitMode(2);
		} catch (Exception e) {
			//ignore
		}
	}

	@Override
	public void start() {
		super.start();
	}

	protected ExternalProtocolManager getManager() {
		return manager;
	}

	/**
	 * For each name that int__2 enumerates for the user, a(name, user) fetches a y entry; null
	 * results and per-entry exceptions are skipped, so the array may be empty.
	 */
	private Object[] getBuddies(String user) {
		ArrayList list = new ArrayList();
		Enumeration enma = connection.getBuddyList().int__2(user);
		while (enma.hasMoreElements()) {
			try {
				String name = (String) enma.nextElement();
				y b = connection.getBuddyList().a(name, user);
				if (b != null) {
					list.add(b);
				}
			} catch (Exception e) {
				// ignore
			}
		}
		return list.toArray();
	}

	/**
	 * Only the first matching entry is read; with no entries or a null text the result is "".
	 */
	protected String getAwayMessage(String user) {
		Object[] buds = getBuddies(user);
		if (buds.length > 0) {
			String str = ((y) buds[0]).byte_();
			if (str != null) {
				return str;
			}
		}
		return "";
	}

	/**
	 * Returns 0 unless the first entry reports a positive count.
	 */
	protected int getIdleMinutes(String user) {
		Object[] buds = getBuddies(user);
		if (buds.length > 0) {
			y b = (y) buds[0];
			int ret = b.for__2();
			if (ret > 0) {
				// Adds the whole minutes since try__2(), truncated; e.g. a count of 5 read 3.9
				// minutes ago gives 5 + 3 = 8.
				ret += (new Date().getTime() - b.try__2().getTime()) / (1000 * 60);
				return ret;
			}
		}
		return 0;
	}

	protected boolean isBuddyFlagged(String user) {
		Object[] buds = getBuddies(user);
		if (buds.length > 0) {
			return ((y) buds[0]).if__4();
		}
		return false;
	}

	/**
	 * Must run before addBuddy or incomingBuddy touch sentAuthorizations, which stays null until
	 * here.
	 */
	protected void initialize2(boolean autoConnect) {
		System.getSecurityManager().checkPermission(new QnextPermission("Universal IM initialize()"));
		receivedAuthorizations = new AuthorizationList();
		receivedAuthorizations.setClient(this);
		Object buf = manager.getPeerMenu().getInstanceData(getReceivedDataKey());
		// Stored bytes are turned into live objects and written back, so later reads of the key
		// return the object and not the raw bytes.
		if (buf instanceof byte[]) {
			receivedAuthorizations.deserialize((byte[]) buf);
			manager.getPeerMenu().setInstanceData(getReceivedDataKey(), receivedAuthorizations, false);
		}
		sentAuthorizations = new AuthorizationSentList();
		sentAuthorizations.setClient(this);
		buf = manager.getPeerMenu().getInstanceData(getSentDataKey());
		if (buf instanceof byte[]) {
			sentAuthorizations.load((byte[]) buf);
			manager.getPeerMenu().setInstanceData(getSentDataKey(), sentAuthorizations, false);
		}
		eventQueue = new PendingMessageQueue(this);
		buf = manager.getPeerMenu().getInstanceData(getServerDataKey());
		if (buf instanceof Object[]) {
			eventQueue.addMessages((Object[]) buf);
			manager.getPeerMenu().setInstanceData(getServerDataKey(), eventQueue, false);
		}
		// Connects without blocking only when the account's connect-at-start flag and the caller's
		// autoConnect are both true.
		if (config.secure && autoConnect) {
			connect2(false);
		}
	}

	protected PeerMenuAPI getMenuApi() {
		return manager.getPeerMenu();
	}

	/**
	 * Keys combine protocol name and username, so each account keeps its own saved lists; run
	 * writes them back on shutdown.
	 */
	private String getReceivedDataKey() {
		return getProtocolName() + ":" + config.address + ":" + "received";
	}

	private String getSentDataKey() {
		return getProtocolName() + ":" + config.address + ":" + "sent";
	}

	private String getServerDataKey() {
		return getProtocolName() + ":" + config.address + ":" + "server";
	}

	/**
	 * Calls getClientProtocol on the runtime subclass by name through reflection, so each subclass
	 * must provide a method with that name.
	 */
	public int getProtocol() {
		return ((Integer) Toolbox.objectReflection(this, this.getClass(), "getClientProtocol", new Object[0])).intValue();
	}

	public String getProtocolName() {
		return (String) Toolbox.objectReflection(this, this.getClass(), "getClientProtocolName", new Object[0]);
	}

	protected ImageIcon getStatusIcon(int imStatus) {
		return null;
	}

	/**
	 * A connect in progress does not hide a true connected flag, because connected is checked
	 * first.
	 */
	protected ImageIcon getIcon() {
		if (connected) {
			return loadProtocolIcon(this.getClass(), getProtocol(), CONNECTED);
		}
		if (connecting) {
			return loadProtocolIcon(this.getClass(), getProtocol(),
					CONNECTING);
		}
		return loadProtocolIcon(this.getClass(), getProtocol(), NOT_CONNECTED);
	}

	protected String getStatusText(int state) {
		return "";
	}

	protected String getConnectionStatusText() {
		if (connecting) {
			return manager.getPeerMenu().skin.getSkin().findStringTableEntry("protocol.connecting");
		} else if (!connected) {
			return manager.getPeerMenu().skin.getSkin().findStringTableEntry("protocol.not.connected");
		} else {
			return manager.getPeerMenu().skin.getSkin().findStringTableEntry("protocol.connected");
		}
	}

	protected void addMenuItems(InstanceMenu menu) {
	}

	/**
	 * Hands the lookup to the static getAccountIcon of the matching subclass; unknown protocol ids
	 * give null.
	 */
	protected static ImageIcon loadProtocolIcon(Class jarContext, int protocol, int state) {
		switch (protocol) {
			case AIM :
				return ExternalClientAIM.getAccountIcon(jarContext, state);
			case ICQ :
				return ExternalClientICQ.getAccountIcon(jarContext, state);
			case MSN :
				return ExternalClientMSN.getAccountIcon(jarContext, state);
			case YAHOO :
				return ExternalClientYahoo.getAccountIcon(jarContext, state);
			default :
				return null;
		}
	}

	/**
	 * A non-null icon is returned unchanged; otherwise the file is loaded as a resource next to
	 * jarContext, and the result stays null if that resource is absent.
	 */
	protected static ImageIcon loadIconIfMissing(Class jarContext, ImageIcon icon, String fileName) {
		if (icon == null) {
			URL url = jarContext.getResource(fileName);
			if (url != null) {
				Image image = Toolkit.getDefaultToolkit().createImage(url);
				if (image != null) {
					icon = new ImageIcon(image);
				}
			}
		}
		return icon;
	}

	public static String getProtocolName(int protocol) {
		switch (protocol) {
			case AIM :
				return ExternalClientAIM.getClientProtocolName();
			case ICQ :
				return ExternalClientICQ.getClientProtocolName();
			case MSN :
				return ExternalClientMSN.getClientProtocolName();
			case YAHOO :
				return ExternalClientYahoo.getClientProtocolName();
			default :
				return "";
		}
	}

	/**
	 * Picks the subclass from config.index; an unknown index gives null, so callers must check the
	 * result.
	 */
	protected static ExternalClient createClient(ExternalProtocolManager manager, NodeDescriptor config, boolean encodedPassword) {
		switch (config.index) {
			case AIM :
				return new ExternalClientAIM(manager, config, encodedPassword);
			case ICQ :
				return new ExternalClientICQ(manager, config, encodedPassword);
			case MSN :
				return new ExternalClientMSN(manager, config, encodedPassword);
			case YAHOO :
				return new ExternalClientYahoo(manager, config, encodedPassword);
			default :
				return null;
		}
	}

	protected void setNode(PeerNodeWrapper node) {
		this.node = node;
	}

	protected PeerNodeWrapper getNode3() {
		return node;
	}

	protected String getUsername() {
		return config.address;
	}

	public String getIdentifier() {
		return config.address;
	}

	protected String getPassword() {
		return config.alias;
	}

	/**
	 * config.secure holds the connect-at-start flag and config.autoConnect holds the reconnect
	 * flag; writeXml writes them as connect and reconnect.
	 */
	protected boolean isAutoConnect() {
		return config.secure;
	}

	protected void setAutoConnect(boolean mode) {
		config.secure = mode;
	}

	protected boolean isAutoReconnect() {
		return config.autoConnect;
	}

	protected void setAutoReconnect(boolean mode) {
		config.autoConnect = mode;
	}

	public String getClientName() {
		return getProtocolName() + " - " + getDisplayName();
	}

	/**
	 * E.g. nickname "Bob" with address "bob123" gives "Bob (bob123)"; an empty nickname or
	 * "BOB123" gives just "bob123".
	 */
	public String getDisplayName() {
		String name = getNickName();
		if (name.length() > 0 && !name.equalsIgnoreCase(config.address)) {
			return name + " (" + config.address + ")";
		}
		return config.address;
	}

	protected String getNickName() {
		String nickName = null;
		if (connection != null) {
			nickName = connection.getNickName();
		}
		return nickName != null ? nickName : "";
	}

	/**
	 * Connecting takes precedence over connected when both flags are set.
	 */
	protected int getConnectionState() {
		if (connecting) {
			return CONNECTING;
		}
		if (connected) {
			return ExternalClient.CONNECTED;
		}
		return NOT_CONNECTED;
	}

	protected boolean isOnline() {
		if (connection == null) {
			return false;
		}
		return connection.isOnline();
	}

	// derives a 24-byte key from the username and protocol
	private byte[] getCipherKey() throws Exception {
		// E.g. address "bob" with protocol 10 gives "bob310", six characters, doubled to 12 and
		// then 24, and the first 24 UTF-8 bytes form the key.
		String seed = config.address + config.address.length() + getProtocol();
		while (seed.length() < 24) {
			seed = seed + seed;
		}
		while (seed.length() < 24) {
			seed = seed + seed;
		}
		byte[] ret = seed.getBytes("utf-8");
		byte[] raw = new byte[24];
		System.arraycopy(ret, 0, raw, 0, 24);
		return raw;
	}

	/**
	 * Reverses encryptPassword: hex decoding, then decryption with the same derived key; any
	 * failure yields an empty password.
	 */
	private String decryptPassword(String password) {
		try {
			byte data[] = BitStream.decodeHexString(password);
			data = Toolbox.decryptData(data, getCipherKey());
			return new String(data);
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * Encrypts the current password and hex-encodes it; any failure returns null, which writeXml
	 * then passes to xmlEncode.
	 */
	private String encryptPassword() {
		try {
			String password = getPassword();
			byte data[] = password.getBytes();
			data = Toolbox.encryptData(data, getCipherKey());
			return BitStream.encodeHexString(data);
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Returns at once if a connect is already running or the connection is online, so repeated
	 * calls don't queue extra work.
	 */
	protected void connect2(boolean block) {
		System.getSecurityManager().checkPermission(new QnextPermission("Universal IM connect()"));
		if (connecting) {
			return;
		}
		if (connection.isOnline()) {
			return;
		}
		// Setting the flag and notifying wakes the run loop; with block set, the caller then waits
		// up to the connect timeout for the connection to come online.
		synchronized (this) {
			wantConnected = true;
			notifyAll();
			if (block) {
				waitForOnlineState(true);
			}
		}
	}

	/**
	 * Connects the account as connect2 does; blocking, it waits for the account to be online also
	 * while a connection that was started before is still being made.
	 */
	protected void login(boolean block) {
		connect2(false);
		if (block) {
			waitForOnlineState(true);
		}
	}

	/**
	 * Only records the request; the run loop does the actual disconnect and persistence.
	 */
	protected void disconnect2() {
		System.getSecurityManager().checkPermission(new QnextPermission(
				"Universal IM disconnect()"));
		synchronized (this) {
			wantConnected = false;
			notifyAll();
		}
	}

	/**
	 * While connected or connecting the status goes to the server; all exceptions are swallowed,
	 * so a failed send still leaves the icon refresh skipped.
	 */
	protected void setStatus(int status, String message) {
		try {

			if (getConnectionState() != NOT_CONNECTED) {
				// The online status is always sent with a null message.
				if (status == STATE_ONLINE) {
					message = null;
				}
				connection.setStatus(status, message);
			}
			// Offline is never stored, so after a reconnect run restores the last non-offline
			// status and message.
			if (status != STATE_OFFLINE) {
				config.level = status;
				config.token = message;
			}
			manager.refreshIconLater(this);

		} catch (Exception e) {
		}
	}

	protected PendingMessageQueue eventQueue = new PendingMessageQueue(this);

	/**
	 * The dialog is built lazily on the UI thread through Toolbox.invokeLater and reused for every
	 * later notice.
	 */
	private void postAdminNotice(final boolean isBoot, final String message) {
		Toolbox.invokeLater(new Runnable() {
			public void run() {
				if (notifier == null) {
					notifier = new ProtocolAdminDialog(manager.getPeerMenu());
				}
				notifier.showMessage(ExternalClient.this, isBoot, message);
			}
		});
	}

	public void setGlobalState(int state, String globalMessage) {
	}

	public void showAddFriend() {
		ProtocolMenuListener.showAddFriendDialog(null, manager, this, null);
	}

	/**
	 * Re-adds the buddy only if the removal fully succeeded, passing isAuth true so an id that is
	 * still listed returns ADD_EXISTS.
	 */
	public void moveToFriends(int nodeID) {
		PeerNodeWrapper wrapper = getMenuApi().getNode(nodeID);
		if (removeBuddy(wrapper, false)) {
			addBuddy(((ExternalPeerNode) wrapper.getPeerNodeSubscriber())
					.getNodeIdentifier(), null, "", true);
		}
	}

	public void removeFriend(int nodeID, boolean requestAuth) {
		removeBuddy(getMenuApi().getNode(nodeID), requestAuth);
	}

	/**
	 * Removes the buddy from every group int__2 lists for it; the first exception returns false at
	 * once and leaves the node in subscriberMap.
	 */
	private boolean removeBuddy(PeerNodeWrapper wrapper, boolean requestAuth) {
		try {
			lock.waitForLock();
			ExternalPeerNode node = (ExternalPeerNode) wrapper
					.getPeerNodeSubscriber();
			Enumeration enma = connection.getBuddyList().int__2(node.getNodeIdentifier());
			while (enma.hasMoreElements()) {
				try {
					String buddy = (String) enma.nextElement();
					connection.removeBuddy(node.getNodeIdentifier(), buddy);
				} catch (Exception e) {
					e.printStackTrace();
					return false;
				}
			}
			subscriberMap.removeNode(node);
			if (requestAuth) {
				// The server configuration is pushed only when requestAuth is set.
				sendConfig();
			}
			return true;
		} finally {
			lock.releaseLock();
		}
	}

	/**
	 * Registering the node lets the manager deliver events it held for that buddy.
	 */
	private void addSubscriber(ExternalPeerNode node) {
		subscriberMap.addNode(node);
		getManager().resolvePendingEvents(node);
	}

	/**
	 * The status changes to 1 only if sendMessage reports success; on a failed send or an
	 * exception it is left as it was.
	 */
	protected void acceptAuthorization(AuthorizationReceived authorization) {
		if (authorization == null) {
			return;
		}
		try {
			com.bravirel.jbuddy.k m = com.bravirel.jbuddy.p.a(5,
					connection, authorization.getUser(), "");
			if (connection.sendMessage(m)) {
				authorization.setStatus(1);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	protected void denyAuthorization(AuthorizationReceived authorization) {
		if (authorization == null) {
			return;
		}
		try {
			com.bravirel.jbuddy.k m = com.bravirel.jbuddy.p.a(6, connection,
					authorization.getUser(), "");
			if (connection.sendMessage(m)) {
				authorization.setStatus(2);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	protected AuthorizationList receivedAuthorizations = null;
	protected AuthorizationSentList sentAuthorizations = null;

	/**
	 * A new id is added to the "General" group and given a persistent node; an id that is already
	 * a buddy ends here only when isAuth is set, otherwise it still records an authorization
	 * request.
	 */
	protected int addBuddy(String nodeID, String qnextGroup, String message, boolean isAuth) {
		try {
			if (nodeID.equalsIgnoreCase(getUsername())) {
				return ADD_SELF;
			}
			if (!isBuddy(nodeID)) {
				if (connection.addBuddy(nodeID, null, "General")) {
					y buddy = connection.getBuddyList().a(
							"General", nodeID);
					if (buddy != null) {
						NodeIdentity ident = new NodeIdentity(buddy.case_(), buddy.else_(),
								buddy.int__2(), buddy.b());
						ExternalPeerNode node = new ExternalPeerNode(this, ident, true);
						addSubscriber(node);
						if (qnextGroup != null) {
							node.setLocalGroup(qnextGroup);
						}
					}
					sendConfig();
				}
			} else {
				if (isAuth) {
					return ADD_EXISTS;
				}
			}
			// Repeat requests reuse the earlier record, and canRequest decides whether another
			// request is allowed before the count is raised.
			AuthorizationSent sent = sentAuthorizations.findByUser(nodeID);
			if (sent != null) {
				if (!sent.canRequest()) {
					return ADD_REQUEST_CAP;
				}
			} else {
				sent = new AuthorizationSent(nodeID, message);
				sentAuthorizations.add(sent);
			}
			// The count goes up even for a first request, so a new record starts at 1.
			sent.setRequestCount(sent.getRequestCount() + 1);
			if (ProtocolMenuListener.serverListUpdater != null) {
				ProtocolMenuListener.serverListUpdater.onSentChanged(this);
				ProtocolMenuListener.serverListUpdater.selectSent(this, sent);
			}

			return ADD_SUCCESS;
		} catch (Exception e) {
			e.printStackTrace();
			return ADD_FAILED;
		}
	}

	/**
	 * Asynchronous sends start a new thread for each message; synchronous sends run the pump's run
	 * method on the caller's thread.
	 */
	public void sendMessage(String user, String message, boolean async) {
		MessagePump pump = new MessagePump(user, message);
		if (async) {
			pump.start();
		} else {
			pump.run();
		}
	}

	public void sendTyping(PeerNodeWrapper peerNode, boolean typing) {
		TypingPump pump = new TypingPump(peerNode, typing);
		pump.start();
	}

	/**
	 * Typing notices from users without a node are dropped.
	 */
	private void processTyping2(String imUser, boolean typing) {
		ExternalPeerNode senderNode = subscriberMap.getNode(imUser);
		if (senderNode != null) {
			((MessageNode) getMenuApi().getPeerNodeMenu(
					"Instant Message")).processTyping(senderNode.getWrapper(),
							typing);
		}
	}

	/**
	 * Returns false, dropping the message, when the sender is unknown and the menu does not allow
	 * visitors.
	 */
	private boolean handleInstantMessage(com.bravirel.jbuddy.k message) {
		// Any incoming message clears the sender's typing indicator first.
		processTyping2(message.for_(), false);
		MessageNode messageMenu = (MessageNode) getMenuApi().getPeerNodeMenu("Instant Message");
		MessageWrapper msg = new MessageWrapper(message.new_().trim(), 1, 0, false, 0);
		msg.messageTime = message.byte_();
		if (msg.messageTime == null) {
			msg.setMessageTime();
		}
		ExternalPeerNode senderNode = subscriberMap.getNode(message.for_());
		// Unknown senders get a node in the default group created with false, unlike buddy-list
		// nodes, which pass true.
		if (senderNode == null) {
			if (!messageMenu.getAllowVisitors()) {
				return false;
			}
			NodeIdentity ident = new NodeIdentity(message.for_(), message.for_(), DEFAULT_GROUP,
					1);
			senderNode = new ExternalPeerNode(this, ident, false);
			addSubscriber(senderNode);
		}
		msg.message = messageMenu.processInstantMessage(
				senderNode.getWrapper(), false).markUrls(msg.message);
		NodeEvent event = new NodeEvent(messageMenu, msg, senderNode.getWrapper()
				.getUID());
		// A sound plays only if sounds are enabled and isSoundRequired agrees for this node.
		boolean sound = messageMenu.getPlaySound();
		if (sound) {
			sound = messageMenu.isSoundRequired(senderNode.getWrapper().getUID());
		}
		if (sound) {
			SoundEffects.play("Instant Message");
		}
		getMenuApi().addEvent(event);
		if (messageMenu != null) {
			messageMenu.nodeUpdate(senderNode.getWrapper().getUID(), true);
		}
		return true;
	}

	/**
	 * The request is always stored; it is queued as an event only when the server list window
	 * isn't showing this client.
	 */
	private void handleAuthorizationRequest(com.bravirel.jbuddy.k message) {
		AuthorizationReceived received = new AuthorizationReceived(message
				.for_(), "", message.new_());
		receivedAuthorizations.add(received);
		SoundEffects.play(AUTH_REQUEST_LABEL);
		if (ProtocolMenuListener.serverListUpdater != null) {
			ProtocolMenuListener.serverListUpdater.onReceivedChanged(this);
			ProtocolMenuListener.serverListUpdater.onSentAdded(this);
			if (ProtocolMenuListener.serverListUpdater.getClient() == this
					&& ProtocolMenuListener.serverListUpdater.isShowing()) {
				return;
			}
		}
		eventQueue.add(new AuthorizeMessage(this, "", received));
	}

	/**
	 * Types 99 and 98 are boot and non-boot notices; any other type is only printed when the
	 * protocol debug token is set.
	 */
	public void adminMessage(g_2 adaptor, com.bravirel.jbuddy.k message) {
		if (message.if__2() == 99
				|| message.if__2() == 98) {
			handleAdminMessage(
					message.if__2() == 99, message.new_());
			return;
		}
		if (getMenuApi().hasDebugToken("protocol")) {
			System.out.println("Admin Msg: " + getClientName() + " : " + message.new_() + " : " + message.if__2());
		}
	}

	private LockObject lock = new LockObject();

	/**
	 * A boot notice records its time and stops any pending reconnect, so scheduleReconnect will
	 * refuse to start one within the next initial delay.
	 */
	private void handleAdminMessage(boolean isBoot, String message) {
		try {
			lock.waitForLock();
			if (isBoot) {
				lastBootTime = System.currentTimeMillis();
				cancelReconnect();
			}
			postAdminNotice(isBoot, message);
		} finally {
			lock.releaseLock();
		}
	}

	/**
	 * Daemon thread that keeps calling connect2(true) until the client shuts down, a stop is
	 * requested, or the state leaves NOT_CONNECTED.
	 */
	private class Reconnector extends Thread {
		private boolean stopRequested = false;

		public Reconnector() {
			super(ExternalProtocolManager.getThreadGroup(), "External Client Reconnector: " + config.address);
			setDaemon(true);
		}

		public synchronized void requestStop() {
			stopRequested = true;
			notifyAll();
		}

		/**
		 * Checked both before and after each wait, so a stop or a successful connect during the
		 * wait prevents another attempt.
		 */
		private boolean shouldStop() {
			return shuttingDown || stopRequested || getConnectionState() != NOT_CONNECTED;
		}

		private void waitFor(long w) {
			synchronized (this) {
				try {
					wait(w);
				} catch (InterruptedException e) {
				}
			}
		}

		@Override
		public void run() {
			// E.g. the first attempt comes after 10 s, and every later one after 60 s.
			long wait = INITIAL_RECONNECT_DELAY_MS;
			if (getManager().getPeerMenu().hasDebugToken("protocol")) {
				System.out.println("Reconnect start: " + config.address);
			}
			while (!shouldStop()) {
				waitFor(wait);
				if (shouldStop()) {
					break;
				}
				if (getManager().getPeerMenu().hasDebugToken("protocol")) {
					System.out.println("Reconnection attempt: " + config.address);
				}
				// connect2(true) can block for up to the connect timeout, so attempts end up
				// spaced by at least the wait plus that time.
				wait = MAX_RECONNECT_DELAY_MS;
				connect2(true);
			}
			if (getManager().getPeerMenu().hasDebugToken("protocol")) {
				System.out.println("Reconnect end: " + config.address);
			}
		}
	}

	/**
	 * Only the first loss while connected is handled; the flag is cleared before the lock is
	 * released.
	 */
	public void connectionLost(g_2 adaptor, String message) {
		if (!connected) {
			return;
		}
		try {
			lock.waitForLock();
			// A loss message starting "USER BOOTED", in any case, counts as a boot, so
			// scheduleReconnect below returns without reconnecting.
			if (message.toUpperCase().startsWith("USER BOOTED")) {
				handleAdminMessage(true, message);
			}
			if (getMenuApi().hasDebugToken("protocol")) {
				System.out.println("Connection lost to server: " + getClientName() + " : " + message);
			}
			connected = false;
			manager.refreshIconLater(this);
			if (ProtocolMenuListener.serverListUpdater != null) {
				ProtocolMenuListener.serverListUpdater.onClientClosed(this);
			}
			if (ProtocolMenuListener.authorizationHandler != null) {
				ProtocolMenuListener.authorizationHandler.onClientRemoved(this);
			}
			subscriberMap.removeAllNodes();
			// The lost connection is replaced by a new one with the same account data, so later
			// connects start fresh.
			connection = c_2.if__3(this, config.index,
					config.address, config.alias);
		} finally {
			lock.releaseLock();
		}
		// Called outside the lock; it only starts a Reconnector if reconnect is enabled, a
		// connection is still wanted, none is running, and no boot happened recently.
		scheduleReconnect();
	}

	/**
	 * A nonzero getProtocol() on the identity is treated as the buddy being online and zero as
	 * offline.
	 */
	public void incomingBuddy(g_2 adaptor, y buddy) {
		try {
			lock.waitForLock();
			NodeIdentity newIdent = new NodeIdentity(buddy.case_(), buddy.else_(),
					buddy.int__2(), buddy.b());
			ExternalPeerNode found = subscriberMap.getNode(newIdent.getIdentifier());
			if (found == null) {
				ExternalPeerNode node = new ExternalPeerNode(this, newIdent, true);
				addSubscriber(node);
				// New nodes start as they are and are only marked online when the value is
				// nonzero.
				if (newIdent.getProtocol() != 0) {
					getMenuApi().setNodeOnline(node.getWrapper().getUID(), true);
				}
			} else {
				if (!found.isOnline()) {
					if (newIdent.getProtocol() != 0) {
						getMenuApi().setNodeOnline(found.getWrapper().getUID(), true);
					}
				} else {
					// Existing nodes switch online when the value is nonzero and offline when it
					// is zero; otherwise their online flag is left alone.
					if (newIdent.getProtocol() == 0) {
						getMenuApi().setNodeOnline(found.getWrapper().getUID(), false);
					}
				}
				// A buddy that appears online completes an active sent authorization by setting
				// its status to 1.
				if (newIdent.getProtocol() != 0) {
					AuthorizationSent auth = sentAuthorizations.findByUser(newIdent.getIdentifier());
					if (auth != null && auth.isActive()) {
						auth.setStatus(1);
						if (ProtocolMenuListener.serverListUpdater != null) {
							ProtocolMenuListener.serverListUpdater.onSentChanged(this);
						}
					}
				}
				found.setDescriptor(newIdent);
				// Every update of a known buddy stores the new identity and posts a FriendEvent
				// for its node.
				getManager().getPeerMenu().postEvent(new FriendEvent(found.getWrapper().getUID(), 7));
			}
		} finally {
			lock.releaseLock();
		}
	}

	/**
	 * Types 0 to 2 are shown as messages, 7 is an authorization request, 10 and 11 are typing
	 * start and stop; TypingPump sends the same two codes.
	 */
	public void incomingMessage(g_2 adaptor, com.bravirel.jbuddy.k message) {
		try {
			lock.waitForLock();

			switch (message.if__2()) {
				case 0 :
				case 1 :
				case 2 :
					handleInstantMessage(message);
					break;
				case 7 :
					handleAuthorizationRequest(message);
					break;
				case 10 :
				case 11 :
					processTyping2(message.for_(), message.if__2() == 10);
					break;
				default :
					if (getMenuApi().hasDebugToken("protocol")) {
						System.out.println("Standard Msg (" + message.if__2() + "): " + getClientName() + " : " + message.new_());
						System.out.println("From '" + message.for_() + "' to '" + message.case_() + "'");
					}
			}
		} finally {
			lock.releaseLock();
		}
	}

	/**
	 * The password is written encrypted and hex-encoded; the key depends on username and protocol,
	 * so decryptPassword can read it back only for the same account.
	 */
	protected void writeXml(StringBuffer buf) {
		buf.append("<protocol>");
		buf.append("<id>" + getProtocol() + "</id>");
		buf.append("<username>" + Utility.xmlEncode(getUsername()) + "</username>");
		buf.append("<password>" + Utility.xmlEncode(encryptPassword()) + "</password>");
		buf.append("<connect>" + config.secure + "</connect>");
		buf.append("<reconnect>" + config.autoConnect + "</reconnect>");
		buf.append("<state>" + config.level + "</state>");
		buf.append("</protocol>");
	}

	/**
	 * Holds the monitor but waits in 500 ms steps, which frees it; returns false if the state
	 * hasn't been reached after about 20 s.
	 */
	private boolean waitForOnlineState(boolean state) {
		long startTime = System.currentTimeMillis();
		synchronized (this) {
			while (connection.isOnline() != state) {
				if (System.currentTimeMillis() - startTime > CONNECT_TIMEOUT_MS) {
					return false;
				}
				try {
					wait(POLL_DELAY_MS);
				} catch (InterruptedException e) {
				}
			}
		}
		return true;
	}

	/**
	 * Adds a persistent node for every buddy in every group that has no node yet; existing nodes
	 * are left untouched.
	 */
	private void syncBuddies() {
		try {
			lock.waitForLock();
			Enumeration topEnma = connection.getBuddyList().new__2();
			while (topEnma.hasMoreElements()) {
				String group = (String) topEnma.nextElement();
				Enumeration enma = connection.getBuddyList().new_(group);
				while (enma.hasMoreElements()) {
					y buddy = (y) enma.nextElement();
					ExternalPeerNode found = subscriberMap.getNode(buddy.case_());
					if (found == null) {
						NodeIdentity ident = new NodeIdentity(buddy.case_(),
								buddy.else_(), buddy.int__2(), buddy.b());
						addSubscriber(new ExternalPeerNode(this, ident, true));
					}
				}
			}
		} finally {
			lock.releaseLock();
		}
	}

	/**
	 * Returns false when connect() fails or throws, or when the connection isn't online within the
	 * timeout; success sets connected and stops any reconnector.
	 */
	private synchronized boolean doConnect() {
		try {
			syncBuddies();
			// The flag is cleared in finally, so the icon is refreshed both when the attempt
			// starts and when it ends, whatever the outcome.
			connecting = true;
			manager.refreshIconLater(this);
			if (connection != null) {
				try {
					if (!connection.connect()) {
						return false;
					}
				} catch (Throwable e) {
					e.printStackTrace();
					return false;
				}
				if (!waitForOnlineState(true)) {
					return false;
				}
				connected = true;
				cancelReconnect();
				return true;
			}
			return false;
		} finally {
			connecting = false;
			manager.refreshIconLater(this);
		}
	}

	/**
	 * Runs only once per client: later calls return at once because shuttingDown is already set.
	 */
	protected synchronized void stopClient() {
		if (connection == null) {
			return;
		}
		if (shuttingDown) {
			return;
		}
		shuttingDown = true;
		eventQueue.stop();
		// disconnect2 wakes the run loop, and the wait that follows frees the monitor so that loop
		// can disconnect and save its data.
		disconnect2();
		waitForOnlineState(false);
	}

	/**
	 * Asks the buddy list through a(imaddr); any count above zero counts as a buddy.
	 */
	protected boolean isBuddy(String imaddr) {
		return connection.getBuddyList().a(imaddr) > 0;
	}

	/**
	 * Only ICQ and AIM connections push their configuration; other protocols return true without
	 * sending anything.
	 */
	protected boolean sendConfig() {
		try {
			if (connection.getProtocol() == ExternalClient.ICQ) {
				((d_2) connection)
						.sendConfigToServer();
			} else if (connection.getProtocol() == ExternalClient.AIM) {
				((z) connection)
						.sendConfigToServer();
			}
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	private void dumpBuddyList(a_2 blist) {
		System.out.println("List Display: " + blist.int_());
		Enumeration enma = blist.new__2();
		while (enma.hasMoreElements()) {
			String group = (String) enma.nextElement();
			System.out.println("\tGroup - " + group);
			Enumeration enma2 = blist.new_(group);
			while (enma2.hasMoreElements()) {
				System.out.println("\t\tBuddy - " + enma2.nextElement());
			}
		}
	}

	/**
	 * E.g. a loss 5 s after a boot notice starts no Reconnector, since 5 s is under the 10 s
	 * limit.
	 */
	private void scheduleReconnect() {
		if (!isAutoReconnect()) {
			return;
		}
		if (!wantConnected) {
			return;
		}
		if (reconnector != null) {
			return;
		}
		if (System.currentTimeMillis() - lastBootTime <
				INITIAL_RECONNECT_DELAY_MS) {
			return;
		}
		reconnector = new Reconnector();
		reconnector.start();
	}

	/**
	 * Drops the reference even when no Reconnector exists, so scheduleReconnect can start a new
	 * one later.
	 */
	private void cancelReconnect() {
		if (reconnector != null) {
			reconnector.requestStop();
		}
		reconnector = null;
	}

	/* (non-Javadoc)
	 * @see java.lang.Runnable#run()
	 */
	@Override
	public synchronized void run() {
		// Stops at once if there is no connection; otherwise each pass waits until the requested
		// and actual states differ or shutdown begins.
		while (true) {
			if (connection == null) {
				if (getManager().getPeerMenu().hasDebugToken("protocol")) {
					System.out.println("No client instance - client aborting: " + getClientName());
				}
				return;
			}
			// wait() frees the monitor, which lets connect2, disconnect2 and stopClient change the
			// flags and notify.
			while ((wantConnected == connection.isOnline()) && !shuttingDown) {
				try {
					wait();
				} catch (InterruptedException e) {
				}
			}
			if (wantConnected != connection.isOnline()) {
				if (getManager().getPeerMenu().hasDebugToken("protocol")) {
					System.out.println("Change in connection status request: " + getClientName() + " set to " + wantConnected);
				}
			}
			if (wantConnected) {
				if (!doConnect()) {
					if (getManager().getPeerMenu().hasDebugToken("protocol")) {
						System.out.println("Connection failed for: " + getClientName());
					}
					// A failed connect clears the request so the loop doesn't retry straight away;
					// later retries come only from the Reconnector or a new connect2.
					wantConnected = false;
					continue;
				}
				// After connecting, the last stored status and message are sent to the server.
				setStatus(config.level, config.token);
				if (getManager().getPeerMenu().hasDebugToken("protocol")) {
					System.out.println("Connected: " + getClientName());
				}
				continue;
			} else {
				if (connection.isOnline()) {
					connection.disconnect();
					waitForOnlineState(false);
					if (getManager().getPeerMenu().hasDebugToken("protocol")) {
						System.out.println("Disconnected: " + getClientName());
					}
					// For MSN a manual disconnect also runs connectionLost, which clears the nodes
					// and replaces the connection; no reconnect follows because wantConnected is
					// false.
					if (connection.getProtocol() == MSN) {
						connectionLost(connection, "Manual Disconnect");
					}
				}
			}
			// On shutdown the two authorization lists and the event queue are stored under their
			// keys, and waiters are woken before the loop ends.
			if (shuttingDown) {
				manager.getPeerMenu().setInstanceData(getReceivedDataKey(), receivedAuthorizations, false);
				manager.getPeerMenu().setInstanceData(getSentDataKey(), sentAuthorizations, false);
				manager.getPeerMenu().setInstanceData(getServerDataKey(), eventQueue, false);
				notifyAll();
				break;
			}
		}
	}

	/**
	 * Sends a typing start (10) or stop (11) on its own thread; nothing is sent if the target is
	 * offline.
	 */
	private class TypingPump extends Thread {
		private PeerNodeWrapper target;
		private boolean typing;

		public TypingPump(PeerNodeWrapper target, boolean typing) {
			super(ExternalProtocolManager.getThreadGroup(), "Protocol Server Asynchronous Typing Message Pump");
			this.target = target;
			this.typing = typing;
		}

		@Override
		public void run() {
			if (!target.isOnline()) {
				return;
			}
			try {
				ExternalPeerNode node = (ExternalPeerNode) target.getPeerNodeSubscriber();
				com.bravirel.jbuddy.k message = com.bravirel.jbuddy.p.a(typing ? 10 :
						11, connection, node.getNodeIdentifier(), "");
				// The notice is only sent once the connection reports at least one message sent.
				if (connection.numberOfMessagesSent() > 0) {
					connection.sendMessage(message);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Runs one sendIM call; exceptions are printed and not reported to the caller.
	 */
	private class MessagePump extends Thread {
		private String recipient, text;

		public MessagePump(String recipients, String text) {
			super(ExternalProtocolManager.getThreadGroup(), "Protocol Server Asynchronous Message Pump");
			this.recipient = recipients;
			this.text = text;
		}

		@Override
		public void run() {
			try {
				connection.sendIM(recipient, text);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
