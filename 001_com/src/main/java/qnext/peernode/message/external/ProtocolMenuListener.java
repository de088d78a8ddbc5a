package qnext.peernode.message.external;

import com.zalrelix.skin.InstanceMenu;
import com.zalrelix.skin.InstanceMenuItem;
import com.zalrelix.skin.SkinMenu;
import com.zalrelix.skin.SkinPopupMenu;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

/**
 * This class is an Action and mouse listener for protocol components.
 */
public class ProtocolMenuListener extends MouseAdapter implements ActionListener {
	/**
	 * Command for connecting
	 */
	public static final int CONNECT = 1;

	/**
	 * Command for disconnecting
	 */
	public static final int DISCONNECT = 2;

	/**
	 * Command to add a friend
	 */
	public static final int ADD_FRIEND = 3;

	/**
	 * Command to set authorization
	 */
	public static final int AUTHORIZATION = 4;

	/**
	 * Command to set permissions
	 */
	public static final int PERMISSIONS = 5;

	/**
	 * Command to adjust properties
	 */
	public static final int PROPERTIES = 6;

	/**
	 * Command to receive messages
	 */
	public static final int RECEIVE = 7;

	/**
	 * Base command used for adjusting the status manually
	 */
	public static final int SUBMENU_BASE = 1000;

	/**
	 * Reference to the external protocol manager
	 */
	private ExternalProtocolManager model;

	/**
	 * Selected protocol
	 */
	private int selectedProtocol = 0;

	/**
	 * Reference to the authorization dialog
	 */
	protected static AuthorizationDialog serverListUpdater = null;

	/**
	 * Reference to the dialog to handle authorization
	 */
	protected static AuthViewDialog authorizationHandler = null;

	/**
	 * Main contstructor
	 * 
	 * @param model Reference to the external protocol manager
	 */
	public ProtocolMenuListener(ExternalProtocolManager model) {
		this.model = model;
	}

	/**
	 * Triggered on a mouse down
	 */
	public void mousePressed(MouseEvent e) {
		handlePopupTrigger(e);
	}

	/**
	 * Triggered on a mouse up
	 */
	public void mouseReleased(MouseEvent e) {
		handlePopupTrigger(e);
	}
	
	/**
	 * Handle left clicks by receiving queued messages or opening the account dialog
	 */
	public void mouseClicked(MouseEvent e) {
		if (SwingUtilities.isLeftMouseButton(e)) {
			// Only left clicks act here. Popups come through mousePressed and mouseReleased,
			// because the popup trigger fires on press on some platforms and on release on others.
			int protocol=((Integer) ((JComponent) e.getComponent()).getClientProperty("ProtocolValue"));
			Object clients[] = model.getClientsByProtocol(protocol);
			ExternalClient primary = null;
			// Only the first client of a protocol is used. A non-empty queue opens its next
			// message, and any other case falls through to the account dialog.
			if(clients.length > 0) {
				primary = (ExternalClient) clients[0];
				// If there is a queue
				if(primary != null && primary.eventQueue.size()>0) {
					receiveMessages(protocol);	// Get messages
					return;
				}
			}
			
			// Otherwise show the account dialog
			showStatusDialog(null,protocol);
		}
	}

	/**
	 * Trigger the popup if needed
	 * 
	 * @param e The mouse event that occured
	 */
	private void handlePopupTrigger(MouseEvent e) {
		if (e.isPopupTrigger())
			showPopup(e);
	}

	/**
	 * Build the menu
	 * 
	 * @return The menu that was built
	 */
	private SkinPopupMenu buildMenu(int protocol) {
		SkinMenu skinMenu = model.getPeerMenu().skin.getSkin().skinMenu;
		SkinPopupMenu protocolMenu = new SkinPopupMenu();
		skinMenu.initializePopup(protocolMenu);

		Object clients[] = model.getClientsByProtocol(protocol);
		boolean hasClients = (clients.length > 0);
		// A client status of 0 counts as connected. Disconnect and Connect are offered only when
		// at least one client exists.
		boolean isConnected = (model.getClientStatus(protocol) == 0);

		if (hasClients) {
			if (isConnected)
				skinMenu.constructMenuItem("Menu.Protocol.Server.Disconnect",
						"???", this, protocolMenu, DISCONNECT);
			else
				skinMenu.constructMenuItem("Menu.Protocol.Server.Connect",
						"???", this, protocolMenu, CONNECT);
		}

		if(isConnected) {
			// This assumes that a connected status implies at least one client. If the list is
			// empty, this throws, and showPopup catches it, so no menu appears.
			ExternalClient primary = (ExternalClient) clients[0];
			if(primary.eventQueue.size()>0)
				skinMenu.constructMenuItem("Menu.Protocol.Server.Receive",
						"???", this, protocolMenu, RECEIVE);
			skinMenu.addSeparator(protocolMenu);
			skinMenu.constructMenuItem("Menu.Protocol.Server.Add.Friend", "???",
					this, protocolMenu, ADD_FRIEND);
			skinMenu.constructMenuItem("Menu.Protocol.Server.Authorization", "???",
					this, protocolMenu, AUTHORIZATION);
			skinMenu.constructMenuItem("Menu.Protocol.Server.Permissions", "???",
					this, protocolMenu, PERMISSIONS);
			skinMenu.addSeparator(protocolMenu);

			// Each status item the client adds here is expected to carry an id at or above
			// SUBMENU_BASE. performAction turns that id back into a status.
			InstanceMenu statusMenu = skinMenu.constructMenu(
					"Menu.Protocol.Server.Status", "???");

			primary.addMenuItems(statusMenu);
			protocolMenu.add(statusMenu);

		}

		// This separator sits above Properties only when something came before it. Properties is
		// always added, so the menu is never empty.
		if (skinMenu.countMenuItems(protocolMenu) > 0)
			skinMenu.addSeparator(protocolMenu);

		skinMenu.constructMenuItem("Menu.Protocol.Server.Properties", "???",
				this, protocolMenu, PROPERTIES);

		return protocolMenu;
	}

	/**
	 * Show the popup menu
	 * 
	 * @param e
	 *            The mouse event
	 */
	private void showPopup(MouseEvent e) {
		try {
			// The protocol is stored so that actionPerformed, which only receives the menu item,
			// knows which protocol the chosen item belongs to.
			selectedProtocol=((Integer) ((JComponent) e.getComponent()).getClientProperty("ProtocolValue"));
			SkinPopupMenu protocolMenu = buildMenu(selectedProtocol);
			if (protocolMenu != null) {
				if (e.getComponent().isVisible()) {
					protocolMenu.show(e.getComponent(), e.getX(), e.getY());
				}
			}
		} catch (Exception ex) {
			// Any failure while building or showing the menu is printed and swallowed. A bad
			// ProtocolValue property or a missing client gives no popup and no error to the
			// caller.
			ex.printStackTrace();
		}
	}

	/**
	 * Show the protocol authorization dialog
	 */
	static protected synchronized void updateClient(ExternalClient client) {
		// One dialog is shared by every client. It is created lazily, with the menu API of the
		// first client that asks, and this method is synchronized so only one gets built.
		if (serverListUpdater == null)
			serverListUpdater = new AuthorizationDialog(
					client.getMenuApi());

		serverListUpdater.showFor(client);
	}

	/**
	 * Show the protocol status dialog
	 */
	public void showStatusDialog(javax.swing.JFrame frame,int protocol) {
		ProtocolAccountDialog dlg=new ProtocolAccountDialog(
				model, frame,protocol);
		dlg.close();
	}

	/**
	 * Show the dialog to add a user
	 */
	static synchronized public void showAddFriendDialog(
			javax.swing.JFrame frame, ExternalProtocolManager protocolManager,
			ExternalClient client, String node) {
		new AddProtocolDialog(protocolManager, frame, node).open(client);
	}

	/**
	 * Show the dialog to view authorization
	 */
	static synchronized public void handleAuthorizationReceived(
			ExternalClient client, AuthorizationReceived queueIn) {
		// This is a lazily created singleton, like serverListUpdater. It keeps the skin of the
		// first client seen.
		if (authorizationHandler == null)
			authorizationHandler = new AuthViewDialog(client.getMenuApi().skin);

		authorizationHandler.open(client, queueIn);
	}
	
	/**
	 * Receive all messages
	 */
	public void receiveMessages(int protocol) {
		Object clients[] = model.getClientsByProtocol(protocol);
		ExternalClient client=null;
		if(clients.length > 0)
			client=(ExternalClient) clients[0];
		// Without a client or a queued message, this falls back to the properties dialog, so
		// calling it is never a silent no-op.
		if(client==null) {
			performAction(PROPERTIES,protocol);
			return;
		}
		if(client.eventQueue.size()==0) {
			performAction(PROPERTIES,protocol);
			return;
		}

		// Only one entry is taken per call, the oldest at index 0. It is removed from the queue
		// before process runs, so the same entry is never handed out twice.
		ExternalEntry queue = client.eventQueue
				.get(0);

		client.eventQueue.remove(
				queue);

		queue.reset();
	}

	/**
	 * Perform action requested by the menu
	 * 
	 * @param action
	 *            The action requested
	 */
	public void performAction(int action,int protocol) {
		Object clients[] = model.getClientsByProtocol(protocol);
		ExternalClient client = null;
		if(clients.length > 0) {
			client=(ExternalClient) clients[0];
			// Status ids are offset by SUBMENU_BASE. For example, 1003 sets status 3. This path
			// needs a client and returns before the switch. With no clients, it falls through and
			// matches no case.
			if (action >= ProtocolMenuListener.SUBMENU_BASE) {
				client.setStatus(action
						- ProtocolMenuListener.SUBMENU_BASE, null);
				return;
			}
		}

		switch (action) {
		case CONNECT:
			if(client!=null)
				client.connect2(false);
			break;

		case DISCONNECT:
			if(client!=null)
				client.disconnect2();
			break;

		case ADD_FRIEND:
			if(client!=null) 
				ProtocolMenuListener.showAddFriendDialog(null, model, client, null);
			break;

		// Permissions is offered in the menu but does nothing.
		case PERMISSIONS:
			break;

		case RECEIVE:
			if(client!=null)
				receiveMessages(client.getProtocol());
			break;

		case AUTHORIZATION:
			if(client!=null)
				ProtocolMenuListener.updateClient(client);
			break;

		case PROPERTIES:
			showStatusDialog(null,protocol);
			break;
		}
	}

	/**
	 * Triggered by a menu item
	 */
	public void actionPerformed(ActionEvent e) {
		// The menu item's id is the command constant it was built with, or SUBMENU_BASE plus a
		// status.
		performAction(model.getPeerMenu().skin.getSkin().skinMenu
				.getMenuItemID((InstanceMenuItem) e.getSource()),
				selectedProtocol);
	}
}
