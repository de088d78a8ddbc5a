/*
 * Transfer operation that TransferController creates in getTransferState; it matches its base
 * except for a debug line written before the base finishing steps run.
 */
package qnext.external.services.file.client.logic;

import qnext.external.services.file.client.logic.transferqueue.TransferCallback;
import qnext.external.services.file.common.io.FileCacheManager;

public class RetryTransfer extends FileTransferOperation {
    
    RetryTransfer(TransferCallback callback, TransferManager transferErrorHandler,
                  TagCallback tagCallback, TransferCodes listener) {
        // The listener is passed before the tag callback, the reverse of this constructor's order.
        super(callback, transferErrorHandler, listener, tagCallback);
    }
    
    @Override
    protected void onFinished() {
        FileCacheManager.logDebug("FINISHED Retry transfer.");
        super.onFinished();
    }
}
