/*
 * Holds a record value's type, flags, text and trailing bytes. Instances are built only through
 * read, which consumes the rest of the stream.
 */
package com.bravirel.protocol;

import java.io.IOException;

/**
 * A typed value of a record: its type, its flags, its text, and the bytes
 * that follow.
 */
public class PropertyValue
{
    private final int type;
    private final int flags;
    private final String text;
    private final byte[] data;

    private PropertyValue(int type, int flags, String text, byte[] data)
    {
        this.type = type;
        this.flags = flags;
        this.text = text;
        this.data = data;
    }

    /**
     * Both bytes are masked to 0..255, so a flags byte of -1 becomes 255. Data is every byte still
     * available in the stream.
     */
    public static PropertyValue read(byte type, byte flags, String text, EndianInputStream in) throws IOException
    {
        return new PropertyValue(type & 0xff, flags & 0xff, text, in.readBytes(in.available()));
    }

    public int getType()
    {
        return type;
    }

    public int getFlags()
    {
        return flags;
    }

    public String getText()
    {
        return text;
    }

    public byte[] getData()
    {
        return data;
    }
}
