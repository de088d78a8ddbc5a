package qnext.external.services.common.data.queue;

import java.util.LinkedList;

import qnext.external.services.common.data.Subscription;
import qnext.external.services.common.data.send.SendNodeFactory;
import qnext.external.services.debuglog.DebugLog;

/**
 * Queue of subscription event forwarding to other nodes.
 */
public class SubscriptionQueue
{
	private static final boolean DEBUG = false?true:false;
	
	/**
	 * Internal queue of pending events.
	 */
	private LinkedList queue;
	
	/**
	 * Number of milliseconds of idle time to wait for new events before shutting down the worker.
	 */
	private static final long IDLE_TIMEOUT = 1000L * 60L; //1 minute

	/**
	 * Queued worker thread.
	 */
	private QueueWorker worker;
	
	/**
	 * The queue object also serves as the lock and wait monitor shared by enqueue and the worker.
	 */
	public SubscriptionQueue()
	{
		queue = new LinkedList();
	}

	/**
	 * Enqueue a subscription notification.
	 */
	public void enqueue(SendNodeFactory sender, Subscription subscription)
	{
		synchronized(queue)
		{
			// Queueing, starting the worker and notifying all happen under one lock, so the worker
			// cannot exit in between and lose an item.
			queue.addLast(new QueuedItem(sender, subscription));
			//make sure worker gets started
			startWorker();
			
			//wakeup any listening threads
			queue.notifyAll();
		}
	}
	
	/**
	 * Ensure that the worker thread is running.
	 */
	private void startWorker()
	{
		// Called only while holding the queue lock, which keeps the worker check-and-start atomic
		// with the worker's exit.
		if(null == worker)
		{
			worker = new QueueWorker("Http Update Subscription Thread");
			worker.start();
		}
	}
	
	/**
	 * Value for tracking individual subscription events to forward.
	 */
	private static class QueuedItem
	{
		private SendNodeFactory node;
		private Subscription listener;
		
		public QueuedItem(SendNodeFactory node, Subscription listener)
		{
			this.node = node;
			this.listener = listener;
		}
		
		public SendNodeFactory getNode()
		{
			return node;
		}
		
		public Subscription getListener()
		{
			return listener;
		}
	}
	
	/**
	 * Worker thread.
	 */
	private class QueueWorker extends Thread
	{
		private long lastActivity;
		
		public QueueWorker(String name)
		{
			super(name);
		}

		/* (non-Javadoc)
		 * @see java.lang.Runnable#run()
		 */
		@Override
		public void run()
		{
			// Items are processed one at a time in order; the loop ends only after a minute with
			// an empty queue.
			while(true)
			{
				int size = 0;

				//check for empty queue and exit if done
				synchronized(queue)
				{
					// lastActivity starts at 0, so a worker that finds the queue empty on its
					// first check exits at once.
					size = queue.size();
					//exit if queue is empty and we've idled past the timeout
					if((0 == size) && (IDLE_TIMEOUT < (System.currentTimeMillis() - lastActivity)))
					{
						//clear worker reference to match death
						worker = null;
						//end thread
						return;
					}
				}

				//dequeue and process if ready
				if(0 < size)
				{
					//update idle timer since work being done
					lastActivity = System.currentTimeMillis();
					//get item to process in synchronized block
					QueuedItem subFwd = null;
					synchronized(queue)
					{
						// Only this worker removes items, so the queue still holds what the size
						// check saw.
						subFwd = (QueuedItem) queue.removeFirst();
					}
				
					/*
					 * Now that we have exclusive ownership of the object
					 * we can handle the notification without concern
					 * of synchronization issues.
					 */
					try
					{
						subFwd.getNode().updateSubscription(subFwd.getListener());
					}
					catch(RuntimeException failed)
					{
						DebugLog.log(failed);
					}
				}
				//otherwise wait for work to arrive
				else
				{
					synchronized(queue)
					{
						//allow another thread to run updates
						//or 20 ms without item to check again
						try
						{
							// A 20 ms timed wait, so the idle timeout is still checked with no
							// notify.
							queue.wait(20L);
						}
						catch(InterruptedException ignore)
						{
							// An interrupt is logged and the loop carries on; it does not stop the
							// worker.
							DebugLog.log(ignore);
						}
					}
				}
			}
		}
	}
}
