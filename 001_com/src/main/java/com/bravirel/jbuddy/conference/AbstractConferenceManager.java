/*
 * Keeps two lists, the client's conferences and the listeners told of them, both guarded by the
 * manager's lock. Conferences enter the list through open or openConference and leave it through
 * leave or a close. Listener calls work on a copied array, so listeners run without the lock and
 * may add listeners or conferences.
 */
package com.bravirel.jbuddy.conference;

import com.bravirel.jbuddy.Contact;
import com.bravirel.messaging.Network;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Keeps the conferences of a client and its conference listeners; makes new
 * conferences through <code>conferenceFactory</code>.
 */
public abstract class AbstractConferenceManager implements IConferenceService
{
    protected final Network client;
    private final List conferences = new ArrayList();
    private final List listeners = new ArrayList();

    protected AbstractConferenceManager(Network client)
    {
        this.client = client;
    }

    public Network getClient()
    {
        return client;
    }

    /** A new conference of the client. */
    public abstract Conference conferenceFactory();

    public synchronized void addListener(ConferenceListener listener)
    {
        listeners.add(listener);
    }

    synchronized ConferenceListener[] listeners()
    {
        // Copies under the lock so that fire loops run over a stable array.
        return (ConferenceListener[]) listeners.toArray(new ConferenceListener[listeners.size()]);
    }

    public synchronized Conference[] getConferences()
    {
        return (Conference[]) conferences.toArray(new Conference[conferences.size()]);
    }

    /** Whether a conference of the client has the name. */
    public synchronized boolean isNameTaken(String name)
    {
        for (Iterator i = conferences.iterator(); i.hasNext();)
        {
            // Compares with equals called on the given name, so a null name throws
            // NullPointerException.
            if (name.equals(((Conference) i.next()).getName()))
            {
                return true;
            }
        }
        return false;
    }

    synchronized void add(Conference conference)
    {
        // Duplicates are judged by the conference's equals.
        if (!conferences.contains(conference))
        {
            conferences.add(conference);
        }
    }

    synchronized void remove(Conference conference)
    {
        conferences.remove(conference);
    }

    /** Takes a conference opened by another user and tells the listeners. */
    protected void openConference(Conference conference, Contact sender, String message)
    {
        add(conference);
        // The invitation is fired after the lock taken by add has been released.
        fireInvitation(conference, sender, message);
    }

    public void fireInvitation(Conference conference, Contact sender, String message)
    {
        ConferenceListener[] l = listeners();
        for (int i = 0; i < l.length; i++)
        {
            l[i].invitationReceived(conference, sender, message);
        }
    }
}
