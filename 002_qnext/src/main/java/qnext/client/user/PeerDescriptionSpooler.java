package qnext.client.user;

import java.util.ArrayList;

import qnext.client.server.PeerThread;

/**
 * Daemon thread that pushes peer descriptions to a queue of peer node clients
 */
public class PeerDescriptionSpooler extends Thread
{
	/**
	 * 5000 ms between sends when forced or pending, 20 ms otherwise.
	 */
	private static final int IDLE_WAIT_MS = 5000, BUSY_WAIT_MS = 20;
	private boolean running = false;
	private boolean resetRequested = false;
	private ArrayList queue = null;
	private boolean forceFlag = false;
	/**
	 * Set by a full submit with a non-empty queue; forces full descriptions until the queue
	 * empties.
	 */
	private boolean pending = false;


	/**
	 * Constructor for the PeerDescriptionSpooler object
	 *
	 * @param g Thread group to bundle the thread under
	 */
	public PeerDescriptionSpooler(ThreadGroup g)
	{
		super(g, "Peer Description Spooler");
		setDaemon(true);
		start();
	}


	/**
	 * Adds a description push job to the spooler
	 *
	 * @param peerNodes Peer nodes to process
	 * @param full      Flag passed on with each description push
	 */
	public synchronized void submit(ArrayList peerNodes, boolean full)
	{
		// A new submit first cancels and waits out any queue still being processed, so only the
		// newest queue is ever processed.
		waitUntilIdle();
		queue = peerNodes;
		forceFlag = full;
		if(full && queue.size() > 0)
			pending = true;
		notifyAll();
	}


	/**
	 * Resets the processing thread (and waits for it to finish if still running)
	 */
	private void waitUntilIdle()
	{
		if(!running)
			return;

		while(running)
		{
			// Asks run to drop its queue; run clears running and notifies, which ends this wait.
			resetRequested = true;
			notifyAll();
			try
			{
				wait();
			}
			catch(InterruptedException ie)
			{
			}
		}
	}


	/**
	 * Main processing thread for descriptor dispatch
	 */
	public synchronized void run()
	{
		while(true)
		{
			//Drop the queue if a reset was requested
			if(resetRequested)
				queue = null;

			boolean already = true;
			boolean sent = false;
			boolean await = false;
			if(queue != null)
			{
				if(queue.size() > 0)
				{
					running = true;

					//Grab top of list client and pop out of list
					PeerNodeClient c = (PeerNodeClient)queue.get(0);
					queue.remove(0);

					//Send the description to that client
					if(c.isOnline())
					{
						PeerThread cln = c.presence.getIdleThread();
						if(cln != null)
						{
							cln.sendContactDescription(forceFlag || pending);
							sent = true;
						}
					}

					//Turn off pending once the queue is empty
					if(queue.size() == 0)
						pending = false;
				}
				already = queue.size() == 0;
			}

			//Reset state
			if(already)
			{
				resetRequested = false;
				running = false;
			}

			//Keep going without waiting while running and nothing was sent; otherwise wait long if forced or pending, short if running, indefinitely when idle
			try
			{
				await = forceFlag || pending;
				// Waits only when idle or after a send; a skipped client is followed at once by
				// the next one. A wait of 0 means until notified.
				if(!running || sent)
				{
					notifyAll();
					wait(running ? (await ? IDLE_WAIT_MS : BUSY_WAIT_MS) : 0);
				}
			}
			catch(InterruptedException ie)
			{
			}
		}
	}
}
