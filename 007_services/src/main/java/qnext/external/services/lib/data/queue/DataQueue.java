package qnext.external.services.lib.data.queue;

/**
 * A queue that hands items from producers to consumers, waiting when it is full or empty.
 */
public interface DataQueue
{
	/**
	 * Adds the item, waiting while the queue is full.
	 */
	void put(Object item) throws InterruptedException;

	/**
	 * Adds the item, waiting at most msecs while the queue is full; false when it was not added.
	 */
	boolean offer(Object item, long msecs) throws InterruptedException;

	/**
	 * Removes the head, waiting while the queue is empty.
	 */
	Object take() throws InterruptedException;

	/**
	 * Removes the head, waiting at most msecs while the queue is empty; null when none came.
	 */
	Object poll(long msecs) throws InterruptedException;
}
