package com.bravirel.protocol;

import java.io.IOException;

public class BytesTag extends Tag {
    byte[] data;
    private static String label;

    // XOR-decode the stored label text
    static {
        char[] chars = "".toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int mask;
            switch (i % 5) {
                case 0:
                    mask = 126;
                    break;
                case 1:
                    mask = 121;
                    break;
                case 2:
                    mask = 88;
                    break;
                case 3:
                    mask = 123;
                    break;
                default:
                    mask = 31;
                    break;
            }
            chars[i] = (char) (chars[i] ^ mask);
        }
        label = new String(chars).intern();
    }

    public BytesTag(Header header, byte[] data) {
        super(header);
        this.data = data;
    }

    BytesTag(Header header, EndianInputStream in) throws IOException {
        super(header);
        data = in.readBytes(in.available());
    }

    public byte[] getData() {
        return data;
    }

    public String toString() {
        return (new StringBuffer())
                .append(label)
                .append(header)
                .append("")
                .toString();
    }

    void writeBody(PacketWriter out) {
        out.writeBytes(data);
    }
}
