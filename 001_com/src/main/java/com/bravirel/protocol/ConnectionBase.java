/*
 * Carries several channels over CHANNEL frames. A BaseChannel registers under its family, send
 * wraps its bytes in a Base64 field, and received routes incoming CHANNEL frames by family to the
 * registered channel, with the Attributes pending under the frame's request id. Other commands
 * pass to the superclass. Both maps share this object's lock.
 */
package com.bravirel.protocol;

import java.io.IOException;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

/**
 * A connection that carries the frames of several channels, each known by
 * its family: a CHANNEL frame holds the family, the frame's type, the id of
 * the request it answers (0 for none), whether it is the last of its reply,
 * and the payload (Base64). Requests made with Attributes are kept until
 * released.
 */
public class ConnectionBase extends RetryConnection
{
    public static final int CHANNEL = 27;

    private final Map channels = new HashMap();
    private final Map pending = new HashMap();
    /**
     * Request ids run from 1 to 65535 and then wrap; 0 is kept for frames that answer no request.
     */
    private int nextRequestId = 1;

    public ConnectionBase(String name, String password)
    {
        super(name, password);
    }

    synchronized void register(BaseChannel channel)
    {
        channels.put(Integer.valueOf(channel.getFamily()), channel);
    }

    /** Sends a frame of a channel; a request with attributes waits for its reply. */
    void send(BaseChannel channel, int type, byte[] payload, Attributes info)
    {
        int requestId = 0;
        if (info != null)
        {
            synchronized (this)
            {
                requestId = nextRequestId;
                // After 65535 the next id is 1; a reused id replaces any entry still pending under
                // it.
                nextRequestId = nextRequestId == 65535 ? 1 : nextRequestId + 1;
                pending.put(Integer.valueOf(requestId), info);
            }
        }
        try
        {
            // The fields are, in order: family, type, request id, a last flag always sent as
            // "true", and the payload in standard Base64.
            send(CHANNEL, new String[] { String.valueOf(channel.getFamily()), String.valueOf(type),
                    String.valueOf(requestId), "true", Base64.getEncoder().encodeToString(payload) });
        }
        catch (IOException e)
        {
            if (info != null)
            {
                // A failed send is not rethrown; the request is dropped from pending, so nothing
                // stays registered for a reply to a frame that never went out.
                release(info);
            }
        }
    }

    /** Forgets a request whose reply is complete. */
    public synchronized void release(Attributes info)
    {
        // Removes by value, scanning for an entry whose value equals info, because the caller
        // holds the Attributes and not the id.
        pending.values().remove(info);
    }

    protected void received(int command, String[] fields)
    {
        if (command != CHANNEL)
        {
            super.received(command, fields);
            return;
        }
        BaseChannel channel;
        Attributes info;
        synchronized (this)
        {
            // An id with no pending entry, 0 included, gives null info, and the channel gets the
            // frame without request attributes.
            channel = (BaseChannel) channels.get(Integer.valueOf(fields[0]));
            info = (Attributes) pending.get(Integer.valueOf(fields[2]));
        }
        if (channel == null)
        {
            // Frames of a family with no registered channel are dropped.
            return;
        }
        // Fields 1, 4 and 3 give the type, the decoded payload and the last flag; any text other
        // than "true", in any case, reads as false.
        Frame frame = new Frame(Integer.parseInt(fields[1]), Base64.getDecoder().decode(fields[4]),
                Boolean.valueOf(fields[3]).booleanValue());
        try
        {
            channel.handleFrame(frame, info);
        }
        catch (IOException e)
        {
            if (info != null)
            {
                // If the channel fails on the frame, the request that frame answered is forgotten.
                release(info);
            }
        }
    }
}
