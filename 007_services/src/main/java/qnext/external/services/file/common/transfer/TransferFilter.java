package qnext.external.services.file.common.transfer;

import qnext.external.services.file.common.data.message.KFSTransferData;

/**
 * Decides which message packets are of interest to a caller.
 *
 */
public interface TransferFilter {
    /**
     * Return true when the message belongs to the packet this filter was registered for.
     */
    public boolean accepts( KFSTransferData message );
}
