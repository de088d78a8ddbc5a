/*
 * An event object whose source and id are fixed at construction. Every other detail is filled in
 * through setters by whoever raises the event, so each event carries only the fields that matter
 * for it. Fields that are never set read as null, or 0 for progress.
 */
package com.bravirel.common.transport;

import java.net.InetSocketAddress;
import java.util.EventObject;

/**
 * An event of a data channel or a stream: its id and the member's name, the
 * data, the peer's address, the progress, the result or the failure.
 */
public class TransportEvent extends EventObject
{
    /**
     * Only the id is final. The rest of the event is mutable and unsynchronized, so it has to be
     * filled in completely before listeners see it.
     */
    private final String id;
    private String name;
    private byte[] data;
    private InetSocketAddress peer;
    private long progress;
    private String result;
    private Exception error;

    public TransportEvent(Object source, String id)
    {
        super(source);
        this.id = id;
    }

    public String getId()
    {
        return id;
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public byte[] getData()
    {
        return data;
    }

    public void setData(byte[] data)
    {
        // Stores the caller's array itself, so later changes to that array show through getData.
        this.data = data;
    }

    public InetSocketAddress getPeer()
    {
        return peer;
    }

    public void setPeer(InetSocketAddress peer)
    {
        this.peer = peer;
    }

    public long getProgress()
    {
        return progress;
    }

    public void setProgress(long progress)
    {
        this.progress = progress;
    }

    public String getResult()
    {
        return result;
    }

    public void setResult(String result)
    {
        this.result = result;
    }

    public Exception getError()
    {
        return error;
    }

    public void setError(Exception error)
    {
        this.error = error;
    }
}
