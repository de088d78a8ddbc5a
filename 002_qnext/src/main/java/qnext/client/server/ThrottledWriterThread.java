/*
 * Writers call consume before each send, and the first call starts this daemon thread. Every 100
 * ms the thread adds a tenth of the rate to a shared byte budget and wakes blocked writers. All
 * fields are guarded by this object's monitor. The setters and halt call notifyAll, so waiting
 * writers re-check at once instead of sleeping out their 100 ms.
 */
package qnext.client.server;

/**
 * A bandwidth limit shared by the connections of one kind (localhost, local network, internet,
 * proxied). Writers take bytes from a budget that this thread refills ten times a second up to
 * the limit per second; while throttling is off, writes pass at once.
 */
public class ThrottledWriterThread extends Thread
{
	private boolean throttled;
	private int bytesPerSecond;
	/**
	 * Bytes writers may still send. It starts full at the rate and can drop below zero after a
	 * large write: a budget of 1 and a 5000-byte write leaves -4999, and writers then wait until
	 * refills lift it above zero.
	 */
	private long budget;
	private boolean halted = false;

	public ThrottledWriterThread(ThreadGroup group, String name, boolean throttled, int bytesPerSecond)
	{
		super(group, name);
		setDaemon(true);
		this.throttled = throttled;
		this.bytesPerSecond = bytesPerSecond;
		this.budget = bytesPerSecond;
	}

	public synchronized boolean isThrottled()
	{
		return throttled;
	}

	public synchronized void setThrottled(boolean throttled)
	{
		this.throttled = throttled;
		notifyAll();
	}

	public synchronized int getBytesPerSecond()
	{
		return bytesPerSecond;
	}

	public synchronized void setBps(int bytesPerSecond)
	{
		this.bytesPerSecond = bytesPerSecond;
		notifyAll();
	}

	/**
	 * Blocks until the budget allows writing the given number of bytes.
	 */
	public synchronized void consume(int bytes) throws InterruptedException
	{
		// The state is checked under the lock, so only the first consume ever starts the thread.
		if (getState() == Thread.State.NEW) start();
		// A rate of 0, or a halted limiter, never blocks. The timed wait re-checks the condition
		// even if no notify arrives.
		while (throttled && !halted && bytesPerSecond > 0 && budget <= 0)
			wait(100);
		// While throttling is off the budget is left untouched, so switching it on resumes from
		// whatever the budget held.
		if (throttled) budget -= bytes;
	}

	public synchronized void halt()
	{
		halted = true;
		notifyAll();
	}

	public void run()
	{
		while (true)
		{
			synchronized (this)
			{
				if (halted) return;
				// At 1000 B/s each tick adds 100, capped at 1000. At 5 B/s the integer division
				// gives 0, so at least 1 is added. A lowered rate takes hold here, because the min
				// clamps the budget to the new cap.
				budget = Math.min(budget + Math.max(1, bytesPerSecond / 10), Math.max(1, bytesPerSecond));
				notifyAll();
				try
				{
					wait(100);
				}
				catch (InterruptedException e)
				{
					// An interrupt ends the refill loop for good, just like halt.
					return;
				}
			}
		}
	}
}
