/*
 * Gives subclasses a monitor to synchronize on and runs tasks while holding it; with no lock
 * given, the instance itself is the monitor.
 */
package qnext.external.services.lib.data.simple;

import qnext.external.services.lib.sync.lock.Lockable;

public class LockedBase implements Lockable 
{
	protected final Object lock;

	public LockedBase(Object lock)
	{	this.lock = lock;
	}
	
	public LockedBase()
	{	lock = this;
	}
	
	public Object getLock()
	{	return lock;
	}
	
	public void runLocked(Runnable task) throws InterruptedException
	{
		// Thread.interrupted clears the flag as it checks, so a pending interrupt is consumed and
		// reported before the lock is taken.
		if( Thread.interrupted() ) 
			throw new InterruptedException();
		
		synchronized ( lock )
		{	task.run();
		}
	}
	
}
