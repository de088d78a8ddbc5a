package qnext.external.services.lib.f.a.pool;

import java.util.LinkedList;

import qnext.external.services.lib.f.a.pool.task.TaskFilter;
import qnext.external.services.lib.f.a.pool.task.TaskMatcher;

/**
 * The TaskQueue represents a prioritized queue of objects that implement the
 * Runnable interface.
 * Tasks that are of higher priority are placed at the beginning of the queue;
 * tasks are taken out of the queue from its end.
 *
 */

public class TaskQueue
{
	private final LinkedList tasks			= new LinkedList();

	/**
	 * priorities holds each distinct priority in ascending order and counts[i] the number of
	 * queued tasks at priorities[i]; the two arrays always have the same length and are reordered
	 * together.
	 */
	private int[] priorities 	= new int[0];
	private int[] counts 		= new int[0];
	private boolean closed		= false;

	/**
	 * Adds a new Runnable task to the TaskQueue in the position that
	 * corresponds to the specified priority; and notifies any thread that
	 * may be waiting on the queue.
	 *
	 * @param task Object Should implement the Runnable interface
	 * @param priority int The priority of this task
	 * @throws IllegalArgumentException if the task does not implement the Runnable interface
	 * @throws TaskRejectedException if the queue has been closed (no more items accepted)
	 */
	void add(Object task, int priority)
		throws TaskRejectedException
	{
		add(task, priority, false);
	}

	/**
	 * Adds a new Runnable task to the TaskQueue in the position that
	 * corresponds to the specified priority; and notifies any thread that
	 * may be waiting on the queue.
	 *
	 * @param task Object Should implement the Runnable interface
	 * @param priority int The priority of this task
	 * @param last if set to true, the new task is placed after all existing tasks with the same priority; otherwise, new task is placed before all existing tasks with the same priority
	 * @throws IllegalArgumentException if the task does not implement the Runnable interface
	 * @throws TaskRejectedException if the queue has been closed (no more items accepted)
	 */
	void add(Object task, int priority, boolean last)
		throws TaskRejectedException
	{
		// Checked before the closed test, so a non-Runnable task is refused with
		// IllegalArgumentException even on a closed queue.
		if (task instanceof Runnable == false)
		{
			throw new IllegalArgumentException("The task should be passed as a Runnable object.");
		}

		if (isClosed() == true)
		{
			throw new TaskRejectedException("Queue has already been closed for task requests.");
		}

		synchronized (tasks)
		{
			// computeSlot also bumps the count for this priority, so it must run under the same
			// lock as the insert that follows.
			int slot = computeSlot(priority, last);
			tasks.add(slot, task);

			// notify any thread that wants to get an item out of this queue
			tasks.notifyAll();
		}
	}

	/**
	 * Removes the items from the queue that match the filter criteria.
	 * However, if the filter is not instance of TaskMatcher, tasks are never removed
	 *
	 * @param filter TaskFilter Instance of TaskMatcher
	 */
	void removeMatching(TaskFilter filter)
	{
		synchronized (tasks)
		{
			if (filter instanceof TaskMatcher)
			{
				TaskMatcher matcher = (TaskMatcher) filter;

				// After a removal the index is stepped back so the element shifted into position i
				// is tested too.
				for (int i=0; i<tasks.size(); i++)
				{
					if (matcher.matches(tasks.get(i)) == true)
					{
						tasks.remove(i);
						// The count lowered is the one for the priority that held position i.
						decrementCountAt(i);
						i--;
					}
				}
			}
		}
	}

	/**
	 * Removes all items from the queue regardless of their filter and priority
	 *
	 */
	void clear()
	{
		synchronized (tasks)
		{
			// Removing index 0 and stepping back each time empties the list front to back; every
			// removal lowers one count.
			for (int i=0; i<tasks.size(); i++)
			{
				tasks.remove(i);
				decrementCounts();
				i--;
			}
		}
	}

	/**
	 * Fetches the next task from the queue. If there are no tasks in the queue, the thread
	 * waits until an Object is added to the queue. Returns null once the queue is closed.
	 */
	Object take()
	{
		synchronized (tasks)
		{
			// while the queue is empty and not marked as closed, wait until a
			// task is placed in the queue
			while (tasks.size() == 0 && false == closed)
			{
				try
				{
					// An interrupt is swallowed and the wait resumes, so only close() or a new
					// task ends this loop.
					tasks.wait();
				}
				catch (InterruptedException e)
				{
					// Do nothing and go back to waiting
				}
			}

			// Once closed, null is returned even if tasks remain queued; callers must treat null
			// as the end of work.
			if (true == closed)
			{
				return null;
			}

			// removeLast() removes the task at the tail of the queue
			Object task = tasks.removeLast();
			decrementCounts();
			return task;
		}
	}

	/**
	 * Closes the queue and prevents clients from adding new items to it.
	 * Threads that are currently waiting on this task queue are notified
	 */
	void close()
	{
		closed = true;
		synchronized (tasks)
		{
			tasks.notifyAll();
		}
	}

	/**
	 * Checks if the queue has been closed for requests for new tasks
	 */
	public boolean isClosed()
	{
		return closed;
	}

	/**
	 * Takes one off the last non-zero count, that is the highest priority still holding tasks,
	 * matching take() which removes from the tail where those tasks sit. With zero everywhere
	 * nothing changes.
	 */
	private final void decrementCounts()
	{
		for (int i=counts.length-1; i>=0; i--)
		{
			if (counts[i] > 0)
			{
				counts[i]--;
				break;
			}
		}

	}

	/**
	 * Takes one off the count of the priority whose tasks cover the given queue position.
	 */
	private final void decrementCountAt(int index)
	{
		for (int i=0; i<counts.length; i++)
		{
			if (index < counts[i])
			{
				counts[i]--;
				break;
			}
			index -= counts[i];
		}
	}

	/**
	 * Computes the slot where the task needs to be inserted, based on priority.
	 * Higher priorities have smaller slot numbers (in other words, they are closer to the beginning of the queue).
	 *
	 */
	private final int computeSlot(int priority, boolean last)
	{
		// Worked example: priorities {1, 3} with counts {2, 1}, adding priority 3 with last=false
		// gives slot 2.
		boolean priorityFound = false;
		int slot = 0;

		// if priority is not found, it represents the slot number of the new
		// priority, otherwise, a tail value has to be calculated.

		int size = priorities.length;
		int i = 0;
		while (i != size)
		{
			// if this priority is less than the priority that maps to the index being tested
			// increase the slot number by the number of the items that map to that priority
			if (priorities[i] < priority)
			{
				// Every lower priority sits nearer the front, so its whole count is skipped.
				slot += counts[i];
			}

			// if an existing priority has been found, stop looking
			if (priorities[i] == priority)
			{
				if (last == true)
				{
					slot += counts[i];
				}

				priorityFound = true;
				break;
			}
			i++;
		}

		// if priority has been found, just add one more item to the count
		// associated with this priority

		if (priorityFound == true)
		{
			counts[i]++;
		}

		// if this is a new priority level create a new map entry and count entry,
		// get the array data back, and sort them
		else
		{

			int priorities2[] = new int[size + 1];
			int counts2[] = new int[size + 1];

			// copy existing values
			System.arraycopy(priorities, 0, priorities2, 0, size);
			System.arraycopy(counts, 0, counts2, 0, size);

			// insert value for new slot
			priorities2[size] = priority;
			// The new priority starts with a count of one, for the task being added now.
			counts2[size]++;

			// Only the final element is out of order, so sorting the full range [0, size] puts it
			// in place and keeps counts aligned.
			sortPriorities(priorities2, counts2, 0, size);

			priorities = priorities2;
			counts = counts2;
		}

		// the slot is the index at which the new item is inserted
		return slot;
	}

	/**
	 * Exchanges the integer values found at positions x and y in the
	 * integer array arr.
	 *
	 * @param arr int[] The array whose values are exchanged
	 * @param x int
	 * @param y int
	 */
	private final void swap(int[] arr, int x, int y)
	{
		int tmp = arr[x];
		arr[x] = arr[y];
		arr[y] = tmp;
	}

	/**
	 * Sorts the integer values in ascending order using the Quick Sort algorithm
	 *
	 * @param priorities int[] Array to be sorted
	 * @param counts int[] Array reordered along with priorities
	 * @param start int starting position
	 * @param end int end position
	 */
	private final void sortPriorities(int[] priorities, int[] counts, int start, int end)
	{
		if (start < end)
		{
			int left = start-1;
			int right = end;
			// The last element is the pivot; priorities are distinct, so equal keys do not arise
			// here.
			int pivot = priorities[end];

			while (true)
			{
				while (left < right && priorities[++left] < pivot)
				{
					;
				}
				while (left < right && priorities[--right] > pivot)
				{
					;
				}
				if (left >= right)
				{
					break;
				}

				swap(priorities, left, right);
				swap(counts, left, right);
			}


			// Puts the pivot between the two partitions before each side is sorted on its own.
			swap(priorities, left, end);
			swap(counts, left, end);
			sortPriorities(priorities, counts, start, left-1);
			sortPriorities(priorities, counts, left+1, end);
		}
	}
}
