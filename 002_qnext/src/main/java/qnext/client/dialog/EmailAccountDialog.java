/*
 * Shows a password prompt for one mail address and, on "ok", requests that address book through
 * the server's redirect layer. The response must carry error code 1. Any other code puts the error
 * text in the status label and keeps the dialog open for another try. Success stores the records
 * and hides the dialog. The caller then reads hasContacts and getContacts after dismiss returns.
 */
package qnext.client.dialog;

import com.zalrelix.skin.ApplicationCallback;
import com.zalrelix.skin.InstanceLabel;
import com.zalrelix.skin.InstanceQuery;
import com.zalrelix.skin.InstanceTextField;
import com.zalrelix.skin.SkinDialog;

import javax.swing.JFrame;
import com.zalrelix.skin.InstancePassword;

import qnext.client.internal.QNextServerLayer;
import qnext.client.server.QNextServer;
import qnext.client.user.UserAccount;
import qnext.protocol.UserRecord;

/**
 * Asks for the password of a web mail account and fetches its address book through the directory
 * server. The account type is the part of the address after the "@".
 */
public class EmailAccountDialog implements ApplicationCallback
{
	private QNextServer server;
	private String address;
	private SkinDialog dialog = null;
	private InstancePassword passwordField = null;
	private InstanceLabel statusLabel = null;
	private UserRecord[] contacts = null;

	public EmailAccountDialog(QNextServer server, JFrame parent, String address)
	{
		this.server = server;
		this.address = address;
		try
		{
			dialog = new SkinDialog(server.skin, this, parent, "EMAIL_ACCOUNT", true, null);
			InstanceTextField addressField = (InstanceTextField)dialog.getSkinContentPane().findComponent("EMAIL_ACCOUNT.address", InstanceTextField.class, true);
			if (addressField != null)
			{
				addressField.setText(address);
				// The address comes from the caller, so the field is made read-only.
				addressField.setEditable(false);
			}
			passwordField = (InstancePassword)dialog.getSkinContentPane().findComponent("EMAIL_ACCOUNT.password", InstancePassword.class, true);
			statusLabel = (InstanceLabel)dialog.getSkinContentPane().findComponent("Status", InstanceLabel.class, true);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Shows the dialog until the contacts are fetched or it is cancelled, then disposes it.
	 */
	public void dismiss()
	{
		if (dialog == null) return;
		dialog.setVisible(true);
		dialog.dispose();
	}

	public boolean hasContacts()
	{
		// An empty result counts as no contacts, the same as a failed or cancelled fetch.
		return contacts != null && contacts.length > 0;
	}

	public UserRecord[] getContacts()
	{
		return contacts;
	}

	public void parseAction(InstanceQuery query, String[] commands, int count)
	{
		if (count < 3) return;
		if (commands[2].equalsIgnoreCase("ok")) fetch();
		else if (commands[2].equalsIgnoreCase("cancel")) dialog.setVisible(false);
	}

	private void fetch()
	{
		// If no password field was found, an empty password is sent.
		String password = passwordField == null ? "" : new String(passwordField.getPassword());
		int at = address.indexOf('@');
		// Example: "x@y" gives the type "y", and an address without "@" gives "".
		String type = at >= 0 ? address.substring(at + 1) : "";
		UserAccount account = server.getUserAccounts().getSelectedSession();
		QNextServerLayer.ServerResponse response = server.redirectLayer.retrieveEmailContacts(account.getUid(),
			account.getLastStatus(), server.getSettings().getPort(), address, password, type);
		if (response.getErrorCode() != 1)
		{
			if (statusLabel != null) statusLabel.setText(response.getErrorString());
			return;
		}
		// On success, the server data is cast to a UserRecord array.
		contacts = (UserRecord[])response.getServerData();
		dialog.setVisible(false);
	}
}
