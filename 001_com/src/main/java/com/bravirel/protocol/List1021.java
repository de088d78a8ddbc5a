/*
 * Kind-1021 detail block kept as raw bytes; RawList does all reading and writing.
 */
package com.bravirel.protocol;

import java.io.IOException;

/**
 * A block of user details of kind 1021, kept as sent.
 */
public class List1021 extends RawList
{
    public List1021(byte[] data)
    {
        super(data);
    }

    List1021(EndianInputStream in) throws IOException
    {
        super(in);
    }
}
