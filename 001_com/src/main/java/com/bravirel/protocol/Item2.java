package com.bravirel.protocol;

import java.io.IOException;

/**
 * An entry of an EntryList: a user's name.
 */
public class Item2
{
    private final String screenName;

    public Item2(String screenName)
    {
        this.screenName = screenName;
    }

    Item2(EndianInputStream in) throws IOException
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
