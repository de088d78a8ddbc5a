package com.bravirel.protocol.client.event;

/**
 * Follows a conference; does nothing by default.
 */
public class ConferenceAdapter
{
    /** A user declined the invitation. */
    public void onDecline(ConferenceEvent event)
    {
    }

    /** A user joined. */
    public void onFileSend(ConferenceEvent event)
    {
    }

    /** A user said something to all. */
    public void onMessage(ConferenceEvent event)
    {
    }

    /** The list of members changed. */
    public void onRefresh(ConferenceEvent event)
    {
    }

    /** A notice of the server. */
    public void onRequest(ConferenceEvent event)
    {
    }

    /** The conference ended. */
    public void onStop(ConferenceEvent event)
    {
    }

    /** A user said something to the user alone. */
    public void onVoid(ConferenceEvent event)
    {
    }
}
