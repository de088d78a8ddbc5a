/*
 * Reads numbers and strings from a fixed byte array through a cursor that only moves forward. Byte
 * order starts big-endian; setLittleEndian and useBigEndian switch it at any time and affect
 * shorts and ints. Reading past the end throws EOFException, except read, which returns -1, and
 * readString, which stops at the end.
 */
package com.bravirel.protocol;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads numbers and strings from a byte array, big-endian (the default) or
 * little-endian.
 */
public class EndianInputStream extends InputStream
{
    /** A shared switch of the library; it stays zero. */
    public static int counter;

    private final byte[] data;
    private int pos;
    private boolean bigEndian = true;

    public EndianInputStream(byte[] data)
    {
        // A null array is treated as empty, so the first read hits the end.
        this.data = data == null ? new byte[0] : data;
    }

    public void useBigEndian()
    {
        bigEndian = true;
    }

    public void setLittleEndian()
    {
        bigEndian = false;
    }

    public int read()
    {
        // Masking gives 0 to 255, which leaves -1 free to mean the end.
        return pos < data.length ? data[pos++] & 0xff : -1;
    }

    public int available()
    {
        return data.length - pos;
    }

    public int readUnsignedByte() throws IOException
    {
        int b = read();
        if (b < 0)
        {
            throw new EOFException();
        }
        return b;
    }

    public byte readByte() throws IOException
    {
        return (byte) readUnsignedByte();
    }

    public int readUnsignedShort() throws IOException
    {
        int a = readUnsignedByte();
        int b = readUnsignedByte();
        // The bytes 0x01 0x02 give 258 big-endian and 513 little-endian.
        return bigEndian ? (a << 8) | b : (b << 8) | a;
    }

    public short readShort() throws IOException
    {
        return (short) readUnsignedShort();
    }

    public int readInt() throws IOException
    {
        int a = readUnsignedShort();
        int b = readUnsignedShort();
        // Built from two shorts that are already in the chosen order: big-endian 00 00 01 02 gives
        // 258, and little-endian 02 01 00 00 also gives 258.
        return bigEndian ? (a << 16) | b : (b << 16) | a;
    }

    public byte[] readBytes(int count) throws IOException
    {
        // A negative count fails the same way as one past the end, and the cursor does not move.
        if (count < 0 || count > available())
        {
            throw new EOFException();
        }
        byte[] b = new byte[count];
        System.arraycopy(data, pos, b, 0, count);
        pos += count;
        return b;
    }

    /**
     * Reads a string preceded by its length as an int; when
     * <code>nullTerminated</code>, a closing zero byte is dropped.
     */
    public String readIntCString(boolean nullTerminated) throws IOException
    {
        byte[] b = readBytes(readInt());
        int length = b.length;
        // At most one trailing zero byte is dropped, and only when asked; a zero inside the text
        // is kept.
        if (nullTerminated && length > 0 && b[length - 1] == 0)
        {
            length--;
        }
        return new String(b, 0, length, Charsets.DEFAULT);
    }

    /** Reads a string preceded by its length as an int and closed by a zero byte. */
    public String readIntSizedCString() throws IOException
    {
        return readIntCString(true);
    }

    /**
     * Reads a string in the given character set: up to a zero byte when
     * <code>nullTerminated</code>, else to the end of the data.
     */
    public String readString(String charset, boolean nullTerminated) throws IOException
    {
        int start = pos;
        int end = data.length;
        if (nullTerminated)
        {
            end = start;
            while (end < data.length && data[end] != 0)
            {
                end++;
            }
        }
        // The cursor moves past the zero byte, or to the end when there is none: for the bytes a,
        // b, 0, c from position 0, the result is "ab" and the cursor is left at 3.
        pos = Math.min(data.length, nullTerminated ? end + 1 : end);
        return new String(data, start, end - start, charset);
    }
}
