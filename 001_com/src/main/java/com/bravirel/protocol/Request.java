/*
 * Captures every byte still available in the given stream as one record's raw data.
 */
package com.bravirel.protocol;

import java.io.IOException;

/**
 * A record a request found: its bytes as sent by the server.
 */
public class Request
{
    private final byte[] data;

    public Request(EndianInputStream in) throws IOException
    {
        data = in.readBytes(in.available());
    }

    public byte[] getData()
    {
        return data;
    }
}
