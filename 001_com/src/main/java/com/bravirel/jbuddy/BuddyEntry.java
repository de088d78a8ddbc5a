/*
 * Holds one buddy: a fixed name and group, plus a changeable alias and presence. Name and group
 * are final and are read without locking. The alias and the presence fields are guarded by the
 * entry's own lock, so each getter returns a whole value. Two separate getter calls can still
 * straddle an update, so status and status text read one after the other may come from different
 * reports.
 */
package com.bravirel.jbuddy;

import java.util.Date;

/**
 * A buddy of a session, in the terms of BuddySession: the category is the
 * buddy's name, the account the group it stands in, the client the alias
 * given to it; with its presence as last reported by the server.
 */
public class BuddyEntry implements y
{
    private final String category;
    private final String account;
    private String client;
    private int status;
    private String statusMessage;
    private int idleMinutes;
    /**
     * Starts at construction time and is reset on each update, so it marks the last presence
     * report or, failing that, the entry's creation.
     */
    private Date updated = new Date();
    private boolean flagged;

    public BuddyEntry(final String category, final String account, final String client)
    {
        this.category = category;
        this.account = account;
        this.client = client;
    }

    public String getCategory()
    {
        return category;
    }

    public String getAccount()
    {
        return account;
    }

    public synchronized String getClient()
    {
        return client;
    }

    public synchronized void setClient(final String client)
    {
        this.client = client;
    }

    /** Takes a presence reported by the server. */
    public synchronized void update(final int status, final String statusMessage, final int idleMinutes)
    {
        this.status = status;
        this.statusMessage = statusMessage;
        this.idleMinutes = idleMinutes;
        // All four presence values change under one lock. setStatusMessage changes only the text
        // and leaves updated as it was.
        this.updated = new Date();
    }

    public synchronized void setStatusMessage(final String statusMessage)
    {
        this.statusMessage = statusMessage;
    }

    public synchronized void setFlagged(final boolean flagged)
    {
        this.flagged = flagged;
    }

    public String case_()
    {
        return category;
    }

    public synchronized String else_()
    {
        // This is the display value: the alias when it has at least one character, else the
        // buddy's name. A null alias and an alias with no characters both fall back to the name.
        return client != null && client.length() > 0 ? client : category;
    }

    public String int__2()
    {
        return account;
    }

    public synchronized int b()
    {
        return status;
    }

    public synchronized String byte_()
    {
        return statusMessage;
    }

    public synchronized int for__2()
    {
        return idleMinutes;
    }

    public synchronized Date try__2()
    {
        return updated;
    }

    public synchronized boolean if__4()
    {
        return flagged;
    }
}
