/*
 * Kind-1050 detail block kept as raw bytes; RawList does all reading and writing.
 */
package com.bravirel.protocol;

import java.io.IOException;

/**
 * A block of user details of kind 1050, kept as sent.
 */
public class List1050 extends RawList
{
    public List1050(byte[] data)
    {
        super(data);
    }

    List1050(EndianInputStream in) throws IOException
    {
        super(in);
    }
}
