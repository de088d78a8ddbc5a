/*
 * Base of the file-service messages, adding nothing to the command code and packet id of its
 * parent.
 */
package qnext.external.services.file.common.data.message;

public class KFSMessage extends KFSTransferData {
    public KFSMessage(int command, Long packetUID) {
        super(command, packetUID);
    }
}
