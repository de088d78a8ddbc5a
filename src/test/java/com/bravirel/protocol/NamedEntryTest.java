package com.bravirel.protocol;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * A named entry written into a payload is read back with its name, style and colour.
 */
public class NamedEntryTest
{
    @Test
    public void readsBackTheEntryItWrote() throws Exception
    {
        NamedEntry entry = new NamedEntry("friends");
        entry.setStyle(1);
        entry.setColor(0x336699);
        PacketWriter out = new PacketWriter();
        entry.writeTo(out);

        NamedEntry read = new NamedEntry(null, entry.getDescriptor(), new EndianInputStream(out.toByteArray()));
        assertEquals("friends", read.getName());
        assertEquals(1, read.getStyle());
        assertEquals(0x336699, read.getColor());
    }
}
