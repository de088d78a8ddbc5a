/*
 * Runs as a thread that collects messages handed to enqueue and sends them as one encoded packet
 * to a ValueListener sink, with a shared lock object guarding the pending list and flags. The run
 * loop sleeps until something is pending. It then keeps gathering until 50 ms have passed since
 * the batch's first message, 100 messages are queued, or a flush is requested. It moves the batch
 * out under the lock and encodes and sends it outside the lock. Subclasses can change the waiting,
 * flush and pre-send behaviour through shouldWait, isFlushNeeded and onBeforeBatch. sendBatch
 * dereferences sink, so setSink must be called before the first batch.
 */
package qnext.external.services.common.network;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import qnext.external.services.common.data.messaging.Message;
import qnext.external.services.common.data.interf.ValueListener;
import qnext.external.services.debuglog.DebugLog;

/**
* Batches queued messages before handing them to the sink as one packet.
*/
public class BatchSender extends Thread 
{
	private static final boolean DEBUG = false;
	private List pending;
	protected Object lock = new Object();
	/**
	 * Time the current pending list was created, which is when its first message arrived, so the
	 * 50 ms window counts from that message and not from the latest one.
	 */
	private long lastAddTime = 0;
	private static final long MAX_WAIT_MS = 50;
	private static final int MAX_BATCH_SIZE = 100;
	private boolean running = true;
	private boolean immediate;
	private ValueListener sink;
	protected boolean flushRequested;
	
	public BatchSender(boolean isImmediate) 
	{
		immediate = isImmediate;
	}

	public boolean isRunning() 
	{
		return running;
	}

	public void setRunning(boolean running) 
	{
		this.running = running;
	}
	
	public void setSink(ValueListener sink) 
	{
		this.sink = sink;
	}

	public void enqueue(Message m)
	{
		synchronized(lock) 
		{
			if (false == running) 
			{
				return;
			}
			
			// The flag is set before the message is added and stays set until run finds no
			// flush-triggering message left in the list.
			if (true == isFlushNeeded(m))
			{
				flushRequested = true;				
			}
			
			if (null == pending) 
			{
				pending = new LinkedList();
				// Set only when a new list starts, so later messages never extend the window.
				lastAddTime = System.currentTimeMillis();
			}
			pending.add(m);
			
			// kick queueing process
			notifyWaiters();
		}
	}
	
	protected void notifyWaiters()
	{
		synchronized (lock) 
		{
			lock.notifyAll();			
		}
	}
	
	/**
	 * Override this function if you want
	 * dont sleep in between gathering messages 
	 */
	protected boolean shouldWait()
	{
		return true;
	}
	
	/**
	 *	called just before batch send occurs
	 */
	protected void onBeforeBatch() {}
	
	/**
	 * Override this function if you want this
	 * specific message to trigger a flush
	 */
	protected boolean isFlushNeeded(Message m)
	{
		return false;
	}
	
	public void run()
	{
		while (true == running) 
		{
			// Block until there is something to send
			synchronized (lock) 
			{
				int count = 0;
				// Blocks only while running, while nothing is pending and while shouldWait agrees;
				// if shouldWait returns false, this loop does not block.
				while (true == isRunning() && null == pending && shouldWait())
				{
					try 
					{
						lock.wait();
					} 
					catch (InterruptedException e) 
					{
						DebugLog.logException(e);
					}
				}
				
				if (null != pending)
				{
					long elapsed = System.currentTimeMillis() - lastAddTime;
					count = pending.size();
					// Example: a first message at t=0 and a second at t=20 wake this loop at 20,
					// which then waits 30 ms more and sends both at about t=50, unless 100
					// messages or a flush request arrive first.
					while (elapsed < MAX_WAIT_MS && count < MAX_BATCH_SIZE && !flushRequested)  
					{
						try 
						{
							lock.wait(MAX_WAIT_MS - elapsed);
						} 
						catch (InterruptedException e) 
						{
							DebugLog.logException(e);
						}
						elapsed = System.currentTimeMillis() - lastAddTime;
						count = pending.size();
					}
				}
			}
			
			// We were awakened because of shutdown
			if (false == isRunning()) 
			{
				return;
			}
			
			onBeforeBatch();
			
			if (null != pending) 
			{
				List toSend;
				synchronized (lock) 
				{
					int total = pending.size();
					int toSendCount = Math.min(MAX_BATCH_SIZE, total);
					
					// With a flush pending, the batch runs through the first flush message and may
					// exceed 100: with 150 pending and the flush message at index 120, 121 are
					// sent. If no flush message is found, the flag is cleared and up to 100 are
					// sent.
					if (true == flushRequested) 
					{
						// find flush request
						int index = findFlushIndex();
						if (-1 != index) 
						{
							toSendCount = index + 1;
						}
						else
						{
							flushRequested = false;	
						}
					}
					
					// subList views are backed by pending, so both parts are copied into new
					// lists. pending becomes null when nothing is left, which makes the wait loop
					// block again. lastAddTime is not reset for the leftovers.
					List sendList = pending.subList(0, toSendCount);
					
					toSend = new LinkedList();
					toSend.addAll(sendList);
					
					List leftList = pending.subList(toSendCount, total);
					if (0 == leftList.size()) 
					{
						pending = null;
					} 
					else 
					{
						pending = new LinkedList();
						pending.addAll(leftList);
					}
				}
				// outside lock
				sendBatch(toSend);
			}
		}
	}
	
	protected int findFlushIndex()
	{
		int index = 0;
		Iterator it = pending.iterator();
		while (it.hasNext())
		{
			Message m = (Message)it.next();
			if (true == isFlushNeeded(m))
			{
				return index;
			}
			
			index++;
		}
		return -1;
	}
	
	protected void sendBatch(List messages) 
	{
		byte[] serialized = Message.encodeList(messages);
		sink.onValue(serialized);
	}

	public void shutdown() 
	{
		synchronized(lock) 
		{
			running = false;
		}
		// Keeps waking the run loop until the thread ends; the 10 ms wait releases the lock so run
		// can reach its exit check. This must be called from a thread other than the sender
		// itself.
		while (true == isAlive()) 
		{
			synchronized(lock) 
			{
				lock.notifyAll();
				try 
				{
					lock.wait(10);	
				} 
				catch (InterruptedException e) 
				{
					DebugLog.logException(e);
				}
			}	
			
		}
		
		// Runs after the thread has ended, so any unsent messages are dropped.
		if (null != pending)
		{
			pending.clear();
			pending = null;
		}
	}

}
