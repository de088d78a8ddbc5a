/*
 * Pairs a type key, which PayloadProcessor uses to pick a handler, with a byte array stored as
 * passed.
 */
package com.bravirel.jbuddy.support;

/**
 * Data that travels with a message: its type and its bytes.
 */
public class Payload
{
    private final String type;
    private final byte[] data;

    public Payload(String type, byte[] data)
    {
        this.type = type;
        this.data = data;
    }

    public String getType()
    {
        return type;
    }

    public byte[] getData()
    {
        return data;
    }
}
