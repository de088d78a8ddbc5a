/*
 * Adapts LinkedBlockingQueue to DataQueue and turns its millisecond waits into TimeUnit calls;
 * without a capacity the queue is bounded only by Integer.MAX_VALUE.
 */
package qnext.external.services.lib.data.queue;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * A linked DataQueue, unbounded or holding at most a given number of items.
 */
public class LinkedDataQueue implements DataQueue
{
	private final LinkedBlockingQueue queue;

	public LinkedDataQueue()
	{
		queue = new LinkedBlockingQueue();
	}

	/**
	 * A capacity below 1 makes LinkedBlockingQueue throw IllegalArgumentException.
	 */
	public LinkedDataQueue(int capacity)
	{
		queue = new LinkedBlockingQueue(capacity);
	}

	public void put(Object item) throws InterruptedException
	{
		// LinkedBlockingQueue refuses a null item with NullPointerException.
		queue.put(item);
	}

	public boolean offer(Object item, long msecs) throws InterruptedException
	{
		return queue.offer(item, msecs, TimeUnit.MILLISECONDS);
	}

	public Object take() throws InterruptedException
	{
		return queue.take();
	}

	public Object poll(long msecs) throws InterruptedException
	{
		return queue.poll(msecs, TimeUnit.MILLISECONDS);
	}
}
