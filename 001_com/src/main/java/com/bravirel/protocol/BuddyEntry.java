package com.bravirel.protocol;

/**
 * A user on the permit list stored on the server.
 */
public class BuddyEntry extends Item2
{
    public BuddyEntry(String screenName)
    {
        super(screenName);
    }
}
