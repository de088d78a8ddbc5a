/*
 * Builds the contact list: group rows from QcastOptions first, then the account's visible contacts
 * sorted by name, leaving out the signed-in account's own node. A mouse listener on the list turns
 * clicks into actions. Any click on a group header flips it and rebuilds the rows. A double click
 * on a contact hands it to the audience controller's accept, the same path a drop takes.
 */
package qnext.client.audience;

import com.zalrelix.skin.InstanceList;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Comparator;

import qnext.client.server.QNextServer;
import qnext.client.user.ClientTreeNode;

/**
 * Fills the dialog's contact list: the group rows (QcastOptions), then every known contact.
 * Double-clicking a row puts it forward for the selected zone; clicking the group header shows or
 * hides the groups.
 */
public class PeerNodeListRenderer
{
	private QNextServer session;
	private ManageQcastDialog dialog;
	private InstanceList list;
	private QcastOptions options;

	private static final Comparator BY_NAME = new Comparator()
	{
		public int compare(Object a, Object b)
		{
			// Rows are ordered by their toString text, ignoring case, so "bob" sorts before
			// "Carol".
			return a.toString().compareToIgnoreCase(b.toString());
		}
	};

	public PeerNodeListRenderer(QNextServer session, ManageQcastDialog dialog, InstanceList list)
	{
		this.session = session;
		this.dialog = dialog;
		this.list = list;
		this.options = new QcastOptions(session);
		list.addMouseListener(new MouseAdapter()
		{
			public void mouseClicked(MouseEvent e)
			{
				Object value = PeerNodeListRenderer.this.list.getSelectedValue();
				if (value instanceof GroupHeaderRow)
				{
					((GroupHeaderRow)value).toggle();
					rebuildList(null);
				}
				else if (value instanceof ClientTreeNode && e.getClickCount() == 2)
					PeerNodeListRenderer.this.dialog.getAudienceController().accept((ClientTreeNode)value);
			}
		});
	}

	/**
	 * Rebuilds the rows, keeping the given row selected when it is still there.
	 */
	public void rebuildList(Object selected)
	{
		ArrayList rows = new ArrayList();
		// Passing true asks the options to leave out the members of collapsed groups.
		Object[] groups = options.getItems(true, BY_NAME);
		for (int i = 0; i < groups.length; i++) rows.add(groups[i]);
		ArrayList contacts = session.getUserAccounts().getSelectedSession().getPeers().getVisibleNodes(false, true);
		contacts.sort(BY_NAME);
		for (int i = 0; i < contacts.size(); i++)
		{
			ClientTreeNode node = (ClientTreeNode)contacts.get(i);
			// The own account is skipped here, as it is in the audience list.
			if (node.getNodeId() != session.getActiveAccountId()) rows.add(node);
		}
		list.setListData(rows.toArray());
		if (selected != null) list.setSelectedValue(selected, true);
	}

	/**
	 * The selected zone changed: the rows are drawn again.
	 */
	public void onStateChanged()
	{
		// Only a repaint is needed, because rebuildList never reads the zone and so the rows would
		// come out the same.
		list.repaint();
	}
}
