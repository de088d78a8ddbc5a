/*
 * A UserEntry for one screen name, with nothing added.
 */
package com.bravirel.protocol;

/**
 * A user on the permit list stored on the server.
 */
public class BuddyEntry extends UserEntry
{
    public BuddyEntry(String screenName)
    {
        super(screenName);
    }
}
