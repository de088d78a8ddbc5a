/*
 * Synchronized list of received authorization entries for one client, kept newest first, which can
 * be saved to bytes and loaded from bytes. add refuses an entry when the same user already has an
 * active one, and otherwise marks the peer menu's instance data dirty.
 */
package qnext.peernode.message.external;

import com.zalrelix.utility.Toolbox;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import qnext.peernode.message.handler.HandlerFactory;

public class AuthorizationList {
	
	private List entries = Collections.synchronizedList(new ArrayList());
	private ExternalClient client;
	
	public Object serialize()
	{
		return Toolbox.objectToBytes(entries.toArray());
	}
	
	public void deserialize(byte[] data)
	{
		// Loaded entries are appended to whatever the list already holds.
		Object[] loaded = (Object[])HandlerFactory.deserialize(data);
		if (loaded != null)
		{
			for (int i = 0; i < loaded.length; i++)
			{
				// Only objects whose exact class is AuthorizationReceived are kept, and any other
				// objects in the array are skipped.
				if (loaded[i].getClass() == AuthorizationReceived.class)
				{
					entries.add(loaded[i]);
				}
			}
		}
	}
	
	protected void setClient(ExternalClient newOwner)
	{
		client = newOwner;
	}
	
	protected void clear()
	{
		entries.clear();
	}
	
	protected AuthorizationReceived findActiveByUser(String userKey)
	{
		// Holding the list's lock across the loop keeps size and index reads consistent while
		// other threads add or remove entries.
		synchronized(entries)
		{
			for (int i = 0; i < size(); i++)
			{
				AuthorizationReceived ret = operator(i);
				if (ret.getUser().equals(userKey) && ret.isActive())
				{
					return ret;
				}
			}
			return null;
		}
	}
	
	protected boolean add(AuthorizationReceived source)
	{
		if (source == null)
		{
			return false;
		}
		if (findActiveByUser(source.getUser()) != null)
		{
			return false;
		}
		// Inserting at index 0 keeps the newest entry first.
		entries.add(0, source);
		if (client != null)
		{
			client.getManager().getPeerMenu().markInstanceDataDirty();
		}
		return true;
	}
	
	protected void remove(AuthorizationReceived source)
	{
		entries.remove(source);
	}
	
	protected void removeAt(int index)
	{
		entries.remove(index);
	}
	
	protected AuthorizationReceived operator(int index)
	{
		try
		{
			// Any failure, such as an index out of range, yields null instead of an exception.
			return (AuthorizationReceived)entries.get(index);
		}
		catch(Exception e)
		{
			return null;
		}
	}
	
	protected int size() 
	{
		return entries.size();
	}
	
	protected Object[] toArray()
	{
		return entries.toArray();
	}
}
