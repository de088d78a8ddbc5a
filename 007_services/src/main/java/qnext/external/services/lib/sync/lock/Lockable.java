/*
 * Lets callers reach an object's lock through getLock, or run work under it through runLocked,
 * which can be interrupted.
 */
package qnext.external.services.lib.sync.lock;

/**
 * An object whose state is guarded by a lock that callers can share.
 */
public interface Lockable
{
	Object getLock();

	/**
	 * Runs the task while holding the lock.
	 */
	void runLocked(Runnable task) throws InterruptedException;
}
