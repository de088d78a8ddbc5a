/*
 * Lists address-book records as "name <address>" rows and, on "ok", adds each selected record as
 * an email contact under the named group. Selected row indices are used directly as indices into
 * the contacts array, which works because the rows are built from that array in the same order.
 * addOrUpdateContact is static, so other code can add one contact the same way. It reuses a child
 * whose label matches the address, or else creates, links and announces a new node. The
 * configuration is written once, after all selected contacts are added.
 */
package qnext.client.dialog;

import com.zalrelix.skin.ApplicationCallback;
import com.zalrelix.skin.InstanceList;
import com.zalrelix.skin.InstanceQuery;
import com.zalrelix.skin.SkinDialog;

import java.awt.Window;

import javax.swing.JFrame;

import qnext.client.events.FriendEvent;
import qnext.client.server.QNextServer;
import qnext.client.user.ClientTreeNode;
import qnext.client.user.NetworkTreeModel;
import qnext.client.user.TemporaryNode;
import qnext.protocol.UserRecord;

/**
 * Lists the contacts found in a mail account's address book; the chosen ones become email
 * contacts in the given group.
 */
public class EmailContactsDialog implements ApplicationCallback
{
	private QNextServer server;
	private SkinDialog dialog = null;
	private InstanceList list = null;
	private UserRecord[] contacts;
	private String group;

	public EmailContactsDialog(QNextServer server, JFrame parent, String account, UserRecord[] contacts, String group)
	{
		this.server = server;
		this.contacts = contacts;
		this.group = group;
		try
		{
			dialog = new SkinDialog(server.skin, this, parent, "EMAIL_CONTACTS", true, null);
			dialog.setTitle(account);
			list = (InstanceList)dialog.getSkinContentPane().findComponent("EMAIL_CONTACTS.contacts", InstanceList.class, true);
			if (list != null)
			{
				String[] rows = new String[contacts.length];
				for (int i = 0; i < contacts.length; i++)
					rows[i] = contacts[i].getUsername() + " <" + contacts[i].getAddress() + ">";
				list.setListData(rows);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Shows the dialog until it is closed, then disposes it.
	 */
	public void dismiss()
	{
		if (dialog == null) return;
		dialog.setVisible(true);
		dialog.dispose();
	}

	public void parseAction(InstanceQuery query, String[] commands, int count)
	{
		if (count < 3) return;
		if (commands[2].equalsIgnoreCase("ok"))
		{
			NetworkTreeModel tree = server.getUserAccounts().getSelectedSession().getPeers();
			// The group is looked up by name, and if none is found the contacts go under the
			// friends node.
			ClientTreeNode groupNode = tree.findNode(-103, group);
			if (groupNode == null) groupNode = tree.getFriendsNode();
			// Without the list nothing is added, but the configuration is still written.
			int[] chosen = list == null ? new int[0] : list.getSelectedIndices();
			for (int i = 0; i < chosen.length; i++)
				addOrUpdateContact(server, dialog.getWindow(), groupNode, contacts[chosen[i]].getUsername(),
					contacts[chosen[i]].getAddress());
			server.writeConfig();
			dialog.setVisible(false);
		}
		else if (commands[2].equalsIgnoreCase("cancel"))
			dialog.setVisible(false);
	}

	/**
	 * Adds an email contact under the group node, or renames the one with that address.
	 */
	public static ClientTreeNode addOrUpdateContact(QNextServer server, Window parent, ClientTreeNode group,
		String name, String address)
	{
		NetworkTreeModel tree = server.getUserAccounts().getSelectedSession().getPeers();
		Object[] children = group.getChildren();
		for (int i = 0; i < children.length; i++)
		{
			// Only TemporaryNode children are checked, and the address match ignores case, so
			// addresses that differ only in case count as one contact.
			if (children[i] instanceof TemporaryNode && ((TemporaryNode)children[i]).getLabel().equalsIgnoreCase(address))
			{
				((TemporaryNode)children[i]).setName(name);
				return (ClientTreeNode)children[i];
			}
		}
		TemporaryNode node = new TemporaryNode(tree, name, 4);
		node.setLabel(address);
		// Linking comes first, so the node is already in the tree before updateNode runs and the
		// FriendEvent for its id is posted.
		tree.linkNodes(group, node);
		server.updateNode(node);
		server.eventHandler.postEvent(new FriendEvent(node.getNodeId(), 0));
		return node;
	}
}
