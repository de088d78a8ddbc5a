/*
 * Fills the qcast list with the selected account's zones and restores the previous selection.
 */
package qnext.client.audience;

import com.zalrelix.skin.InstanceList;

import qnext.client.server.QNextServer;
import qnext.client.user.Zone;

/**
 * Fills the dialog's qcast list with the account's zones.
 */
public class ZoneListRenderer
{
	private QNextServer session;
	private ManageQcastDialog dialog;
	private InstanceList list;

	public ZoneListRenderer(QNextServer session, ManageQcastDialog dialog, InstanceList list)
	{
		this.session = session;
		this.dialog = dialog;
		this.list = list;
	}

	/**
	 * Rebuilds the list and selects the given zone again when it is still there.
	 */
	public void refreshList(Zone selected)
	{
		Object[] zones = session.getUserAccounts().getSelectedSession().getZones().getZones();
		list.setListData(zones);
		if (selected != null)
		{
			for (int i = 0; i < zones.length; i++)
			{
				// Matching is by identity, so the selection comes back only if the same Zone
				// object is in the new array; otherwise this code sets no selection.
				if (zones[i] == selected) list.setSelectedIndex(i);
			}
		}
	}
}
