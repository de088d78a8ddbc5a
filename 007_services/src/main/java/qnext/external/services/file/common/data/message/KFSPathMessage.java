/*
 * Base for messages aimed at one share path, keeping the path alongside the command code and
 * packet id.
 */
package qnext.external.services.file.common.data.message;

import qnext.external.services.file.common.data.path.ShareVirtualPath;
import qnext.external.services.file.common.debug.DebugFlags;

public class KFSPathMessage extends KFSMessage {
    private ShareVirtualPath path;

    KFSPathMessage(int command, Long packetUID, ShareVirtualPath path) {
        super(command, packetUID);
        this.path = path;
    }

    public ShareVirtualPath getPath() {
        return path;
    }

    @Override
    public String toString() {
        // With verbose paths on, only the path is printed, and subclasses such as the browse
        // message append their own fields to this string.
        if (DebugFlags.VERBOSE_PATHS) {
            return "path=" + path;
        }
        return super.toString();
    }
}
