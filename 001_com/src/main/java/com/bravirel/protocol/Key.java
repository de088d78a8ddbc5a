/*
 * Represents one item of a server table. Group id, item id and type are fixed; the display name
 * and a raw string can change. Renaming through touch and changing the raw value both stamp the
 * current time, which getTouched reports.
 */
package com.bravirel.protocol;

/**
 * An item of a table kept on the server: its name, its group id, item id and
 * type, and its value. Touching it with a name gives it that name (the
 * spelling the user sees) and marks it changed.
 */
public class Key
{
    private String name;
    private final int groupId;
    private final int itemId;
    private final int type;
    private String raw = "";
    private long touched;

    /**
     * Copies the name, ids, type and raw value but not the change time, so the copy's time starts
     * at 0.
     */
    public Key(Key other)
    {
        this(other.name, other.groupId, other.itemId, other.type);
        this.raw = other.raw;
    }

    public Key(String name, int groupId, int itemId, int type)
    {
        this.name = name;
        this.groupId = groupId;
        this.itemId = itemId;
        this.type = type;
    }

    public String getName()
    {
        return name;
    }

    public int getGroupId()
    {
        return groupId;
    }

    public int getId()
    {
        return itemId;
    }

    public int getType()
    {
        return type;
    }

    protected String getRaw()
    {
        return raw;
    }

    protected void setRaw(String raw)
    {
        // Null is stored as an empty string, so getRaw never returns null; the change time is
        // stamped even when the value is unchanged.
        this.raw = raw == null ? "" : raw;
        touched = System.currentTimeMillis();
    }

    public void touch(String name)
    {
        this.name = name;
        touched = System.currentTimeMillis();
    }

    /** When the item last changed, or 0. */
    public long getTouched()
    {
        return touched;
    }

    public String toString()
    {
        return name;
    }
}
