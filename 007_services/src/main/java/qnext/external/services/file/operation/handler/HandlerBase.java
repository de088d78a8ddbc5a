/*
 * Common base that holds the ServerPool through which handlers reach the server storage.
 */
package qnext.external.services.file.operation.handler;

import qnext.external.services.file.operation.ServerPool;

public abstract class HandlerBase {

    /**
     * ATTRIBUTES
     */
    ServerPool server;

    /**
     * CONSTRUCTOR(S)
     */
    protected HandlerBase(ServerPool server) {
        this.server = server;
    }
}
