package qnext.external.services.file.operation.handler;

import qnext.external.services.file.operation.OperationContext;
import qnext.external.services.file.operation.ServerPool;

/**
 * This class is an abstract base for all handlers that do not return any data.
 */
public abstract class VoidHandler extends HandlerBase {

    /**
     * CONSTRUCTOR(S)
     */
    public VoidHandler(ServerPool server) {
        super(server);
    }

    /**
     * METHODS
     */

    /**
     * Handles this operation by immediately executing and finishing it (i. e. no result will be returned)
     */
    public abstract void handle(OperationContext context);
}
