package qnext.external.services.cache;

import java.util.LinkedList;

/**
*	A data class keeping a comprehensive list of records
*	per request. Package private!
*/
class RequestLog
{
	private final Object key;
	private final LinkedList timestamps;

	public RequestLog(final Object key)
	{
		this.key = key;
		timestamps = new LinkedList();
	}
	
	/**
	*	Record a request at current timestamp.
	*/
	public void record()
	{
		final long now = System.currentTimeMillis();
		timestamps.add(new Long(now));
	}

	public int countWithin(final long window)
	{
		final long now = System.currentTimeMillis();
		int i = 0;
		// Timestamps are appended in time order, so skipping the oldest ones until one is within
		// the window counts the rest. An entry exactly window ms old still counts.
		while (i < timestamps.size() && window < now - ((Long)timestamps.get(i)).longValue()) {
			++i;
		}
		return timestamps.size() - i;
	}

	public int size() { return timestamps.size(); }

	public Object getKey() { return this.key; }
}
