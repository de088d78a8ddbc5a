/*
 * Base of records written into a frame's payload; writeTo simply calls the subclass's write, and
 * the label is fixed at construction.
 */
package com.bravirel.protocol;

/**
 * A record that is written into a frame's payload.
 */
public abstract class BaseList
{
    private final String label;

    BaseList(String label)
    {
        this.label = label;
    }

    public String getLabel()
    {
        return label;
    }

    abstract void write(PacketWriter out);

    public void writeTo(PacketWriter out)
    {
        write(out);
    }
}
