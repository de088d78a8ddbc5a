/*
 * Narrows the manager a conference accepts to a ConferenceManager and adds no behaviour of its
 * own.
 */
package com.bravirel.jbuddy.conference;

/**
 * A conference in a chat room.
 */
public abstract class BaseConference extends AbstractConference implements ConferenceSession
{
    protected BaseConference(ConferenceManager manager)
    {
        super(manager);
    }
}
