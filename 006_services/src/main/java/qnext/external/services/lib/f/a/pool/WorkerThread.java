/*
 * Runs as a worker thread, started by its own constructor, that repeatedly takes Runnable tasks
 * from a shared TaskQueue, runs each one and records idle time, busy time and completed jobs.
 * Calling stopRunning clears the flag, but the loop only ends once the blocking take call has
 * returned.
 */
package qnext.external.services.lib.f.a.pool;

public class WorkerThread extends Thread
{
	private static int nextId = 0;

	private int id;

	private boolean running = true;
	private TaskQueue queue;

	private long busyTime;
	private long idleTime;
	private int jobsComplete;

	private Runnable currentTask;

	public WorkerThread(TaskQueue taskQueue)
	{
		id = nextId++;
		this.queue = taskQueue;
		start();
	}

	@Override
	public void run()
	{
		while (running)
		{
			long timeStamp1 = System.currentTimeMillis();

			// take() suspends the current thread until
			// an object is available in the task queue
			Object obj = queue.take();
			// take returns null once the queue is closed, so a non-Runnable result goes straight
			// back to the loop test.
			if (obj instanceof Runnable == false)
			{
				continue;
			}

			currentTask = (Runnable) obj;

			long timeStamp2 = System.currentTimeMillis();
			// Idle time covers the wait inside take; busy time is measured from here.
			idleTime += (timeStamp2-timeStamp1);
			try
			{
				// An Exception from the task is printed, and the task still counts as complete.
				currentTask.run();
			}
			catch (Exception e)
			{
				System.out.println("Exception occured in the current task.");
				e.printStackTrace();

				System.out.println("Thread continued working on the next task.");
			}
			currentTask = null;
			busyTime += (System.currentTimeMillis() - timeStamp2);
			jobsComplete++;
		}
		queue = null;
	}

	/**
	 * Makes the thread leave its work loop once the current task is done.
	 */
	public void stopRunning()
	{
		running = false;
	}

	@Override
	public String toString()
	{
		StringBuffer buffer = new StringBuffer("Thread # ");
		buffer.append(id);
		buffer.append(" \nUsage :\t");
		buffer.append(" Time Idle   : " + idleTime + " ms");
		buffer.append(" Time Worked : " + busyTime + " ms");
		buffer.append(" Jobs Complete  : " + jobsComplete);

		return buffer.toString();
	}

	public synchronized long getIdleTime()
	{
		return idleTime;
	}

	public synchronized long getBusyTime()
	{
		return busyTime;
	}

	public synchronized int getJobsComplete()
	{
		return jobsComplete;
	}

	public Runnable getCurrentTask()
	{
		return currentTask;
	}
}
