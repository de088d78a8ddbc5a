/*
 * A compound tag holding an index, flags and a list of child tags. Parsing reads index and flags
 * as unsigned shorts, then child tags until the stream has nothing left, so the stream given must
 * end where this tag's body ends; writeBody writes the same fields in the same order.
 */
package com.bravirel.protocol;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * A compound tag: an index and flags, then the tags it holds.
 */
public class Attribute extends Tag
{
    private int index;
    private int flags;
    private final List tags = new ArrayList();

    public Attribute()
    {
        super(new Header(COMPOUND_TYPE, 4));
    }

    Attribute(Header header, EndianInputStream in) throws IOException
    {
        super(header);
        index = in.readUnsignedShort();
        flags = in.readUnsignedShort();
        while (in.available() > 0)
        {
            tags.add(Tag.parse(in));
        }
    }

    public int getIndex()
    {
        return index;
    }

    public void setIndex(int index)
    {
        this.index = index;
    }

    public int getFlags()
    {
        return flags;
    }

    public void setFlags(int flags)
    {
        this.flags = flags;
    }

    public List getTags()
    {
        // Returns the live list; tags added to it are written by writeBody.
        return tags;
    }

    void writeBody(PacketWriter out)
    {
        out.writeShort(index);
        out.writeShort(flags);
        for (Iterator i = tags.iterator(); i.hasNext();)
        {
            ((Tag) i.next()).write(out);
        }
    }
}
