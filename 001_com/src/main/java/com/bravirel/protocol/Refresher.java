/*
 * Tracks one room member's presence and passes events to the registered room listeners. refresh
 * reports presence until complete runs once and reports the final status; after that, refresh does
 * nothing. Messages and errors are forwarded whether or not the presence is complete. Listeners
 * are called on a snapshot taken under the lock, so callbacks run without holding it.
 */
package com.bravirel.protocol;

import com.bravirel.common.protocol.event.RefresherEvent;
import com.bravirel.common.protocol.event.RoomEventListener;

import java.util.ArrayList;
import java.util.List;

/**
 * The presence of a member in a room (its id and the kind of presence),
 * refreshed now and then: each refresh tells the room's listeners that the
 * member is present, until the presence is complete (ended).
 */
public class Refresher
{
    private final String id;
    private final String type;
    private final List listeners = new ArrayList();
    private boolean completed;

    public Refresher(String id, String type)
    {
        this.id = id;
        this.type = type;
    }

    public String getId()
    {
        return id;
    }

    public String getType()
    {
        return type;
    }

    public synchronized void addListener(RoomEventListener listener)
    {
        listeners.add(listener);
    }

    private synchronized RoomEventListener[] all()
    {
        // Copies the list under the lock, so a listener added during a notification does not
        // disturb the loop and only hears later events.
        return (RoomEventListener[]) listeners.toArray(new RoomEventListener[listeners.size()]);
    }

    public synchronized boolean isCompleted()
    {
        return completed;
    }

    /** Tells the listeners the member is present. */
    public void refresh()
    {
        if (isCompleted())
        {
            return;
        }
        RoomEventListener[] l = all();
        for (int i = 0; i < l.length; i++)
        {
            // Each listener gets its own event, with empty text.
            l[i].onPresence(new RefresherEvent(this, ""));
        }
    }

    /** Ends the presence; the listeners hear its last status. */
    public void complete()
    {
        synchronized (this)
        {
            // The flag is checked and set under one lock, so only the first caller notifies, even
            // across threads.
            if (completed)
            {
                return;
            }
            completed = true;
        }
        RoomEventListener[] l = all();
        for (int i = 0; i < l.length; i++)
        {
            l[i].onStatus(new RefresherEvent(this, ""));
        }
    }

    /** Tells the listeners of a message of the member. */
    public void message(String body)
    {
        RoomEventListener[] l = all();
        for (int i = 0; i < l.length; i++)
        {
            // Not gated by completion; messages still reach listeners after complete.
            l[i].onMessage(new RefresherEvent(this, body));
        }
    }

    /** Tells the listeners of an error of the member's presence. */
    public void error(String text)
    {
        RoomEventListener[] l = all();
        for (int i = 0; i < l.length; i++)
        {
            l[i].onError(new RefresherEvent(this, text));
        }
    }
}
