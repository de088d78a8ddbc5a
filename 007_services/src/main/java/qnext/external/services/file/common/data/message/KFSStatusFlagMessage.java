package qnext.external.services.file.common.data.message;

import qnext.external.services.lib.external.util.path.KPath;

/**
 * Status message with one extra boolean that starts false until setCaseSensitive is called.
 */
public class KFSStatusFlagMessage extends KFSStatusMessage {
    private boolean flag = false;

    public KFSStatusFlagMessage(int command, Long packetUID, KOperationBase operation, KPath path) {
        super(command, packetUID, operation, path);
    }

    public void setCaseSensitive(boolean flag) {
        this.flag = flag;
    }

    public boolean isCaseSensitive() {
        return flag;
    }
}
