/*
 * Kind-1011 detail block kept as raw bytes; RawList does all reading and writing.
 */
package com.bravirel.protocol;

import java.io.IOException;

/**
 * A block of user details of kind 1011, kept as sent.
 */
public class List1011 extends RawList
{
    public List1011(byte[] data)
    {
        super(data);
    }

    List1011(EndianInputStream in) throws IOException
    {
        super(in);
    }
}
