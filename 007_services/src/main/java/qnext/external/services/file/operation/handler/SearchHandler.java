package qnext.external.services.file.operation.handler;

import qnext.external.services.file.common.data.message.KFSBrowseMessage;
import qnext.external.services.file.common.data.message.KFSTransferData;
import qnext.external.services.file.common.data.message.KFSStatusMessage;
import qnext.external.services.file.common.transfer.FileTransferService;
import qnext.external.services.file.operation.api.FileService;
import qnext.external.services.file.operation.Operation;
import qnext.external.services.file.operation.OperationContext;
import qnext.external.services.file.operation.ServerPool;
import qnext.external.services.debuglog.DebugLog;

/**
 * Handler to search a folder with a search filter.
 * If no search filter is present, operation is not performed.
 */
public class SearchHandler extends ResultHandler {

    /**
     * CONSTRUCTOR(S)
     */
    public SearchHandler(ServerPool server) {
        super(server);
    }

    /**
     * METHODS
     */
    @Override
    public Operation execute(OperationContext context) {

        Operation result = null;

        // Get variables from parameter
        FileTransferService transmitter = context.getNetTransmitter();
        KFSTransferData data = context.getData();
        FileService fileService = server.getStorage();

        // Process the message
        if (null != data && data instanceof KFSBrowseMessage) {
            KFSBrowseMessage filtered = (KFSBrowseMessage) data;

            KFSStatusMessage status = BrowseHandler.newBrowseResponse(filtered.getPath(), filtered.getPacketUID());

            // A search without a filter is refused: it is logged, no operation is returned, and
            // the status is sent.
            if (null == filtered.getFilter()) {
                DebugLog.log("Search request with null search filter!", DebugLog.LogLevel.ERROR, false);
            } else {
                result = fileService.createSearchHandler(filtered.getPacketUID(), filtered.getPath(), filtered.getFilter(), filtered.isRefresh(), transmitter, status);
            }

            // If search failed or we have performed a file list request, send the reply
            if (false == status.isSucceed() || filtered.getFilter() == null) {
                transmitter.send(status);
            }
        }

        // Null when the request was invalid or had no filter.
        return result;
    }

}
