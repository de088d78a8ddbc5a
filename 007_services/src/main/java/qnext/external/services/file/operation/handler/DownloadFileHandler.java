/*
 * Serves a client's request to download one file. handle() accepts only a KFSTransferMessage and
 * passes it, with the client's node id, to downloadFile, which resolves the shared source path to
 * a local path. Unless overwrite is set, the storage's status check runs first, and a matching
 * checksum ends the request with a status reply alone. Otherwise sendDownloadResult asks the
 * FileCacheManager to transfer the item and sends an error status only when that fails.
 */
package qnext.external.services.file.operation.handler;

import java.io.File;
import java.io.IOException;

import qnext.external.services.file.common.data.message.KFSOperation;
import qnext.external.services.file.common.data.message.KFSStatusFlagMessage;
import qnext.external.services.file.common.data.message.KFSTransferData;
import qnext.external.services.file.common.data.message.KFSStatusMessage;
import qnext.external.services.file.common.data.message.KFSTransferMessage;
import qnext.external.services.file.common.data.path.ShareVirtualPath;
import qnext.external.services.file.common.io.FileCacheManager;
import qnext.external.services.file.common.transfer.FileTransferService;
import qnext.external.services.file.operation.api.FileService;
import qnext.external.services.file.operation.OperationContext;
import qnext.external.services.file.operation.ServerPool;
import qnext.external.services.lib.external.util.FileUtils2;
import qnext.external.services.lib.external.util.path.LocalPath;
import qnext.external.services.debuglog.DebugLog;

public class DownloadFileHandler extends VoidHandler {

    /**
     * CONSTRUCTOR(S)
     */
    public DownloadFileHandler(ServerPool server) {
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
        FileCacheManager fileIO = context.getFileIO();
        // Anything other than a KFSTransferMessage, including null, is only logged, and no reply
        // goes to the client.
        if (null != data && data instanceof KFSTransferMessage) {
            KFSTransferMessage transferMessage = (KFSTransferMessage) data;
            this.downloadFile(transmitter, fileIO, context.getClientSession().getNodeId(), transferMessage);
        } else {
            ServerPool.logInvalidObject(data, "KFSRequestDownloadFile");
        }
    }

    /**
     * Transmits the requested file. If overwriting is not requested and the local file
     * has the hash given by the request, only a status is sent.
     */
     private void downloadFile(FileTransferService transmitter, FileCacheManager fileIO, int nodeId, KFSTransferMessage transferMessage) {
        FileService fileService = server.getStorage();

        // The source is wrapped as a share path so that the storage can both check its status and
        // map it to a local file.
        ShareVirtualPath sharePath = ShareVirtualPath.create(transferMessage.getSource(), "%%");
        LocalPath localPath = fileService.resolvePath(sharePath);

        if (false == transferMessage.isOverwrite()) {

            KFSStatusFlagMessage status = new KFSStatusFlagMessage(303, transferMessage.getPacketUID(), KFSOperation.DOWNLOAD, sharePath);

            // updateStatus fills in status. If it reports failure, that status is sent as it is
            // and no transfer starts.
            fileService.updateStatus(KFSOperation.DOWNLOAD, sharePath, status);

            if (status.isSucceed()) {
                Long hash = null; // I only compute if necessary
                Long sourceUid = transferMessage.getSourceUid();

                // The checksum is computed only when the request carries a source UID and the
                // local file exists, using the size given in the request.
                if (null != sourceUid) {
                    File file = new File(localPath.toString());
                    if (file.exists()) {
                        long size = transferMessage.getSize();
                        try {
                            long computed = FileUtils2.computeChecksum(file, size);
                            hash = new Long(computed);
                        }
                        catch (IOException ex) {
                            // A read failure leaves hash null, so the code falls through to a full
                            // transfer instead of stopping.
                            DebugLog.logError("FSS Srv: IOException trying to get the hash code of: " + localPath.toString() + " during download");
                        }
                    }
                }

                // Equal values mean the client already holds this content, so only the status is
                // returned, with the case-sensitive flag set. Example: source UID 42 and computed
                // 42 sends only the status; computed 41, or no hash, transfers the file.
                if (null != hash && hash.longValue() == sourceUid.longValue()) {
                    status.setCaseSensitive(true);
                    transmitter.send(status);
                } else {
                    sendDownloadResult(transmitter, fileIO, nodeId, transferMessage, sharePath, localPath, status);
                }
            } else {
                transmitter.send(status);
            }
        } else {
            // With overwrite set, no status or checksum check is made. A fresh status is used only
            // if the transfer cannot start.
            sendDownloadResult(transmitter, fileIO, nodeId, transferMessage, sharePath, localPath
                , new KFSStatusMessage(303, transferMessage.getPacketUID(), KFSOperation.DOWNLOAD, sharePath));
        }
    }

    /**
     * Helper method to transmit the given item. If the transfer cannot be started,
     * an error status is sent.
     */
    private void sendDownloadResult(FileTransferService transmitter, FileCacheManager fileIO, int nodeId, KFSTransferMessage transferMessage, ShareVirtualPath sharePath, LocalPath localPath, KFSStatusMessage status) {

        // The destination is the parent of the request path. When transferItem returns true,
        // nothing is sent here.
        if (!fileIO.transferItem(nodeId, localPath, transferMessage.getPath().getParent(), 1)) {
            // Error 10 is set when the local file is missing and error 3 when it exists but the
            // transfer still failed, so the two cases stay distinct.
            if (!localPath.toFile().exists()) {
                status.setPathAndError(sharePath, 10);
            } else {
                status.setPathAndError(sharePath, 3);
            }
            transmitter.send(status);
        }
    }
}
