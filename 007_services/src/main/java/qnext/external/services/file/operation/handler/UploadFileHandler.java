/*
 * Prepares the server side of a single-file upload and answers with one KFSReferenceStatusMessage.
 * handle() resolves the target share path to a local file and checks that its parent folder can be
 * listed or requested. It then runs the storage's status check, as UPDATE when the file exists and
 * as UPLOAD when it does not, and attaches a file resource for an existing file. For an existing
 * file no larger than the announced size, it also adds the stored length and that content's
 * checksum.
 */
package qnext.external.services.file.operation.handler;

import java.io.File;
import java.io.IOException;

import qnext.external.services.file.common.data.message.KFSOperation;
import qnext.external.services.file.common.data.message.KFSTransferData;
import qnext.external.services.file.common.data.message.KFSReferenceStatusMessage;
import qnext.external.services.file.common.data.message.KFSPathValueMessage;
import qnext.external.services.file.common.data.path.ShareVirtualPath;
import qnext.external.services.file.common.data.resource.ResourceFactory;
import qnext.external.services.file.common.io.FileCacheManager;
import qnext.external.services.file.common.transfer.FileTransferService;
import qnext.external.services.file.operation.api.FileService;
import qnext.external.services.file.operation.OperationContext;
import qnext.external.services.file.operation.ServerPool;
import qnext.external.services.lib.external.util.FileUtils2;
import qnext.external.services.lib.external.util.path.LocalPath;
import qnext.external.services.debuglog.DebugLog;

public class UploadFileHandler extends VoidHandler {

    /**
     * CONSTRUCTOR(S)
     */
    public UploadFileHandler(ServerPool server) {
        super(server);
    }

    /**
     * CALLBACK METHODS
     */
    @Override
    public void handle(OperationContext context) {
        // Get variables from parameter
        FileTransferService transmitter = context.getNetTransmitter();
        KFSTransferData data = context.getData();
        FileService fileService = server.getStorage();
        // The packet UID is read before the type check and is used for the reply.
        Long packetUID = data.getPacketUID();

        // Do operation depending on type of data
        if (null != data && data instanceof KFSPathValueMessage) {
            KFSPathValueMessage sized = (KFSPathValueMessage) data;

            ShareVirtualPath sharePath = ShareVirtualPath.create(sized.getPath(), "%%");
            KFSReferenceStatusMessage revision = new KFSReferenceStatusMessage(302, packetUID, KFSOperation.UPLOAD, sharePath);

            LocalPath localPath = fileService.resolvePath(sharePath);
            ShareVirtualPath parentPath = sharePath.getParent();

            // If the parent folder cannot be listed, requestPath is tried with the same status.
            // Its outcome decides whether the checks below run.
            fileService.listDirectory(parentPath, false, revision);
            if (false == revision.isSucceed()) {
                fileService.requestPath(parentPath, revision);
            }

            FileCacheManager.logDebug("SP - UPL: " + localPath.getFullName());

            File file = new File(localPath.getFullName());
            boolean exists = file.exists();

            // Update the resource depending on whether the file exists
            if (revision.isSucceed()) {
                // An existing file is checked as an UPDATE and a missing one as an UPLOAD.
                if (exists) {
                    fileService.updateStatus(KFSOperation.UPDATE, sharePath, revision);
                } else {
                    fileService.updateStatus(KFSOperation.UPLOAD, sharePath, revision);
                }
            }

            // If check has been successfull, create file resource
            if (revision.isSucceed()) {
                if (exists) {
                    // An existing directory at the target is refused with error 14. A missing file
                    // gets a null resource, which also skips the checksum step below.
                    if (file.isDirectory()) {
                        revision.setError(14);
                    } else {
                        revision.setResource(ResourceFactory.createFileResourceDefault(file));
                    }
                } else {
                    revision.setResource((Object) null);
                }
            }

            if (revision.isSucceed()) {
                FileCacheManager fileIO = context.getFileIO();

                if (fileIO != null) {
                    FileCacheManager.logDebug("Server - registering: " + localPath.getFullName());
                    // After every check passes, the local path is removed from the
                    // FileCacheManager before the reply is sent.
                    fileIO.removeItem(localPath);

                }
            }

            Object resourceObj = revision.getResource();
            // When a resource is present, the stored file is measured and checksummed.
            if (resourceObj != null) {
                LocalPath resolvedPath = fileService.resolvePath(sharePath);
                File storedFile = new File(resolvedPath.toString());
                long length = storedFile.length();

                // The checksum covers the stored length and is added only if the announced size is
                // at least that length. Example: a stored file of 1000 bytes with an announced
                // 4000 adds the checksum and position 1000; an announced 500 sends the reply
                // without them.
                if (sized.getSize() >= length) {
                    try {
                        Long hash = null;
                        long fileHash = FileUtils2.computeChecksum(storedFile, length);
                        hash = new Long(fileHash);
                        revision.setRevisionAndPosition(hash, length);
                    }
                    catch (IOException ex) {
                        // A read failure leaves revision and position unset, and the reply is
                        // still sent.
                        DebugLog.logError("FSS Srv: IOException trying to get the hash code of: " + resolvedPath.toString() + " during upload");
                    }
                }
            }
            transmitter.send(revision);
        } else {
            ServerPool.logInvalidObject(data, "KFSRequestUploadFile");
        }
    }
}
