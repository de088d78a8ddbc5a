/*
 * Drives the modal logon dialog. The account combo box is filled from the user-account sessions
 * from index 1 up, and button actions arrive through parseAction. Pressing OK starts one
 * background thread that reads the password and selected account and calls authenticate. That call
 * asks the server for a login together with the friend and ban lists. On success it updates the
 * account, the active session, the server lists and the local peers, and it hides the dialog. The
 * logonInProgress flag and the disabled button keep a second attempt from starting while one runs.
 * Status text goes both to the dialog's status label and to the application's splash message.
 */
package qnext.client.account;

import com.zalrelix.skin.ApplicationCallback;
import com.zalrelix.skin.InstanceButton;
import com.zalrelix.skin.InstanceCheckBox;
import com.zalrelix.skin.InstanceComboBox;
import com.zalrelix.skin.InstanceLabel;
import com.zalrelix.skin.InstancePassword;
import com.zalrelix.skin.InstanceQuery;
import com.zalrelix.skin.SkinDialog;
import com.zalrelix.skin.StatusControl;
import com.zalrelix.utility.Toolbox;

import java.awt.Color;
import java.util.ArrayList;
import java.util.StringTokenizer;

import qnext.client.internal.QNextServerLayer;
import qnext.client.server.QNextServer;
import qnext.client.user.UserAccount;

public final class LogonCallback implements ApplicationCallback
{
	private SkinDialog dialog = null;
	private QNextServer session = null;
	private InstanceComboBox accountList = null;
	private InstancePassword passwordField = null;
	private InstanceButton logonButton = null;
	private InstanceCheckBox rememberCheckBox = null;
	/**
	 * Set on the dispatching thread before the worker starts and cleared by the worker's finally
	 * block, so OK is ignored while a logon runs.
	 */
	private boolean logonInProgress = false;
	private boolean loggedIn = false;
	private StatusControl status = null;

	public LogonCallback(QNextServer session)
	{
		this.session = session;
		
		// A failure while building the dialog is only printed, so construction still completes
		// with the widget fields possibly left null; several methods null-check them for that
		// reason.
		try
		{
			buildDialog();
		}
		catch (Exception cause)
		{
			cause.printStackTrace();
		}
	}

	public void dismiss()
	{
		Toolbox.invokeAndWait(new Runnable()
			{
				public void run()
				{
					if (dialog != null)
					{
						if (rememberCheckBox != null)
						{
							rememberCheckBox.setSelected(false);
						}
						dialog.setVisible(true);
						dialog.dispose();
					}
				}
			}
		);
	}
	
	public boolean isLoggedIn()
	{
		return loggedIn;
	}

	protected void setLoggedIn(boolean loggedIn)
	{
		this.loggedIn = loggedIn;
	}
	
	protected void addSession(UserAccount account)
	{
		session.getUserAccounts().addSession(account);
		refreshAccountList(null);
		if (passwordField != null)
		{
			passwordField.setText("");
		}
	}
	
	protected void selectAccount(UserAccount account)
	{
		refreshAccountList(account);
		if (passwordField != null)
		{
			passwordField.setText("");
		}
	}

	public void parseAction(InstanceQuery query, String path[], int i)
	{
		if (i > 2)
		{
			if (path[2].equalsIgnoreCase("ok"))
			{
				// The flag and the disabled button guard against double clicks starting two
				// workers; both are reset in LogonThread's finally, including on early returns.
				if (logonInProgress == false)
				{
					logonInProgress = true;
					logonButton.setEnabled(false);
					(new LogonThread()).start();
				}
			}
			else if (path[2].equalsIgnoreCase("create"))
			{
				new AccountDialog(session,dialog.getFrame(),this).show();
			}
			else if (path[2].equalsIgnoreCase("retrieve"))
			{
				AddAccountDialog d = new AddAccountDialog(session,dialog.getFrame());
				d.display();
				if (d.getAccount() != null)
				{
					refreshAccountList(d.getAccount());
				}
			}
			else if (path[2].equalsIgnoreCase("remove"))
			{
				UserAccount previous = null;
				// Combo index k maps to session k+1, because refreshAccountList skips session 0.
				// No selection gives -1, hence 0, so nothing is looked up.
				int last = accountList.getSelectedIndex()+1;
				if (last >= 1)
				{
					previous = session.getUserAccounts().getSession(last);
				}
				(new RemoveAccountDialog(session,dialog.getFrame())).close();
				refreshAccountList(previous);
			}
		}
	}

	private class LogonThread extends Thread
	{
		private LogonThread()
		{
			setName("Logon worker thread");
		}
		
		public void run()
		{
			try
			{
				String candidate = new String(passwordField.getPassword());
				// An empty password returns silently without a status message; the finally block
				// still re-enables the button.
				if (candidate.length() == 0)
				{
					return;
				}
				
				// The same index shift as in "remove": with the second entry selected,
				// getSelectedIndex returns 1 and session 2 is used. With no selection, the
				// localized "no account" message is shown instead.
				int last = accountList.getSelectedIndex()+1;
				UserAccount account = null;
				if (last >= 1)
				{
					account = session.getUserAccounts().getSession(last);
				}
				else
				{
					status.setStatus(session.skin.findStringTableEntry("logon.No_account_has_been"));
					return;
				}
				
				if (authenticate(account,candidate) == true)
				{
					loggedIn = true;
					setStatusMessage("",false);
					dialog.setVisible(false);
				}
			}
			finally
			{
				logonButton.setEnabled(true);
				logonInProgress = false;
			}
		}
	}
	
	public boolean authenticate(UserAccount account, String password)
	{
		setStatusMessage(session.skin.findStringTableEntry("logon.Authenticating"),false);
		ArrayList values = new ArrayList();
		values.add("Account.Friends");
		values.add("Account.Bans");
		QNextServerLayer.ServerResponse response = session.redirectLayer.accountLogin(account.getUid(),password,session.getProxyMode(),values,session.getSettings().getPort());
		QNextServerLayer.LoginResponse resp = (QNextServerLayer.LoginResponse)response.getServerData();
		// Success needs error code 1 and a positive sessionID and privateID; any other combination
		// shows the server's error string as an error status and returns false.
		boolean success = (response.getErrorCode() == 1);
		if (success)
		{
			success = ((resp.sessionID > 0) && (resp.privateID > 0));
		}
		if (success)
		{
			account.lookupUserDetails(false);
			// The index is looked up before the account is marked validated, and then used for
			// both the active index and the selected session, so the two stay aligned.
			int memberIndex = session.getUserAccounts().indexOfSession(account);
			account.setLastStatus(resp.sessionID);
			account.setPriority(resp.privateID);
			account.setValidated(true);
			account.setPassword(password);
			session.getUserAccounts().setActiveIndex(memberIndex);
			session.getUserAccounts().selectSession(memberIndex);
			session.applyServerLists(resp.values);
			loadLocalUsers(resp.localUsers);
			if (rememberCheckBox != null)
			{
				account.setSavePassword(rememberCheckBox.isSelected());
			}
			else
			{
				account.setSavePassword(true);
			}
			session.qnextApp.setNativeAlwaysOnTop(account.isAlwaysOnTop());
			if (passwordField != null)
			{
				passwordField.setText("");
			}
			session.getPeerNodeRegistry().refresh(false);

			account.getPeers().getTreeModel().validateModel();

		}
		else
		{
			setStatusMessage(response.getErrorString(),true);
		}
		return success;
	}

	public static String describeAccount(UserAccount account)
	{
		return account.getName()+" - "+account.getUid();
	}

	private void refreshAccountList(UserAccount preference)
	{
		if (accountList != null)
		{
			accountList.removeAllItems();
			
			// Entries are rebuilt in session order from index 1, which is what the +1 mapping
			// elsewhere relies on. With no preference, the entry whose uid equals the default uid
			// is selected; otherwise the preferred account's uid decides.
			for (int i = 1; i < session.getUserAccounts().getSessionCount(); i++)
			{
				String candidate = describeAccount(session.getUserAccounts().getSession(i));
				accountList.addItem(candidate);
				if (preference == null) /* If there's no preference, we use the default.*/
				{
					if (session.getUserAccounts().getDefaultUid() == session.getUserAccounts().getSession(i).getUid())
					{
						accountList.setSelectedItem(candidate);
					}
				}
				else /* There's a preference, so we always select in that case. */
				{
					if (preference.getUid() == session.getUserAccounts().getSession(i).getUid())
					{
						accountList.setSelectedItem(candidate);
					}
				}
			}
		}
	}

	private void buildDialog()
		throws Exception
	{
		dialog = new SkinDialog(session.skin,this,session.getMainFrame(),"ACCOUNT_LOGON",true,null);

		// Find some important objects.
		accountList = (InstanceComboBox)dialog.getSkinContentPane().findComponent("LOGON.accounts",InstanceComboBox.class);
		passwordField = (InstancePassword)dialog.getSkinContentPane().findComponent("LOGON.password",InstancePassword.class);
		logonButton = (InstanceButton)dialog.getSkinContentPane().findComponent("LOGON.logon",InstanceButton.class);
		rememberCheckBox = (InstanceCheckBox)dialog.getSkinContentPane().findComponent("LOGON.remember",InstanceCheckBox.class);
		rememberCheckBox.setSelected(true);
		
		// Ensure that the password field is focused.
		passwordField.requestFocusInWindow();

		// Refresh the account list.
		refreshAccountList(null);

		// Set up the status bar.
		InstanceLabel label = (InstanceLabel)dialog.getSkinContentPane().findComponent("LOGON.status",InstanceLabel.class);
		status = new StatusControl(label);
		Color error = session.skin.resolveColor("Status.Error.Color",new Color(128,0,0));
		// Identity 2 is the one setStatusMessage uses for error text; it is shown in the skin's
		// error color or dark red when the skin sets none.
		status.registerIdentity(2,"error",error);
	}

	protected void setStatusMessage(String message, boolean error)
	{
		// An error clears the plain status and shows the message as a timed status under the error
		// identity; either way the same text is mirrored to the splash screen.
		if (error)
		{
			status.setStatus("");
			status.setTimedStatus(2,message);
		}
		else
		{
			status.setStatus(message);
		}
		session.qnextApp.setSplashMessage(message);
	}

	private void loadLocalUsers(String users)
	{
		try
		{
			// The users come as a colon-separated list of ids
			StringTokenizer st = new StringTokenizer(users,":");
			// For example, "12:34" adds peers 12 and 34. A non-numeric token stops the loop; the
			// peers added before it remain, and the exception is only printed.
			int count = st.countTokens();
			for (int i = 0; i < count; i++)
			{
				String candidate = st.nextToken();
				int uid = Integer.parseInt(candidate);
				session.getPeerNodeRegistry().addPeer(uid,null,false);
			}
		}
		catch (Throwable oops)
		{
			oops.printStackTrace();
		}
	}

}
