package qnext.external.services.file.common.data.message;

import qnext.external.services.file.common.data.path.PathTokens;
import qnext.external.services.file.common.debug.DebugFlags;

public class KFSPathMessage extends KFSMessage {
    private PathTokens path;

    KFSPathMessage(int command, Long packetUID, PathTokens path) {
        super(command, packetUID);
        this.path = path;
    }

    public PathTokens getPath() {
        return path;
    }

    /**
     * Prints only the path when verbose path output is on, otherwise the inherited text.
     */
    @Override
    public String toString() {
        if (DebugFlags.VERBOSE_PATHS) {
            return "path=" + path;
        }
        return super.toString();
    }
}
