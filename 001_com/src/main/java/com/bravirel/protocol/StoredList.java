/*
 * Mirrors the account's lists kept on the server. load parses a LIST frame into the version, the
 * buddy rows and the permit and deny entries, and the getters hand them out. Changes never touch
 * the local copies: addBuddy, removeBuddy and the Names lists only send commands through the
 * connection. The local copies change only when a new LIST is loaded.
 */
package com.bravirel.protocol;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The lists an account keeps on the server: its buddies by group, the users
 * it permits and the users it denies. The server sends them in a LIST frame:
 * version, buddy count, (group, user, alias) for each, permit count, names,
 * deny count, names. Changes made here are sent to the server.
 */
public class StoredList extends TableBuilder
{
    private final RetryConnection connection;
    private final List groupEntries = new ArrayList();
    private EntryList permitEntries = new EntryList();
    private EntryList denyEntries = new EntryList();
    private final Settings settings = new Settings();
    /**
     * Each Names sends its own pair of commands, the permit pair here and the deny pair below.
     */
    private final Names permitList = new Names(Connection.PERMIT_ADD, Connection.PERMIT_REMOVE);
    private final Names denyList = new Names(Connection.DENY_ADD, Connection.DENY_REMOVE);

    StoredList(RetryConnection connection)
    {
        this.connection = connection;
    }

    /**
     * The fields must follow the layout exactly; a missing field, or a non-number where a count is
     * expected, throws. For example "3","1","Friends","user1","User One","0","1","user2" gives
     * version 3, one buddy row, no permitted users and user2 denied.
     */
    synchronized void load(String[] fields)
    {
        int pos = 0;
        settings.version = Integer.parseInt(fields[pos++]);
        groupEntries.clear();
        int count = Integer.parseInt(fields[pos++]);
        // Each buddy takes three fields, so pos moves on by three per row.
        for (int i = 0; i < count; i++, pos += 3)
        {
            groupEntries.add(new String[] { fields[pos], fields[pos + 1], fields[pos + 2] });
        }
        // The permit and deny lists are replaced by new objects, so a list returned by an earlier
        // getter keeps the old entries.
        permitEntries = new EntryList();
        count = Integer.parseInt(fields[pos++]);
        for (int i = 0; i < count; i++)
        {
            permitEntries.addEntry(new BuddyEntry(fields[pos++]));
        }
        denyEntries = new EntryList();
        count = Integer.parseInt(fields[pos++]);
        for (int i = 0; i < count; i++)
        {
            denyEntries.addEntry(new ConfigurationEntry(fields[pos++]));
        }
    }

    /** The buddies, each as { group, user, alias }. */
    public synchronized List getGroupEntries()
    {
        // A copy is returned, so a caller's list never changes when a later load rewrites the
        // rows.
        return Collections.unmodifiableList(new ArrayList(groupEntries));
    }

    /** The users permitted. */
    public synchronized EntryList getPermitEntries()
    {
        return permitEntries;
    }

    /** The users denied. */
    public synchronized EntryList getDenyEntries()
    {
        return denyEntries;
    }

    public Settings getSettings()
    {
        return settings;
    }

    public Names getPermitList()
    {
        return permitList;
    }

    public Names getDenyList()
    {
        return denyList;
    }

    public void addBuddy(String group, String user, String alias) throws IOException
    {
        connection.send(Connection.LIST_ADD, new String[] { group, user, alias });
    }

    public void removeBuddy(String group, String user) throws IOException
    {
        connection.send(Connection.LIST_REMOVE, new String[] { group, user });
    }

    /** The version of the stored lists. */
    public static class Settings
    {
        private int version;

        public int getVersion()
        {
            return version;
        }
    }

    /** A list of users stored on the server. */
    public class Names
    {
        private final int addCommand;
        private final int removeCommand;

        Names(int addCommand, int removeCommand)
        {
            this.addCommand = addCommand;
            this.removeCommand = removeCommand;
        }

        public void add(String user) throws IOException
        {
            connection.send(addCommand, new String[] { user });
        }

        public void remove(String user) throws IOException
        {
            connection.send(removeCommand, new String[] { user });
        }
    }
}
