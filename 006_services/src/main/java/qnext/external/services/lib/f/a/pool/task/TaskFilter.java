package qnext.external.services.lib.f.a.pool.task;

/**
 * Marker interface for filters that select a group of tasks in the queue.
 * Only filters that are also TaskMatcher instances remove matching tasks from the queue.
 *
 */
public interface TaskFilter
{

}
