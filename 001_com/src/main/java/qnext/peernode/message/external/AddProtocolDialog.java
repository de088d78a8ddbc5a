/*
 * Runs a skinned dialog for adding a contact on an external protocol client. open binds a client,
 * fills the help text and shows the dialog. The skin's "add" action reaches submit, which passes
 * the username, group and message to the client's addBuddy, then closes the dialog or shows an
 * error depending on the result code. A group combo box is filled from the peer menu's nodes and
 * rebuilt when certain friend events arrive, keeping the chosen group by name. The dialog listens
 * for peer events only from open until close.
 */
package qnext.peernode.message.external;

import com.zalrelix.skin.ApplicationCallback;
import com.zalrelix.skin.InstanceComboBox;
import com.zalrelix.skin.InstanceLabel;
import com.zalrelix.skin.InstanceQuery;
import com.zalrelix.skin.InstanceTextField;
import com.zalrelix.skin.InstanceTextPane;
import com.zalrelix.skin.SkinDialog;
import com.zalrelix.skin.StatusControl;
import com.zalrelix.utility.Toolbox;

import java.awt.Color;

import javax.swing.JFrame;

import qnext.client.events.FriendEvent;
import qnext.client.events.PeerEvent;
import qnext.client.events.PeerEventListener;
import qnext.services.peernode.PeerNodeWrapper;

public class AddProtocolDialog implements ApplicationCallback, PeerEventListener {

	private SkinDialog dialog = null;
	private ExternalProtocolManager manager;
	private ExternalClient client = null;
	private InstanceTextField usernameField = null;
	private InstanceTextPane messageField = null;
	private InstanceLabel helpLabel = null;

	private InstanceComboBox groupCombo = null;
	private InstanceLabel statusLabel = null;
	private StatusControl statusControl = null;
	/**
	 * Group name to preselect. It is matched case-insensitively on each rebuild and is overwritten
	 * with the current selection before rebuilds triggered by events.
	 */
	private String defaultGroup;
	
	public AddProtocolDialog(ExternalProtocolManager protocolManager, JFrame mainWindow, String defaultGroupName)
	{
		manager = protocolManager;
		defaultGroup = defaultGroupName;
		// If building fails before dialog is assigned, dialog stays null and open and close then
		// do nothing.
		try
		{
			createDialog(mainWindow);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	public synchronized void updateEvent(PeerEvent source)
	{
		// Without the combo box there is nothing to rebuild.
		if (groupCombo == null)
		{
			return;
		}
		if ((source instanceof FriendEvent))
		{
			FriendEvent update = (FriendEvent)source;
			if ((update.getReason() == 5) ||
				(update.getReason() == 4) ||
				(update.getReason() == 6))
			{
				// Saving the current selection as the default lets refreshGroups reselect the same
				// group by name after clearing the list, even if its position moves.
				defaultGroup = (String)groupCombo.getSelectedItem();
				refreshGroups();
			}
		}
	}
	
	private void refreshGroups()
	{
		if (groupCombo != null)
		{
			PeerNodeWrapper groups[] = (manager.getPeerMenu()).getNodes(-103);
			// Captured before removeAllItems clears the selection, so it can serve as the fallback
			// position.
			int removedIndex = groupCombo.getSelectedIndex();
			boolean foundDefault = false;
			
			groupCombo.removeAllItems();
			for (int i = 0; i < groups.length; i++)
			{
				String name = groups[i].getName();
				groupCombo.addItem(name);
				// Matching ignores case, and if several names match, the last one stays selected.
				if (name.equalsIgnoreCase(defaultGroup))
				{
					groupCombo.setSelectedItem(name);
					foundDefault = true;
				}
			}
			if (!foundDefault)
			{
				// Clamps the old index into the new list. With an old index of 5 and 3 groups,
				// index 2 is selected; with no prior selection (-1), index 0 is selected; with an
				// empty list the target is -1.
				int target = Math.min(Math.max(removedIndex, 0), 
					groupCombo.getItemCount()-1);
				groupCombo.setSelectedIndex(target);
			}
		}
	}
	
	private void submit()
	{
		String message = messageField.getText();
		String username = usernameField.getText();
		String groupName = (String)groupCombo.getSelectedItem();
		
		// An empty username is rejected here without calling the client.
		if (username.length() == 0)
		{
			showError((manager.getPeerMenu()).skin.getSkin().findStringTableEntry(
				"protocol.add.error.1"));
			return;
		}
		// Only result 0 closes the dialog. Results 1, 2 and 4 each show their own string table
		// entry, and any other result shows protocol.add.error.2, so the user can correct the
		// input and try again.
		switch (client.addBuddy(username, groupName, message, true))
		{
			case 0: 
			{
				close();
				break;
			}
			case 1:
			{
				showError((manager.getPeerMenu()).skin.getSkin().findStringTableEntry(
					"protocol.add.error.4"));
				break;
			}
			case 2: 
			{
				showError((manager.getPeerMenu()).skin.getSkin().findStringTableEntry(
					"protocol.add.error.3"));
				break;
			}
			case 4: 
			{
				showError((manager.getPeerMenu()).skin.getSkin().findStringTableEntry(
					"protocol.add.error.5"));
				break;
			}
			default:
			{
				showError((manager.getPeerMenu()).skin.getSkin().findStringTableEntry(
					"protocol.add.error.2"));
				break;
			}
		}
	}
	
	public void parseAction(InstanceQuery sourceQuery, String[] actionData, int actionPosition)
	{
		// actionData[2] is read only when actionPosition is at least 3, and any action other than
		// "add" is ignored.
		if ((actionPosition >= 3) && actionData[2].equalsIgnoreCase("add"))
		{
			submit();
		}
	}
	
	public void close()
	{
		if (dialog != null)
		{
			// Removes the listener added in open so group rebuilds stop while the dialog is
			// hidden.
			manager.getPeerMenu().removeEventListener(this);
			dialog.setVisible(false);
		}
	}
	
	public void open(ExternalClient protocolClient)
	{
		// Without a built dialog or a client there is nothing to show, and the previously bound
		// client is kept.
		if ((dialog == null) || (protocolClient == null))
		{
			return;
		}
		client = protocolClient;
		String helpFormat = (manager.getPeerMenu()).skin.getSkin().findStringTableEntry("protocol.add.Help");
		String protocolName = client.getProtocolName();
		// The %1 placeholder in the help entry becomes the protocol name.
		helpLabel.setText(Toolbox.replaceAll(helpFormat, "%1", protocolName));
		ProtocolAccountDialog.setProtocolIcon(dialog, client.getProtocol());
		
		// Both text fields are cleared on each open so text from an earlier add does not carry
		// over; the group selection is kept.
		usernameField.setText("");
		messageField.setText("");
		usernameField.requestFocusInWindow();

		// The listener registered here is removed again by the close call that follows the show.
		manager.getPeerMenu().addEventListener(this);
		dialog.setVisible(true);
		close();

		dialog.dispose();
		
	}
	
	public void showError(String message)
	{
		if (statusControl != null)
		{	
			// Clears any plain status, then shows the message for a limited time under identity 2,
			// which createDialog registers with the error colour.
			statusControl.setStatus("");
			statusControl.setTimedStatus(2, message);
		}
	}
	
	public void setStatus(String newStatus)
	{
		if (statusControl != null)
		{
			statusControl.setStatus(newStatus);
		}
	}
	
	void createDialog(JFrame desktop) throws Exception
	{
		if (desktop == null)
		{
			 (manager.getPeerMenu()).skin.getFrame(0);
		}
		dialog = (manager.getPeerMenu()).skin.getUtility().
		createSkinDialog(this, (manager.getPeerMenu()).skin.getFrame(0),
			"PROTOCOL_ADD", true, null);
		usernameField = (InstanceTextField)dialog.getSkinContentPane().
			findComponent("PROTOCOL_ADD.username", InstanceTextField.class);
		messageField = (InstanceTextPane)dialog.getSkinContentPane().
		findComponent("PROTOCOL_ADD.message", InstanceTextPane.class);
		helpLabel = (InstanceLabel)dialog.getSkinContentPane().
		findComponent("PROTOCOL_ADD.help", InstanceLabel.class);
		groupCombo = (InstanceComboBox)dialog.getSkinContentPane().
			findComponent("PROTOCOL_ADD.groups", InstanceComboBox.class);
		// Falls back to the general contacts group name before refreshGroups runs, so the first
		// fill has a name to select.
		if (defaultGroup == null)
		{
			defaultGroup = (manager.getPeerMenu()).skin.getSkin().findStringTableEntry("contacts.general");
		}
		refreshGroups();
		statusLabel = (InstanceLabel)dialog.getSkinContentPane().
		findComponent("PROTOCOL_ADD.status", InstanceLabel.class);
		if (statusLabel != null)
		{
			// statusControl stays null when the skin has no status label, which makes showError
			// and setStatus do nothing.
			statusControl = new StatusControl(statusLabel);
			// The error colour comes from the skin and defaults to dark red (128,0,0).
			Color c = (manager.getPeerMenu()).skin.getSkin().resolveColor(
				"Status.Error.Color", new Color(128,0,0));
			statusControl.registerIdentity(2, "error", c);
		}
	}
}
