/*
 * Holds the member connections of one ZoneExtension in a synchronized list and gives them access
 * to the zone and its session. addMember builds a ZoneConnection for a panel and a service and
 * appends it. Callers iterate over toArray snapshots rather than the live list. updateLinks walks
 * the connected members and pairs their clients with a given client.
 */
package qnext.client.zone;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.JPanel;

import qnext.client.implement.PeerClient;
import qnext.client.server.QNextServer;
import qnext.client.user.PeerServiceSession;
import qnext.services.proxy.PeerClientHelper;

public class ZoneMemberList
{
	private ZoneExtension zone = null;
	private List members = Collections.synchronizedList(new ArrayList ());

	public ZoneMemberList(ZoneExtension zoneIn)
	{
		zone = zoneIn;
	}

	public ZoneExtension getZone()
	{
		return zone;
	}

	public QNextServer getSession()
	{
		return zone.getSession();
	}

	public int size()
	{
		return members.size();
	}

	public Object[] toArray()
	{
		return members.toArray();
	}

	public ZoneConnection getMember(int index)
	{
		return (ZoneConnection) members.get(index);
	}

	public ZoneConnection addMember(JPanel panel, PeerServiceSession member)
	{
		ZoneConnection conn = new ZoneConnection(this, panel, member);
		members.add(conn);
		return conn;
	}

	public boolean removeMember(ZoneConnection conn)
	{
		return members.remove(conn);
	}

	/**
	 * Links (both ways) or unlinks the given client with the client of every connected member.
	 */
	public void updateLinks(PeerClient client, boolean link)
	{
		// A client is never paired with itself, and members without a client are skipped.
		// Unlinking calls bindPeerClients in one direction only, and failures are printed per
		// member so the loop goes on.
		Object[] myArray = members.toArray();
		for (int i = 0; i < myArray.length; i++)
		{
			ZoneConnection conn = (ZoneConnection) myArray[i];
			if (conn.isConnected())
			{
				PeerClient other = conn.getClient();
				if (other != null && other != client)
				{
					try
					{
						if (link)
						{
							PeerClientHelper.linkPeerClients(other, client);
							PeerClientHelper.linkPeerClients(client, other);
						}
						else
						{
							PeerClientHelper.bindPeerClients(other, client);
						}
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
					catch (java.lang.Error e)
					{
						e.printStackTrace();
					}
				}
			}
		}
	}
}
