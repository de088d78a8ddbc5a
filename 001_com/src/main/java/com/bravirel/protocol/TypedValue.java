/*
 * Represents one typed value on the wire: a short type, a short length and that many bytes.
 * Strings are encoded with Charsets.DEFAULT, falling back to the platform charset if that name is
 * unsupported.
 */
package com.bravirel.protocol;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

/**
 * A typed value of a payload: its type, then its bytes, each preceded by
 * their length (shorts).
 */
public class TypedValue
{
    private final int type;
    private final byte[] data;

    public TypedValue(int type, byte[] data)
    {
        this.type = type;
        this.data = data;
    }

    public TypedValue(int type, String value)
    {
        this(type, bytes(value));
    }

    private static byte[] bytes(String value)
    {
        try
        {
            return value.getBytes(Charsets.DEFAULT);
        }
        catch (UnsupportedEncodingException e)
        {
            return value.getBytes();
        }
    }

    TypedValue(EndianInputStream in) throws IOException
    {
        // Java evaluates arguments left to right, so the type is read first, then the length, then
        // the bytes.
        this(in.readUnsignedShort(), in.readBytes(in.readUnsignedShort()));
    }

    public int getType()
    {
        return type;
    }

    public byte[] getBytes()
    {
        // Returns the stored array itself, so changing it changes this value.
        return data;
    }

    public String getString() throws IOException
    {
        return new String(data, Charsets.DEFAULT);
    }

    public EndianInputStream getStream()
    {
        // Each call gives a fresh stream that starts at the first byte.
        return new EndianInputStream(data);
    }

    void write(PacketWriter out)
    {
        out.writeShort(type);
        out.writeShortLengthBytes(data);
    }
}
