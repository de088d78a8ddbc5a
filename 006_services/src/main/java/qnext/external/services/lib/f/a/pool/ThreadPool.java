package qnext.external.services.lib.f.a.pool;

import qnext.external.services.lib.f.a.pool.task.TaskFilter;
import qnext.external.services.lib.f.a.util.Destroyable;
import qnext.external.services.lib.f.a.util.MemoryUtil;

public class ThreadPool implements Destroyable
{
	// destruction state management
	private int state = STATE_NEW;
	/**
	 * destroy() moves the pool from STATE_NEW to STATE_CLOSING; STATE_CLOSED is never assigned
	 * here.
	 */
	public static final int STATE_NEW 		= 0;
	public static final int STATE_CLOSING 	= 1;
	public static final int STATE_CLOSED 	= 2;

	private static final int DEFAULT_THREADS		= 4;
	private int threadCount;

	public static final int PRIORITY_HIGH 	= 4;
	public static final int PRIORITY_LOW 	= 2;
	public static final int MAX_THREADS		= 10;

	private WorkerThread[] threads;

	private TaskQueue taskQueue;

	/**
	 * Default constructor; Creates DEFAULT_THREADS number
	 * of worker threads of which each waits for Runnable
	 * tasks to be inserted into the ThreadPool
	 */
	public ThreadPool()
	{
		this(DEFAULT_THREADS);
	}

	/**
	 * ThreadPool constructor that creates the specified number
	 * of threads in the ThreadPool.
	 *
	 * @param threadCount int The number of threads in this pool
	 * @throws IllegalArgumentException if there is an attempt to create
	 * the ThreadPool with no threads.
	 */
	public ThreadPool(int threadCount)
	{
		if (threadCount <= 0)
		{
			throw new IllegalArgumentException("ThreadPool should contain at least one thread.");
		}

		this.threadCount = threadCount;
		threads = new WorkerThread[this.threadCount];
		taskQueue = new TaskQueue();

		startThreads();
	}

	public ThreadPool(int threadCount, String threadNamePrefix)
	{
		this(threadCount);
		if (null != threadNamePrefix)
		{
			// Names take the form "prefix 0", "prefix 1" and so on, given after the threads have
			// started.
			setThreadNamePrefix(threadNamePrefix);
		}
	}

	/**
	 * Returns number of threads in this ThreadPool
	 */
	public int getThreadCount()
	{
		return threads.length;
	}

	/**
	 * Starts all worker threads, defined with a call to the parametrized constructor.
	 */
	private void startThreads()
	{
		for (int i=0; i<threads.length; i++)
		{
			threads[i] = new WorkerThread(taskQueue);
		}
	}

	/**
	 * Specifies new thread names based on numbers that are added to the name prefix.
	 *
	 * @param threadNamePrefix String
	 */
	public void setThreadNamePrefix(String threadNamePrefix)
	{
		if (null == threadNamePrefix)
		{
			return;
		}

		for (int i=0; i<threads.length; i++)
		{
			threads[i].setName(threadNamePrefix + " " + i);
		}
	}

	/**
	 * Executes the specified task with priority 1.
	 *
	 * @param task Runnable
	 * @throws TaskRejectedException in case the ThreadPool queue does not accept tasks at this time
	 */
	public void execute(Runnable task)
		throws TaskRejectedException
	{
		// Tasks are taken from the tail, where the largest priority number sits, so a task with
		// priority 1 runs after those with larger numbers.
		execute(task, 1);
	}

	/**
	 * Executes the specified task with a priority.
	 *
	 * @param task Runnable
	 * @param priority int desired priority
	 * @throws TaskRejectedException in case the ThreadPool queue does not accept tasks at this time
	 */
	public void execute(Runnable task, int priority)
		throws TaskRejectedException
	{
		execute(task, priority, false);
	}

	/**
	 * Executes the specified task with a priority.
	 *
	 * @param task Runnable
	 * @param priority int desired priority
	 * @param priorityBoost if set to true and other tasks that are of the same priority already exist in the queue, the new task is placed after all those tasks
	 * @throws TaskRejectedException in case the ThreadPool queue does not accept tasks at this time
	 */
	public void execute(Runnable task, int priority, boolean priorityBoost)
		throws TaskRejectedException
	{
		try
		{
			// add task to the queue -- it will be
			// run when an object appears in the task queue
			taskQueue.add(task, priority, priorityBoost);
		}
		catch (TaskRejectedException e)
		{
			// Caught and rethrown unchanged, so the caller gets the queue's own exception.
			throw e;
		}
	}

	public void removeTasks(TaskFilter filter)
	{
		taskQueue.removeMatching(filter);
	}

	public void clearTasks()
	{
		taskQueue.clear();
	}

	/**
	 * Closes worker threads and prevents clients from adding new tasks to be processed
	 */
	public void shutdown()
	{
		// Threads are flagged first, then close() wakes every waiting take(), which returns null
		// so each worker sees running is false and leaves.
		stopThreads();
		taskQueue.close();
	}

	/**
	 * Stops the worker threads.
	 */
	private void stopThreads()
	{
		for (int i=0; i<threads.length; i++)
		{
			threads[i].stopRunning();
		}
	}

	/**
	 * Prints the usage statistics for this ThreadPool.
	 */
	public void printUsage()
	{
		System.out.println("Thread Usage ");
		for (int i=0; i<threads.length; i++)
		{
			System.out.println(threads[i].toString());
		}
	}

	/**
	 * De-allocates resources allocated by this class
	 */
	public void destroy()
	{
		// Double check under the lock so a single caller moves the state out of STATE_NEW; a call
		// made during STATE_CLOSING returns at once.
		if (state == STATE_NEW)
		{
			synchronized (this)
			{
				if (state == STATE_NEW)
				{
					state = STATE_CLOSING;
				}
			}
		}
		else if (state == STATE_CLOSING)
		{
			return;
		}

		if (null != taskQueue)
		{
			shutdown();
			taskQueue.clear();
			taskQueue = null;
		}

		// The worker threads were stopped above; here only the array slots are cleared.
		MemoryUtil.nullArray(threads);
		threads = null;

	}
}
