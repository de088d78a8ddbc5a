package qnext.external.services.cache;

import java.util.Enumeration;
import java.util.Hashtable;

/**
*	Keeps track of active registered sessions. This is not a cache!
*		There is no eviction strategy. Basically, this is a hash table
*		of IDs with ts - the caches should use it with information provided.
*/
public class TimeoutRegistry
{
	public static final long DEFAULT_TIMEOUT = 3 * 60 * 1000;		//3 minutes
	public static final long NO_TIMEOUT = -1;

	private final long timeout;
	private final Hashtable entries;
	
	public TimeoutRegistry() { this(DEFAULT_TIMEOUT); }

	public TimeoutRegistry(final long timeout)
	{
		// Only -1 is accepted among negatives; zero is allowed and makes every entry expire at
		// once.
		if (-1 != timeout && timeout < 0)
			throw new IllegalArgumentException("Illegal timeout!");
		this.timeout = timeout;
		entries = new Hashtable();
	}

	public CacheEntry touch(final Object id)
	{
		if (null == id)
			throw new IllegalArgumentException("ID must not be null!");

		final long now = System.currentTimeMillis();
		final CacheEntry entryToTouch = new CacheEntry(id, now);
	
		final CacheEntry entry;
		if (true == entries.containsKey(id)) {
			entry = (CacheEntry) entries.get(id);
			entry.update(entryToTouch);
		}
		else {
			entries.put(entryToTouch.getKey(), entryToTouch);
			entry = entryToTouch;
		}
		// Every touch scans all entries, so the cost grows with the registry size.
		purgeExpired();
		return entry;
	}

	/**
	*	While this is a getter, it also takes care of the vacuum.
	*/
	public boolean isActive(final Object id)
	{
		if (null == id)
			throw new IllegalArgumentException("ID must not be null!");
	
		boolean active = false;
		if (true == entries.containsKey(id)) {
			// With NO_TIMEOUT, entries never expire and are never removed except by clear.
			if (NO_TIMEOUT == getTimeout())
				return true;

			final CacheEntry entry = (CacheEntry) entries.get(id);
			final long timeout = entry.getTimestamp() + getTimeout();
			// Expiry is exclusive: with the default 180000 ms, an entry stamped at 1000 is active
			// until 180999 and removed at 181000.
			if (System.currentTimeMillis() < timeout)
				active = true;
			else	//Vacuum
				entries.remove(id);
		}
		return active;
	}

	public long getTimeout() { return timeout; }

	public void clear() { entries.clear(); }

	/**
	*	Removes expired entries.
	*/
	public void purgeExpired()
	{
		if (NO_TIMEOUT == getTimeout())
			return;

		// isActive removes expired keys during this enumeration; Hashtable key enumerations are
		// not fail-fast, so this does not throw.
		for (Enumeration e = entries.keys(); e.hasMoreElements();)
			isActive(e.nextElement());
	}

}
