/*
 * Dialog for deleting a stored user account. The constructor builds the skinned dialog and fills
 * the combo box, and parseAction starts one RemoveAccountWorker at a time. For a validated
 * account, the worker re-checks its password with the server, then deletes its directory, drops
 * the session and saves the config. busy and the disabled remove button are set on the action path
 * and cleared together in the worker's finally block on the event thread.
 */
package qnext.client.account;

import com.zalrelix.skin.ApplicationCallback;
import com.zalrelix.skin.InstanceButton;
import com.zalrelix.skin.InstanceComboBox;
import com.zalrelix.skin.InstanceLabel;
import com.zalrelix.skin.InstancePassword;
import com.zalrelix.skin.InstanceQuery;
import com.zalrelix.skin.SkinDialog;
import com.zalrelix.skin.StatusControl;
import com.zalrelix.utility.Toolbox;

import java.awt.Color;
import java.awt.Point;
import java.util.ArrayList;

import javax.swing.JFrame;

import qnext.client.internal.QNextServerLayer;
import qnext.client.server.QNextServer;
import qnext.client.user.UserAccount;

/**
 * <code>RemoveAccountDialog</code> defines the interface to a dialog that
 * allows a user to select an account to remove.
 */
public final class RemoveAccountDialog implements ApplicationCallback {
	private SkinDialog dialog;
	private InstanceComboBox accountBox;
	private InstancePassword passwordField;
	private InstanceButton removeButton;
	private QNextServer context;
	/**
	 * Set when a worker starts and cleared only when it finishes, so remove actions arriving while
	 * one runs are ignored.
	 */
	private boolean busy;
	private StatusControl status;

	/**
	 * Create a <code>RemoveAccountDialog</code> object.
	 */
	public RemoveAccountDialog(QNextServer context, JFrame skinFrame) {
		this.dialog = null;

		this.accountBox = null;
		this.passwordField = null;
		this.removeButton = null;

		this.context = context;
		this.busy = false;
		this.status = null;

		try {
			buildDialog(skinFrame);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Show the dialog modally, then dispose of it.
	 */
	public void close() {
		Toolbox.invokeAndWait(new Runnable() {
			public void run() {
				if (dialog != null) {
					dialog.setVisible(true);
					dialog.dispose();
				}
			}
		});
	}

	public void parseAction(InstanceQuery query, String[] fields, int numFields) {
		// filter out certain actions
		if (numFields > 2) {
			if (fields[2].equalsIgnoreCase("remove")) {
				if (busy == false) {
					busy = true;

					removeButton.setEnabled(false);

					RemoveAccountWorker worker = new RemoveAccountWorker();

					worker.start();
				}
			}
		}
	}

	private void buildDialog(JFrame skinFrame) throws Exception {
		dialog = new SkinDialog(context.skin, this, skinFrame,
				"REMOVE_ACCOUNT", true, null);

		Point point = dialog.getLocation();

		dialog.setLocation(point.x + 20, point.y + 20);

		accountBox = (InstanceComboBox) dialog.getSkinContentPane()
				.findComponent("REMOVE_ACCOUNT.accounts", InstanceComboBox.class);

		passwordField = (InstancePassword) dialog.getSkinContentPane()
				.findComponent("REMOVE_ACCOUNT.password", InstancePassword.class);

		removeButton = (InstanceButton) dialog.getSkinContentPane()
				.findComponent("REMOVE_ACCOUNT.remove", InstanceButton.class);

		InstanceLabel label;

		label = (InstanceLabel) dialog.getSkinContentPane().findComponent(
				"Status", InstanceLabel.class);

		status = new StatusControl(label);

		Color errorColor = context.skin.resolveColor("Status.Error.Color",
				new Color(128, 0, 0));

		// Identity 2 pairs the error colour with the timed status that setStatusMessage uses for
		// persistent messages.
		status.registerIdentity(2, "error", errorColor);

		refreshAccounts();

	}

	private void setStatusMessage(String message, boolean persistent) {
		if (persistent) {
			// A persistent message clears the plain status first, then shows as a timed
			// error-coloured status.
			status.setStatus("");
			status.setTimedStatus(2, message);
		} else {
			status.setStatus(message);
		}
	}

	private void refreshAccounts() {
		if (accountBox != null) {
			accountBox.removeAllItems();

			// Session 0 is never listed, so combo position p maps to session p+1; for example the
			// second item (index 1) is session 2. The item whose uid equals the current session id
			// is preselected.
			for (int i = 1; i < context.getUserAccounts().getSessionCount(); i++) {
				String description = LogonCallback
						.describeAccount(context.getUserAccounts()
								.getSession(i));

				accountBox.addItem(description);

				if (context.getUserAccounts().getCurrentSessionId() == context
						.getUserAccounts().getSession(i).getUid())
					accountBox.setSelectedItem(description);
			}
		}
	}

	private class RemoveAccountWorker extends Thread {
		private RemoveAccountWorker() {
			setName("Remove account worker thread");
		}

		public void run() {
			try {
				QNextServerLayer.ServerResponse response;
				QNextServerLayer.LoginResponse serverData;
				UserAccount account;
				boolean successful;
				int index;

				// Undoes the offset from refreshAccounts; with no selection getSelectedIndex gives
				// -1, so index is 0 and the no-account message is shown.
				index = accountBox.getSelectedIndex() + 1;

				if (index < 1) {
					setStatusMessage(context.skin.findStringTableEntry("removeacct.No_account_has_been"), true);

					return;
				}

				account = context.getUserAccounts().getSession(index);

				if (account == null)
					return;

				if (account.isValidated()) {
					String password;

					password = new String(passwordField.getPassword());

					// The field is emptied as soon as the password is read, whether or not the
					// login then succeeds.
					passwordField.setText("");

					// authenticate to the server
					setStatusMessage(context.skin.findStringTableEntry("removeacct.Authenticating"),
							false);

					response = context.redirectLayer.accountLogin(
							account.getUid(), password,
							context.getProxyMode(), new ArrayList<>(),
							context.getSettings().getPort());

					serverData = (QNextServerLayer.LoginResponse) response
							.getServerData();

					// ensure that account credentials were accepted
					successful = (response.getErrorCode() == 1);

					// The login counts only when the error code is 1 and both returned ids are
					// positive; anything else stops the removal with an error message.
					if (successful) {
						successful = (serverData.sessionID > 0)
								&& (serverData.privateID > 0);
					}

					if (!successful) {
						setStatusMessage(context.skin.findStringTableEntry("removeacct.The_account"), true);

						return;
					}

					// The session opened just for this check is closed again and the account
					// marked not validated before its files are removed.
					context.redirectLayer.accountLogout(account.getUid(),
							serverData.sessionID, serverData.privateID);

					account.setValidated(false);
				}

				// delete the node directory
				String message = context.skin.findStringTableEntry("removeacct.status");

				message = Toolbox.replaceAll(message, "%1", account.getName());

				message = Toolbox.replaceAll(message, "%2",
						Integer.toString(account.getUid()));

				status.setTimedStatus(0, message);

				// The node directory goes first, then the session entry, then the config is
				// rewritten from the updated session list.
				account.deleteDirectory(context.getNodeDir(account));

				context.getUserAccounts().removeSession(account);

				context.writeConfig();

				// update the account list
				Toolbox.invokeAndWait(new Runnable() {
					public void run() {
						// Rebuilt on the event thread through invokeAndWait, so the worker waits
						// until the list no longer shows the removed account.
						refreshAccounts();
					}
				});

			} finally {
				// Runs on every exit, including the early returns, so the button is re-enabled and
				// busy cleared even after a failed login or missing selection.
				Toolbox.invokeAndWait(new Runnable() {
					public void run() {
						removeButton.setEnabled(true);
						busy = false;
					}
				});
			}
		}
	}
}
