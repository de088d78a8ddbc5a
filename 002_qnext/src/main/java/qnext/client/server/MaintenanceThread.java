/*
 * Every thirty seconds, or at once when halted, asks the skin access to save its data file. It
 * also closes each peer thread whose isAlive() is false but that is not yet closed.
 */
package qnext.client.server;

/**
 * Periodic housekeeping of the client: writes the account's instance data when it changed, and
 * closes peer links whose read state has timed out while nothing was read.
 */
public class MaintenanceThread extends Thread
{
	private static final int INTERVAL_MS = 30000;

	private QNextServer server;
	private volatile boolean halted = false;

	public MaintenanceThread(QNextServer server)
	{
		super(server.utilityThreads, "Maintenance");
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
		while (!halted)
		{
			synchronized (this)
			{
				try
				{
					wait(INTERVAL_MS);
				}
				catch (InterruptedException e)
				{
					return;
				}
			}
			if (halted) return;
			try
			{
				server.getSkinAccess().saveDataFile();
				Object[] entries = server.connectionManager.getGroupTree().getEntries();
				for (int i = 0; i < entries.length; i++)
				{
					Object[] peers = ((Zone)entries[i]).getChildren();
					for (int j = 0; j < peers.length; j++)
					{
						PeerThread peer = (PeerThread)peers[j];
						// The isClosed test keeps a thread that is already closed from being
						// closed again on every round.
						if (!peer.isAlive() && !peer.isClosed()) peer.closeGracefully(false);
					}
				}
			}
			catch (Throwable t)
			{
				// A failure is printed and ends only this round; the next round comes thirty
				// seconds later.
				t.printStackTrace();
			}
		}
	}
}
