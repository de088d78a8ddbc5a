package qnext.external.services.file.operation.handler;

import qnext.external.services.file.common.data.message.KFSOperation;
import qnext.external.services.file.common.data.message.KFSBrowseMessage;
import qnext.external.services.file.common.data.message.KFSTransferData;
import qnext.external.services.file.common.data.message.KFSStatusMessage;
import qnext.external.services.file.common.transfer.FileTransferService;
import qnext.external.services.file.operation.api.FileService;
import qnext.external.services.file.operation.OperationContext;
import qnext.external.services.file.operation.ServerPool;
import qnext.external.services.lib.external.util.path.KPath;
import qnext.external.services.debuglog.DebugLog;

/**
 * Handler to browse a folder.
 * If a search filter is present, operation is not performed.
 */
public class BrowseHandler extends VoidHandler {

    /**
     * CONSTRUCTOR(S)
     */
    public BrowseHandler(ServerPool server) {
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
        FileService fileService = server.getStorage();

        // Process the message
        if (null != data && data instanceof KFSBrowseMessage) {
            KFSBrowseMessage filtered = (KFSBrowseMessage) data;

            KFSStatusMessage status = BrowseHandler.newBrowseResponse(filtered.getPath(), filtered.getPacketUID());

            // A browse only proceeds without a filter; a filtered request is logged and its status
            // sent as is.
            if (null == filtered.getFilter()) {
                fileService.queueSearch(KFSOperation.BROWSE, filtered.getPath(), filtered.isRefresh(), status);
            } else {
                DebugLog.log("Browse request with non-null search filter!", DebugLog.LogLevel.ERROR, false);
            }

            // If search failed or we have performed a file list request, send the reply
            if (false == status.isSucceed() || filtered.getFilter() == null) {
                transmitter.send(status);
            }
        }
    }

    /**
     * Helper method used by {@link BrowseHandler} and
     * {@link SearchHandler} to create the initial search
     * response.
     */
    static KFSStatusMessage newBrowseResponse(KPath path, Long packetUID) {
        // This creates the initial response
        return new KFSStatusMessage(2, packetUID, KFSOperation.BROWSE, path);
    }

}
