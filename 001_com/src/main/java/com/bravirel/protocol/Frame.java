/*
 * Immutable holder of one received frame. It hands out the payload array itself, or a reader over
 * it, and getInput simply delegates to getStream.
 */
package com.bravirel.protocol;

/**
 * A frame a channel receives: its type, its payload, and whether it is the
 * last of its reply.
 */
public class Frame
{
    private final int type;
    private final byte[] payload;
    private final boolean last;

    public Frame(int type, byte[] payload, boolean last)
    {
        this.type = type;
        this.payload = payload;
        this.last = last;
    }

    public int getType()
    {
        return type;
    }

    public byte[] getPayload()
    {
        return payload;
    }

    /**
     * Each call wraps the payload in a new stream that starts at its first byte, so two readers
     * never share a position.
     */
    public EndianInputStream getStream()
    {
        return new EndianInputStream(payload);
    }

    public EndianInputStream getInput()
    {
        return getStream();
    }

    public boolean isLast()
    {
        return last;
    }
}
