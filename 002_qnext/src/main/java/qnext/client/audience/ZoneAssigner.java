/*
 * Keeps pending pairs of contact and zone until assignAll applies them. addInvite refuses
 * duplicates and contacts that already hold the zone. getInvites filters the pending list by zone.
 * assignAll either reports whether anything is waiting, or applies every entry and empties the
 * list. All three methods synchronize on the instance, so none of them sees the list while another
 * changes it.
 */
package qnext.client.audience;

import java.util.ArrayList;

import qnext.client.server.QNextServer;
import qnext.client.user.ClientTreeNode;
import qnext.client.user.Zone;

/**
 * The contacts put forward for zones in the dialog, until they are given them.
 */
public class ZoneAssigner
{
	private QNextServer session;
	private ManageQcastDialog dialog;
	/**
	 * Holds InviteTarget entries in the order they were added.
	 */
	private ArrayList invites = new ArrayList();

	public ZoneAssigner(QNextServer session, ManageQcastDialog dialog)
	{
		this.session = session;
		this.dialog = dialog;
	}

	/**
	 * Puts a contact forward for a zone; false when it has the zone or is already put forward.
	 */
	public synchronized boolean addInvite(ClientTreeNode node, Zone zone)
	{
		if (node.nodeOptions.containsId(zone.getUid())) return false;
		for (int i = 0; i < invites.size(); i++)
		{
			InviteTarget invite = (InviteTarget)invites.get(i);
			// The comparison is by identity: the same contact object and zone object count as one
			// entry.
			if (invite.getUser() == node && invite.getZoneUser() == zone) return false;
		}
		invites.add(new InviteTarget(node, zone));
		return true;
	}

	public synchronized InviteTarget[] getInvites(Zone zone)
	{
		ArrayList result = new ArrayList();
		for (int i = 0; i < invites.size(); i++)
		{
			InviteTarget invite = (InviteTarget)invites.get(i);
			// A null zone returns every pending entry.
			if (zone == null || invite.getZoneUser() == zone) result.add(invite);
		}
		return (InviteTarget[])result.toArray(new InviteTarget[result.size()]);
	}

	/**
	 * Without assign, tells whether nothing is waiting. With it, gives every waiting contact its
	 * zone, tells the peers and marks the configuration for saving; returns true.
	 */
	public synchronized boolean assignAll(boolean assign)
	{
		if (!assign) return invites.isEmpty();
		for (int i = 0; i < invites.size(); i++)
		{
			InviteTarget invite = (InviteTarget)invites.get(i);
			// the links stay up: updateZoneAccess tells the contacts over them
			invite.getUser().nodeOptions.addIdToNodes(invite.getZoneUser().getUid(), false);
			session.updateZoneAccess(invite.getUser(), invite.getZoneUser(), true, false);
		}
		// The dialog is marked only when something was applied; clearing afterwards means a second
		// call applies nothing.
		if (!invites.isEmpty()) dialog.markCloseOnHide();
		invites.clear();
		return true;
	}
}
