/*
 * Lets the user attach a username and email address to a peer identified by userId. An "ok" action
 * runs submit, which validates both fields, shows a timed error and moves focus to the field at
 * fault when a check fails, and otherwise updates the matching contact, saves the configuration
 * and hides the dialog. The action handler and closeDialog are synchronized on the instance.
 */
package qnext.client.dialog;

import com.zalrelix.skin.ApplicationCallback;
import com.zalrelix.skin.InstanceLabel;
import com.zalrelix.skin.InstanceQuery;
import com.zalrelix.skin.InstanceTextField;
import com.zalrelix.skin.SkinDialog;
import com.zalrelix.skin.StatusControl;
import com.zalrelix.utility.Toolbox;

import java.awt.Color;

import javax.swing.JFrame;

import qnext.client.server.QNextServer;
import qnext.client.user.ClientTreeNode;
import qnext.client.user.UserAccount;

/**
 * Implementation of a dialog to enter a new email address
 */
public class NewEmailDialog  implements ApplicationCallback
{
private QNextServer		server = null;
private SkinDialog		dialog = null;
private InstanceTextField	usernameField = null;
private InstanceTextField	emailField = null;
private InstanceLabel	statusLabel = null;
private StatusControl	statusControl = null;
private String			userId;


/**
 * Initializes the dialog.
 */
public NewEmailDialog(QNextServer _server, JFrame parentFrame, String _userId)
{
	server = _server;
	userId = _userId;

	try { initComponents(parentFrame); }
	catch (Exception e) { e.printStackTrace(); }
}

public synchronized void closeDialog()
{
	// Calls setVisible(true) and then disposes in the same locked call.
	if (dialog != null)
		{ dialog.setVisible(true); dialog.dispose(); }
}

private void initComponents(JFrame parentFrame) throws Exception
{
	// A null parent falls back to the application's main frame.
	if (parentFrame == null)
		parentFrame = server.getMainFrame();

	dialog = new SkinDialog(server.skin, this, parentFrame, "EMAIL_NEW", true, null);
	usernameField = (InstanceTextField)dialog.getSkinContentPane
		().findComponent("EMAIL_NEW.username", InstanceTextField.class);
	emailField = (InstanceTextField)dialog.getSkinContentPane
		().findComponent("EMAIL_NEW.email", InstanceTextField.class);

	statusLabel = (InstanceLabel)dialog.getSkinContentPane
		().findComponent("Status", InstanceLabel.class);
	statusControl = new StatusControl(statusLabel);
	Color statusErrorColor = server.skin.
		resolveColor("Status.Error.Color", new Color(128, 0, 0));
	// identity 2 is the error status
	statusControl.registerIdentity(2, "error", statusErrorColor);
}

protected void setStatus(String message)
{ statusControl.setStatus(message); }

protected void showTimedStatus(String message)
{ statusControl.setStatus(""); statusControl.setTimedStatus(2, message); }

public synchronized void parseAction(InstanceQuery instance, String[] tokenList, int totalTokens)
{
	if ((totalTokens > 2 && tokenList[2].equalsIgnoreCase("ok")))
		submit();
}

private boolean validateInput()
{
	// Whitespace is not trimmed, so a field holding only spaces passes the emptiness check.
	String emailText = emailField.getText();
	String usernameText = usernameField.getText();

	// Both fields must be filled before the email format is checked; an empty field shows error 1,
	// and a bad address with both fields filled shows error 2.
	if (emailText.length() != 0 && usernameText.length() != 0)
		{
		if (!Toolbox.isValidEmail(emailText))
			{
			showTimedStatus(server.skin.findStringTableEntry("email.new.error.2"));
			emailField.requestFocusInWindow();
			return false;
			}
		return true;
		}
	else
		{
		showTimedStatus(server.skin.findStringTableEntry("email.new.error.1"));
		// When both fields are empty, focus goes to the email field because it is tested first.
		if (emailText.length() == 0)
			emailField.requestFocusInWindow();
		else
			usernameField.requestFocusInWindow();
		return false;
		}
}

private void submit()
{
	if (!validateInput())
		return;

	UserAccount userAccount = server.getUserAccounts().getSelectedSession();
	// The node is looked up in the selected session's peer tree with key -103 and userId; if none
	// matches, no contact is changed.
	ClientTreeNode node = userAccount.getPeers().findNode(-103, userId);
	if (node != null)
		EmailContactsDialog.addOrUpdateContact(server, dialog.getFrame(), node, usernameField.getText(), emailField.getText());
	// The configuration is written and the dialog hidden even when no matching node was found.
	server.writeConfig();
	dialog.setVisible(false);
}

}
