package com.bravirel.protocol;

import java.io.IOException;

/**
 * A block of user details of kind 1090, kept as sent.
 */
public class List1090 extends BaseList
{
    private byte[] data;

    public List1090(byte[] data)
    {
        super(null);
        this.data = data;
    }

    List1090(EndianInputStream in) throws IOException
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
