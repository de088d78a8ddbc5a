package com.bravirel.logging;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * The MD5 digest gives the values of RFC 1321's test suite.
 */
public class Md5DigestTest
{
    @Test
    public void digestsTheRfcTestStrings()
    {
        assertEquals("d41d8cd98f00b204e9800998ecf8427e", new Md5Digest("").digestHex());
        assertEquals("900150983cd24fb0d6963f7d28e17f72", new Md5Digest("abc").digestHex());
    }
}
