/*
 * Checked exception signalling that a task was refused, such as by a closed queue.
 */
package qnext.external.services.lib.f.a.pool;

public class TaskRejectedException extends Exception
{
	public TaskRejectedException()
	{
		super();
	}

	public TaskRejectedException(String message)
	{
		super(message);
	}
}
