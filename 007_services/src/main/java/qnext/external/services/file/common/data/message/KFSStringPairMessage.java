/*
 * Carries two strings under the fixed command code 0, with the caller's packet id or a generated
 * one if that is null.
 */
package qnext.external.services.file.common.data.message;

public class KFSStringPairMessage extends KFSTransferData {
    private String first;
    private String second;

    public KFSStringPairMessage(Long packetUID, String first, String second) {
        super(0, packetUID);
        this.first = first;
        this.second = second;
    }

    public String getFirst() {
        return first;
    }

    public String getSecond() {
        return second;
    }
}
