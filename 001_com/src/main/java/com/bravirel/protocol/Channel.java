/*
 * A capability identified by 16 bytes and compared by content. The built-in channels hold their
 * code in the last two bytes, high byte first; toString gives 32 lowercase hex digits and parse
 * reads them back, so CHAT prints as thirty zeros then 01.
 */
package com.bravirel.protocol;

import java.io.IOException;
import java.util.Arrays;

/**
 * A capability of a client, known by a 16-byte id: chat, file transfer,
 * direct connection.
 */
public class Channel
{
    public static final Channel CHAT = new Channel(1);
    public static final Channel FILE_TRANSFER = new Channel(2);
    public static final Channel DIRECT_CONNECT = new Channel(3);
    public static final Channel defaultChannel = new Channel(0);

    private final byte[] id = new byte[16];

    private Channel(int code)
    {
        id[14] = (byte) (code >> 8);
        id[15] = (byte) code;
    }

    public Channel(EndianInputStream in) throws IOException
    {
        System.arraycopy(in.readBytes(16), 0, id, 0, 16);
    }

    /** The channel written as <code>toString()</code>. */
    public static Channel parse(String text)
    {
        Channel c = new Channel(0);
        // Stops at 16 bytes or when fewer than two digits remain, so a short or odd-length text
        // leaves the remaining bytes zero; a non-hex pair throws NumberFormatException.
        for (int i = 0; i < 16 && i * 2 + 1 < text.length(); i++)
        {
            c.id[i] = (byte) Integer.parseInt(text.substring(i * 2, i * 2 + 2), 16);
        }
        return c;
    }

    public void write(PacketWriter out)
    {
        out.writeBytes(id);
    }

    public boolean equals(Object o)
    {
        return o instanceof Channel && Arrays.equals(id, ((Channel) o).id);
    }

    /**
     * Hashes the same bytes that equals compares, keeping the two consistent.
     */
    public int hashCode()
    {
        return Arrays.hashCode(id);
    }

    public String toString()
    {
        StringBuffer buf = new StringBuffer(32);
        for (int i = 0; i < 16; i++)
        {
            buf.append(Character.forDigit((id[i] >> 4) & 0xf, 16));
            buf.append(Character.forDigit(id[i] & 0xf, 16));
        }
        return buf.toString();
    }
}
