package qnext.client.dialog;

import com.zalrelix.skin.ApplicationCallback;
import com.zalrelix.skin.InstanceButton;
import com.zalrelix.skin.InstanceComboBox;
import com.zalrelix.skin.InstanceLabel;
import com.zalrelix.skin.InstanceQuery;
import com.zalrelix.skin.InstanceTextField;
import com.zalrelix.skin.SkinDialog;
import com.zalrelix.skin.SkinFrameAdapter;
import com.zalrelix.skin.StatusControl;
import com.zalrelix.utility.Toolbox;

import java.awt.Color;
import java.awt.Window;
import java.util.ArrayList;

import qnext.client.account.SearchAccountDialog;
import qnext.client.events.FriendEvent;
import qnext.client.events.PeerEvent;
import qnext.client.events.PeerEventListener;
import qnext.client.implement.PeerNodeAPI;
import qnext.client.internal.QNextServerLayer;
import qnext.client.server.QNextServer;
import qnext.client.user.ClientTreeNode;
import qnext.client.user.NetworkTreeModel;
import qnext.client.user.PeerNodeClient;
import qnext.client.user.UserAccount;
import qnext.protocol.UserRecord;

/**
 * This class implements the logic associated with the add-friend dialog.
 */
public class AddPeerDialog implements ApplicationCallback, PeerEventListener
{
	/**
	 * Status type identifiers for the status pane/control.
	 */
	private static final int STATUS_INFO = 1;
	/**
	 * The info and timed identifiers are not registered here; showInfo passes 0 instead.
	 */
	private static final int STATUS_ERROR = 2;
	private static final int STATUS_TIMED = 3;
	
	/**
	 * Internal reference to the server class.
	 */
	private QNextServer server = null;
	
	/**
	 * Internal reference to the dialog component.
	 */
	private SkinDialog dialog = null;
	
	/**
	 * Internal references to various form elements.
	 */
	private InstanceComboBox groupsCombo = null;
	private InstanceTextField accountField = null;
	private InstanceButton addButton = null;
	private InstanceButton searchButton = null;
	private InstanceLabel statusLabel = null; 
	
	/**
	 * Internal instance of the status panel.
	 */
	private StatusControl statusControl = null;
	
	/**
	 * Selection history variable for the groups drop-down.
	 */
	private String lastSelectedGroup = "";
	
	/**
	 * Track server access.
	 */
	private boolean busy = false;
	
	/**
	 * The parent window
	 */
	private Window ownerWindow;

	/**
	 * Constructor.
	 */
	public AddPeerDialog(QNextServer server)
	{
		this.server = server;
		// This assigns the field to itself; the owner window is only set later, by show.
		ownerWindow = ownerWindow;
		try {
			buildDialog();
		}
		catch(Exception e) {
			e.printStackTrace();
		}
		
		// move focus back to the owner window when the dialog is hidden
		
		dialog.addSkinFrameListener(new SkinFrameAdapter() {
			public void windowHidden()
			{
				if (ownerWindow != null && ownerWindow.isVisible()) {
					ownerWindow.toFront();
				}
			}
		});
	}
	
	/**
	 * Show the add-friend dialog, resetting the form unless an add is in progress.
	 */
	public synchronized void show(Window ownerWindow)
	{
		if (dialog != null) {
			if ( !dialog.isVisible() ) {
				// While an add is running, the form is left as it is so the worker still reads the
				// values the user entered.
				if ( !busy ) {
					this.ownerWindow = ownerWindow;
					resetForm();
				}
			}
			dialog.setVisible(true);
		}
	}
	
	/**
	 * Hide the dialog.
	 */
	public void hide()
	{
		if ( dialog != null ) {
			dialog.setVisible(false);
		}
	}
	
	/**
	 * Explicitly dispose of the internal dialog.
	 */
	public void disposeDialog()
	{
		if (dialog != null) {
			dialog.dispose();
		}
	}
	
	/**
	 * Reset dialog elements for initial state.
	 */
	private void resetForm()
	{
		refreshGroups();
		accountField.setText("");
		accountField.requestFocusInWindow();

	}
	
	/**
	 * Handle friend events in order to update the list
	 * of contact groups available on the form.
	 */
	public void updateEvent(PeerEvent e)
	{
		if (groupsCombo == null) {
			return;
		}
		
		if (e instanceof FriendEvent) {
			FriendEvent fe = (FriendEvent)e;
			
			// These reason codes trigger a rebuild of the group list, keeping the user's
			// selection.
			if (fe.getReason() == 5 ||
				fe.getReason() == 4 ||
				fe.getReason() == 6) {
				
				synchronized(this) {
					lastSelectedGroup = (String)groupsCombo.getSelectedItem();
					refreshGroups();
				}
			}
		}
	}
	
	/**
	 * Refresh the list of contact groups available via the combo-box.
	 */
	private void refreshGroups()
	{
		UserAccount account = server.getUserAccounts().getSelectedSession();
		if (groupsCombo != null) {
			
			// -103 selects the friend folder nodes in the network tree.
			ArrayList friendFolders = account.getPeers().getNodesOfType(-103);
			int currentSelection = groupsCombo.getSelectedIndex();
			boolean saveSelected = false;
			groupsCombo.removeAllItems();
			
			for (int i = 0; i < friendFolders.size(); i++) {
				String friendFolderName = ((ClientTreeNode)friendFolders.get(i)).getName();
				groupsCombo.addItem(friendFolderName);
				if (friendFolderName.equalsIgnoreCase(lastSelectedGroup)) {
					groupsCombo.setSelectedItem(friendFolderName);
					saveSelected = true;
				}
			}			
			
			if ( !saveSelected ) {
				// Keeps the previous position, clamped into range; with no items this becomes -1.
				int selection = Math.max(currentSelection, 0);
				selection = Math.min(selection, groupsCombo.getItemCount()-1);
				groupsCombo.setSelectedIndex(selection);
			}
		}
	}
	
	/**
	 * Enable or disable the add and search buttons.
	 */
	private synchronized void setButtonsEnabled(boolean enabled)
	{
		addButton.setEnabled(enabled);
		searchButton.setEnabled(enabled);
		// Disabling the buttons marks an add as running; enabling them clears it.
		busy = !enabled;
	}
	
	/**
	 * Build the dialog.
	 */
	private void buildDialog()
		throws Exception
	{
		dialog = new SkinDialog(server.skin, this, server.getMainFrame(), "ADD_PEER", false, null);
		accountField = (InstanceTextField)dialog.getSkinContentPane().findComponent("ADD_PEER.account", InstanceTextField.class);
		groupsCombo = (InstanceComboBox)dialog.getSkinContentPane().findComponent("ADD_PEER.groups", InstanceComboBox.class);
		addButton = (InstanceButton)dialog.getSkinContentPane().findComponent("ADD_PEER.add", InstanceButton.class);
		searchButton = (InstanceButton)dialog.getSkinContentPane().findComponent("ADD_PEER.search", InstanceButton.class);
		statusLabel = (InstanceLabel)dialog.getSkinContentPane().findComponent("Status", InstanceLabel.class);
		
		// create the status control
		statusControl = new StatusControl(statusLabel);
		Color statusError = server.skin.resolveColor("Status.Error.Color", new Color(0x80, 0x00, 0x00));
		statusControl.registerIdentity(STATUS_ERROR, "error", statusError);
		
		// register the dialog with the event handler so it can receive 
		// friend events
		
		server.eventHandler.addListener(this);
	}
	
	/**
	 * Set the current status message.
	 */
	protected void setStatus(String status)
	{
		statusControl.setStatus(status);
	}
	
	/**
	 * Show an informational message for a few seconds then revert to the basic status.
	 */
	protected void showInfo(String message)
	{
		statusControl.setStatus("");
		// 0 is passed as the identity, which is not among those registered in this class.
		statusControl.setTimedStatus(0, message);
	}
	
	/**
	 * Show an error message which reverts to the basic status after a few seconds.
	 */
	protected void showError(String message)
	{
		statusControl.setStatus("");
		statusControl.setTimedStatus(STATUS_ERROR, message);
	}
	
	/**
	 * Handle various actions.
	 */
	public synchronized void parseAction(InstanceQuery source, String[] values, int offs)
	{
		if(offs > 2) {
			if(values[2].equalsIgnoreCase("add")) {
				
				// Blocks a second add while one is running; the worker re-enables the buttons in
				// its finally block.
				if ( !busy ) {
					setButtonsEnabled(false);
					new AddContactThread().start();
				}
			}
			else if(values[2].equalsIgnoreCase("search")) {
				
				String caption = server.skin.findStringTableEntry("search.header.add.friend");
				String subcaption = server.skin.findStringTableEntry("search.help.contact");
				SearchAccountDialog searchDialog = new SearchAccountDialog(server, 
																		   dialog.getFrame(),
																		   caption,
																		   subcaption);
				searchDialog.display();
				
				UserRecord user = searchDialog.getSelectedRecord();
				if (user != null) {
					accountField.setText(user.getUid());
					// Runs without the busy check used by the add action, so it can start while
					// another add is running.
					setButtonsEnabled(false);
					new AddContactThread().start();
				}
			}
			else if(values[2].equalsIgnoreCase("im")) {
				
				// These actions need a fourth value, the account or address passed on.
				if (offs > 3) {
					PeerNodeAPI nodeAPI = PeerNodeAPI.accessPeerNodeAPI(server, "Instant Message");
					String group = (String)groupsCombo.getSelectedItem();
					nodeAPI.perform(new Object[] {"addFriend", dialog.getFrame(), values[3], group});
					dialog.toFront();
				}
			}
			else if(values[2].equalsIgnoreCase("email")) {
				
				if (offs > 3) {
					
					EmailAccountDialog emailFinder = new EmailAccountDialog(server, dialog.getFrame(), values[3]);
					emailFinder.dismiss();
					
					if ( emailFinder.hasContacts() ) {
						String group = (String)groupsCombo.getSelectedItem();
						EmailContactsDialog contactsDialog = new EmailContactsDialog(server, dialog.getFrame(), values[3], emailFinder.getContacts(), group);
						contactsDialog.dismiss();
					}
					
					dialog.toFront();
				}
			}
			else if(values[2].equalsIgnoreCase("standard")) {
				String group = (String)groupsCombo.getSelectedItem();
				NewEmailDialog emailDialog = new NewEmailDialog(server, dialog.getFrame(), group);
				emailDialog.closeDialog();	
				dialog.toFront();
			}
		}
	}
	
	/**
	 * Add the given child node under the given group node and report the result
	 * in the status control.
	 */
	public void reportAddResult(ClientTreeNode parent, ClientTreeNode child)
	{
		// The add is reported as a success only when the tree call returns true; both messages
		// fill %1 with the name and %2 with the id.
		if (server.qnextApp.getUserTree().addContact(parent, child.getName(), child.getNodeId(), true)) {	
			showInfo(Toolbox.replaceAll(Toolbox.replaceAll(server.skin.findStringTableEntry("addpeer.Friend"),
															"%1", child.getName()),
															 "%2", Integer.toString(child.getNodeId())) );
		}
		else {
			showError(Toolbox.replaceAll(Toolbox.replaceAll(server.skin.findStringTableEntry("addpeer.Friend.Error"),
															 "%1", child.getName()),
															 "%2", Integer.toString(child.getNodeId())));
		}
	}
	
	/**
	 * The AddContactThread class runs when the user presses the add button
	 * and queries the server in order to add the account to the
	 * contacts list.
	 */
	private class AddContactThread extends Thread
	{
		public AddContactThread()
		{
			super();
			setName("Add contact worker thread");
		}
		
		public void run()
		{
			int uid;
			
			try
			{
				boolean isPeer = false;
				// Reads the form from this worker thread; a group name that is not found falls
				// back to the top friends node.
				String groupName = (String)groupsCombo.getSelectedItem();
				ClientTreeNode groupNode = server.getUserAccounts().getSelectedSession().getPeers().getFriendsNode().findGroupByName(groupName);
				if (groupNode == null) {
					groupNode = server.getUserAccounts().getSelectedSession().getPeers().getFriendsNode();
				}
				
				// Text that is not a number goes to the NumberFormatException handler below.
				uid = Integer.valueOf(accountField.getText().trim()).intValue();
				if (groupNode.findChildById(uid) == null) {

					setStatus(server.skin.findStringTableEntry("addpeer.Querying_server_for"));
					
					QNextServerLayer.ServerResponse response = server.redirectLayer.userName(uid);
					// Any code other than 1 is treated as a failure and ends the add; the finally
					// block still runs.
					if (response.getErrorCode() != 1) {

						String errorMessage = server.skin.findStringTableEntry("addpeer.Unable_to_access_an");
						showError(Toolbox.replaceAll(errorMessage, "%1", Integer.toString(uid)));
						return;
					}
					
					String userName = (String)response.getServerData();

					NetworkTreeModel tree = server.getUserAccounts().getSelectedSession().getPeers();
					ClientTreeNode clientNode = new PeerNodeClient(tree, userName, uid, 22);
					// The id is recorded as a peer before it is known whether the node is new or
					// already exists.
					server.dispatchNodeAdded(uid);
					
					isPeer = false;
					ClientTreeNode findPeer = tree.findNodeByType(clientNode.getNodeId());
					// An existing peer node is moved into the chosen group instead of adding a
					// duplicate.
					if ( findPeer != null && findPeer.isClientNode() ) {
						isPeer = true;
					}
					
					if ( isPeer ) {
						server.qnextApp.getUserTree().moveNode(findPeer, groupNode, true, true);
						setStatus("");
					}
					else {
						reportAddResult(groupNode, clientNode);
					}

					accountField.setText("");
					return;
				}
				else {
					showError(server.skin.findStringTableEntry("addpeer.The_account_already"));
				}
			}
			catch(NumberFormatException ignore) {
				showError(server.skin.findStringTableEntry("addpeer.Invalid_format_for_an"));
			}
			finally {
				// Runs on every exit, including errors, so the config is written and the buttons
				// are re-enabled each time.
				server.writeConfig();
				setButtonsEnabled(true);
			}
		}
	}
}
