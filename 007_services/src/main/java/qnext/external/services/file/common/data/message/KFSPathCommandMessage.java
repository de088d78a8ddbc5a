package qnext.external.services.file.common.data.message;

import qnext.external.services.file.common.data.path.PathTokens;

/**
 * Path message whose command code is chosen by the caller.
 */
public class KFSPathCommandMessage extends KFSPathMessage {
    KFSPathCommandMessage(int command, Long packetUID, PathTokens path) {
        super(command, packetUID, path);
    }
}
