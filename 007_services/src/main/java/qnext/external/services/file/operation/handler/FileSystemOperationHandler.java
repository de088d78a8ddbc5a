/*
 * Answers a file-system list request. handle() accepts only a KFSListPathMessage and passes it to
 * processListRequest. That method asks the storage to list the path for the requested operation,
 * recursively if the request asks for it, and then sends the final status. Other or null data is
 * only logged and gets no reply.
 */
package qnext.external.services.file.operation.handler;

import qnext.external.services.file.common.data.message.KFSTransferData;
import qnext.external.services.file.common.data.message.KFSListPathMessage;
import qnext.external.services.file.common.data.message.KFSStatusMessage;
import qnext.external.services.file.common.transfer.FileTransferService;
import qnext.external.services.file.operation.api.FileService;
import qnext.external.services.file.operation.OperationContext;
import qnext.external.services.file.operation.ServerPool;

public class FileSystemOperationHandler extends VoidHandler {

    /**
     * CONSTRUCTOR(S)
     */
    public FileSystemOperationHandler(ServerPool server) {
        super(server);
    }

    /**
     * METHODS
     */
    @Override
    public void handle(OperationContext context) {
        // Get variables from parameter
        FileTransferService transmitter = context.getNetTransmitter();
        KFSTransferData data = context.getData();

        // Process the message
        if (null != data && data instanceof KFSListPathMessage) {
            this.processListRequest(transmitter, data);
        } else {
            ServerPool.logInvalidObject(data, "KFSRequestOperFileSystem");
        }
    }
    
    /**
     * Callers must pass a KFSListPathMessage; the cast is unchecked here.
     */
    private void processListRequest(FileTransferService transmitter, KFSTransferData data) {
        FileService fileService = server.getStorage();
        KFSListPathMessage listMessage = (KFSListPathMessage) data;

        // The reply has status code 301 and no path, and it takes its operation from the request
        // so that it matches that request.
        KFSStatusMessage status = new KFSStatusMessage(301, listMessage.getPacketUID(), listMessage.getOperation(), null);

        // Perform the list and send finished status message
        fileService.listPath(listMessage.getPath(), listMessage.getOperation(), listMessage.isRecursive(), transmitter, status);
        // The finished status is sent only after listPath returns. listPath also receives the
        // transmitter, so anything it sends before returning goes out ahead of this message.
        transmitter.send(status);
    }

}
