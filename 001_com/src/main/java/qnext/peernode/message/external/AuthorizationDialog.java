package qnext.peernode.message.external;

import com.zalrelix.skin.ApplicationCallback;
import com.zalrelix.skin.InstanceQuery;
import com.zalrelix.skin.InstanceTable;
import com.zalrelix.skin.SkinDialog;
import com.zalrelix.utility.Toolbox;

import javax.swing.JLabel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;

import qnext.services.api.PeerMenuAPI;
import qnext.services.api.SkinAPI;

/**
 * Dialog listing sent and received authorizations for one external client at a time; the tables
 * read through the current client, so showFor must set it first.
 */
public class AuthorizationDialog implements ApplicationCallback
{
	/**
	 * Store sent table.
	 */
	private InstanceTable sentTable;
	
	/**
	 * Store the received table.
	 */
	private InstanceTable receivedTable;
	
	/**
	 * Store the add button in the sent tab.
	 */
	private InstanceQuery addButton;
	
	/**
	 * Store the view sent button.
	 */
	private InstanceQuery viewSentButton;
	
	/**
	 * Store the remove sent button.
	 */
	private InstanceQuery removeSentButton;	
	
	/**
	 * Store the request button.
	 */
	private InstanceQuery requestButton;	
	
	/**
	 * Store the view received button.
	 */
	private InstanceQuery viewReceivedButton;
	
	/**
	 * Store the remove received button.
	 */
	private InstanceQuery removeReceivedButton;	
	
	/**
	 * Store the authorization dialog.
	 */
	private SkinDialog dialog;
	
	/**
	 * Store this client in the dialog.
	 */
	private ExternalClient client;
	
	/**
	 * Store a reference to the api provided.
	 */
	private PeerMenuAPI api;

	/**
	 * Store the sent model in the dialog.
	 */
	private AuthorizationSentTableModel sentModel;
	/**
	 * Store the received model in the dialog.
	 */
	private AuthSentTableModel receivedModel;
	
	/**
	 * Build a new authorization dialog.
	 *
	 * @param api The api this dialog uses.
	 */
	public AuthorizationDialog(PeerMenuAPI api)
	{
		this.api = api;
		
		client = null;
		dialog = null;
		sentTable = null;
		receivedTable = null;
		addButton = null;
		viewSentButton = null;
		removeSentButton = null;
		requestButton = null;
		viewReceivedButton = null;
		removeReceivedButton = null;
		// The models are made before buildDialog because the tables are bound to them there; each
		// model reads skin strings through this dialog's api.
		sentModel = new AuthorizationSentTableModel(this);
		receivedModel = new AuthSentTableModel(this);
		
		// A failed build is only printed, so dialog and every table or button may stay null; show,
		// hide and isShowing check dialog, but most other methods do not.
		try { buildDialog(); } catch(Exception e) { e.printStackTrace(); }
	}
	
	/**
	 * Return the api this dialog refers back to.
	 *
	 * @return The api.
	 */
	public PeerMenuAPI getApi()
	{
		return api;
	}
	
	/**
	 * Return the client associated with this dialog.
	 *
	 * @return The client.
	 */
	protected ExternalClient getClient()
	{
		return client;
	}
	
	/**
	 * Return the authorization list currently in use.
	 *
	 * @return The authorization list.
	 */
	protected AuthorizationList getReceivedStore()
	{
		// Both stores are null until showFor sets a client; callers below assume it is set.
		if(client != null)
			return client.receivedAuthorizations;
		else
			return null;
	}
	
	/**
	 * Return the sent store currently in use.
	 *
	 * @return The sent store.
	 */
	protected AuthorizationSentList getSentStore()
	{
		if(client != null)
			return client.sentAuthorizations;
		else
			return null;
	}

	/**
	 * Show the dialog from it's current location.
	 */
	public void show()
	{
		if(dialog != null)
		{
			updateReceivedButtons();
			updateSentButtons();
			dialog.setVisible(true);
		}
	}
	
	/**
	 * Return true if the dialog is showing, false if not.
	 */
	public boolean isShowing()
	{
		if(dialog != null)
			return dialog.isVisible();
		else
			return false;
	}
	
	/**
	 * Return a string to describe the authorization view status.
	 *
	 * @param api The skin api.
	 * @param status The viewer status.
	 * @return The string.
	 */
	protected final static String viewStatusText(SkinAPI api,int status)
	{
		// Any status other than 1 or 2 is shown as a request.
		switch(status)
		{
			case 1:
				return api.getSkin().findStringTableEntry("protocol.auth.view.Status.Accept");
				
			case 2:
				return api.getSkin().findStringTableEntry("protocol.auth.view.Status.Deny");
				
			default:
				return api.getSkin().findStringTableEntry("protocol.auth.view.Status.Request");				
		}
	}
	
	/**
	 * Return a string to describe the authorization sent status.
	 *
	 * @param api The skin api.
	 * @param status The viewer status.
	 * @return The string.
	 */
	protected final static String sentStatusText(SkinAPI api,int status)
	{
		// Any status other than 1 or 2 is shown as sent; the sent table adds the request count
		// only for status 0.
		switch(status)
		{
			case 1:
				return api.getSkin().findStringTableEntry("protocol.auth.sent.Status.Accept");
				
			case 2:
				return api.getSkin().findStringTableEntry("protocol.auth.sent.Status.Deny");
				
			default:
				return api.getSkin().findStringTableEntry("protocol.auth.sent.Status.Sent");				
		}
	}

	
	/**
	 * Show the authorization dialog for the client specified.
	 *
	 * @param c The client the dialog is for.
	 */
	public void showFor(ExternalClient c)
	{
		String title;
		
		// setup
		client = c;
		onSentChanged(client);
		onReceivedChanged(client);
		
		// remove pending authorization messages
		client.eventQueue.removeByClass(AuthorizeMessage.class);
		
		// The title template's "%1" is replaced by the protocol name, then the username is added
		// in brackets.
		title = api.skin.getSkin().findStringTableEntry("protocol.auth.Title");
		title = Toolbox.replaceAll(title,"%1",client.getProtocolName());

		title += "("+client.getUsername()+")";
		
		// Needs buildDialog to have worked; a null dialog throws here.
		dialog.getSkinContentPane().setTitle(title);
		ProtocolAccountDialog.setProtocolIcon(dialog,client.getProtocol());
		
		// show the dialog
		show();
	}
	
	/**
	 * Hide the dialog if it is showing.
	 */
	public void hide()
	{
		if(dialog != null)
			dialog.setVisible(false);
	}
	
	/**
	 * Respond to a client close event.
	 *
	 * @param c The client that just closed.
	 */
	public void onClientClosed(ExternalClient c)
	{
		if(c == client)
			hide();
	}
	
	/**
	 * Update the received table when the received authorizations change.
	 *
	 * @param c The client that generated the event.
	 */
	public void onReceivedChanged(ExternalClient c)
	{
		if(c == client)
			receivedTable.tableChanged(new TableModelEvent(receivedModel));
	}
	
	/**
	 * Update the sent table when it changes.
	 *
	 * @param c The client to monitor changes on.
	 */
	public void onSentChanged(ExternalClient c)
	{
		if(c == client)
			sentTable.tableChanged(new TableModelEvent(sentModel));		
	}
	
	/**
	 * Select the first row when it is added.
	 *
	 * @param c The client to monitor for adds.
	 */
	public void onSentAdded(ExternalClient c)
	{
		// Selects row 0, so the added item is taken to sort first in the sent store.
		if(c == client)
			sentTable.getSelectionModel().setSelectionInterval(0,0);
	}
	
	/**
	 * Select the row in the sent list specified.
	 *
	 * @param c The client to monitor for changes.
	 */
	public void selectSent(ExternalClient c,AuthorizationSent s)
	{
		int i;
		
		if(c == client)
		{
			// If s is not in the list the index is -1.
			i = c.sentAuthorizations.indexOf(s);
			
			sentTable.getSelectionModel().setSelectionInterval(i,i);
		}
	}
	
	/**
	 * Dispose of the dialog.
	 */
	public void disposeDialog()
	{
		if(dialog != null)
			dialog.dispose();
	}
	
	/**
	 * Handle actions defined in the authorizations dialog.
	 *
	 * @param object The instance query object to handle.
	 * @param command The action string to parse.
	 * @param size The number of components to check.
	 */
	public void parseAction(InstanceQuery object,String command[],int size)
	{
		if(size >= 4)
		{
			if(command[2].equalsIgnoreCase("receive"))
				handleReceivedAction(command[3]);
			else if(command[2].equalsIgnoreCase("sent"))
				handleSentAction(command[3]);
		}
	}
	
	/**
	 * Handle commands done on sent lists.
	 *
	 * @param action The action to handle
	 */
	private void handleSentAction(String action)
	{		
		if(action.equalsIgnoreCase("add"))
		{
			ProtocolMenuListener.showAddFriendDialog(null,client.getManager(),client,null);
		}
		else if(action.equalsIgnoreCase("remove"))
		{
			int i,j[];
			AuthorizationSent to[];
			
			// Entries are fetched by index first and removed in a second pass, so removing one
			// does not shift the rows still to be read.
			j = sentTable.getSelectedRows();
			to = new AuthorizationSent[j.length];
			
			for(i = 0;i < to.length;i++)
				to[i] = getSentStore().get(j[i]);
			
			for(i = 0;i < to.length;i++)
				getSentStore().remove(to[i]);
			
			// Refresh the table directly, as removing from the store here does not signal the
			// table itself.
			onSentChanged(client);
		}
		else if(action.equalsIgnoreCase("request"))
		{
			AuthorizationSent sent;
			
			// With no selection the row is -1; the store is relied on to give null then, which the
			// check below handles.
			sent = getSentStore().get(sentTable.getSelectedRow());
			
			if(sent != null)
				client.addBuddy(sent.getUser(),null,"",false);
		}
	}
	
	/**
	 * Handle commands done on the received list.
	 *
	 * @param action The action to handle
	 */
	private void handleReceivedAction(String action)
	{
		if(action.equalsIgnoreCase("view"))
		{
			AuthorizationReceived viewer;
			
			viewer = getReceivedStore().operator(receivedTable.getSelectedRow());
			
			if(viewer != null)
				ProtocolMenuListener.handleAuthorizationReceived(client,viewer);
		}
		else if(action.equalsIgnoreCase("remove"))
		{
			int i,j[];
			AuthorizationReceived to[];
			
			j = receivedTable.getSelectedRows();
			to = new AuthorizationReceived[j.length];
			
			for(i = 0;i < to.length;i++)
				to[i] = getReceivedStore().operator(j[i]);
			
			for(i = 0;i < to.length;i++)
				getReceivedStore().remove(to[i]);
			
			onReceivedChanged(client);
		}
	}
	
	/**
	 * Update the buttons for received.
	 */
	private void updateReceivedButtons()
	{
		if(viewReceivedButton != null)
		{
			AuthorizationReceived received;
			
			received = getReceivedStore().operator(receivedTable.getSelectedRow());
			viewReceivedButton.getBaseComponent().setEnabled(received != null);
		}
		
		if(removeReceivedButton != null)
			removeReceivedButton.getBaseComponent().setEnabled(receivedTable.getSelectedRowCount() > 0);
	}
	
	/**
	 * Update the buttons for sent.
	 */
	private void updateSentButtons()
	{
		AuthorizationSent sent;
		
		// Read before the null checks below because both the view and request buttons use it; this
		// needs a client, as show is called from showFor.
		sent = getSentStore().get(sentTable.getSelectedRow());
		
		if(removeSentButton != null)
			removeSentButton.getBaseComponent().setEnabled(sentTable.getSelectedRowCount() > 0);
		
		if(viewSentButton != null)
			viewSentButton.getBaseComponent().setEnabled(sent != null);
		
		if(requestButton != null)
		{
			if(sent != null)
				requestButton.getBaseComponent().setEnabled(sent.canRequest());
			else
				requestButton.getBaseComponent().setEnabled(false);				
		}
	}
		
	/**
	 * Build the dialog, setup's the tables.
	 *
	 * @throws Exception If the dialog can't be created due to an error.
	 */
	void buildDialog() throws Exception
	{
		// Dialog is made non-modal on frame 0; the skin layout name must match the component ids
		// found below.
		dialog = api.skin.getUtility().createSkinDialog(this,api.skin.getFrame(0),"PROTOCOL_AUTHORIZATION",false,null);
		
		sentTable = (InstanceTable) dialog.getSkinContentPane().findComponent("PROTOCOL_AUTHORIZATION.sent",InstanceTable.class);
		receivedTable = (InstanceTable) dialog.getSkinContentPane().findComponent("PROTOCOL_AUTHORIZATION.received",InstanceTable.class);
		addButton = dialog.getSkinContentPane().findComponent("PROTOCOL_AUTHORIZATION.sent.add");
		viewSentButton = dialog.getSkinContentPane().findComponent("PROTOCOL_AUTHORIZATION.sent.view");
		removeSentButton = dialog.getSkinContentPane().findComponent("PROTOCOL_AUTHORIZATION.sent.remove");		
		requestButton = dialog.getSkinContentPane().findComponent("PROTOCOL_AUTHORIZATION.sent.request");
		viewReceivedButton = dialog.getSkinContentPane().findComponent("PROTOCOL_AUTHORIZATION.received.view");
		removeReceivedButton = dialog.getSkinContentPane().findComponent("PROTOCOL_AUTHORIZATION.received.remove");
		
		if(sentTable != null)
		{
			int width;
			
			sentTable.getSelectionModel().addListSelectionListener(new ListSelectionListener()
			{
				public void valueChanged(ListSelectionEvent e)
				{
					updateSentButtons();
				}
			});
			
			sentTable.setModel(sentModel);
			// Row height is set after the model so it fits the viewed icon.
			sentTable.setRowHeight(sentModel.computeRowHeight(sentTable));
			sentTable.setDefaultRenderer(JLabel.class,new ExternalCellRenderer());

			// Widths are shares of the table's current pixel width: the user column gets 40% and
			// date 30%, e.g. 500 px gives 200 and 150; the status column keeps its default.
			width = sentTable.getSize().width;
			
			sentTable.getColumn(sentModel.columnNames[AuthorizationSentTableModel.COLUMN_USER]).setPreferredWidth((width*40)/100);
			sentTable.getColumn(sentModel.columnNames[AuthorizationSentTableModel.COLUMN_DATE]).setPreferredWidth((width*30)/100);
		}
		
		if(receivedTable != null)
		{
			int width;
			
			receivedTable.getSelectionModel().addListSelectionListener(new ListSelectionListener()
			{
				public void valueChanged(ListSelectionEvent e)
				{
					updateReceivedButtons();
				}
			});
			
			receivedTable.setModel(receivedModel);
			receivedTable.setRowHeight(receivedModel.getPreferredRowHeight(receivedTable));
			receivedTable.setDefaultRenderer(JLabel.class,new ExternalCellRenderer());
			
			// The received widths are taken from the sent table's size, so this needs the sent
			// table to exist.
			width = sentTable.getSize().width;

			// Of a 500 px width this gives 120, 150 and 150 px.
			receivedTable.getColumn(receivedModel.columnNames[0]).setPreferredWidth((width*24)/100);
			receivedTable.getColumn(receivedModel.columnNames[1]).setPreferredWidth((width*30)/100);
			receivedTable.getColumn(receivedModel.columnNames[2]).setPreferredWidth((width*30)/100);
		}
	}
}
