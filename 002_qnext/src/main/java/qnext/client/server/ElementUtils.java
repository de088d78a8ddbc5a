/*
 * Tracks when a peer connection last received data and decides, when asked, whether it is still
 * alive or due a ping. Received messages, ping state and pause state are set by other threads, so
 * every accessor that touches state is synchronized. isAlive and needsPing read the same clock
 * against the span given to startTimer.
 */
package qnext.client.server;

/**
 * The read state of a peer thread: how long the connection may stay silent. The thread restarts
 * the timer before each read; the protocol handler marks each message received. A connection that
 * has no parser yet, or whose ping went unanswered, is dead once silent for the timer's span.
 * Disabled, inactive or paused states never time out.
 */
public final class ElementUtils
{
	private static final int DEFAULT_INTERVAL = 60000;

	private PeerThread peer;
	private boolean enabled = true;
	private boolean active = true;
	private boolean blocking = true;
	private boolean paused = false;
	private boolean pending = false;
	private boolean pingEnabled = true;
	private boolean waiting = true;
	private long lastReceived = System.currentTimeMillis();
	private long lastPing = 0L;
	private int span = DEFAULT_INTERVAL;

	public ElementUtils(PeerThread peer)
	{
		this.peer = peer;
	}

	/**
	 * Returns the default of 60000 ms, not the span last passed to startTimer.
	 */
	public int getInterval()
	{
		return DEFAULT_INTERVAL;
	}

	public synchronized void startTimer(int span)
	{
		this.span = span;
	}

	public synchronized void markReceived()
	{
		lastReceived = System.currentTimeMillis();
	}

	public synchronized long getIdleTime()
	{
		return System.currentTimeMillis() - lastReceived;
	}

	public synchronized boolean isAlive()
	{
		// Any of these conditions keeps the connection alive, however long it is silent.
		if (!enabled || !active || paused) return true;
		long idle = System.currentTimeMillis() - lastReceived;
		// While waiting, silence alone decides. With a span of 60000, 45000 ms of silence is alive
		// and 61000 ms is dead.
		if (waiting) return idle < span;
		// Once a ping is out, the time since the ping decides, not the time since the last
		// message.
		if (pending) return System.currentTimeMillis() - lastPing < span;
		// Neither waiting nor pending: silence never kills the connection here, and needsPing
		// takes over.
		return true;
	}

	/**
	 * True when the keep-alive should ping this connection now: pings are on, none is pending and
	 * it has been silent for half the span.
	 */
	public synchronized boolean needsPing()
	{
		return enabled && active && !paused && pingEnabled && !waiting && !pending
			&& System.currentTimeMillis() - lastReceived >= span / 2;
	}

	public synchronized void setEnabled(boolean enabled)
	{
		this.enabled = enabled;
	}

	public synchronized void setActive(boolean active)
	{
		this.active = active;
	}

	public synchronized boolean isBlocking()
	{
		return blocking;
	}

	public synchronized void setBlocking(boolean blocking)
	{
		this.blocking = blocking;
	}

	/**
	 * Pauses the link, or resumes it: a service link resumes when its ping is answered, which ends
	 * the wait for that answer.
	 */
	public synchronized void setPaused(boolean paused)
	{
		this.paused = paused;
		// Resuming also ends any pending ping wait, so the ping timer no longer applies.
		if (!paused) pending = false;
	}

	public synchronized void setPending(boolean pending)
	{
		this.pending = pending;
		// The ping time is recorded only when a ping starts; clearing pending leaves it as is.
		if (pending) lastPing = System.currentTimeMillis();
	}

	public synchronized void setPingEnabled(boolean pingEnabled)
	{
		this.pingEnabled = pingEnabled;
	}

	public synchronized void setWaiting(boolean waiting)
	{
		this.waiting = waiting;
	}

	public PeerThread getPeer()
	{
		return peer;
	}
}
