/*
 * Wraps an account's status flags in one immutable int.
 */
package com.bravirel.protocol;

/**
 * The status flags of an account (0x100: invisible).
 */
public class Identity
{
    private final int flags;

    public Identity(int flags)
    {
        this.flags = flags;
    }

    public int getFlags()
    {
        return flags;
    }
}
