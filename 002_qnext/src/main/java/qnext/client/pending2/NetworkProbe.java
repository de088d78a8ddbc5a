/*
 * Runs one background connection attempt to a probe host and stores in a flag whether it failed,
 * for other threads to read. probe starts a daemon thread unless an earlier one is still running.
 * Each finished attempt overwrites the flag, so isBlocked reports the last completed probe.
 */
package qnext.client.pending2;

import java.net.InetSocketAddress;
import java.net.Socket;

import qnext.client.PropertiesFile;
import qnext.client.server.QNextServer;

/**
 * Finds out in the background whether outgoing peer connections on the peer port are blocked, by
 * opening a connection to the probe host on that port. Until a probe has answered, nothing counts
 * as blocked.
 */
public class NetworkProbe
{
	private static final int PROBE_PORT = 5235;
	private static final int TIMEOUT_MS = 10000;

	private QNextServer server;
	/**
	 * Volatile because the probe thread writes it and callers read it without the lock.
	 */
	private volatile boolean blocked = false;
	private Thread worker = null;

	public NetworkProbe(QNextServer server)
	{
		this.server = server;
	}

	public boolean isBlocked()
	{
		return blocked;
	}

	/**
	 * Starts a probe unless one is running.
	 */
	public synchronized void probe()
	{
		// A probe still in progress is left alone, so repeated calls never run two at once.
		if (worker != null && worker.isAlive()) return;
		worker = new Thread(server.utilityThreads, "Network probe")
		{
			public void run()
			{
				// probe_host is HOST or HOST:PORT: a probe host on a port of its own answers there
				String[] probe = PropertiesFile.getProperty("probe_host", "probe.portal.example").split(":");
				Socket socket = new Socket();
				try
				{
					// Any failure, including an unparsable port, an unknown host or no answer
					// within ten seconds, counts as blocked.
					socket.connect(new InetSocketAddress(probe[0], (probe.length > 1) ? Integer.parseInt(probe[1]) : PROBE_PORT), TIMEOUT_MS);
					blocked = false;
				}
				catch (Exception e)
				{
					blocked = true;
				}
				finally
				{
					try { socket.close(); } catch (Exception e) { }
				}
				if (server.isDebugEnabled("proxy"))
					System.out.println("Network probe: port " + PROBE_PORT + (blocked ? " blocked" : " open"));
			}
		};
		// As a daemon, the probe does not keep the program alive.
		worker.setDaemon(true);
		worker.start();
	}
}
