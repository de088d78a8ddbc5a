package com.bravirel.protocol;

/**
 * Takes what the message channel hears; does nothing by default.
 */
public class Handler
{
    /** A name confirmed by the server. */
    void onName(String name, Context context)
    {
    }

    /** A user's icon or status changed. */
    void onUpdate(Address user, KeyPair key)
    {
    }

    /** A user's icon or status was removed. */
    void onRemove(Address user, KeyPair key)
    {
    }

    /** A user's capabilities. */
    void onEntries(Address user, Channel[] entries)
    {
    }

    /** The server's answer to a sync. */
    void onSync(ValueBlock message)
    {
    }
}
