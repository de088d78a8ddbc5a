package qnext.peernode.message.external;

import com.zalrelix.skin.InstanceToolIcon;
import com.zalrelix.utility.Toolbox;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.swing.JFrame;

import qnext.client.implement.PeerNodeMenu;
import qnext.client.pending.NodeEventPersist;
import qnext.client.pending.PeerNodeEventPersist;
import qnext.client.user.NodeEvent;
import qnext.services.api.PeerMenuAPI;
import qnext.services.peernode.PeerNodePersistListener;
import qnext.services.peernode.PeerNodeWrapper;

/**
 * This class manages the gateway services to external
 * instant messaging services such as AIM, MSN, ICQ and Yahoo
 */
public class ExternalProtocolManager implements PeerNodePersistListener {

    /**
     * Slots for the protocol icons in the launch bar.
     * There are a specific number of slots, one for each
     * protocol
     */
    public static final int SLOT_0 = 0;
    /**
     * Slot indices run 0 to PROTOCOL_COUNT - 1 and index PROTOCOL_CODES and the icons array.
     */
    public static final int SLOT_1 = 1;
    public static final int SLOT_2 = 2;
    public static final int SLOT_3 = 3;


    /**
     * Must equal the length of PROTOCOL_CODES; setIcons and slotForCode loop this many times.
     */
    public static final int PROTOCOL_COUNT = 4;

    /**
     * Default assignments of protocols to slots
     */
    protected static final int[] PROTOCOL_CODES = new int[] {
        10, // AIM
		40, // Yahoo
        30, // MSN
		20  // ICQ
    };

    /**
     * Client property keys set on each icon: the slot index and the protocol code of that slot.
     */
    protected static final String INDEX_PROPERTY = "ProtocolIndex";
    protected static final String VALUE_PROPERTY = "ProtocolValue";

    /**
     * Synchronized list; loops over it also lock it so that adds and removes cannot interleave
     * with iteration.
     */
    private List clients = Collections.synchronizedList(new ArrayList());
    private InstanceToolIcon[] icons = null;

    protected ProtocolMenuListener iconListener = new ProtocolMenuListener(this);

    /**
     * Thread group for the external protocol threads
     */
    private static ThreadGroup threadGroup = new ThreadGroup("Acme External Protocols");

    /**
     * The API for accessing the running instance
     */
    private PeerMenuAPI peerMenu = null;

    /**
     * List of settings that must be maintained locally, unique
     * to this running instance
     */
    protected LocalDisplayList displayList = null;

	/**
	 * List of options that must be maintained locally, unique
	 * to this running instance (see above)
	 */
	protected LocalOptionList optionList = null;

    /**
     * Persisted events whose contact node has not appeared yet; they are written back out by
     * setEvents until resolved.
     */
    private List pendingEvents = Collections.synchronizedList(new ArrayList());

    /**
     * Construct a protocol manager.
     * @param menu peerMenu for accessing the running instance
     */
    public ExternalProtocolManager(PeerMenuAPI menu) {
        peerMenu = menu;
        // Registers for pending event persistence, so setEvents and restoreEvent are called with
        // this manager's ID.
        PeerNodeEventPersist.addListener(this);
        // Runs after peerMenu is set, since initLocalLists reads and writes instance data through
        // it.
        initLocalLists();
    }

    protected PeerMenuAPI getPeerMenu() {
        return peerMenu;
    }

    /**
     * Connect the account of the named protocol, showing the
     * status dialog when it is not online
     */
    public boolean connectAccount(JFrame parent, String protocolName) {
        /**
         * Search accounts of this protocol
         */
        int protocol = codeForName(protocolName);
        // Only the first account of a protocol is used; the dialog keeps at most one per protocol.
        Object[] accts = getClientsByProtocol(protocol);
        if (accts.length > 0) {
			/**
			 * Protocol specifies account - connect to it
			 */
			ExternalClient client = (ExternalClient) accts[0];
			// The status dialog may create or connect the account, so isOnline is read again
			// afterwards.
			if (!client.isOnline()) {
				/**
				 * If user closes this dialog use the return result
				 * to determine success
				 */
				iconListener.showStatusDialog(parent, protocol);
			}
			return client.isOnline();
        }
        /**
         * No valid account
         */
        iconListener.showStatusDialog(parent, protocol);
		// Looked up again because the dialog may have added an account.
		accts = getClientsByProtocol(protocol);
		if (accts.length > 0) {
			return ((ExternalClient) accts[0]).isOnline();
		}
        return false;
    }

    /**
     * Opens the add friend dialog only when the protocol's first account is online; otherwise does
     * nothing.
     */
    public void showMessage(JFrame parent, String protocolName, String username) {
        Object[] accts = getClientsByProtocol(codeForName(protocolName));
        if (accts.length > 0) {
            ExternalClient client = (ExternalClient) accts[0];
            if (client.isOnline()) {
                ProtocolMenuListener.showAddFriendDialog(parent, this, client, username);
            }
        }
    }

    public static ThreadGroup getThreadGroup() {
        return threadGroup;
    }

    /**
     * Attach icons to their slots for the application
     * Note, there will be a maximum of four.
     */
    public void setIcons(InstanceToolIcon[] toolIcons) {
        // A null array is ignored and keeps any earlier icons. A non-null array must hold at least
        // PROTOCOL_COUNT entries, though single entries may be null.
        if (toolIcons != null) {
            icons = toolIcons;
            for (int i = 0; i < PROTOCOL_COUNT; i++) {
                if (icons[i] != null) {
                    icons[i].putClientProperty(INDEX_PROPERTY, new Integer(i));
                    icons[i].putClientProperty(VALUE_PROPERTY, new Integer(codeForSlot(i)));
                    icons[i].addMouseListener(iconListener);
                }
            }
            // Needs icons set; refreshIcon indexes the icons array without a null check.
            refreshIcons();
        }
    }

    /**
     * The protocol code assigned to each slot
     * @param slot
     * @return the protocol code
     */
    private int codeForSlot(int slot) {
        // For example, slot 2 gives code 30 and slot 3 gives code 20.
        return PROTOCOL_CODES[slot];
    }

    /**
     * Reverse of the above
     * @param code
     * @return the slot of the protocol code, or -1
     */
    private int slotForCode(int code) {
        // Returns -1 for any unknown code; for example, code 40 gives slot 1.
        for (int i = 0; i < PROTOCOL_COUNT; i++) {
            if (codeForSlot(i) == code) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Matching ignores case; unknown names give -1, which matches no client or slot.
     */
    private int codeForName(String name) {
        if (name.equalsIgnoreCase("icq")) {
            return 20;
        } else if (name.equalsIgnoreCase("msn")) {
            return 30;
        } else if (name.equalsIgnoreCase("aim")) {
            return 10;
        } else if (name.equalsIgnoreCase("yahoo")) {
            return 40;
        }
        return -1;
    }

    protected InstanceToolIcon getIcon(int code) {
        int slot = slotForCode(code);
        if (slot >= 0) {
            return icons[slot];
        }
        return null;
    }

    /**
     * Update the chosen icon for the current state
     */
    private void refreshIcon(int protocol) {
        // Only called with the four known codes, so slot is never -1 here.
        int slot = slotForCode(protocol);

        Object[] clients = getClientsByProtocol(protocol);
        ExternalClient client = null;
        if (clients.length > 0) {
            client = (ExternalClient) clients[0];
        }

        // Uses the live client's icon when an account exists, and otherwise the protocol icon for
        // the status from getClientStatus, which is 1 when there is no client.
        if (icons[slot] != null) {
            if (client != null) {
                icons[slot].setIcon(client.getIcon());
            } else {
                icons[slot].setIcon(ExternalClient.loadProtocolIcon(getClass(), protocol,
                    getClientStatus(protocol)));
            }
            icons[slot].setToolTipText(buildTooltip(protocol));
        }
    }

    /**
     * Forward a protocol name to the icon listener
     */
    private void handleClick(String accountName) {
        int code = codeForName(accountName);
        if (code >= 0) {
            iconListener.receiveMessages(code);
        }
    }

    /**
     * Update all icons for the current state
     */
    private void refreshIcons() {
        // Refreshes all four protocols; the order does not matter because each one updates only
        // its own slot.
        refreshIcon(20);
        refreshIcon(30);
        refreshIcon(10);
        refreshIcon(40);
    }

    public void reconnectAll() {
        synchronized(clients) {
            // Holding the list lock keeps the size and indices stable while every client
            // reconnects.
            for (int i = 0; i < getClientCount(); i++) {
                getClient(i).connect2(true);
            }
        }
    }

    public ExternalClient addClient(NodeDescriptor node, boolean bAccountData) {
        if (!node.isValid()) {
            /**
             * Reject invalid account data
             */
            return null;
        }
        synchronized(clients) {
            // Duplicates are matched by protocol and username, ignoring case.
            if (findClient(node.index, node.address) != null) {
                /**
                 * Avoid duplicate accounts
                 */
                return null;
            }

			// createClient may return null, in which case no node or subscriber is set up.
			ExternalClient client = ExternalClient.createClient(this, node, bAccountData);
			if (client != null) {
				 clients.add(client);
				 client.start();
			 }
			if (client == null) {
				return null;
			}
			// The node is wrapped and added before setNode so the client can reach its node after
			// this.
			PeerNodeWrapper peer = peerMenu.createNode(client);
			peerMenu.addProtocolNode(peer);
			client.setNode(peer);
			/**
		     * Have protocol client subscribe to peerMenu events
		     */
			peerMenu.addClientSubscriber(client);
			client.initialize2(true);

			return client;
        }
    }

    /**
     * Unsubscribes and stops the client before dropping it, so no events reach a stopped client.
     */
    public void removeClient(int protocol, String username) {
        ExternalClient client = findClient(protocol, username);
        if (client != null) {
            /**
			 * Stop the client receiving peerMenu events
			 */
			peerMenu.removeClientSubscriber(client);

			client.stopClient();
            /**
             * Forget the client and remove its node
             */
            clients.remove(client);
            client.node.remove();
        }
    }

    public ExternalClient findClient(int protocol, String username) {
        synchronized(clients) {
            for (int i = 0; i < clients.size(); i++) {
                ExternalClient client = (ExternalClient) clients.get(i);
                // Usernames match ignoring case, in line with the duplicate check in addClient.
                if ((client.getProtocol() == protocol)&&
                        (username.equalsIgnoreCase(client.getUsername()))) {
                    return client;
                }
            }
            return null;
        }
    }

    /**
     * Refresh the icon of the client's protocol on the Swing thread
     */
    protected void refreshIconLater(final ExternalClient client) {
        // Icons are Swing components, so client threads must hand updates to the Swing thread.
        Toolbox.invokeLater(new Runnable () {
            public void run() {
                refreshIcon(client.getProtocol());
            }
        });
    }

    /**
     * Get all Accounts of a Specified Type
     * @return list of accounts that applies
     */
    public Object[] getClientsByProtocol(int protocol) {
        ArrayList output = new ArrayList();
        synchronized(clients) {
            for (int i = 0; i < clients.size(); i++) {
                ExternalClient client = (ExternalClient) clients.get(i);
				if (client.getProtocol() == protocol) {
					output.add(client);
				}
            }
        }
        // Returns a snapshot that callers can use without holding the lock; it is empty, not null,
        // when nothing matches.
        return output.toArray();
    }

	public int getClientStatus(int protocol) {
        synchronized(clients) {
            for (int i = 0; i < clients.size(); i++) {
                ExternalClient client = (ExternalClient) clients.get(i);
                if (client.getProtocol() == protocol) {
                    return client.getConnectionState();
                }
            }
		    // Without a client of the protocol this gives 1, the same value the account dialog
		    // treats as disconnected.
		    return 1;
        }
	}

    /**
     * Build text for the icons tooltip
     * @param protocol internal designation of IM service
     * @return tooltip text
     */
    private String buildTooltip(int protocol) {
        /**
         * Start with the protocol name
         */
        String name = ExternalClient.getProtocolName(protocol);
        Object[] accounts = getClientsByProtocol(protocol);
        if (accounts.length == 0) {
            // Display prompt to add account
            return name + getPeerMenu().skin.getSkin().findStringTableEntry("protocol.no.account");
        }

        ExternalClient client = (ExternalClient) accounts[0];

        /**
         * Next tip is about the status of this account
         */
        name += client.getConnectionStatusText();
        /**
         * Followed by the account's display name
         */
        name += client.getDisplayName();
		return name;
    }

    public int getClientCount() {
        return clients.size();
    }

    /**
     * An index that is out of range gives null instead of an exception.
     */
    public ExternalClient getClient(int index) {
        try {
            return (ExternalClient) clients.get(index);
        } catch (Exception err) {
            return null;
        }
    }

    public Object[] getAllClients() {
        return clients.toArray();
    }

    /**
     * Writes each client's XML inside one external element, for example an empty
     * "<external></external>" when there are no clients.
     */
    public void appendState(StringBuffer sb) {
        synchronized(clients) {
            sb.append("<external>");
            for (int i = 0; i < clients.size(); i++) {
                ExternalClient client = (ExternalClient) clients.get(i);
                client.writeXml(sb);
            }
            sb.append("</external>");
        }
    }

    /**
     * Determine instance key for display state
     */
    private String getDisplayStateKey() {
        return "External:Protocol:Local:Display";
    }

	/**
     * Determine instance key for option state
     */
    private String getOptionStateKey() {
        return "External:Protocol:Local:Option";
    }

    public void saveState() {
        // Stores the local lists before the clients are stopped.
        peerMenu.setInstanceData(getDisplayStateKey(), displayList, false);
        peerMenu.setInstanceData(getOptionStateKey(), optionList, false);

        // The contacts' events are kept now: stopping the clients takes their nodes out of the
        // tree, on the connection's thread, before or after the account's data is written;
        // setEvents then hands on those whose contact is gone, each event once.
        List kept = Arrays.asList(setEvents());
        pendingEvents.clear();
        pendingEvents.addAll(kept);

        /**
         * Stop external clients
         */
        synchronized(clients) {
            for (int i = 0; i < getClientCount(); i++) {
                getClient(i).stopClient();
            }
        }
    }

    /**
     * Retrieve or maintain local display and option state
     */
    private void initLocalLists() {
        displayList = new LocalDisplayList();
        // Whatever was stored before is added into a new list, and that list is registered as the
        // live instance data.
        displayList.add(peerMenu.getInstanceData(getDisplayStateKey()));
        peerMenu.setInstanceData(getDisplayStateKey(), displayList, false);

		optionList = new LocalOptionList();
        optionList.add(peerMenu.getInstanceData(getOptionStateKey()));
        peerMenu.setInstanceData(getOptionStateKey(), optionList, false);
    }

	protected synchronized void resolvePendingEvents(ExternalPeerNode peer) {
        // Removing an entry shifts the later ones down, so i is stepped back to revisit the same
        // index.
        for (int i = 0; i < pendingEvents.size(); i++) {
            NodeEventPersist persist = (NodeEventPersist) pendingEvents.get(i);
            if (persist.uniquePath.equals(peer.getFullKey())) {
                // If the path and pending event match, resolve to this peer
                // If no handler is registered, do not remove
                PeerNodeMenu nodeMenu = peerMenu.getPeerNodeMenu(persist.handler);
                // Events whose handler is not registered stay pending and are saved again later.
                if (nodeMenu != null) {
                    nodeMenu.readNodeEvent(peer.getWrapper().getUID(), persist.data);
                    pendingEvents.remove(persist);
                    i--;
                }
            }
        }
	}

    /**
     * Keep a persisted event until the node of its contact appears
     */
    public void restoreEvent(NodeEventPersist persist) {
        pendingEvents.add(persist);
        // The IM connection may have listed the contact already (its node came before the restore)
        ArrayList peers = peerMenu.getUsers(false, false);
        for (int i = 0; i < peers.size(); i++) {
            Object subscriber = ((PeerNodeWrapper) peers.get(i)).getPeerNodeSubscriber();
            if (subscriber instanceof ExternalPeerNode)
                resolvePendingEvents((ExternalPeerNode) subscriber);
        }
    }

    public NodeEventPersist[] setEvents() {
        ArrayList list = new ArrayList();
        ArrayList allPeers = peerMenu.getUsers(false, false);
        for (int i = 0; i < allPeers.size(); i++) {
            PeerNodeWrapper peer = (PeerNodeWrapper) allPeers.get(i);
            // A stopping client's connection thread may take the node out of the tree meanwhile:
            // its subscriber is read once, and a node gone is passed over (saveState kept its events)
            Object subscriber = peer.getPeerNodeSubscriber();
            if (subscriber instanceof ExternalPeerNode) {
                String path = ((ExternalPeerNode) subscriber).getFullKey();
                Object[] events = peer.getEvents();
                for (int e = 0; e < events.length; e++) {
                    NodeEvent event = (NodeEvent) events[e];

                    // Persist the event when its handler writes data for it
                    Object toData = event.getHandler().writeNodeEvent(peer.getUID(), event);
                    if (toData != null) {
                        list.add(new NodeEventPersist(path, event.getHandler().getName(), toData));
                    }
                }
            }
        }

        /**
         * Pass the still unresolved pending events through to the save file, but those of a
         * contact and handler already listed from the tree
         */
        int listed = list.size();
        for (int i = 0; i < pendingEvents.size(); i++) {
            NodeEventPersist pending = (NodeEventPersist) pendingEvents.get(i);
            boolean found = false;
            for (int j = 0; j < listed && !found; j++) {
                NodeEventPersist persist = (NodeEventPersist) list.get(j);
                found = persist.uniquePath.equals(pending.uniquePath) && persist.handler.equals(pending.handler);
            }
            if (!found)
                list.add(pending);
        }

        NodeEventPersist[] output = new NodeEventPersist[list.size()];
        for (int i = 0; i < list.size(); i++) {
            output[i] = (NodeEventPersist) list.get(i);
        }
        return output;
    }

    /**
     * Fixed identifier for this persistence listener; changing it separates it from events saved
     * earlier.
     */
    public String getID() {
        return "Protocol.PendingEvents.Manager";
    }
}
