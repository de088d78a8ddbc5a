package com.bravirel.protocol;

import java.io.IOException;

/**
 * A block of user details of kind 1011, kept as sent.
 */
public class List1011 extends BaseList
{
    private byte[] data;

    public List1011(byte[] data)
    {
        super(null);
        this.data = data;
    }

    List1011(EndianInputStream in) throws IOException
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
