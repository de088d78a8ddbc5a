/*
 * An event: a source object plus a HashMap of values by string key. put and get lock the element,
 * so an event filled on one thread can be read by listeners on another.
 */
package com.bravirel.logging;

import java.util.HashMap;
import java.util.Map;

/**
 * An event: where it comes from and the values it carries, by key.
 */
public class Element
{
    private final Object source;
    private final Map values = new HashMap();

    public Element(Object source)
    {
        this.source = source;
    }

    public Object getSource()
    {
        return source;
    }

    public synchronized void put(String key, Object value)
    {
        values.put(key, value);
    }

    public synchronized Object get(String key)
    {
        // A missing key and a key stored with null both give null.
        return values.get(key);
    }
}
