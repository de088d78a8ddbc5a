package com.bravirel.protocol;

import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class Checksum {
    private long checksum;
    private static final int BUFFER_SIZE = 10240;

    public Checksum() {
        checksum = 0L;
    }

    public static long checksumOf(File file) throws IOException {
        Checksum checksum = new Checksum();
        checksum.feedFile(file);

        return checksum.getChecksum();
    }

    public static long checksumOfLimited(File file, int limitSize) throws IOException {
        Checksum checksum = new Checksum();
        checksum.feedFileLimited(file, limitSize);

        return checksum.getChecksum();
    }

    public synchronized long getChecksum() {
        return checksum;
    }

    public synchronized void reset() {
        checksum = 0L;
    }

    public synchronized void setChecksum(long checksum) {
        this.checksum = checksum;
    }

    public synchronized void feedFile(File file) throws IOException {
        InputStream stream = new FileInputStream(file);
        feedStream(stream);
        stream.close();
    }

    public synchronized void feedFileLimited(File file, int limitSize) throws IOException {
        InputStream stream = new FileInputStream(file);
        feedStreamLimited(stream, limitSize);
        stream.close();
    }

    public synchronized void feedStream(InputStream stream) throws IOException {
        boolean semanticPatchError = PacketWriter.legacyMode;
        byte buffer[] = new byte[BUFFER_SIZE];

        do {
            int read = stream.read(buffer);

            if (read < 0) {
                break;
            }

            if (read > 0) {
                feedBytes(buffer, 0, read);
            }

            if (semanticPatchError) {
                break;
            }
        } while (!semanticPatchError);
    }

    public synchronized void feedStreamLimited(InputStream stream, int limitSize) throws IOException {
        boolean semanticPatchError = PacketWriter.legacyMode;
        byte buffer[] = new byte[BUFFER_SIZE];
        int i = 0;

        do {
            if (i >= limitSize) {
                break;
            }

            int read = stream.read(buffer, 0, Math.min(BUFFER_SIZE, limitSize - i));

            if (read < 0) {
                throw new EOFException();
            }

            if (read > 0) {
                i += read;
                feedBytes(buffer, 0, read);
            }

            if (semanticPatchError) {
                break;
            }
        } while (!semanticPatchError);
    }

    public synchronized void feedBytes(byte b[], int offset, int length) {
        boolean semanticPatchError = PacketWriter.legacyMode;
        checksum = (checksum >> 16) & 0xFFFFL;
        int i = 0;

        do {
            if (i >= length) {
                break;
            }

            int data = b[offset + i] & 0xFF;
            checksum = checksum - (data << (1 - i % 2) * 8);
            i++;

            if (semanticPatchError) {
                break;
            }
        } while (!semanticPatchError);

        do {
            if (checksum >= 0L) {
                break;
            }

            checksum = (checksum & 0xFFFFL) - ((~checksum >> 16) & 0xFFFFL) - 1L;

            if (semanticPatchError) {
                break;
            }
        } while (!semanticPatchError);

        checksum = (checksum << 16) & ~0L;
    }
}
