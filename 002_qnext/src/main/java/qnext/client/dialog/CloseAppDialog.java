/*
 * Builds the close prompt from the skin, preloads its two checkboxes from the account's settings,
 * and writes them back only on "ok". showDialog shows the dialog and then disposes it. parseAction
 * receives the skin's button commands and hides the dialog on "ok" or "cancel", after which the
 * caller reads applyRequested. If building fails, the error is printed, dialog stays null, and
 * showDialog returns at once with applyRequested false.
 */
package qnext.client.dialog;

import com.zalrelix.skin.ApplicationCallback;
import com.zalrelix.skin.InstanceCheckBox;
import com.zalrelix.skin.InstanceQuery;
import com.zalrelix.skin.SkinDialog;

import javax.swing.JFrame;

import qnext.client.server.ClientSettings;
import qnext.client.server.QNextServer;

/**
 * Asked when the main window closes: quit or minimize, and whether to ask again. The choice is
 * stored in the account's options; applyRequested tells the caller it was confirmed.
 */
public class CloseAppDialog implements ApplicationCallback
{
	private QNextServer server;
	private SkinDialog dialog = null;
	private InstanceCheckBox minimizeCheck = null;
	private InstanceCheckBox askCheck = null;

	/** Set when the user confirmed the dialog. */
	public boolean applyRequested = false;

	public CloseAppDialog(QNextServer server, JFrame parent)
	{
		this.server = server;
		try
		{
			dialog = new SkinDialog(server.skin, this, parent, "CLOSE_APP", true, null);
			minimizeCheck = (InstanceCheckBox)dialog.getSkinContentPane().findComponent("CLOSE_APP.minimize", InstanceCheckBox.class, true);
			askCheck = (InstanceCheckBox)dialog.getSkinContentPane().findComponent("CLOSE_APP.ask", InstanceCheckBox.class, true);
			ClientSettings options = server.getUserAccounts().getSelectedSession().serverOptions;
			// The stored close action is 1 when minimize is chosen and 0 otherwise, and the
			// checkbox mirrors that.
			if (minimizeCheck != null) minimizeCheck.setSelected(options.getCloseAction() == 1);
			if (askCheck != null) askCheck.setSelected(options.isCloseAsk());
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Shows the dialog and returns once it is closed.
	 */
	public void showDialog()
	{
		if (dialog == null) return;
		dialog.setVisible(true);
		dialog.dispose();
	}

	public void parseAction(InstanceQuery query, String[] commands, int count)
	{
		// The action word is the third command, so shorter commands are ignored; any word other
		// than ok or cancel leaves the dialog open.
		if (count < 3) return;
		if (commands[2].equalsIgnoreCase("ok"))
		{
			ClientSettings options = server.getUserAccounts().getSelectedSession().serverOptions;
			if (minimizeCheck != null) options.setCloseAction(minimizeCheck.isSelected() ? 1 : 0);
			if (askCheck != null) options.setShowOnClose(askCheck.isSelected());
			// The flag is set before hiding, so it is already true once the dialog is hidden.
			applyRequested = true;
			dialog.setVisible(false);
		}
		else if (commands[2].equalsIgnoreCase("cancel"))
			dialog.setVisible(false);
	}
}
