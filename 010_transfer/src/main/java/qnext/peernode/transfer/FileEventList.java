/*
 * ArrayList of FileEvent objects whose add, remove and contains wrappers lock on the list.
 * findNextEvent scans it for the next event this side should receive. It admits a new
 * FileTransferSession to the given queue and starts that session after the lock is released.
 */
package qnext.peernode.transfer;

import java.util.ArrayList;

/**
 * 
 * Synchronized list of queued file events.
 * 
 * */
public class FileEventList extends ArrayList
{
	/**
	 * Inserting at index 0 makes this event the first one findNextEvent considers.
	 */
	protected synchronized void addFirst(FileEvent fileEvent)
	{	super.add(0,fileEvent);
	}
	//-------------------------------
	protected synchronized boolean addEvent(FileEvent fileEvent)
	{	return super.add(fileEvent);
	}
	//-------------------------------
	protected synchronized boolean removeEvent(FileEvent fileEvent)
	{	return super.remove(fileEvent);
	}
	//-------------------------------
	protected synchronized boolean containsEvent(FileEvent fileEvent)
	{	return super.contains(fileEvent);
	}
	//-------------------------------
	protected boolean findNextEvent(TransferQueueThread parent, TransferQueue active, int queueId)
	{	FileTransferSession op=null;
		FileEvent fileEvent=null;
		synchronized(this)
		{	for (int i=0; i < size(); i++)
			{	if (parent.isStopped()) return false;
				fileEvent=(FileEvent)get(i);
				if (!fileEvent.isActive())
				{	//remove dead items
					removeEvent(fileEvent);
					// Setting i to -1 restarts the scan at index 0 after the loop increment, since
					// the removal shifted later items.
					i=-1;
					continue;
				}
				// Only non-sender events with status 6 or 14 are picked. A status 14 event first
				// registers its receive path's monitor and is re-initialized.
				if (!fileEvent.isSender() && (	(fileEvent.getAbsoluteStatus() == 6) ||
													(fileEvent.getAbsoluteStatus() == 14) ) )
				{	if (fileEvent.getAbsoluteStatus() == 14)
					{	FileMonitorRegistry.registerFile(fileEvent.getReceivePath(),fileEvent.getMonitor());
						fileEvent.initialize();
					}
					op=new FileTransferSession(parent,queueId);
					active.admit(op);
					break;
	}	}	}
		// start2 runs outside the synchronized block, so starting the session does not hold the
		// list lock.
		if ( (op != null) && (fileEvent != null))
		{	op.start2(fileEvent);
			return true;
		}
		return false;
	}
}
