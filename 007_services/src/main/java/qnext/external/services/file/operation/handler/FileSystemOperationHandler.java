package qnext.external.services.file.operation.handler;

import qnext.external.services.file.common.data.message.KFSTransferData;
import qnext.external.services.file.common.data.message.ListMessage;
import qnext.external.services.file.common.data.message.StatusMessage;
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
        if (null != data && data instanceof ListMessage) {
            this.processListRequest(transmitter, data);
        } else {
            ServerPool.logInvalidObject(data, "KFSRequestOperFileSystem");
        }
    }
    
    /**
     * Callers must pass a ListMessage; the cast is unchecked here.
     */
    private void processListRequest(FileTransferService transmitter, KFSTransferData data) {
        FileService fileService = server.getStorage();
        ListMessage listMessage = (ListMessage) data;

        // The status has no path; the operation type is taken from the request.
        StatusMessage status = new StatusMessage(301, listMessage.getPacketUID(), listMessage.getOperation(), null);

        // Perform the list and send finished status message
        fileService.listPath(listMessage.getPath(), listMessage.getOperation(), listMessage.isRecursive(), transmitter, status);
        transmitter.sendStatus(status);
    }

}
