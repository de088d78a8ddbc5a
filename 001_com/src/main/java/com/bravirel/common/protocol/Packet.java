/*
 * Holds a packet as an int type and its text content. Both are set once in the constructor and are
 * only read afterwards.
 */
package com.bravirel.common.protocol;

/**
 * A packet a chat server sends in a session: its type and its content.
 */
public class Packet
{
    private final int type;
    private final String content;

    public Packet(int type, String content)
    {
        this.type = type;
        this.content = content;
    }

    public int getType()
    {
        return type;
    }

    public String getContent()
    {
        return content;
    }
}
