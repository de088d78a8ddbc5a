/*
 * Keeps the values stored with a pending request, under the integer keys defined here, and the
 * request's id apart from the map. The map methods and the id accessors synchronize on this
 * object, so threads may share one instance.
 */
package com.bravirel.protocol;

import java.util.HashMap;
import java.util.Map;

/**
 * The values kept with a request until its reply arrives, by key, and the
 * request's id.
 */
public class Attributes
{
    public static final int ID = 1;
    public static final int ITEM = 2;
    public static final int RESULTS = 3;
    public static final int MULTIPLE = 4;
    public static final int TARGET = 5;
    public static final int KEY_NAME = 6;
    public static final int KEY_OP = 7;

    private final Map values = new HashMap();
    private int requestId;

    public synchronized void put(int key, Object value)
    {
        values.put(Integer.valueOf(key), value);
    }

    /**
     * Boxes the int and stores it through put(int, Object); putInt and putString end there too.
     */
    public void put(int key, int value)
    {
        put(key, Integer.valueOf(value));
    }

    public void putString(int key, String value)
    {
        put(key, value);
    }

    public void putInt(int key, int value)
    {
        put(key, value);
    }

    public synchronized Object get(int key)
    {
        return values.get(Integer.valueOf(key));
    }

    public int getInt(int key)
    {
        Object value = get(key);
        // An absent key reads as 0; a value that is not an Integer throws ClassCastException, as
        // getString does for a value that is not a String.
        return value == null ? 0 : ((Integer) value).intValue();
    }

    public String getString(int key)
    {
        return (String) get(key);
    }

    public synchronized boolean contains(int key)
    {
        return values.containsKey(Integer.valueOf(key));
    }

    public synchronized void setRequestId(int requestId)
    {
        this.requestId = requestId;
    }

    public synchronized int getRequestId()
    {
        return requestId;
    }
}
