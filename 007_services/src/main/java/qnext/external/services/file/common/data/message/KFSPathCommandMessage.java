/*
 * A path message that createPathCommand builds with a command code chosen by the caller instead of
 * a fixed one.
 */
package qnext.external.services.file.common.data.message;

import qnext.external.services.file.common.data.path.ShareVirtualPath;

public class KFSPathCommandMessage extends KFSPathMessage {
    KFSPathCommandMessage(int command, Long packetUID, ShareVirtualPath path) {
        super(command, packetUID, path);
    }
}
