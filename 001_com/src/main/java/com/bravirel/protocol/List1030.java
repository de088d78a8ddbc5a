/*
 * Kind-1030 detail block kept as raw bytes; RawList does all reading and writing.
 */
package com.bravirel.protocol;

import java.io.IOException;

/**
 * A block of user details of kind 1030, kept as sent.
 */
public class List1030 extends RawList
{
    public List1030(byte[] data)
    {
        super(data);
    }

    List1030(EndianInputStream in) throws IOException
    {
        super(in);
    }
}
