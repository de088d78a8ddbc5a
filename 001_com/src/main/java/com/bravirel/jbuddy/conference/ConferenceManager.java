/*
 * Narrows the manager to chat-room conferences: the factory must return a ConferenceSession, and
 * getConferences keeps, in list order, only the listed conferences that are ConferenceSession
 * instances.
 */
package com.bravirel.jbuddy.conference;

import com.bravirel.messaging.Network;

import java.util.ArrayList;
import java.util.List;

/**
 * The manager of the chat-room conferences of a chat client.
 */
public abstract class ConferenceManager extends AbstractConferenceManager
{
    protected ConferenceManager(Network client)
    {
        super(client);
    }

    public abstract ConferenceSession conferenceFactory();

    public ConferenceSession[] getConferences()
    {
        // The base list is already a snapshot, so the filtering needs no lock.
        Conference[] all = super.getConferences();
        List rooms = new ArrayList();
        for (int i = 0; i < all.length; i++)
        {
            if (all[i] instanceof ConferenceSession)
            {
                rooms.add(all[i]);
            }
        }
        return (ConferenceSession[]) rooms.toArray(new ConferenceSession[rooms.size()]);
    }
}
