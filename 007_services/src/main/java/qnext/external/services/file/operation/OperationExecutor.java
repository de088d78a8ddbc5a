/*
 * Runs server file operations on a fixed-size thread pool and keeps every submitted task in a
 * table keyed by its request packet UID, so later control requests can find and stop it by that
 * id. Each task is given this executor as its LongListener, and onChanged removes the entry and
 * wakes anyone blocked in awaitTasks once the table is empty. Stopping always goes through the
 * operation's executeChained, either for one id, for all tasks of one client session, or for
 * everything in stopAll, which also shuts the pool down, waits up to three seconds and then
 * interrupts the workers. The inner TaskSubmitter is installed as the pool's rejection handler and
 * decides whether a task handed to it is queued or dropped.
 */
package qnext.external.services.file.operation;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.ListIterator;

import qnext.external.services.debuglog.DebugLog;
import qnext.external.services.file.common.callback.LongListener;
import qnext.external.services.file.common.data.message.KFSTransferData;
import qnext.external.services.lib.concurrent.pool.ThreadPool;
import qnext.external.services.lib.data.queue.LinkedDataQueue;
import qnext.external.services.lib.external.util.dispose.Resettable;

class OperationExecutor extends ThreadPool implements LongListener, Resettable
{
	/**
	 * Maps packet UID (Long) to OperationTask; put, remove and the snapshot loops synchronize on
	 * this table.
	 */
	private Hashtable tasks;
	private TaskSubmitter submitter;
	/**
	 * Monitor for the table-became-empty signal: onChanged notifies on it and awaitTasks waits on
	 * it.
	 */
	private Object emptyLock = new Object();

	private static final int THREAD_PRIORITY = 5;
	private static final int POOL_SIZE = 10;
	private static final int QUEUE_CAPACITY = 7;
	private static final long STOP_TIMEOUT_MS = 3000;

	public OperationExecutor()
	{
		super( new LinkedDataQueue( QUEUE_CAPACITY), POOL_SIZE);
		tasks = new Hashtable();
		setQueueThreshold( THREAD_PRIORITY);
		submitter = new TaskSubmitter();
		setRejectionHandler( submitter);
	}

	public void submitOperation( OperationContext request, Operation operation) throws InterruptedException
	{
		OperationTask task = new OperationTask( request, operation, this);

		KFSTransferData d = request.getData();

		synchronized ( tasks)
		{
			// Hashtable.put returns the earlier value, so a non-null result means a task with the
			// same packet UID was still registered; it is replaced in the table and only an error
			// is logged.
			if ( tasks.put( d.getPacketUID(), task) != null)
				DebugLog.log("Adding unfinished command with already used packet UID", DebugLog.LogLevel.ERROR, true);
		}
		ServerPool.logDebug( "Adding operation task " + DebugLog.describe( task) + " ; requestID = " + d.getPacketUID());

		execute( task);
	}

	public OperationContext getRequest( Long requestId)
	{
		// requestId must be registered: for an unknown id get returns null and calling getContext
		// fails with a NullPointerException.
		return ( (OperationTask) tasks.get( requestId)).getContext();
	}

	public void onChanged( Long requestId)
	{
		ServerPool.logDebug( "Server handlers - removing operation task with requestID = " + requestId);

		synchronized ( tasks)
		{
			tasks.remove( requestId);
		}
		if ( tasks.isEmpty())
		{
			synchronized ( emptyLock)
			{
				emptyLock.notifyAll();
			}
		}
	}

	public void stopOperation( Long requestId, OperationContext controlRequest)
	{
		OperationTask task;

		synchronized ( tasks)
		{
			task = (OperationTask) tasks.get( requestId);
		}
		ServerPool.logDebug ("Stopping operation task " + DebugLog.describe( task));

		// Stopping is delegated to the operation itself, with the control request as second
		// context; an unknown id only logs and does nothing.
		if ( task != null)
		{
			task.getOperation().executeChained( task.getContext(), controlRequest);
		}
	}

	public void stopOperationsOfType( int sender)
	{
		LinkedList list = new LinkedList();

		// Matching tasks are copied out while holding the lock and stopped after it is released,
		// so tasks is not locked while executeChained runs; sender is compared with each task's
		// client session thread id.
		synchronized ( tasks)
		{
			for ( Enumeration e = tasks.keys(); e.hasMoreElements();)
			{
				Long key = (Long) e.nextElement();

				OperationTask task = (OperationTask) tasks.get( key);

				if (task.getContext().getClientSession().getThreadId() == sender)
					list.add( task);
			}
		}

		for ( ListIterator i = list.listIterator(); i.hasNext();)
		{
			OperationTask task = (OperationTask) i.next();

			ServerPool.logDebug ("Stopping operation task " + DebugLog.describe( task));

			if ( task != null)
			{
				OperationContext context = task.getContext();

				task.getOperation().executeChained( context, null);
			}
		}
	}

	public void awaitTasks( long timeout)
	{
		if ( ! tasks.isEmpty())
		{
			synchronized ( emptyLock)
			{
				try
				{
					// Woken early by onChanged's notifyAll when the last task is removed; an
					// interrupt is swallowed and simply ends the wait.
					emptyLock.wait( timeout);
				}
				catch ( InterruptedException ie)
				{
				}
			}
		}
	}

	public void stopAll()
	{
		// The pool is shut down before the running tasks are told to stop, and each stop passes
		// null as the control context.
		shutdown();

		LinkedList list = new LinkedList();

		synchronized ( tasks)
		{
			for ( Enumeration e = tasks.elements(); e.hasMoreElements();)
			{
				list.add( (OperationTask) e.nextElement());
			}
		}

		for ( ListIterator i = list.listIterator(); i.hasNext();)
		{
			OperationTask task = (OperationTask) i.next();

			if ( task != null)
			{
				ServerPool.logDebug ("Stopping operation task " + DebugLog.describe( task));

				OperationContext context = task.getContext();

				task.getOperation().executeChained( context, null);
			}
		}

		// Example: with two tasks still registered, stopAll waits up to STOP_TIMEOUT_MS (3000 ms);
		// if onChanged has not emptied the table by then, the workers are interrupted.
		awaitTasks( STOP_TIMEOUT_MS);

		if ( ! tasks.isEmpty())
		{
			DebugLog.log("Some operation(s) are not finished for " + STOP_TIMEOUT_MS + " milliseconds - interrupting All operations", DebugLog.LogLevel.ERROR, false);

			super.interruptWorkers();
		}

		ServerPool.logDebug ("All server operations tasks have been stopped");
	}

	public void clearOperations()
	{
		// Drops all entries without stopping their operations and unregisters the rejection
		// handler.
		tasks.clear();
		setRejectionHandler( null);
	}

	private class TaskSubmitter implements ThreadPool.RejectionHandler
	{
		public boolean offer( Runnable task) throws InterruptedException 
		{
			OperationTask ot = (OperationTask) task;
	
			// The task is queued only when its operation reports ready and no shutdown was
			// requested; otherwise it is dropped, and offer returns true in every branch.
			boolean toExecute = ot.isOperationReady();

			ServerPool.logDebug( "Blocked operation task " + DebugLog.describe( ot) + " ; toExecute = " + toExecute);
	
			if (toExecute) 
			{
				synchronized ( OperationExecutor.this) 
				{
					if ( shutdownRequested) 
					{
						return true;
					}
				}
				taskQueue.put( task);
			}
			return true;
		}	
	}//end-inner-class
}
