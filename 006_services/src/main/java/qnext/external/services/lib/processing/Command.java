/*
 * One lifecycle step run against an ExecutionContext, returning the resulting State.
 */
package qnext.external.services.lib.processing;

public interface Command
{
       public State execute(ExecutionContext context);
}
