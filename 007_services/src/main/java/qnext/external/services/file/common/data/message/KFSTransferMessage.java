/*
 * Describes a transfer from a source path to a target path, built on the path-value message so the
 * target and its long value come from the parent. It adds a source uid that may be null and an
 * overwrite switch, and the factory creates it with command 4.
 */
package qnext.external.services.file.common.data.message;

import qnext.external.services.lib.external.util.path.KPath;

public class KFSTransferMessage extends KFSPathValueMessage {
    private KPath secondaryPath;
    private Long reference;
    private boolean flag;

    public KFSTransferMessage(int command, Long packetUID, KPath secondaryPath, KPath path, Long reference, long value, boolean flag) {
        super(command, packetUID, path, value);
        this.secondaryPath = secondaryPath;
        this.reference = reference;
        this.flag = flag;
    }

    public KPath getSource() {
        return secondaryPath;
    }

    public Long getSourceUid() {
        return reference;
    }

    public boolean isOverwrite() {
        return flag;
    }
}
