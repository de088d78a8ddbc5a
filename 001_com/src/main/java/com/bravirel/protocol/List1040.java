package com.bravirel.protocol;

import java.io.IOException;

/**
 * A block of user details of kind 1040, kept as sent.
 */
public class List1040 extends BaseList
{
    private byte[] data;

    public List1040(byte[] data)
    {
        super(null);
        this.data = data;
    }

    List1040(EndianInputStream in) throws IOException
    {
        super(null);
        data = in.readBytes(in.available());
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
