/*
 * Declares file operations on share virtual paths: building and updating status messages, mapping
 * a virtual path to a local path, and opening a handle that returns an Operation.
 */
package qnext.external.services.file.operation.api;

import qnext.external.services.file.common.data.message.KMessageStatus;
import qnext.external.services.file.common.data.message.KOperationBase;
import qnext.external.services.file.common.data.message.KFSStatusMessage;
import qnext.external.services.file.common.data.path.ShareVirtualPath;
import qnext.external.services.file.common.transfer.MessageSender;
import qnext.external.services.file.operation.Operation;
import qnext.external.services.lib.external.util.path.LocalPath;

public interface FileOperations
{
    /**
     * Builds a status message for the path, with a boolean flag passed in.
     */
    KFSStatusMessage prepareMessage(ShareVirtualPath requestPath, boolean closeHandles);

    KMessageStatus updateStatus(KOperationBase operation, ShareVirtualPath requestPath, KFSStatusMessage message);

    /**
     * Maps a share virtual path to a local path, given the operation.
     */
    LocalPath resolvePath(KOperationBase operation, ShareVirtualPath path);

    /**
     * Opens a handle on the path for a client, with flags and a sender, and returns an Operation.
     */
    Operation openHandle(Long serId, ShareVirtualPath path, String clientId, int flags, MessageSender sender);

    /**
     * Builds a message from the path alone, with no flag, unlike prepareMessage.
     */
    KFSStatusMessage createMessage(ShareVirtualPath path);
}
