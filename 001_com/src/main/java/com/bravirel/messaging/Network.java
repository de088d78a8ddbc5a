/*
 * The base for per-network clients. It holds the account name, the network code and the port, all
 * fixed at construction, plus a level that can change. It converts between network codes and names
 * through two parallel arrays.
 */
package com.bravirel.messaging;

import com.bravirel.jbuddy.ServiceSession;

/**
 * A client of one network: the account's name on it, the network's code and
 * name, the port it uses and the level of the account.
 */
public abstract class Network implements ServiceSession
{
    /** Network codes and their names; 50 is a chat room. */
    private static final int[] codes = { 10, 20, 30, 40, 50 };
    /**
     * Must match codes in length and order: the name at index i belongs to the code at index i.
     */
    private static final String[] names = { "AIM", "ICQ", "MSN", "Yahoo", "Chat" };

    private final String name;
    private final int protocol;
    private final int port;
    /**
     * 0 until setLevel is called; not synchronized.
     */
    private int level;

    protected Network(String name, int protocol, int port)
    {
        this.name = name;
        this.protocol = protocol;
        this.port = port;
    }

    /** The name of a network code, or "" when unknown. */
    public static String typeName(int type)
    {
        // A linear search: typeName(30) gives "MSN", and typeName(15) gives "".
        for (int i = 0; i < codes.length; i++)
        {
            if (codes[i] == type)
            {
                return names[i];
            }
        }
        return "";
    }

    /** The code of a network name, or -1 when unknown. */
    public static int parseType(String protocolName)
    {
        for (int i = 0; i < names.length; i++)
        {
            // Case is ignored, so "yahoo" gives 40; a null name gives -1, because
            // equalsIgnoreCase(null) is false.
            if (names[i].equalsIgnoreCase(protocolName))
            {
                return codes[i];
            }
        }
        return -1;
    }

    public String getName()
    {
        return name;
    }

    public int getProtocol()
    {
        return protocol;
    }

    public String getProtocolName()
    {
        // An unknown code gives "" here, while MessagingSession.getProtocolName gives the number
        // as text; 50 gives "Chat" only here.
        return typeName(protocol);
    }

    public int getPort()
    {
        return port;
    }

    public int getLevel()
    {
        return level;
    }

    public void setLevel(int level)
    {
        this.level = level;
    }
}
