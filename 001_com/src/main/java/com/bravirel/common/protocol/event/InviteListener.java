/*
 * A base listener whose one callback ignores join requests until a subclass overrides it.
 */
package com.bravirel.common.protocol.event;

/**
 * Hears requests to join rooms; does nothing by default.
 */
public class InviteListener
{
    public void onRequest(RefresherEvent event)
    {
    }
}
