/*
 * A base listener with four empty callbacks, one per kind of room event, each taking a
 * RefresherEvent. Subclasses override only the kinds they handle.
 */
package com.bravirel.common.protocol.event;

/**
 * Hears the events of a room: presence, status, messages and errors of its
 * members; does nothing by default.
 */
public class RoomEventListener
{
    public void onPresence(RefresherEvent event)
    {
    }

    public void onStatus(RefresherEvent event)
    {
    }

    public void onMessage(RefresherEvent event)
    {
    }

    public void onError(RefresherEvent event)
    {
    }
}
