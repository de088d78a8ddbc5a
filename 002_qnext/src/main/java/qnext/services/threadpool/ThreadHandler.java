/*
 * Runs a daemon loop that turns queued listeners into connectors. allocate, release, kill,
 * connectFinished and close change the pending and active lists under the pool's lock and notify
 * the loop. Each pass of run first marks as expired the connectors still without a connection
 * after the timeout. It then starts as many queued listeners as free places allow, and calls
 * expire and connect outside the lock.
 */
package qnext.services.threadpool;

import java.util.ArrayList;

import qnext.client.server.PeerThread;
import qnext.client.server.QNextServer;

/**
 * The thread pool behind services.api.ThreadPool: it opens peer connections for its listeners,
 * at most maxThreads at a time, in the order they were asked for. A connection that is not up
 * within the timeout fails. A connection holds its place until the listener releases or kills it.
 */
public class ThreadHandler extends Thread
{
	private QNextServer server;
	private int maxThreads;
	private long timeout;
	private ArrayList pending = new ArrayList();
	private ArrayList active = new ArrayList();
	private boolean closed = false;

	public ThreadHandler(QNextServer server, int maxThreads, long timeout)
	{
		super("Peer node thread pool");
		setDaemon(true);
		this.server = server;
		this.maxThreads = maxThreads;
		this.timeout = timeout;
	}

	/**
	 * Queues a listener for a connection of its own.
	 * @return false when the pool is closed
	 */
	public synchronized boolean allocate(ThreadListener listener)
	{
		if (closed || (listener == null))
			return false;
		pending.add(listener);
		notifyAll();
		return true;
	}

	/**
	 * Ends a finished connection normally and frees its place.
	 */
	public void release(PeerThread thread)
	{
		// Only a connection that is still counted as active is closed gracefully; an unknown or
		// null thread is left alone.
		if (remove(thread) && (thread != null))
			thread.closeGracefully(true);
	}

	/**
	 * Aborts a connection and frees its place.
	 */
	public void kill(PeerThread thread)
	{
		// Unlike release, this aborts the connection even when the pool no longer counts it.
		remove(thread);
		if (thread != null)
			thread.closeAndAbort();
	}

	private synchronized boolean remove(PeerThread thread)
	{
		for (int i = 0; i < active.size(); i++)
		{
			ThreadConnector connector = (ThreadConnector)active.get(i);
			// Matches by identity; a null thread never matches, so connectors still waiting for a
			// connection cannot be removed this way.
			if ((thread != null) && (connector.getThread() == thread))
			{
				active.remove(i);
				notifyAll();
				return true;
			}
		}
		return false;
	}

	/**
	 * Called by a connector when its connection is up or has failed; a failed one frees its
	 * place.
	 */
	protected synchronized void connectFinished(ThreadConnector connector, boolean success)
	{
		// A successful connector keeps counting against maxThreads until release or kill finds its
		// thread.
		if (!success)
			active.remove(connector);
		notifyAll();
	}

	/**
	 * Stops the pool: queued listeners get no connection, open connections are aborted.
	 */
	public void close()
	{
		Object[] connectors;
		synchronized (this)
		{
			closed = true;
			pending.clear();
			// The list is copied under the lock and the connections are aborted after it, so
			// closing them does not hold the pool's lock.
			connectors = active.toArray();
			active.clear();
			notifyAll();
		}
		for (int i = 0; i < connectors.length; i++)
		{
			PeerThread thread = ((ThreadConnector)connectors[i]).getThread();
			if (thread != null)
				thread.closeAndAbort();
		}
	}

	public void run()
	{
		while (true)
		{
			ArrayList starting = new ArrayList();
			ArrayList expired = new ArrayList();
			synchronized (this)
			{
				if (closed)
					return;
				long now = System.currentTimeMillis();
				for (int i = 0; i < active.size(); i++)
				{
					ThreadConnector connector = (ThreadConnector)active.get(i);
					if ((connector.getNode() == null) && (now - connector.getStartTime() >= timeout))
						expired.add(connector);
				}
				// Expired connectors still sit in active but are about to fail, so they count as
				// free places; e.g. with maxThreads 2 and two active connectors, one of them
				// expired, one queued listener is started.
				while ((active.size() - expired.size() < maxThreads) && !pending.isEmpty())
				{
					ThreadConnector connector = new ThreadConnector(this, (ThreadListener)pending.remove(0));
					active.add(connector);
					starting.add(connector);
				}
				if (starting.isEmpty() && expired.isEmpty())
				{
					try
					{
						// Sleeps at most one second and at least one millisecond, since wait(0)
						// would wait until notified; e.g. timeout 0 gives wait(1), timeout 300
						// gives wait(300).
						wait(Math.max(1L, Math.min(timeout, 1000L)));
					}
					catch (InterruptedException e)
					{
					}
					continue;
				}
			}
			for (int i = 0; i < expired.size(); i++)
				((ThreadConnector)expired.get(i)).expire();
			for (int i = 0; i < starting.size(); i++)
			{
				if (server.isDebugEnabled("threadpool"))
					System.out.println("Thread pool: connecting " + starting.get(i));
				((ThreadConnector)starting.get(i)).connect(server);
			}
		}
	}
}
