/*
 * Lets a peer's writer survive a failed write: handleError parks the writing thread until
 * socketReplaced bumps the replacement count, or until ten seconds pass. socketReplaced is called
 * after the streams are rebound to a new socket. Faults reported by the other side are only
 * stored.
 */
package qnext.client.server;

/**
 * The write state of a peer thread. When a write fails, the connection may be carried on over a
 * replacement socket (PeerThread.attachSocket): the writer waits a while for one before it gives
 * up. A fault reported by the other side is remembered.
 */
public final class FaultTransferHandler
{
	private static final long REPLACEMENT_WAIT_MS = 10000L;

	private PeerThread peer;
	private int replacements = 0;
	private int lastFault = 0;

	public FaultTransferHandler(PeerThread peer)
	{
		this.peer = peer;
	}

	/**
	 * Returns when a replacement socket is in place, so the failed write is retried; throws the
	 * error when none comes in time or the connection is closing.
	 */
	public synchronized void handleError(Exception error) throws Exception
	{
		if (peer.isAborted() || peer.isClosed()) throw error;
		// The count is read under the lock, so only a replacement made after this call wakes the
		// writer; one made earlier does not count. Looping on the count also covers spurious
		// wakeups.
		int seen = replacements;
		long end = System.currentTimeMillis() + REPLACEMENT_WAIT_MS;
		while (replacements == seen)
		{
			long left = end - System.currentTimeMillis();
			if (left <= 0) throw error;
			wait(left);
		}
	}

	/**
	 * Called once the streams are bound to a replacement socket.
	 */
	public synchronized void socketReplaced()
	{
		replacements++;
		notifyAll();
	}

	/**
	 * Records a fault code sent by the other side; the connection carries on.
	 */
	public synchronized boolean handleFault(int code)
	{
		lastFault = code;
		return true;
	}

	public synchronized int getLastFault()
	{
		return lastFault;
	}
}
