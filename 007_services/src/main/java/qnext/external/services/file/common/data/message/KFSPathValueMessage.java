/*
 * Pairs a path with a long value, which is exposed as the size. The factory builds it with command
 * 202, and the transfer message extends it.
 */
package qnext.external.services.file.common.data.message;

import qnext.external.services.lib.external.util.path.KPath;

public class KFSPathValueMessage extends KFSMessage {
    /**
     * These fields are package-private, so other classes in this package can read them directly.
     */
    KPath path;
    long value;

    public KFSPathValueMessage(int command, Long packetUID, KPath path, long value) {
        super(command, packetUID);
        this.path = path;
        this.value = value;
    }

    public KPath getPath() {
        return path;
    }

    public long getSize() {
        return value;
    }
}
