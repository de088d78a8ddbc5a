/*
 * Collects typed values in the order they arrive or are added, and looks them up by type. Reading
 * takes every value until the stream has no bytes left, and toByteArray writes them back in the
 * same order.
 */
package com.bravirel.protocol;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * A block of typed values (TypedValue), read from a payload to its end or
 * built to be sent.
 */
public class ValueBlock
{
    private final List items = new ArrayList();

    public ValueBlock()
    {
    }

    public ValueBlock(EndianInputStream in) throws IOException
    {
        // Reads until available reports no bytes left, so the block always spans the rest of the
        // payload.
        while (in.available() > 0)
        {
            items.add(new TypedValue(in));
        }
    }

    public void add(TypedValue item)
    {
        items.add(item);
    }

    public int size()
    {
        return items.size();
    }

    public boolean has(int type)
    {
        return get(type) != null;
    }

    /** The first value of the type, or null. */
    public TypedValue get(int type)
    {
        // Scans in order and returns the first match, so a later value of the same type is never
        // returned here; has relies on this returning null.
        for (Iterator i = items.iterator(); i.hasNext();)
        {
            TypedValue item = (TypedValue) i.next();
            if (item.getType() == type)
            {
                return item;
            }
        }
        return null;
    }

    public String readString(int type) throws IOException
    {
        TypedValue item = get(type);
        // Null when the type is absent, so callers can tell an absent value from an empty one.
        return item == null ? null : item.getString();
    }

    public byte[] readBytes(int type)
    {
        TypedValue item = get(type);
        return item == null ? null : item.getBytes();
    }

    public byte[] toByteArray()
    {
        PacketWriter out = new PacketWriter();
        for (Iterator i = items.iterator(); i.hasNext();)
        {
            ((TypedValue) i.next()).write(out);
        }
        return out.toByteArray();
    }
}
