/*
 * Keeps a two-level ordered map, from group name to a map of member key to entry, guarded by the
 * list's own lock. Members are keyed by the entry's case_() when added, so lookups and removals
 * must pass that same value as the user. A group exists only while it has members: add creates it
 * on first use and remove deletes it when its last member goes. The enumerating queries return
 * copies taken under the lock, so later changes to the list do not affect them.
 */
package com.bravirel.jbuddy;

import java.util.Collections;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Vector;

/**
 * A list of buddies by group: the buddy list (type 1), the permit list (2)
 * or the deny list (3) of a session.
 */
public class BuddyList implements a_2
{
    public static final int BUDDIES = 1;
    public static final int PERMIT = 2;
    public static final int DENY = 3;

    private final String name;
    private final int listType;
    /**
     * A LinkedHashMap keeps the groups, and the members within each group, in the order they were
     * first added.
     */
    private final Map groups = new LinkedHashMap();

    public BuddyList(final String name, final int listType)
    {
        this.name = name;
        this.listType = listType;
    }

    public int getListType()
    {
        return listType;
    }

    public synchronized void add(final String group, final y entry)
    {
        Map members = (Map) groups.get(group);
        if (members == null)
        {
            members = new LinkedHashMap();
            groups.put(group, members);
        }
        // Adding a second entry with the same key to the same group replaces the earlier entry but
        // keeps its original position.
        members.put(entry.case_(), entry);
    }

    public synchronized y remove(final String group, final String user)
    {
        final Map members = (Map) groups.get(group);
        if (members == null)
        {
            return null;
        }
        final y entry = (y) members.remove(user);
        // Deleting the emptied group keeps new__2 from listing groups that have no members.
        if (members.isEmpty())
        {
            groups.remove(group);
        }
        return entry;
    }

    public synchronized void clear()
    {
        groups.clear();
    }

    /** The entry of a buddy in a group, or null. */
    public synchronized y getEntry(final String group, final String user)
    {
        final Map members = (Map) groups.get(group);
        return members == null ? null : (y) members.get(user);
    }

    /**
     * Same result as getEntry; a(group, user) delegates in the same way.
     */
    public y find(final String group, final String user)
    {
        return getEntry(group, user);
    }

    /** The groups a buddy stands in. */
    public synchronized Enumeration getCategories(final String user)
    {
        final Vector found = new Vector();
        // Walks every group in order and collects each group that holds the user. An unknown user
        // gives an empty enumeration.
        for (final Iterator i = groups.entrySet().iterator(); i.hasNext();)
        {
            final Map.Entry e = (Map.Entry) i.next();
            if (((Map) e.getValue()).containsKey(user))
            {
                found.add(e.getKey());
            }
        }
        return found.elements();
    }

    public Enumeration int__2(final String user)
    {
        return getCategories(user);
    }

    public y a(final String group, final String user)
    {
        return getEntry(group, user);
    }

    public synchronized int a(final String user)
    {
        int count = 0;
        // For example, a user in groups A and C out of A, B and C gives 2; an unknown user gives
        // 0.
        for (final Iterator i = groups.values().iterator(); i.hasNext();)
        {
            if (((Map) i.next()).containsKey(user))
            {
                count++;
            }
        }
        return count;
    }

    public synchronized Enumeration new__2()
    {
        return new Vector(groups.keySet()).elements();
    }

    public synchronized Enumeration new_(final String group)
    {
        final Map members = (Map) groups.get(group);
        // An unknown group gives an empty enumeration rather than null.
        return members == null ? Collections.enumeration(Collections.EMPTY_LIST)
                : new Vector(members.values()).elements();
    }

    public String int_()
    {
        return name;
    }
}
