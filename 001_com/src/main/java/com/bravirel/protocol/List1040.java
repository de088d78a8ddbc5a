/*
 * Kind-1040 detail block kept as raw bytes; RawList does all reading and writing.
 */
package com.bravirel.protocol;

import java.io.IOException;

/**
 * A block of user details of kind 1040, kept as sent.
 */
public class List1040 extends RawList
{
    public List1040(byte[] data)
    {
        super(data);
    }

    List1040(EndianInputStream in) throws IOException
    {
        super(in);
    }
}
