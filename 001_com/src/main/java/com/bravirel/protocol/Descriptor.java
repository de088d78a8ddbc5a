/*
 * An immutable pair of an int type and a name, both set once by the constructor.
 */
package com.bravirel.protocol;

/**
 * What kind of entry an entry is, and its name.
 */
public class Descriptor
{
    private final int type;
    private final String name;

    public Descriptor(int type, String name)
    {
        this.type = type;
        this.name = name;
    }

    public int getType()
    {
        return type;
    }

    public String getName()
    {
        return name;
    }
}
