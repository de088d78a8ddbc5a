/*
 * Carries a tag's type and body length as two unsigned 16-bit values, read from or written to a
 * stream in that order.
 */
package com.bravirel.protocol;

import java.io.IOException;

/**
 * The header of a tag: its type and the length of its body (shorts).
 */
public class Header
{
    final int type;
    final int length;

    public Header(int type, int length)
    {
        this.type = type;
        this.length = length;
    }

    /**
     * Reads the type first, then the length, each 0..65535, in whatever byte order the stream is
     * set to.
     */
    Header(EndianInputStream in) throws IOException
    {
        this(in.readUnsignedShort(), in.readUnsignedShort());
    }

    public int getType()
    {
        return type;
    }

    public int getLength()
    {
        return length;
    }

    void writeTo(PacketWriter out)
    {
        out.writeShort(type);
        out.writeShort(length);
    }

    /**
     * Formats as type:length, for example 3:12.
     */
    public String toString()
    {
        return type + ":" + length;
    }
}
