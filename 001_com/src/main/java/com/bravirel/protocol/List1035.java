/*
 * Kind-1035 detail block kept as raw bytes; RawList does all reading and writing.
 */
package com.bravirel.protocol;

import java.io.IOException;

/**
 * A block of user details of kind 1035, kept as sent.
 */
public class List1035 extends RawList
{
    public List1035(byte[] data)
    {
        super(data);
    }

    List1035(EndianInputStream in) throws IOException
    {
        super(in);
    }
}
