package qnext.external.services.file.operation;

import qnext.external.services.common.client.ThreadIdentity;
import qnext.external.services.file.common.data.message.KFSTransferData;
import qnext.external.services.file.common.io.FileCacheManager;
import qnext.external.services.file.common.transfer.FileTransferService;
import qnext.external.services.file.server.ServerHandler;
import qnext.external.services.debuglog.DebugLog;

/**
 * Context of a file server operation is hold by this class. For example, it
 * gives access to the active data transmitter to the client. Handlers and
 * {@link qnext.external.services.file.operation.Operation} objects
 * get passed an {@link OperationContext} on runtime.
 */
public class OperationContext {

    /**
     * Contains all transaction-specific information to work on
     */
    private KFSTransferData data;

    private FileCacheManager fileIO;

    private ThreadIdentity clientSession;

    private int requestId;

    /**
     * CONSTRUCTOR(S)
     */
    OperationContext(ThreadIdentity clientSession, int requestId, KFSTransferData data, FileCacheManager fileIO) {
        this.data = data;
        this.fileIO = fileIO;
        this.clientSession = clientSession;
        this.requestId = requestId;
    }

    /**
     * ACCESSOR METHODS
     */
    public KFSTransferData getData() {
        return data;
    }

    public FileCacheManager getFileIO() {
        return fileIO;
    }

    public ThreadIdentity getClientSession() {
        return clientSession;
    }

    /**
     * Returns null when the session's extra object is missing or is not a
     * ServerHandler.ResourceHolder; callers that send through the result will then fail.
     */
    public FileTransferService getNetTransmitter() {
        FileTransferService transmitter = null;

        Object clientObject = clientSession.getExtra();
        // The null check is implied by instanceof, which is false for null.
        if (null != clientObject && clientObject instanceof ServerHandler.ResourceHolder) {
            transmitter = ((ServerHandler.ResourceHolder)clientObject).getResource();
        } else {
            DebugLog.log("getNetTransmitter() - problem with clientExternalDataObj: " + clientObject, DebugLog.LogLevel.ERROR, false);
        }
        return transmitter;
    }

    public int getRequestId() {
        return requestId;
    }
}
