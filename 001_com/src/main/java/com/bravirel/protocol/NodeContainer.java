/*
 * Keeps child items keyed by the normalized form of their names, with a separate list of those
 * keys recording their order. Inserts, renames, removals and most lookups normalize first, so
 * names that differ only before normalization collide. The children map and the order list must
 * always hold the same keys, and every mutator changes both.
 */
package com.bravirel.protocol;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * An item of a server table that holds other items, by the compared form of
 * their names, in order. <code>store</code> is the table, which callers lock.
 */
public class NodeContainer extends Key
{
    protected final TableBuilder store;
    private final boolean ordered;
    /**
     * Normalized keys in display order; getChildren walks this list, not the map.
     */
    private final List order = new ArrayList();
    private final Map children = new LinkedHashMap();
    private boolean valid = true;

    NodeContainer(TableBuilder store, boolean ordered, Key path)
    {
        super(path);
        this.store = store;
        this.ordered = ordered;
    }

    NodeContainer(TableBuilder store, boolean ordered, String name, int groupId, int itemId)
    {
        super(name, groupId, itemId, 1);
        this.store = store;
        this.ordered = ordered;
    }

    public boolean hasChild(String name)
    {
        return children.containsKey(Charsets.normalize(name));
    }

    /** The child with the given name (in its compared form), or null. */
    public Key getChild(String name)
    {
        // No normalization happens here, so passing a display spelling can miss a child that
        // findChild would find.
        return (Key) children.get(name);
    }

    /** The child whose name compares equal to the given one, or null. */
    public Key findChild(String name)
    {
        return (Key) children.get(Charsets.normalize(name));
    }

    public List getChildren()
    {
        List list = new ArrayList();
        for (Iterator i = order.iterator(); i.hasNext();)
        {
            list.add(children.get(i.next()));
        }
        return list;
    }

    public int childCount()
    {
        return children.size();
    }

    /** Inserts a child at an index (at the end when -1 or when unordered). */
    protected void insertChild(Key child, String name, int index, boolean replace)
    {
        String key = Charsets.normalize(name);
        // An existing key is either kept, so the new child is dropped, or taken out of the order
        // so it can be placed again.
        if (children.containsKey(key))
        {
            if (!replace)
            {
                return;
            }
            order.remove(key);
        }
        children.put(key, child);
        // Unordered containers and out-of-range indexes append. With order a,b,c, inserting d at 1
        // gives a,d,b,c.
        if (!ordered || index < 0 || index > order.size())
        {
            order.add(key);
        }
        else
        {
            order.add(index, key);
        }
    }

    protected void addChildren(Key[] keys)
    {
        for (int i = 0; i < keys.length; i++)
        {
            // Each key is placed at the end under its own name, replacing any child whose name
            // compares equal.
            insertChild(keys[i], keys[i].getName(), -1, true);
        }
    }

    protected void removeChildren(String[] names)
    {
        for (int i = 0; i < names.length; i++)
        {
            String key = Charsets.normalize(names[i]);
            children.remove(key);
            order.remove(key);
        }
    }

    /** Gives a child a new name; returns it, or null if there is none. */
    protected Key renameChild(String from, String to)
    {
        String key = Charsets.normalize(from);
        Key child = (Key) children.get(key);
        if (child == null)
        {
            return null;
        }
        // The old position is kept so the renamed child stays in place. If the new name compares
        // equal to another child, that child is replaced.
        int index = order.indexOf(key);
        children.remove(key);
        order.remove(key);
        insertChild(child, to, index, true);
        return child;
    }

    /** Drops the children that were removed on the server. */
    protected void flushEntries()
    {
        // Only invalidated containers are dropped; plain Key children always stay. Removing
        // through the iterator keeps the walk over the order list valid.
        for (Iterator i = order.iterator(); i.hasNext();)
        {
            Object key = i.next();
            Key child = (Key) children.get(key);
            if (child instanceof NodeContainer && !((NodeContainer) child).isValid())
            {
                children.remove(key);
                i.remove();
            }
        }
    }

    public boolean isValid()
    {
        return valid;
    }

    /** Marks the item as removed on the server. */
    void invalidate()
    {
        valid = false;
    }
}
