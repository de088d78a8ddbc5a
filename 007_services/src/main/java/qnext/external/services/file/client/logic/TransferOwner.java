/*
 * Callbacks that whoever holds transfers supplies: start and resource-added notices with their
 * paths, the retry state, update pushes for an operation, and ending, removing or idle checks of
 * transfers.
 */
package qnext.external.services.file.client.logic;

import qnext.external.services.file.common.data.path.ShareVirtualPath;
import qnext.external.services.file.common.data.resource.FileListing;
import qnext.external.services.lib.external.util.path.LocalPath;

public interface TransferOwner {

    void onTransferStarted(ShareVirtualPath path,
            FileListing list,
            LocalPath parent);

    void onResourceAdded(FileListing list,
            ShareVirtualPath parent);

    RetryTransfer getTransferState();

    void sendUpdate(FileTransferOperation op);

    void finishTransfer();

    void removeTransfer(TransferOperationBase transfer);

    boolean isIdle();
}
