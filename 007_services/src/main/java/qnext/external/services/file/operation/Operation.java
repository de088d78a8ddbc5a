/*
 * Contract for a file operation: execute, execute chained with a second context, report readiness.
 */
package qnext.external.services.file.operation;

public interface Operation {

    public void execute(OperationContext context);

    public void executeChained(OperationContext context, OperationContext chainedContext);

    /**
     * STATE METHODS
     */
    public boolean isReady();
}
