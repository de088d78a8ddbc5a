/*
 * A message with no payload; the factory's empty message uses it with command 10.
 */
package qnext.external.services.file.common.data.message;

public class KFSSimpleMessage extends KFSMessage {
    public KFSSimpleMessage(int command, Long packetUID) {
        super(command, packetUID);
    }
}
