/*
 * Transfer operation into which TransferController imports saved transfers; it sets its item limit
 * to one and writes a debug line before the base class's finishing steps run.
 */
package qnext.external.services.file.client.logic;

import qnext.external.services.file.client.logic.transferqueue.TransferCallback;
import qnext.external.services.file.common.io.FileCacheManager;

public class AutoResumeTransfer extends FileTransferOperation {

    
    AutoResumeTransfer(TransferCallback callback, TransferManager transferErrorHandler,
                       TagCallback tagCallback, TransferCodes listener) {
        // The super constructor takes the listener before the tag callback, which is the reverse
        // of this constructor's order.
        super(callback, transferErrorHandler, listener, tagCallback);
        setMaxItems(1);
    }
    
    @Override
    protected void onFinished() {
        FileCacheManager.logDebug("FINISHED Auto resume transfer.");
        super.onFinished();
    }
}
