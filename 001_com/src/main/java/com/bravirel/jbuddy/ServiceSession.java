package com.bravirel.jbuddy;

/**
 * A session of one account on one network.
 */
public interface ServiceSession
{
    /** The account's name. */
    public String getName();

    /** The network code. */
    public int getProtocol();
}
