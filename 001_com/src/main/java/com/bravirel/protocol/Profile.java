/*
 * Names one set of connection settings; the name is stored as given, even null.
 */
package com.bravirel.protocol;

/**
 * A named set of connection settings of a client.
 */
public class Profile
{
    private final String name;

    public Profile(String name)
    {
        this.name = name;
    }

    public String getName()
    {
        return name;
    }
}
