/*
 * Holds one user name, read from a stream with readIntCString and written back with an int length
 * before it.
 */
package com.bravirel.protocol;

import java.io.IOException;

/**
 * An entry of an EntryList: a user's name.
 */
public class UserEntry
{
    private final String screenName;

    public UserEntry(String screenName)
    {
        this.screenName = screenName;
    }

    UserEntry(EndianInputStream in) throws IOException
    {
        this(in.readIntCString(false));
    }

    public String getScreenName()
    {
        return screenName;
    }

    void write(PacketWriter out)
    {
        out.writeIntLengthString(screenName);
    }
}
