/*
 * Base of entries written into a payload: an optional tag, which is null when the entry is built
 * from its descriptor alone, and a descriptor. Subclasses write themselves through writeTo.
 */
package com.bravirel.protocol;

/**
 * An entry written into a payload: its tag and its descriptor.
 */
public abstract class BaseEntry
{
    /** The kind of the entries that carry a name. */
    protected static final int entryType = 1;

    private final String tag;
    private final Descriptor descriptor;

    protected BaseEntry(Descriptor descriptor)
    {
        this(null, descriptor);
    }

    protected BaseEntry(String tag, Descriptor descriptor)
    {
        this.tag = tag;
        this.descriptor = descriptor;
    }

    public String getTag()
    {
        return tag;
    }

    public Descriptor getDescriptor()
    {
        return descriptor;
    }

    abstract void writeTo(PacketWriter stream);
}
