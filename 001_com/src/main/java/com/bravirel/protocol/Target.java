/*
 * Describes one search condition. writeTo switches the writer to little-endian order, then writes
 * the field code as a short and the text with a short length before it.
 */
package com.bravirel.protocol;

/**
 * What a search looks for: a field's code and the text it must hold.
 */
public class Target
{
    private final int field;
    private final String text;

    public Target(int field, String text)
    {
        this.field = field;
        this.text = text;
    }

    public int getField()
    {
        return field;
    }

    public String getText()
    {
        return text;
    }

    public void writeTo(PacketWriter out)
    {
        out.setLittleEndian();
        out.writeShort(field);
        out.writeShortLengthString(text, true);
    }
}
