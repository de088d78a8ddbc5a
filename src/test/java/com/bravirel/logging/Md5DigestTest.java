package com.bravirel.logging;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * The MD5 digest gives the values of RFC 1321's test suite, and the same for bytes taken from
 * inside a larger array.
 */
public class Md5DigestTest
{
    @Test
    public void digestsTheRfcTestStrings()
    {
        assertEquals("d41d8cd98f00b204e9800998ecf8427e", new Md5Digest("").digestHex());
        assertEquals("900150983cd24fb0d6963f7d28e17f72", new Md5Digest("abc").digestHex());
    }

    @Test
    public void digestsARangeThatStartsInsideTheArray()
    {
        byte[] data = new byte[201];
        for (int i = 1; i < data.length; i++)
        {
            data[i] = (byte) ('a' + i % 26);
        }
        Md5Digest digest = new Md5Digest();
        digest.updateRange(data, 1, 200);
        assertEquals(new Md5Digest(new String(data, 1, 200)).digestHex(), digest.digestHex());
    }
}
