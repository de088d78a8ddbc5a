/*
 * Filter that decides, task by task, whether a queued task matches.
 */
package qnext.external.services.lib.f.a.pool.task;

public interface TaskMatcher extends TaskFilter
{
	public boolean matches(Object task);
}
