/*
 * Wraps a single name as a record. Its text form is exactly that name, so toString and parse
 * convert between the two without change.
 */
package com.bravirel.common.protocol;

/**
 * A named record sent to a user of a chat server.
 */
public class Record
{
    private final String name;

    public Record(String name)
    {
        this.name = name;
    }

    /** The record written as <code>toString()</code>. */
    public static Record parse(String text)
    {
        return new Record(text);
    }

    public String getName()
    {
        return name;
    }

    public String toString()
    {
        return name;
    }
}
