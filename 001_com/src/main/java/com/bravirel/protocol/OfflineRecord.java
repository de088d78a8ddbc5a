/*
 * Holds an offline record's id, its typed value and its time. All three are fixed at construction,
 * with no checks.
 */
package com.bravirel.protocol;

/**
 * A record kept for the user while offline: who sent it, what it is, and when.
 */
public class OfflineRecord
{
    private final int id;
    private final PropertyValue value;
    private final long time;

    public OfflineRecord(int id, PropertyValue value, long time)
    {
        this.id = id;
        this.value = value;
        this.time = time;
    }

    public int getId()
    {
        return id;
    }

    public PropertyValue getValue()
    {
        return value;
    }

    public long getTime()
    {
        return time;
    }
}
