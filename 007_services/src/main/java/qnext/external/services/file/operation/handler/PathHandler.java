/*
 * Handles an upload path request. For a KFSPathMessage it lists the requested share path through
 * the storage, lets listDirectory fill a status tagged as an upload, and sends that status back.
 * Any other data, or null, is only logged.
 */
package qnext.external.services.file.operation.handler;

import qnext.external.services.file.common.data.message.KFSOperation;
import qnext.external.services.file.common.data.message.KFSTransferData;
import qnext.external.services.file.common.data.message.KFSPathMessage;
import qnext.external.services.file.common.data.message.KFSStatusMessage;
import qnext.external.services.file.common.data.path.ShareVirtualPath;
import qnext.external.services.file.common.transfer.FileTransferService;
import qnext.external.services.file.operation.api.FileService;
import qnext.external.services.file.operation.OperationContext;
import qnext.external.services.file.operation.ServerPool;

/**
 * Handler which lists the requested path for an upload and sends
 * the resulting status to the sender.
 */
public class PathHandler extends VoidHandler {

    /**
     * CONSTRUCTOR(S)
     */
    public PathHandler(ServerPool server) {
        super(server);
    }

    /**
     * CALLBACK METHODS
     */
    @Override
    public void handle(OperationContext context) {
        // Get variables from parameter
        FileTransferService transmitter = context.getNetTransmitter();
        KFSTransferData data = context.getData();
        FileService fileService = server.getStorage();

        // Do operation depending on type of data
        if (null != data && data instanceof KFSPathMessage) {
            KFSPathMessage pathMsg = (KFSPathMessage) data;

            ShareVirtualPath path = pathMsg.getPath();
            Long packetUID = data.getPacketUID();

            // Status code 305 and the request's packet UID identify this reply, which carries the
            // requested path.
            KFSStatusMessage status = new KFSStatusMessage(305, packetUID, KFSOperation.UPLOAD, path);
            // listDirectory records its outcome in status, so the reply carries success or error
            // without a separate check.
            fileService.listDirectory(path, false, status);

            transmitter.send(status);
        } else {
            ServerPool.logInvalidObject(data, "KFSRequestPath");
        }
    }
}
