/*
 * A UserEntry that adds only its own type, built from a screen name.
 */
package com.bravirel.protocol;

/**
 * A user on the deny list stored on the server.
 */
public class ConfigurationEntry extends UserEntry
{
    public ConfigurationEntry(String screenName)
    {
        super(screenName);
    }
}
