/*
 * DataOutputStream into an in-memory buffer.
 */
package com.bravirel.socket;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

/**
 * Writes big-endian values into a growing byte array.
 */
public class ByteWriter extends DataOutputStream
{
    public ByteWriter()
    {
        super(new ByteArrayOutputStream());
    }

    public byte[] toByteArray()
    {
        // The cast holds because the constructor always installs a ByteArrayOutputStream; each
        // call returns a copy of everything written so far.
        return ((ByteArrayOutputStream) out).toByteArray();
    }
}
