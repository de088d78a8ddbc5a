/*
 * Builds a packet in a growable in-memory buffer. It writes integers in big- or little-endian
 * order, and strings raw, padded to a fixed width, or after a one-, two- or four-byte length
 * prefix. Each writer keeps its own byte order, big-endian by default, while every writer and
 * CharsetUtil share the static legacyMode flag. String helpers encode first and only then write,
 * so an unsupported charset leaves the buffer unchanged; the overloads that take no charset use
 * Charsets.DEFAULT and only print the stack trace.
 */
package com.bravirel.protocol;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

public class PacketWriter extends ByteArrayOutputStream {

    private static final boolean disabled = false;
    private static final boolean enabled = true;
    /**
     * Static and mutable, so a change reaches all writers and CharsetUtil at once. While it is
     * false, each multi-byte write emits a single byte order.
     */
    public static boolean legacyMode = disabled;
    private boolean bigEndian = enabled;

    public void setBigEndian() {
        bigEndian = enabled;
    }

    public void setLittleEndian() {
        bigEndian = disabled;
    }

    public void writeByte(int v) {
        // Keeps only the low eight bits, so writeByte(300) writes 44.
        write(v & 0xff);
    }

    public void writeShort(int v) {
        // In big-endian order 0x1234 is written as 0x12 then 0x34; in little-endian order it is
        // 0x34 then 0x12.
        if (bigEndian) {
            write((v >> 8) & 0xff);
            write((v) & 0xff);
            if (!legacyMode) {
                return;
            }
        }
        write((v) & 0xff);
        write((v >> 8) & 0xff);
    }

    public void writeInt(int v) {
        // In big-endian order 0x01020304 is written as 01 02 03 04; in little-endian order it is
        // 04 03 02 01.
        if (bigEndian) {
            write((v >> 24) & 0xff);
            write((v >> 16) & 0xff);
            write((v >> 8) & 0xff);
            write((v) & 0xff);
            if (!legacyMode) {
                return;
            }
        }
        write((v) & 0xff);
        write((v >> 8) & 0xff);
        write((v >> 16) & 0xff);
        write((v >> 24) & 0xff);
    }

    public void writeLong(long v) {
        // Splits the value into two ints, each written in the current order. Little-endian writes
        // the low half first, so all eight bytes come out least significant first.
        if (bigEndian) {
            writeInt((int) ((v >> 32) & 0xffffffffL));
            writeInt((int) (v & 0xffffffffL));
            if (!legacyMode) {
                return;
            }
        }
        writeInt((int) (v & 0xffffffffL));
        writeInt((int) ((v >> 32) & 0xffffffffL));
    }

    public void writeBytes(byte[] data) {
        // ByteArrayOutputStream.write(byte[]) is declared to throw IOException, but writing to
        // memory does not fail, so this catch only satisfies the compiler.
        try {
            write(data);
        } catch (IOException e) {
            // memory stream; ignore
        }
    }

    public void writeByteLengthBytes(byte[] data) {
        // A one-byte prefix cannot hold lengths above 255: 300 is written as 44.
        writeByte(data.length);
        writeBytes(data);
    }

    public void writeShortLengthBytes(byte[] data) {
        // The two-byte prefix holds lengths up to 65535.
        writeShort(data.length);
        writeBytes(data);
    }

    public void writeIntLengthBytes(byte[] data) {
        writeInt(data.length);
        writeBytes(data);
    }

    public void writePadded(byte[] data, int length) throws IOException {
        boolean toggle = legacyMode;
        // Data longer than length is cut to length bytes, and shorter data is padded with zero
        // bytes. For example, 3 bytes with length 5 give the 3 bytes and then two zeros.
        write(data, 0, Math.min(data.length, length));
        int remaining = data.length;
        while (remaining < length) {
            write(0);
            remaining++;
            if (toggle) {
                break;
            }
        }
    }

    public void writeFixedString(String value, int length) throws IOException {
        writeFixedString(value, length, Charsets.DEFAULT);
    }

    public void writeFixedString(String value, int length, String charset) throws IOException {
        // An unknown charset escapes as UnsupportedEncodingException, which is an IOException.
        byte[] bytes = value.getBytes(charset);
        writePadded(bytes, length);
    }

    public void writeString(String value, String charset, boolean nullTerminated) throws UnsupportedEncodingException {
        byte[] bytes = value.getBytes(charset);
        writeBytes(bytes);
        if (nullTerminated) {
            writeByte(0);
        }
    }

    public void writeString(String value, boolean nullTerminated) {
        try {
            writeString(value, Charsets.DEFAULT, nullTerminated);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    public void writeString(String value) {
        // Writes no terminator.
        writeString(value, disabled);
    }

    public void writeByteLengthString(String value, String charset, boolean includeNull) throws UnsupportedEncodingException {
        byte[] bytes = value.getBytes(charset);
        if (includeNull) {
            // The prefix counts the terminator: a value that encodes to 3 bytes gives the prefix
            // 4, then the 3 bytes, then 0. While legacyMode is false, the method returns right
            // after the terminator.
            writeByte(bytes.length + 1);
            writeBytes(bytes);
            writeByte(0);
            if (!legacyMode) {
                return;
            }
        }
        writeByte(bytes.length);
        writeBytes(bytes);
    }

    public void writeByteLengthString(String value, String charset) throws UnsupportedEncodingException {
        writeByteLengthString(value, charset, disabled);
    }

    public void writeByteLengthString(String value, boolean includeNull) {
        try {
            writeByteLengthString(value, Charsets.DEFAULT, includeNull);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    public void writeByteLengthString(String value) {
        writeByteLengthString(value, disabled);
    }

    public void writeShortLengthString(String value, String charset, boolean includeNull) throws UnsupportedEncodingException {
        byte[] bytes = value.getBytes(charset);
        if (includeNull) {
            // Same layout as the byte-length form, but the prefix takes two bytes in the current
            // byte order.
            writeShort(bytes.length + 1);
            writeBytes(bytes);
            writeByte(0);
            if (!legacyMode) {
                return;
            }
        }
        writeShort(bytes.length);
        writeBytes(bytes);
    }

    public void writeShortLengthString(String value, String charset) throws UnsupportedEncodingException {
        writeShortLengthString(value, charset, disabled);
    }

    public void writeShortLengthString(String value, boolean includeNull) {
        try {
            writeShortLengthString(value, Charsets.DEFAULT, includeNull);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    public void writeShortLengthString(String value) {
        writeShortLengthString(value, disabled);
    }

    public void writeIntLengthString(String value, String charset, boolean includeNull) throws UnsupportedEncodingException {
        byte[] bytes = value.getBytes(charset);
        if (includeNull) {
            // Same layout again, with a four-byte prefix: 3 encoded bytes in big-endian order give
            // 00 00 00 04, the bytes, then 0.
            writeInt(bytes.length + 1);
            writeBytes(bytes);
            writeByte(0);
            if (!legacyMode) {
                return;
            }
        }
        writeInt(bytes.length);
        writeBytes(bytes);
    }

    public void writeIntLengthString(String value, String charset) throws UnsupportedEncodingException {
        writeIntLengthString(value, charset, disabled);
    }

    public void writeIntLengthString(String value, boolean includeNull) {
        try {
            writeIntLengthString(value, Charsets.DEFAULT, includeNull);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    public void writeIntLengthString(String value) {
        writeIntLengthString(value, disabled);
    }
}
