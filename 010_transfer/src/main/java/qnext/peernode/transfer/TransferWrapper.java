/*
 * Serializable transfer control message that carries a file's name, destination path, size, opcode
 * and direction flags, with opcodes taken from the TW_ constants.
 */
package qnext.peernode.transfer;

import java.io.Serializable;

public class TransferWrapper implements Serializable
{
    public static final int TW_NONE = 0;
    public static final int TW_SEND_REQUEST = 1;
    public static final int TW_CANCEL = 2;
    public static final int TW_ACCEPT = 3;
    public static final int TW_ACKNOWLEDGE = 4;
    public static final int TW_INITIATE_SEND = 5;
    public static final int TW_SEND_MULTI_REQUEST = 6;
    public static final int TW_ERROR = 7;

    public String filename = "";
    public String destPath = null;

    public long size = 0;
    public int opcode = 0;
    public boolean sender = false;
    /**
     * When true, TransferNode passes single and multi send requests straight to the session
     * instead of queuing them for confirmation.
     */
    public boolean autoAccept = false;
    /**
     * The constructor does not set it, so it stays 0 unless assigned directly.
     */
    public int replacePolicy = 0;

    public TransferWrapper(
        String filename, String destPath, long size, int opcode, boolean sender)
    {
        this.filename = filename;
        this.destPath = destPath;
        this.size = size;
        this.opcode = opcode;
        this.sender = sender;
    }
}
