/*
 * Pairs a list of paths with the operation to apply to them and a boolean switch. The factory
 * creates it under command 201, keeping the caller's packet id.
 */
package qnext.external.services.file.common.data.message;

import qnext.external.services.file.common.data.path.KFSListPath;

public class KFSListPathMessage extends KFSMessage {
    private KFSListPath listPath;
    private KOperationBase operation;
    private boolean flag;

    KFSListPathMessage(int command, Long packetUID, KFSListPath listPath, KOperationBase operation, boolean flag) {
        super(command, packetUID);
        this.listPath = listPath;
        this.operation = operation;
        this.flag = flag;
    }

    public KFSListPath getPath() {
        return listPath;
    }

    public KOperationBase getOperation() {
        return operation;
    }

    /**
     * The constructor's flag argument is what this reports as recursion.
     */
    public boolean isRecursive() {
        return flag;
    }
}
