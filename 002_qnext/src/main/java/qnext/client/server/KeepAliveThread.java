/*
 * Wakes every ten seconds, or at once on halt, to ping quiet peers. The directory pulse is sent
 * only when its deadline passes: first five minutes after start, afterwards at the interval
 * refreshPulse returns.
 */
package qnext.client.server;

import qnext.client.internal.PeerDataParser;

/**
 * Keeps the client's presence alive: pulses the directory server at the interval it asks for, and
 * pings the peer links that have been silent for a while.
 */
public class KeepAliveThread extends Thread
{
	private static final int CHECK_INTERVAL_MS = 10000;
	private static final int DEFAULT_PULSE_MS = 5 * 60 * 1000;

	private QNextServer server;
	private volatile boolean halted = false;
	private long nextPulse = 0L;

	public KeepAliveThread(QNextServer server)
	{
		super(server.utilityThreads, "Keep alive");
		setDaemon(true);
		this.server = server;
	}

	public synchronized void halt()
	{
		halted = true;
		notifyAll();
	}

	public void run()
	{
		nextPulse = System.currentTimeMillis() + DEFAULT_PULSE_MS;
		while (!halted)
		{
			synchronized (this)
			{
				try
				{
					// halt notifies on this same monitor, so a halt ends the wait at once instead
					// of after up to ten seconds.
					wait(CHECK_INTERVAL_MS);
				}
				catch (InterruptedException e)
				{
					return;
				}
			}
			if (halted) return;
			try
			{
				pingPeers();
				if (System.currentTimeMillis() >= nextPulse)
				{
					int interval = server.getPluginController().refreshPulse(true);
					// A zero or negative interval falls back to five minutes, e.g. 0 gives now
					// plus 300000 ms.
					nextPulse = System.currentTimeMillis() + (interval > 0 ? interval : DEFAULT_PULSE_MS);
				}
			}
			catch (Throwable t)
			{
				// Any failure, including a wrong cast while walking the group tree, is printed,
				// and the loop carries on at the next check.
				t.printStackTrace();
			}
		}
	}

	private void pingPeers()
	{
		Object[] entries = server.connectionManager.getGroupTree().getEntries();
		for (int i = 0; i < entries.length; i++)
		{
			Object[] peers = ((Zone)entries[i]).getChildren();
			for (int j = 0; j < peers.length; j++)
			{
				PeerThread peer = (PeerThread)peers[j];
				PeerDataParser parser = peer.getDataParser();
				if (parser != null && peer.getReadState().needsPing())
				{
					peer.getReadState().setPending(true);
					parser.sendPing();
				}
			}
		}
	}
}
