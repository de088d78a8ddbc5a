/*
 * Stores a detail block as an opaque byte array and writes it back unchanged.
 */
package com.bravirel.protocol;

import java.io.IOException;

/**
 * A block of user details that is kept as sent: the kinds ProtocolSession reads and sends as they are.
 */
public abstract class RawList extends BaseList
{
    private byte[] data;

    RawList(byte[] data)
    {
        super(null);
        this.data = data;
    }

    /**
     * Takes every byte still available, so the stream must hold only this block.
     */
    RawList(EndianInputStream in) throws IOException
    {
        this(in.readBytes(in.available()));
    }

    public byte[] getData()
    {
        return data;
    }

    void write(PacketWriter out)
    {
        out.writeBytes(data);
    }
}
