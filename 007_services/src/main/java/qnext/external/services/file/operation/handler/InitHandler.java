/*
 * Answers the client's init command. When the request is a KFSInfoMessage, the storage's entries
 * are registered with the FileCacheManager under the client's node id. In every case a
 * KFSStringPairMessage carrying the module version is sent back through sendReply. Debug log lines
 * mark the start and end of the exchange when DebugFlags.debugEnabled is set.
 */
package qnext.external.services.file.operation.handler;

import qnext.external.services.file.common.FileShareModule;
import qnext.external.services.file.common.data.message.KFSTransferData;
import qnext.external.services.file.common.data.message.KFSInfoMessage;
import qnext.external.services.file.common.data.message.KFSStringPairMessage;
import qnext.external.services.file.common.debug.DebugFlags;
import qnext.external.services.file.common.io.FileCacheManager;
import qnext.external.services.file.common.transfer.FileTransferService;
import qnext.external.services.file.operation.api.FileService;
import qnext.external.services.file.operation.OperationContext;
import qnext.external.services.file.operation.ServerPool;
import qnext.external.services.debuglog.DebugLog;

public class InitHandler extends VoidHandler {

    /**
     * CONSTRUCTOR(S)
     */
    public InitHandler(ServerPool server) {
        super(server);
    }

    /**
     * CALLBACK METHODS
     */
    @Override
    public void handle(OperationContext context) {
        if (DebugFlags.debugEnabled) {
            DebugLog.log(DebugFlags.logPath, "-> Server receive CMD_INIT");
        }

        // Get variables from parameter
        FileCacheManager fileIO = context.getFileIO();
        FileTransferService transmitter = context.getNetTransmitter();
        KFSTransferData data = context.getData();

        // Folders are registered only for a KFSInfoMessage request, but the version reply is sent
        // either way.
        if (null != data && data instanceof KFSInfoMessage) {
            // Put the information into KFileIO object
            FileService fileService = server.getStorage();
            fileIO.addFolders(context.getClientSession().getNodeId(), fileService.enumerateEntries());
        } else {
            // Invalid or null data is logged, but execution continues, so the client still gets a
            // version reply.
            ServerPool.logInvalidObject(data, "KFSRequestInit");
        }

        // Create and send a KFSStringPairMessage
        Long packetUID;
        // Without request data there is no packet UID to echo, so the reply uses -1 instead.
        if (null != data) {
            packetUID = data.getPacketUID();
        } else {
            packetUID = new Long(-1L);
        }

        // Send the version string as reply
        transmitter.sendReply(new KFSStringPairMessage(packetUID, FileShareModule.getInstance().getVersion(), ""));

        if (DebugFlags.debugEnabled) {
            DebugLog.log(DebugFlags.logPath, "<- Server send CMD_INIT");
        }
    }
}
