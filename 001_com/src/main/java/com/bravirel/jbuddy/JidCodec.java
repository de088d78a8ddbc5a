/*
 * Normalizes an id by trimming surrounding whitespace. The type is not used, and null stays null.
 */
package com.bravirel.jbuddy;

/**
 * Brings a contact's network id into its stored form.
 */
public class JidCodec
{
    public static String encode(final int type, final String jid)
    {
        return jid == null ? null : jid.trim();
    }
}
