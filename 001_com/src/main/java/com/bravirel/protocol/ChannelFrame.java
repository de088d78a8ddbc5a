/*
 * Describes one frame on a client connection's channel. Type and channel are fixed; length starts
 * at 0 and key at null until their setters run.
 */
package com.bravirel.protocol;

/**
 * A frame sent on a channel of a client connection: its type, its channel,
 * its length, and the key of the session it belongs to.
 */
public class ChannelFrame
{
    private final int type;
    private final Channel channel;
    private long length;
    private String key;

    public ChannelFrame(int type, Channel channel)
    {
        this.type = type;
        this.channel = channel;
    }

    public int getType()
    {
        return type;
    }

    public Channel getChannel()
    {
        return channel;
    }

    public long getLength()
    {
        return length;
    }

    /**
     * Stored as given; nothing here ties it to the payload.
     */
    public void setLength(long length)
    {
        this.length = length;
    }

    public String getKey()
    {
        return key;
    }

    public void setKey(String key)
    {
        this.key = key;
    }
}
