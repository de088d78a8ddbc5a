/*
 * Holds a named entry with style and colour integers, which is read from and written to a
 * big-endian stream in the order name, style, colour. The stream constructor and writeTo must keep
 * this order in step; if they differ, reading back a written entry would swap style and colour.
 */
package com.bravirel.protocol;

import java.io.IOException;

public class NamedEntry extends BaseEntry {

    private static String[] strings = new String[] {
        unscrambleString("".toCharArray()),
        unscrambleString("".toCharArray())
    };

    private String name = "";
    /**
     * These defaults apply to entries built with the public constructor; the stream constructor
     * replaces both.
     */
    private int color = 0xffffff;
    private int style = 0;

    public NamedEntry(String name) {
        super(new Descriptor(NamedEntry.entryType, strings[0]));
        this.name = name;
    }

    /* package */ NamedEntry(String tag, Descriptor descriptor, EndianInputStream stream) throws IOException {
        super(tag, descriptor);
        // Sets the stream to big-endian before any read; the reads below follow the same order
        // that writeTo writes.
        stream.useBigEndian();
        this.name = stream.readIntSizedCString();
        style = stream.readInt();
        color = stream.readInt();
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getColor() {
        return color;
    }

    public int getStyle() {
        return style;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public void setStyle(int style) {
        this.style = style;
    }

    public String toString() {
        return strings[1] + name + "";
    }

    /* package */ void writeTo(PacketWriter stream) {
        // Forces big-endian whatever order the writer had before. The name is written after a
        // four-byte length, in the default charset and without a terminator.
        stream.setBigEndian();
        stream.writeIntLengthString(name);
        stream.writeInt(style);
        stream.writeInt(color);
    }

    // Decodes an obfuscated string literal by xoring each char with a rotating key.
    private static String unscrambleString(char[] data) {
        for (int index = 0; index < data.length; index++) {
            data[index] = (char) (data[index] ^ unscrambleMask(index));
        }
        return new String(data).intern();
    }

    private static int unscrambleMask(int index) {
        switch (index % 5) {
            case 0:
                return 75;
            case 1:
                return 92;
            case 2:
                return 17;
            case 3:
                return 47;
            default:
                return 42;
        }
    }
}
