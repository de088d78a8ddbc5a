/*
 * Base for handlers whose execute() returns an Operation for the caller to run afterwards. The
 * shown subclasses return null when there is nothing further to run.
 */
package qnext.external.services.file.operation.handler;

import qnext.external.services.file.operation.Operation;
import qnext.external.services.file.operation.OperationContext;
import qnext.external.services.file.operation.ServerPool;

public abstract class ResultHandler extends HandlerBase {

    /**
     * CONSTRUCTOR(S)
     */
    protected ResultHandler(ServerPool server) {
        super(server);
    }

    /**
     * CALLBACK METHODS
     */
    public abstract Operation execute(OperationContext context);
}
