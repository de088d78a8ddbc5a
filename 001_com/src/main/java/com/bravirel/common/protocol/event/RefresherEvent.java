/*
 * An event whose source must be a Refresher and which carries a body text; both are fixed at
 * construction.
 */
package com.bravirel.common.protocol.event;

import com.bravirel.protocol.Refresher;

import java.util.EventObject;

/**
 * An event of a room member's presence (a Refresher), with the text it
 * carries.
 */
public class RefresherEvent extends EventObject
{
    private final String body;

    public RefresherEvent(Refresher refresher, String body)
    {
        super(refresher);
        this.body = body;
    }

    public Refresher getRefresher()
    {
        // The cast holds for every event built by the constructor, because it only accepts a
        // Refresher as the source.
        return (Refresher) getSource();
    }

    public String getBody()
    {
        return body;
    }
}
