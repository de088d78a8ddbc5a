/*
 * A base listener for a data channel: connecting, incoming and sent data, leaving, closing and
 * errors. Every callback is empty, so a subclass overrides just what it needs.
 */
package com.bravirel.common.transport;

/**
 * Follows a data channel; does nothing by default.
 */
public class ChannelAdapter
{
    public void onConnect(TransportEvent evt)
    {
    }

    public void onData(TransportEvent evt)
    {
    }

    public void onDataSent(TransportEvent evt)
    {
    }

    public void onLeave(TransportEvent evt)
    {
    }

    public void onClose(TransportEvent evt)
    {
    }

    public void onError(TransportEvent evt)
    {
    }
}
