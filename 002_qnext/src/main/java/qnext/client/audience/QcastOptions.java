/*
 * Builds the rows of a groups section. There is always a header row, and when the header is
 * expanded it is followed by the anonymous node, the friends node and every node of type -103 from
 * the selected session's peers.
 */
package qnext.client.audience;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

import qnext.client.server.QNextServer;
import qnext.client.user.NetworkTreeModel;

public final class QcastOptions implements ItemSource
{
	private QNextServer 	session;
	private GroupHeaderRow	groupsEntry;
	
	protected QcastOptions(QNextServer session)
	{
		this.session = session;		
		groupsEntry = new GroupHeaderRow(session, session.skin.findStringTableEntry("manage.qcast.groups"));
	}
	
	public Object[] getItems(boolean closeGroups, Comparator comparator)
	{
		ArrayList groups = session.getUserAccounts().getSelectedSession().getPeers().getNodesOfType(-103);
		NetworkTreeModel model = session.getUserAccounts().getSelectedSession().getPeers();
		
		// collapsed: only the header row is shown
		if (!groupsEntry.isExpanded())
		{
			Object [] namesOnly = new Object[1];
			namesOnly[0] = groupsEntry;
			return namesOnly;
		}
		
		
		// The array is sized for the groups plus the three fixed rows. For example, two groups
		// give five rows, with the groups at indexes 3 and 4.
		Object [] entries = new Object[groups.size() + 3];
		entries[0] = groupsEntry;
		entries[1] = model.getAnonymousNode();
		entries[2] = model.getFriendsNode();
		int i;
		
		
		for (i=0; i < groups.size(); i++)
			entries[i+3] = groups.get(i);
		
		// the three fixed rows stay on top, only the groups are sorted
		Arrays.sort(entries, 3, entries.length, comparator);
		
		return entries;		
	}
}
