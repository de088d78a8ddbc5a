/*
 * Names the protocol's string encoding and puts names in compared form by passing them to
 * TextUtil.normalize.
 */
package com.bravirel.protocol;

/**
 * The character set of the protocol's strings, and the compared form of names.
 */
public class Charsets
{
    public static final String DEFAULT = "UTF-8";

    /** A name in its compared form: lower case, without spaces. */
    public static String normalize(String name)
    {
        return com.bravirel.logging.TextUtil.normalize(name);
    }
}
