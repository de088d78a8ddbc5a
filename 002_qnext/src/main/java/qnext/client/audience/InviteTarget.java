/*
 * Pairs a contact node with the zone it is put forward for; both are set once, and ZoneAssigner
 * matches entries by comparing them with ==.
 */
package qnext.client.audience;

import qnext.client.user.ClientTreeNode;
import qnext.client.user.Zone;

/**
 * A contact waiting to be given a zone: one row of the invite table.
 */
public class InviteTarget
{
	private ClientTreeNode user;
	private Zone zone;

	public InviteTarget(ClientTreeNode user, Zone zone)
	{
		this.user = user;
		this.zone = zone;
	}

	public ClientTreeNode getUser()
	{
		return user;
	}

	public Zone getZoneUser()
	{
		return zone;
	}
}
