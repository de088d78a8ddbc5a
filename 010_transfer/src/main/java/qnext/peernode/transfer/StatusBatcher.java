/*
 * Queues computer-name and status pairs from any thread and, on flush, hands the whole batch to
 * the session in one addFileList call made on a new thread. The queue is shared by enqueue, flush
 * and the worker thread.
 */
package qnext.peernode.transfer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class StatusBatcher 
{
	private TransferSession manager;
	/**
	 * Each entry is a two-element array of computer name then status.
	 */
	private List pending = Collections.synchronizedList(new ArrayList());
	
	public StatusBatcher(TransferSession manager)
	{
		this.manager = manager;
	}
	
	public void enqueue(String computerName, String status)
	{
		String[] a = new String[2];
		a[0] = computerName;
		a[1] = status;
		pending.add(a);
		
	}
	
	public void flush()
	{
		BatchRunner batchRunner = null;
		String[] computerNames = null;
		String[] statuses = null;
		String[] projectIds = null;
		if (null != manager)
		{
			// Holding the list's lock across sizing, copying and clearing stops other threads from
			// adding entries that would be cleared without being copied.
			synchronized (pending)
			{
				computerNames = new String[pending.size()];
				statuses = new String[pending.size()];
				projectIds = new String[pending.size()];
			
				for (int i = 0; i < pending.size(); i++)
				{
					String[] s = (String[])pending.get(i);
					computerNames[i] = s[0];
					statuses[i] = s[1];
					projectIds[i] = null;
				}
				pending.clear();
			}
		}
		
		// A thread is started even with no manager; its arrays are then null and it only clears
		// the queue.
		batchRunner = new BatchRunner(computerNames, statuses, projectIds);
		batchRunner.start();
	}
	
	private class BatchRunner extends Thread
	{
		private String[] computerNames;
		private String[] statuses;
		private String[] projectIds;
		
		public BatchRunner(String[] computerNames, String[] statuses, String[] projectIds)
		{	
			this.computerNames = computerNames;
			this.statuses = statuses;
			this.projectIds = projectIds;
		}
		
		public void run()
		{
			// Every project id in the batch is null.
			if (null != manager) manager.addFileList(computerNames, statuses, projectIds, false, 0, null);
			// Flush clears the entries it copied; with no manager nothing is copied, so clear here.
			if (null == manager) pending.clear();
		}
	}
		
}
