package com.bravirel.protocol;

import java.io.IOException;

/**
 * A block of user details of kind 1035, kept as sent.
 */
public class List1035 extends BaseList
{
    private byte[] data;

    public List1035(byte[] data)
    {
        super(null);
        this.data = data;
    }

    List1035(EndianInputStream in) throws IOException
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
