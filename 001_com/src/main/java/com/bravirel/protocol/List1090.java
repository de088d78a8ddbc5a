/*
 * Kind-1090 detail block kept as raw bytes; RawList does all reading and writing.
 */
package com.bravirel.protocol;

import java.io.IOException;

/**
 * A block of user details of kind 1090, kept as sent.
 */
public class List1090 extends RawList
{
    public List1090(byte[] data)
    {
        super(data);
    }

    List1090(EndianInputStream in) throws IOException
    {
        super(in);
    }
}
