/*
 * Shows one received authorization entry for an external protocol client and lets the user accept
 * it, deny it or request authorization in return. open binds the client and the entry, and show
 * then refreshes the labels and button states and marks the entry viewed. The skin's actions reach
 * accept, deny and requestAuth through parseAction. After any change to the entry, the shared
 * server list updater, when set, is told that the client's received list changed.
 */
package qnext.peernode.message.external;

import com.zalrelix.skin.ApplicationCallback;
import com.zalrelix.skin.InstanceLabel;
import com.zalrelix.skin.InstanceQuery;
import com.zalrelix.skin.SkinDialog;
import com.zalrelix.utility.Toolbox;

import qnext.services.api.SkinAPI;

public class AuthViewDialog implements ApplicationCallback {

	private SkinDialog dialog = null;
	private InstanceLabel protocolLabel = null;
	private InstanceLabel statusLabel = null;
	private InstanceLabel messageLabel = null;
	private InstanceLabel helpLabel = null;
	private InstanceQuery acceptButton = null;
	private InstanceQuery denyButton = null;
	private InstanceQuery requestButton = null;
	/**
	 * The help label's original text with its %1 placeholder, kept so that each refresh can
	 * substitute a new name.
	 */
	private String helpTemplate = null;
	private AuthorizationReceived current = null;
	private ExternalClient client = null;
	private SkinAPI skinApi;
	
	public AuthViewDialog(SkinAPI skin)
	{
		skinApi = skin;
		try
		{
			createDialog();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	private void notifyListChanged()
	{
		if (ProtocolMenuListener.serverListUpdater != null)
		{
			ProtocolMenuListener.serverListUpdater.onReceivedChanged(client);
		}
	}

	
	private void requestAuth() 
	{
		// Without an entry there is no user to request authorization from.
		if (current == null)
		{
			return;
		}
		client.addBuddy(current.getUser(), null, "", false);
	}
	
	private void accept()
	{
		client.acceptAuthorization(current);
		// Refreshing after the client call updates the status text and disables accept and deny
		// once the entry is no longer active.
		refresh();
		notifyListChanged();
	}
	
	private void deny()
	{
		client.denyAuthorization(current);
		refresh();
		notifyListChanged();
	}
	
	public void parseAction(InstanceQuery sourceQuery, String[] actionData, int actionPosition)
	{
		// actionData[2] names the action, and values other than request, deny and accept are
		// ignored.
		if (actionPosition >= 3)
		{
			if (actionData[2].equalsIgnoreCase("request"))
			{
				requestAuth();
			}
			else if (actionData[2].equalsIgnoreCase("deny"))
			{
				deny();
			}
			else if (actionData[2].equalsIgnoreCase("accept"))
			{
				accept();
			}
		}
	}
	public void hide()
	{
		if (dialog != null)
		{
			dialog.setVisible(false);
		}
	}
	
	private void show()
	{
		if ((dialog == null) || (current == null))
		{
			return;
		}
		refresh();
		// Only the first view marks the entry viewed and notifies, so lists showing the viewed
		// state can update; later opens skip this.
		if (!current.getViewed())
		{
			current.setViewed(true);
			notifyListChanged();
		}
		dialog.setVisible(true);
	}
		
	public void open(ExternalClient activeClient, AuthorizationReceived authEntry)
	{
		client = activeClient;
		current = authEntry;
		ProtocolAccountDialog.setProtocolIcon(dialog, activeClient.getProtocol());
		show();
	}
	
	public void onClientRemoved(ExternalClient removedClient)
	{
		// Hides only when the removed client is the one this dialog is showing.
		if (client == removedClient)
		{
			hide();
		}
	}
	
	private void refresh()
	{
		if (current == null)
		{
			return;
		}
		if (helpLabel != null)
		{
			// Captured once from the skin's initial text. After the first substitution the label
			// no longer contains %1, so without this copy every later entry would keep showing the
			// first name.
			if (helpTemplate == null)
			{
				helpTemplate = helpLabel.getText(); 
			}
			helpLabel.setText(Toolbox.replaceAll(helpTemplate, "%1", current.getDisplay()));
		}
		if (protocolLabel != null)
		{
			protocolLabel.setText(client.getProtocolName());
		}
		if (statusLabel != null)
		{
			statusLabel.setText(AuthorizationDialog.viewStatusText(skinApi, current.getStatus()));
		}
		if (messageLabel != null)
		{
			messageLabel.setText(current.getMessage());
		}
		// Accept and deny are enabled only while the entry is active, and request only while the
		// user is not already a buddy of this client.
		acceptButton.getBaseComponent().setEnabled(current.isActive());
		denyButton.getBaseComponent().setEnabled(current.isActive());
		requestButton.getBaseComponent().setEnabled(!client.isBuddy(current.getUser()));
	}
	
	void createDialog() throws Exception
	{
		dialog = skinApi.getUtility().createSkinDialog(this,
			skinApi.getFrame(0), "PROTOCOL_AUTH_VIEW", false, null);
		protocolLabel = (InstanceLabel)dialog.getSkinContentPane().
			findComponent("PROTOCOL_AUTH_VIEW.protocol", InstanceLabel.class);
		statusLabel = (InstanceLabel)dialog.getSkinContentPane().
			findComponent("PROTOCOL_AUTH_VIEW.status", InstanceLabel.class);
		messageLabel = (InstanceLabel)dialog.getSkinContentPane().
			findComponent("PROTOCOL_AUTH_VIEW.message", InstanceLabel.class);
		helpLabel = (InstanceLabel)dialog.getSkinContentPane().
			findComponent("PROTOCOL_AUTH_VIEW.help", InstanceLabel.class);
		// Buttons are looked up without a type, as generic queries whose base component refresh
		// enables or disables.
		acceptButton = dialog.getSkinContentPane().
			findComponent("PROTOCOL_AUTH_VIEW.accept");
		denyButton = dialog.getSkinContentPane().
			findComponent("PROTOCOL_AUTH_VIEW.deny");
		requestButton = dialog.getSkinContentPane().
			findComponent("PROTOCOL_AUTH_VIEW.request");
	}
}
