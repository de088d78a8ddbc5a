/*
 * Runs the folder walks of upload tasks on a single, lazily started daemon thread, taking jobs
 * first in, first out from a list that submitTraversal fills and work drains. Each walk gives a
 * folder's entries to the task, then goes depth-first into its subfolders on the same thread. The
 * pending map counts each task's unfinished walks; after every walk the worker lowers that count,
 * and when it reaches zero it calls finishRecursion with the task's cancelled flag. stopTraversal
 * and reset change this shared state under the object's lock.
 */
package qnext.external.services.file.client.logic;

import java.io.File;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.Vector;

import qnext.external.services.debuglog.DebugLog;
import qnext.external.services.file.common.io.PersistentFile;
import qnext.external.services.lib.external.util.path.LocalPath;

/**
 * Walks the local folders an upload sends, on one worker thread: each folder's entries go to the
 * upload task, then the entries of each subfolder. An upload task whose walks are all over is told
 * that its recursion has finished.
 */
public class RecursiveTraversal
{
	/**
	 * Jobs in submit order, guarded by this object's lock.
	 */
	private final LinkedList jobs = new LinkedList();
	/** UploadTask to the number of its walks not finished yet (Integer) */
	private final Map pending = new HashMap();
	/**
	 * The current worker, null before the first submit and after reset; a thread that finds
	 * another value here ends.
	 */
	private Thread worker;

	private static final class Job
	{
		final UploadTask task;
		final LocalPath basePath;
		final Vector entries;

		Job(UploadTask task, LocalPath basePath, Vector entries)
		{
			this.task = task;
			this.basePath = basePath;
			this.entries = entries;
		}
	}

	/**
	 * Walks the entries (PersistentFile) lying in basePath, and the folders among them.
	 */
	public synchronized void submitTraversal(UploadTask task, LocalPath basePath, Vector entries)
	{
		final Integer count = (Integer) pending.get(task);
		// A task's first walk stores 1 and each later one adds 1, so a task submitted three times
		// waits for three finished walks.
		pending.put(task, new Integer((null == count) ? 1 : count.intValue() + 1));
		jobs.addLast(new Job(task, basePath, entries));
		// A thread is started only when none is set; later submits just wake it.
		if (null == worker)
		{
			worker = new Thread(new Runnable()
			{
				public void run()
				{
					work();
				}
			}, "FSS Upload Traversal");
			worker.setDaemon(true);
			worker.start();
		}
		notifyAll();
	}

	/**
	 * Drops the walks of the task that have not started; a running one stops at the next folder.
	 */
	public synchronized void stopTraversal(UploadTask task)
	{
		// Removes from the end, so removing by index never skips the job that follows.
		for (int i = jobs.size() - 1; i >= 0; i--)
		{
			if (((Job) jobs.get(i)).task == task)
			{
				jobs.remove(i);
			}
		}
		// With its count gone, a walk of the task that is still running finds no count afterwards
		// and never calls finishRecursion.
		pending.remove(task);
	}

	/**
	 * Drops every walk and ends the worker.
	 */
	public synchronized void reset()
	{
		jobs.clear();
		pending.clear();
		// A worker that is waiting or between jobs finds it is no longer the worker and returns;
		// one in a walk finishes that walk first. The next submit starts a new thread.
		worker = null;
		notifyAll();
	}

	private void work()
	{
		final Thread self = Thread.currentThread();
		while (true)
		{
			final Job job;
			synchronized (this)
			{
				// Waits only while this thread is still the worker, so a reset ends it even when
				// no job is left.
				while (jobs.isEmpty() && (worker == self))
				{
					try
					{
						wait();
					}
					catch (InterruptedException e)
					{
						return;
					}
				}
				if (worker != self)
				{
					return;
				}
				// The job is taken under the lock but walked outside it, so a long walk does not
				// block submits or stops.
				job = (Job) jobs.removeFirst();
			}

			try
			{
				walk(job.task, job.basePath, job.entries);
			}
			catch (Throwable e)
			{
				// A failed walk is logged and still counts as finished, so the task's count keeps
				// falling.
				DebugLog.log(e, DebugLog.LogLevel.ERROR);
			}

			// The task's lock is taken first, so a task still handing out its walks finishes
			// handing them out before its count is read.
			synchronized (job.task)
			{
				boolean last = false;
				synchronized (this)
				{
					final Integer count = (Integer) pending.get(job.task);
					if (null != count)
					{
						// A count of 1 means this was the task's last walk: the entry is removed
						// and the task is told once.
						if (count.intValue() <= 1)
						{
							pending.remove(job.task);
							last = true;
						}
						else
						{
							pending.put(job.task, new Integer(count.intValue() - 1));
						}
					}
				}
				if (last)
				{
					// Called outside this object's lock, so work the task does on finishing does
					// not hold up submits and stops.
					job.task.finishRecursion(job.task.isCancelled());
				}
			}
		}
	}

	private void walk(UploadTask task, LocalPath basePath, Vector entries)
	{
		// Checked at the start of every folder: once a task is cancelled, neither that folder's
		// entries nor anything below it are handed over.
		if (task.isCancelled())
		{
			return;
		}
		task.uploadEntries(basePath, entries);

		for (int i = 0; i < entries.size(); i++)
		{
			final PersistentFile entry = (PersistentFile) entries.get(i);
			// Only folders are descended into; null entries, files and drives are skipped.
			if ((null == entry) || entry.isFile() || entry.isDrive())
			{
				continue;
			}
			final File folder = entry.getFile();
			final File[] children = (null != folder) ? folder.listFiles() : null;
			// listFiles gives null for an item it cannot list, so such a folder is skipped instead
			// of failing the walk.
			if (null == children)
			{
				continue;
			}
			final Vector childEntries = new Vector(children.length);
			for (int j = 0; j < children.length; j++)
			{
				childEntries.add(new PersistentFile(children[j]));
			}
			// Each level of nested folders adds a frame to the worker's stack.
			walk(task, new LocalPath(folder), childEntries);
		}
	}
}
