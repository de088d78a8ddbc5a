/*
 * Answers conference queries for a MessengerSession from a list that nothing in this class fills,
 * so getConferences gives an empty array.
 */
package com.bravirel.jbuddy.transfer.session;

import com.bravirel.jbuddy.conference.Conference;
import com.bravirel.jbuddy.conference.IConferenceService;

import java.util.ArrayList;
import java.util.List;

/**
 * The conferences of a messenger session; the messenger server offers none,
 * so the list stays empty.
 */
class MessengerConferenceService implements IConferenceService
{
    private final MessengerSession session;
    private final List conferences = new ArrayList();

    MessengerConferenceService(MessengerSession session)
    {
        this.session = session;
    }

    public synchronized Conference[] getConferences()
    {
        // Each call copies into a new array of the right size; the lock keeps the size and the
        // copy in agreement.
        return (Conference[]) conferences.toArray(new Conference[conferences.size()]);
    }
}
