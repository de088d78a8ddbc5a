/*
 * Immutable event that carries a user and a text along with the EventObject source. The source
 * must not be null, because EventObject's constructor rejects it.
 */
package com.bravirel.protocol.client.event;

import java.util.EventObject;

/**
 * An event of a conference: the user it concerns and its text.
 */
public class ConferenceEvent extends EventObject
{
    private final String user;
    private final String text;

    public ConferenceEvent(Object source, String user, String text)
    {
        super(source);
        this.user = user;
        this.text = text;
    }

    public String getUser()
    {
        return user;
    }

    public String getText()
    {
        return text;
    }
}
