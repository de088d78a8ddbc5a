/*
 * Kind-1002 detail block kept as raw bytes; RawList does all reading and writing.
 */
package com.bravirel.protocol;

import java.io.IOException;

/**
 * A block of user details of kind 1002, kept as sent.
 */
public class List1002 extends RawList
{
    public List1002(byte[] data)
    {
        super(data);
    }

    List1002(EndianInputStream in) throws IOException
    {
        super(in);
    }
}
