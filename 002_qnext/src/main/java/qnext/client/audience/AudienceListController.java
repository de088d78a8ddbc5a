/*
 * Builds the audience list's rows for the dialog's selected zone and takes contacts that are
 * dropped or double-clicked onto it. rebuildList merges two sources: contacts whose node options
 * already hold the zone's uid, and the invite controller's pending entries for that zone. It
 * removes duplicates through listed. accept adds a pending entry and, only when that entry is new,
 * rebuilds the list and lets the dialog update its button. The rows are rebuilt from scratch on
 * every call, so no row state carries over between calls.
 */
package qnext.client.audience;

import com.zalrelix.skin.InstanceList;

import java.util.ArrayList;

import qnext.client.server.QNextServer;
import qnext.client.user.ClientTreeNode;
import qnext.client.user.Zone;

/**
 * Fills the dialog's audience list: the contacts and groups the selected zone is given to, and
 * those put forward for it. Contacts dropped on the list are put forward.
 */
public class AudienceListController implements UserCallback
{
	private QNextServer session;
	private ManageQcastDialog dialog;
	private InstanceList list;

	public AudienceListController(QNextServer session, ManageQcastDialog dialog, InstanceList list)
	{
		this.session = session;
		this.dialog = dialog;
		this.list = list;
		// Nodes dropped on the list reach accept through this drop target.
		list.setDropTarget(new PeerDropTarget(this));
	}

	/**
	 * The name shown for a contact or group row.
	 */
	public String describeNode(ClientTreeNode node)
	{
		if (node == null) return "";
		// A group row is shown in brackets, so a group named Family shows as "[Family]".
		if (node.isGroupNode()) return "[" + node.getName() + "]";
		return node.getName();
	}

	public void accept(ClientTreeNode node)
	{
		Zone zone = dialog.getSelectedZone();
		if (zone == null || node == null) return;
		// addInvite returns false for a contact that already holds the zone or is already pending,
		// and then neither the list nor the button changes.
		if (dialog.getInviteController().addInvite(node, zone))
		{
			rebuildList(node);
			dialog.updateUpdateButton();
		}
	}

	public void rebuildList(Object selected)
	{
		Zone zone = dialog.getSelectedZone();
		ArrayList rows = new ArrayList();
		// With no zone selected, the list is set to no rows.
		if (zone != null)
		{
			Object[] nodes = session.getUserAccounts().getSelectedSession().getPeers().getNodes();
			for (int i = 0; i < nodes.length; i++)
			{
				ClientTreeNode node = (ClientTreeNode)nodes[i];
				// the owner's own nodes hold their zones but are no audience, as in the contact list
				if (node.nodeOptions.containsId(zone.getUid()) && !listed(rows, node)
					&& node.getNodeId() != session.getActiveAccountId()) rows.add(node);
			}
			InviteTarget[] invites = dialog.getInviteController().getInvites(zone);
			for (int i = 0; i < invites.length; i++)
			{
				// Pending contacts come after those that already hold the zone, and a contact that
				// is in both appears once.
				if (!listed(rows, invites[i].getUser())) rows.add(invites[i].getUser());
			}
		}
		list.setListData(rows.toArray());
		// Selection is restored only when a row is passed in; refreshSelection passes none.
		if (selected != null) list.setSelectedValue(selected, true);
	}

	/**
	 * A contact stands in the tree once per group and is listed once, by id; a group by name.
	 */
	private boolean listed(ArrayList rows, ClientTreeNode node)
	{
		for (int i = 0; i < rows.size(); i++)
		{
			ClientTreeNode row = (ClientTreeNode)rows.get(i);
			// Example: a contact in groups A and B appears twice among the tree nodes with one id,
			// so the second copy is skipped; groups "Work" and "work" count as one.
			if (node.isGroupNode() ? row.isGroupNode() && row.getName().equalsIgnoreCase(node.getName())
				: row.getNodeId() == node.getNodeId()) return true;
		}
		return false;
	}

	/**
	 * The selected zone changed.
	 */
	public void refreshSelection()
	{
		rebuildList(null);
	}
}
