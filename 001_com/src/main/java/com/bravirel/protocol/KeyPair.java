/*
 * Pairs a name with its bytes. The name is never null, since null becomes an empty string; the
 * bytes are stored as passed.
 */
package com.bravirel.protocol;

/**
 * A name with the bytes that go with it (such as a status text, or an icon's
 * name and digest).
 */
public class KeyPair
{
    private final String name;
    private final byte[] bytes;

    public KeyPair(String name)
    {
        // With no bytes given, an empty array is used rather than null.
        this(name, new byte[0]);
    }

    public KeyPair(String name, byte[] bytes)
    {
        this.name = name == null ? "" : name;
        this.bytes = bytes;
    }

    public String getName()
    {
        return name;
    }

    public byte[] getBytes()
    {
        return bytes;
    }
}
