/*
 * Every tag registers itself, as it is constructed, in a shared map keyed by its text value, so
 * fromString turns a stored value back into the same instance. The map is locked for each put and
 * each get.
 */
package com.bravirel.jbuddy;

import java.util.HashMap;
import java.util.Map;

/**
 * A mark set on a contact. Tags are known by their numeric value, which is
 * how they are written and read back.
 */
public class Tag implements Comparable
{
    /**
     * Declared before the constants so that it already exists when their constructors register
     * them; placed below them, it would still be null during those calls.
     */
    private static final Map known = new HashMap();

    public static final Tag PRIMARY = new Tag(1);
    public static final Tag SECONDARY = new Tag(2);
    public static final Tag TERTIARY = new Tag(3);

    private final int code;

    protected Tag(final int code)
    {
        this.code = code;
        synchronized (known)
        {
            // A later tag with the same code replaces the earlier one in the map. Subclass tags
            // are found only after their class has been initialised.
            known.put(value(), this);
        }
    }

    /** The tag written as <code>value()</code>, or null if there is none. */
    public static Tag fromString(final String value)
    {
        synchronized (known)
        {
            return (Tag) known.get(value);
        }
    }

    public String value()
    {
        return String.valueOf(code);
    }

    public int compareTo(final Object other)
    {
        // Orders tags by code, so PRIMARY sorts before TERTIARY.
        return code - ((Tag) other).code;
    }

    public String toString()
    {
        return value();
    }
}
