package qnext.external.services.cache;

import java.util.Hashtable;

/**
*	Limits a rate of certain operation based on provided key.
*	This leverages TimeoutRegistry to keep track of timestamps
*	and keeps the data in a container. If the number exceeds some
* predefined number, the key will be blacklisted.
*/
public class RateLimiter
{
	public static final int REMOVE_ON_LIMIT = 1;
	public static final int KEEP_ON_LIMIT = 2;

	public static final long NO_WINDOW = -1;
	public static final int UNLIMITED = -1;

	private final TimeoutRegistry registry;
	private final Hashtable logs;	//Request log per id
	private final int mode;
	private final long window;	//Interval to use with log. -1 for no interval
	private final int maxCount;

	/**
	*
	* @param mode Either REMOVE_ON_LIMIT or KEEP_ON_LIMIT
	* @param timeout Value in milliseconds to keep an id blocked after the
	*                   limit is reached, or TimeoutRegistry.NO_TIMEOUT.
	* @param interval Window in milliseconds within which requests are
	*                   counted, or NO_WINDOW to count all of them.
	* @param maxCount Positive value of a maximum number of requests to register
	*                   within a given window.
	*/
	public RateLimiter(final int mode, final long timeout, final long interval, final int maxCount)
	{
		this.mode = mode;		//No check
		this.window = interval;
		this.maxCount = maxCount;
		registry = new TimeoutRegistry(timeout);
		logs = new Hashtable();
	}

	public RateLimiter(final int mode)
	{
		this(mode, TimeoutRegistry.DEFAULT_TIMEOUT, NO_WINDOW, UNLIMITED);
	}

	public RateLimiter(final int mode, final int maxCount)
	{
		this(mode, TimeoutRegistry.DEFAULT_TIMEOUT, NO_WINDOW, maxCount);
	}

	public RateLimiter()
	{
		this(REMOVE_ON_LIMIT, TimeoutRegistry.DEFAULT_TIMEOUT, NO_WINDOW, UNLIMITED);
	}

    /**
	*	Invoke this to count any attempt.
	*	It is equivalent to
	* <code>tryRegister(id, maxCount)</code>
	* @return true or false. True when limit is reached.
	*/
	public boolean register(final Object id)
	{
		// Uses the limit fixed at construction.
		return tryRegister(id, maxCount);
	}

	/**
	*	To use on a very rare occasion when re-definition
	*	of the limit is needed in the course of program
	* execution.
	*/
	public boolean tryRegister(final Object id, final int limit)
	{
		if (null == id)
			throw new IllegalArgumentException("Id must not be null!");

		// UNLIMITED never reaches a limit, so nothing is counted.
		if (UNLIMITED == limit)
			return false;
		if (limit <= 0)
			throw new IllegalArgumentException("Illegal Maximum Registration Count!");

		RequestLog log;
		if (true == logs.containsKey(id))
			log = (RequestLog) logs.get(id);
		else {
			log = new RequestLog(id);
			logs.put(id, log);
		}

		log.record();
		// With NO_WINDOW every recorded request counts; otherwise only those no older than the
		// window. The log is never trimmed, so it keeps growing.
		final int countWithin = (NO_WINDOW == window)? log.size(): log.countWithin(window);

		//Count till the limit is reached, then register as an active entry.
		if (countWithin >= limit) {
			// Each request at or over the limit refreshes the block timestamp, extending the
			// block.
			registry.touch(id);
			// The literal 1 is REMOVE_ON_LIMIT; dropping the log restarts the count from zero for
			// the next request. In KEEP_ON_LIMIT every later request also returns true.
			if (1 == mode)
				logs.remove(id);
			return true;
		}
		return false;
	}

    /**
	*	Direct access to blacklist. Also purges expired entries.
	*/
	public boolean isBlocked(final Object id)
	{
		// Read before purging so the answer reflects this id alone; isActive already drops the id
		// if expired.
		final boolean active = registry.isActive(id);
		registry.purgeExpired();
		return active;
	}

	/**
	*	Some IDs will be white listed.
	*/
	public void unregister(final Object id)
	{
		if (null == id)
			throw new IllegalArgumentException("Cannot unregister null object!");

		// Only the request log is removed; an id already in the registry stays blocked until it
		// expires.
		logs.remove(id);
	}

	/**
	*	Clear existing records.
   */
	public void clear()
	{
		logs.clear();
		// Both the counts and the blocks are reset.
		registry.clear();
	}

	public int getMode() { return mode; }

}
