/*
 * Encodes and decodes a little-endian frame: a length short, a 32-bit session id, a code short, a
 * request id short, then the payload. The request id is the only mutable field, so it can be set
 * after construction and before writeTo.
 */
package com.bravirel.protocol;

import java.io.IOException;

/**
 * A request or reply of the session channel: the session's id, the action
 * code, the request id and the payload (little-endian).
 */
public class Message
{
    private final int sessionId;
    private final int code;
    private final byte[] payload;
    private int requestId;

    public Message(int sessionId, int code, byte[] payload)
    {
        this.sessionId = sessionId;
        this.code = code;
        this.payload = payload;
    }

    /** Reads a message written by writeTo. */
    public Message(byte[] bytes) throws IOException
    {
        EndianInputStream in = new EndianInputStream(bytes);
        in.setLittleEndian();
        // The length counts everything after itself: 8 header bytes plus the payload. A 5-byte
        // payload gives 13 here and 15 bytes in all.
        int length = in.readUnsignedShort();
        sessionId = in.readInt();
        code = in.readUnsignedShort();
        requestId = in.readUnsignedShort();
        // Takes at most the bytes actually left, so a length larger than the data yields a shorter
        // payload rather than reading past the end.
        payload = in.readBytes(Math.min(length - 8, in.available()));
    }

    public int getSessionId()
    {
        return sessionId;
    }

    public int getCode()
    {
        return code;
    }

    public byte[] getPayload()
    {
        return payload;
    }

    public int getRequestId()
    {
        return requestId;
    }

    public void setRequestId(int requestId)
    {
        this.requestId = requestId;
    }

    public void writeTo(PacketWriter out)
    {
        out.setLittleEndian();
        // Written as payload plus 8, matching what the reading constructor subtracts.
        out.writeShort(payload.length + 8);
        out.writeInt(sessionId);
        out.writeShort(code);
        out.writeShort(requestId);
        out.writeBytes(payload);
    }
}
