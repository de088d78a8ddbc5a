/*
 * DataInputStream over an in-memory array.
 */
package com.bravirel.socket;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

/**
 * Reads big-endian values from a byte array.
 */
public class ByteReader extends DataInputStream
{
    public ByteReader(byte[] data)
    {
        super(new ByteArrayInputStream(data));
    }

    public byte[] readBytes(int count) throws IOException
    {
        // readFully throws EOFException when fewer than count bytes remain; a negative count
        // already fails when the array is allocated.
        byte[] b = new byte[count];
        readFully(b);
        return b;
    }
}
