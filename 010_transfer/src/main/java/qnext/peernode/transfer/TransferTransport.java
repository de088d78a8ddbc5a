package qnext.peernode.transfer;

import java.io.Serializable;

/**
 *
 * This class represents packet datagrams of the transfer wrapper
 * that contains the translated data that can be written as raw
 * bytes into a socket datagram.
 */

public class TransferTransport implements Serializable
{
    /**
     * The message contains a serialized version of the wrapper.
     */
    public byte [] data = null;

    /**
     * Holds one packet's raw bytes.
     */
    public TransferTransport(byte [] data)
    {
        this.data = data;
    }
}
