package qnext.peernode.message;

import java.io.Serializable;

/**
 * This is the object that goes over the wire to other users.
 */
public class TransferTransport implements Serializable
{
    /**
     * Holds serialized data payload.
     */
    public byte [] data = null;

    /** Creates a new instance of TransferTransport */
    public TransferTransport(byte [] bytes)
    {
        // The array is stored as given, without a copy.
        this.data = bytes;
    }
}
