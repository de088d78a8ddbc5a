/*
 * Holds peer requests that wait for a connecting peer thread, and fails any that wait too long.
 * add appends an entry and wakes the daemon thread; handOff removes the entry with the matching id
 * and binds it to the thread. run sleeps on the queue's monitor until the oldest entry's deadline.
 * All public methods synchronize on the queue, and wait releases the monitor so add and handOff
 * can proceed.
 */
package qnext.client.pending2;

import java.util.ArrayList;

import qnext.client.server.PeerRequest;
import qnext.client.server.PeerThread;

public class PendingQueue
extends Thread
{
	private static final long TIMEOUT_MS = 10000;
	
	private ArrayList entries = new ArrayList();
	public PendingQueue(ThreadGroup threadGroup)
	{
		setDaemon(true);
	}
	
	public class PendingEntry
	{
		int id;
		PeerRequest peer;
		long createdAt;
		
		private PendingEntry(int id, PeerRequest peer)
		{
			this.id = id;
			this.peer = peer;
			this.createdAt = System.currentTimeMillis();
		}
	}
	
	public synchronized void add(int id, PeerRequest peer)
	{
		if (peer != null)
		{
			entries.add(new PendingEntry(id, peer));
			notifyAll();
		}
	}
	
	private PendingEntry find(int id)
	{
		for (int pos = 0; pos < entries.size(); pos++)
		{
			PendingEntry e = (PendingEntry) entries.get(pos);
			if (e.id == id)
			{
				return e;
			}
		}
		
		return null;
	}
	
	// Hands a waiting request over to the connecting peer thread with the matching token.
	public synchronized void handOff(PeerThread peer, int token)
	{
		// A peer thread that already has a service is left alone, and an unknown token changes
		// nothing.
		if (peer.getServiceEntry() != null)
		{
			return;
		}
		
		PendingEntry e = find(token);
		
		if (e != null)
		{
			entries.remove(e);
			e.peer.setThread(peer);
			peer.bindService(e.peer.getUniqueId());
			e.peer.notifyCallback(true);
			notifyAll();
		}
	}
	public synchronized void run()
	{
		while (true)
		{
			if (entries.isEmpty())
			{
				try
				{
					wait();
				}
				catch (InterruptedException ie)
				{}
				continue;
			}
			PendingEntry e = (PendingEntry) entries.get(0);
			
			// Entries stay in insertion order, so index 0 has the earliest deadline. Example: an
			// entry created 9,950 ms ago has 50 ms left, within the 100 ms margin, so it is
			// dropped with a false callback. One created 4,000 ms ago makes the thread wait 6,000
			// ms.
			long timeLeft = e == null ? 0 : TIMEOUT_MS - (System.currentTimeMillis() - e.createdAt);
			
			if (timeLeft <= 100)
			{
				entries.remove(0);
				e.peer.notifyCallback(false);
			}
			else
			{
				try
				{
					wait(timeLeft);
				}
				catch (InterruptedException ie)
				{}
			}
		}
	}

}
