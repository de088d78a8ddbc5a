/*
 * Background thread that holds a FileEventList of queued events and two TransferQueues.
 * pendingFiles takes receive sessions found by findNextEvent, and activeFiles takes send sessions
 * from startTransfer. run repeatedly clears signalled, processes the queue, then waits unless
 * signalled or stopped. Because wakeUp sets signalled under the same lock, a wake-up that arrives
 * during processQueue is not lost. The thread pool is sized from TransferConfig's concurrency
 * limit at construction.
 */
package qnext.peernode.transfer;

import com.zalrelix.utility.Toolbox;

import qnext.services.api.BroadcastNode;
import qnext.services.api.ThreadPool;

/**
 * 
 * Thread that keeps a queue of file events and starts a
 * FileTransferSession for each of them as capacity allows.
 * 
 * */
public class TransferQueueThread extends Thread
{   private static final long threadPoolTimeoutMillis=12000L;
	/**
	 * With a 400 ms delay, the retries in startTransfer sleep about 20 × 400 ms = 8 s in total
	 * before giving up.
	 */
	private static final int maxRetries=20;
	private static final int retryDelayMillis=400;

	private TransferQueue pendingFiles=new TransferQueue(false);
	private TransferQueue activeFiles=new TransferQueue(true);
	private FileEventList events=new FileEventList();
	private boolean stopped=false;
	private boolean signalled=false;
	protected ThreadPool threadPool=null;
	
	private TransferSession host=null;
	private int queueId=0;
	/**
	 * Counts sends in the middle of admission. processQueue pauses while it is above zero.
	 */
	private int activeCount=0;
	
	
	public TransferQueueThread(TransferSession host, int queueId)
	{	super(TransferNode.threadGroup,"File Transfer File Queue: "+queueId);
		this.host=host;
		this.queueId=queueId;
		this.threadPool=host.getPeerMenuAPI().createThreadPool(TransferConfig.getMaxConcurrent(),threadPoolTimeoutMillis);
	}

	private synchronized void addActive(int delta)
	{	activeCount+=delta;
	}

	private synchronized int getActiveCount()
	{	return activeCount;
	}

	protected void startTransfer(BroadcastNode node, FileEvent fileEvent, int retryCount)
	{	if (events.containsEvent(fileEvent))
		{	FileTransferSession op=new FileTransferSession(this,queueId);
			node.addListener(op);
			node.setUserObject(op);
			op.setNode(node);
			op.fileEvent=fileEvent;
			node.setName(Toolbox.replaceAll(host.getPeerMenuAPI().skin.getSkin().findStringTableEntry("status.send.file.thread"),
								"%1",
								fileEvent.getFilename()));
			// The count is raised only around admit, so processQueue waits up to 1200 ms while an
			// admission is under way.
			addActive(1);
			boolean admitted=activeFiles.admit(op);
			addActive(-1);
			// The transfer starts only if the active queue accepted the session.
			if (admitted) op.startTransfer(fileEvent,node);
		}
		else if (fileEvent.isProcessing())
		{	//event is still busy: notify it and retry after a short delay
			fileEvent.notifyTimer();
			// The retry recursion runs on the caller's thread, sleeping 400 ms per attempt, and
			// stops early once the node is aborting.
			if ((retryCount <= maxRetries) && !node.isAborting())
			{	try	{	Thread.currentThread().sleep(retryDelayMillis);}
				catch(InterruptedException ie)
				{}
				startTransfer(node, fileEvent, retryCount+1);
			}
		}
	}

	protected boolean isStopped()
	{	return stopped;
	}

	protected TransferSession getHost()
	{   return host;
	}

	protected void wakeUp()
	{	synchronized(this)
		{	signalled=true;
			notifyAll();
	}	}

	protected void queueEvent(FileEvent fEvent)
	{	events.addEvent(fEvent);
		// Status 6 is one of the values findNextEvent looks for on non-sender events.
		fEvent.setStatus(6);
		wakeUp();
	}

	protected void queueEvents(FileEvent[] fEvents)
	{	for (int i=0; i < fEvents.length; i++)
		{	events.addEvent(fEvents[i]);
			fEvents[i].setStatus(6);
		}
		wakeUp();
	}

	protected void queueFirst(FileEvent fEvent)
	{	events.addFirst(fEvent);
		wakeUp();
	}

	protected boolean isQueued(FileEvent fEvent)
	{	return events.containsEvent(fEvent);
	}

	/**
	 * A queued event is just removed, marked with status 10 when aborting. Otherwise it is already
	 * held by a session, so the abort goes to both queues.
	 */
	protected void finishEvent(FileEvent fEvent, boolean setAbort)
	{	if (events.containsEvent(fEvent))
		{	if (setAbort) fEvent.setStatus(10);
			events.removeEvent(fEvent);
		}
		else if (setAbort)
		{	pendingFiles.abortTransfer(fEvent);
			activeFiles.abortTransfer(fEvent);
		}
		wakeUp();
	}

	protected synchronized void shutdown()
	{	stopped=true;
		// Wakes a waiting run loop so it sees stopped and exits after the current pass.
		notifyAll();
	}

	/**
	 * Finished sessions are purged first. Then pending is filled until it has no capacity or no
	 * eligible event remains.
	 */
	private void processQueue()
	{	activeFiles.purgeFinished();
		pendingFiles.purgeFinished();
		synchronized(this) 
		{	if (getActiveCount() > 0)
			{try	
				{	wait(1200L);
				}catch(Exception ex) 
				{	//ignore
				}}}
		while(pendingFiles.hasCapacity() && events.findNextEvent(this,pendingFiles,queueId))
		{	//nothing
		}	
	}

	public void run()
	{	while(!stopped)
		{	synchronized(this)
			{	signalled=false;
			}
			processQueue();
			synchronized(this)
			{	try
				{	if (!signalled && !stopped) wait();
				}catch(InterruptedException ie) {}
			}
		}
	}
}
