/*
 * Root of all messages here, holding a command code and a packet id and serializable so messages
 * can be written as objects. Subclasses pass a null packet id to get a fresh one from
 * TokenGenerator.
 */
package qnext.external.services.file.common.data.message;

import java.io.Serializable;

import qnext.external.services.file.common.TokenGenerator;

public class KFSTransferData implements Serializable {
    protected int command;
    protected Long packetUID;

    public KFSTransferData(int command, Long packetUID) {
        this.command = command;
        // A new packet id is generated when none is given
        this.packetUID = packetUID != null ? packetUID : new Long(TokenGenerator.generateToken());
    }

    public int getCommand() {
        return command;
    }

    public Long getPacketUID() {
        return packetUID;
    }
}
