/*
 * A thread-safe name-to-string map. get returns null for unknown names, and put overwrites earlier
 * values.
 */
package com.bravirel.protocol;

import java.util.HashMap;
import java.util.Map;

/**
 * Values the server keeps for the account, by name.
 */
public class Registry
{
    private final Map values = new HashMap();

    public synchronized void put(String name, String value)
    {
        values.put(name, value);
    }

    public synchronized String get(String name)
    {
        return (String) values.get(name);
    }
}
