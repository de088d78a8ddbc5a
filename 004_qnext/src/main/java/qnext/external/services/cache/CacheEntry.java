/*
 * Pairs a fixed key with a timestamp that update can overwrite by copying from another entry,
 * leaving the key unchanged.
 */
package qnext.external.services.cache;

// This is for generic caching.
public class CacheEntry
{	
	private final Object key;
	private long timestamp;

	CacheEntry(Object key, long timestamp)
	{
		this.key = key;
		this.timestamp = timestamp;
	}

	public Object getKey() { return key; }

	public long getTimestamp() { return timestamp; }

	void update(CacheEntry source) { timestamp = source.timestamp; }

}
