package com.bravirel.protocol;

import java.io.IOException;

/**
 * A block of user details of kind 1021, kept as sent.
 */
public class List1021 extends BaseList
{
    private byte[] data;

    public List1021(byte[] data)
    {
        super(null);
        this.data = data;
    }

    List1021(EndianInputStream in) throws IOException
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
